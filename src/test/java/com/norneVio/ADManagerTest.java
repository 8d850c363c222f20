package com.norneVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.game.Game;
import com.libVigame.VigameLoader;
import com.norneVio.ADAgents.HeadlineExpressBanner;

import java.time.Duration;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ADManagerTest {

    static ViewGroup content() {
        return VigameLoader.mActivity.findViewById(android.R.id.content);
    }

    /** The banner at the bottom of the game's screen, or null. */
    static View banner() {
        for (int i = 0; i < content().getChildCount(); i++) {
            View child = content().getChildAt(i);
            if (((FrameLayout.LayoutParams) child.getLayoutParams()).gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void aBannerShowsIsClickedAndGoesOnADislike() {
        Game.startGame();
        ADManager ads = ADManager.getInstance();
        assertFalse(ads.isAwakenADSuitable());
        ads.loadAdSource("5001234");
        assertTrue(ads.isAwakenADSuitable());
        ADParam param = ads.openBanner("945123");
        shadowOf(Looper.getMainLooper()).idle();
        View banner = banner();
        assertEquals("AD\n", Game.screen(banner));
        assertEquals(ADParam.STATUS_SHOW, param.getStatus());
        int density50 = (int) (50 * VigameLoader.mActivity.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(density50, banner.getLayoutParams().height);

        banner.performClick();
        assertEquals(ADParam.STATUS_CLICKED, param.getStatus());
        banner.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNull(banner());
        // Removed: a late callback from the ad changes no status.
        banner.performClick();
        assertEquals(ADParam.STATUS_CLICKED, param.getStatus());
    }

    @Test
    public void anEmptyCodeIdFailsAndCloses() {
        Game.startGame();
        ADManager.getInstance().loadAdSource("5001234");
        ADParam param = ADManager.getInstance().openBanner("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ADParam.STATUS_CLOSED, param.getStatus());
        assertNull(banner());
    }

    @Test
    public void noAnswerIn30SecondsIsAFailure() throws Exception {
        Game.startGame();
        ADManager.getInstance().loadAdSource("5001234");
        // The agent's timer takes the looper of the thread that makes the agent: here one of its
        // own, so that 30 s pass on it while the ad SDK's answer still waits on the main looper.
        HandlerThread thread = new HandlerThread("agent");
        thread.start();
        FutureTask<HeadlineExpressBanner> make = new FutureTask<>(HeadlineExpressBanner::new);
        new Handler(thread.getLooper()).post(make);
        shadowOf(thread.getLooper()).idle();
        HeadlineExpressBanner agent = make.get();
        agent.mActivity = VigameLoader.mActivity;
        ADParam param = new ADParam("banner", "945123");
        agent.loadBanner(param);
        agent.openBanner(param);
        shadowOf(thread.getLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(ADParam.STATUS_LOAD_FAILURE, param.getStatus());
        thread.quit();
    }
}
