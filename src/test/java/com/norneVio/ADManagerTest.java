/*
 * Robolectric tests that run ADManager's banner flow against the ad SDK classes kept under stubs.
 * The setup starts the game, checks that awaken ads are not yet suitable, and then loads ad source
 * "5001234", which the first test relies on to find them suitable. banner() finds the ad's view
 * under the activity's content root by its "AD" text. The last test builds a HeadlineExpressBanner
 * directly, so its timeout can be driven apart from the main looper.
 */
package com.norneVio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.game.Game;
import com.libVigame.VigameLoader;
import com.norneVio.ADAgents.HeadlineExpressBanner;

import java.time.Duration;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ADManagerTest {

    @Before
    public void startTheGame() {
        Game.startGame();
        // The first test asserts true after loadAdSource, so this flag is what loading the ad
        // source turns on.
        assertFalse(ADManager.getInstance().isAwakenADSuitable());
        ADManager.getInstance().loadAdSource("5001234");
    }

    static View banner() {
        return Game.find(VigameLoader.mActivity.findViewById(android.R.id.content), "AD");
    }

    @Test
    public void aBannerShowsIsClickedAndGoesOnADislike() {
        assertTrue(ADManager.getInstance().isAwakenADSuitable());
        ADParam param = ADManager.getInstance().openBanner("945123");
        // The stub SDK posts its load answer and its render result to the main looper, so nothing
        // is attached until it is idled. Once attached, the view reports a show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        View banner = banner();
        assertEquals(ADParam.STATUS_SHOW, param.getStatus());
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, at.gravity);
        // Height is 50 dp in pixels, rounded by the +0.5f: at density 1.5, 50 × 1.5 + 0.5 = 75.5,
        // cast to 75.
        assertEquals((int) (50 * banner.getResources().getDisplayMetrics().density + 0.5f), at.height);

        banner.performClick();
        assertEquals(ADParam.STATUS_CLICKED, param.getStatus());
        banner.performLongClick();
        // Item 0 is the first dislike reason, and picking it removes the banner from the content
        // view.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNull(banner());
        // Removed: a late callback from the ad changes no status.
        banner.performClick();
        assertEquals(ADParam.STATUS_CLICKED, param.getStatus());
    }

    @Test
    public void anEmptyCodeIdFailsAndCloses() {
        // The stub SDK answers an empty code id with onError(-2). That ends in CLOSED rather than
        // LOAD_FAILURE, and no view is left behind.
        ADParam param = ADManager.getInstance().openBanner("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ADParam.STATUS_CLOSED, param.getStatus());
        assertNull(banner());
    }

    @Test
    public void noAnswerIn30SecondsIsAFailure() throws Exception {
        // The agent's timer takes the looper of the thread that makes the agent: here one of its
        // own, so that 30 s pass on it while the ad SDK's answer still waits on the main looper.
        HandlerThread thread = new HandlerThread("agent");
        thread.start();
        FutureTask<HeadlineExpressBanner> make = new FutureTask<>(HeadlineExpressBanner::new);
        new Handler(thread.getLooper()).post(make);
        // Idling the agent thread runs the FutureTask there, so the constructor binds its timer to
        // that looper and make.get() returns at once.
        shadowOf(thread.getLooper()).idle();
        HeadlineExpressBanner agent = make.get();
        agent.mActivity = VigameLoader.mActivity;
        ADParam param = new ADParam("banner", "945123");
        agent.loadBanner(param);
        agent.openBanner(param);
        // Only the agent thread's clock moves. The main looper holding the stub's answer is never
        // idled, so the 30 s timer fires first.
        shadowOf(thread.getLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(ADParam.STATUS_LOAD_FAILURE, param.getStatus());
        thread.quit();
    }
}
