/*
 * Checks the loader's static state across an app start: the application and start time, then the
 * activity and ad manager once the game starts, the splash shown for SHOW_TIME and removed,
 * background tracking, and the awaken-ad flag. It also checks the OAID preferences and that the
 * UUID is stable.
 */
package com.libVigame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import com.game.Game;
import com.google.extra.platform.Utils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.OaidListener;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {

    @Test
    public void gameStartShowsTheSplashAndTracksTheBackground() throws Exception {
        assertTrue(VigameLoader.mApplication == Game.app() && VigameLoader.getStartTime() > 0);
        VigameLoader.awakenADSuitable = true;
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        // With no game started, an activity going to the background sets inBackground but leaves
        // the flag as set.
        assertTrue("no ad manager yet: flag kept", VigameLoader.inBackground && VigameLoader.awakenADSuitable);

        ActivityController<?> game = Game.startGame();
        assertTrue(VigameLoader.mActivity == game.get() && VigameLoader.mADManager != null);
        Game.idleUntil(() -> VigameLoader.mSplashManager.view != null);
        assertEquals("Game\n", Game.screen(game.get().findViewById(android.R.id.content)));
        // Advancing by exactly SHOW_TIME must clear the splash, leaving no text in the content
        // view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashManager.SHOW_TIME));
        assertEquals("", Game.screen(game.get().findViewById(android.R.id.content)));

        game.pause().stop();
        // The flag follows ADManager, whose answer stays false until an ad source is loaded, so
        // backgrounding the game turns it off.
        assertTrue("no ad source: no awaken ad", VigameLoader.inBackground && !VigameLoader.awakenADSuitable);
        game.destroy();
        assertFalse(VigameLoader.inBackground);
    }

    @Test
    public void reportsKeepTheOaidThatWasSupported() {
        // Robolectric's device has no ANDROID_ID: the app's start got no OAID support.
        SharedPreferences prefs = Game.app().getSharedPreferences(VigameLoader.OAID_PREFS, 0);
        assertEquals("false ", prefs.getBoolean("support_oaid", true) + " " + Utils.get_oaid());
        // The supported callback stores oaid-1; the later unsupported one sets the flag to false
        // but keeps that id.
        new OaidListener(prefs).OnSupport(true, () -> "oaid-1");
        new OaidListener(prefs).OnSupport(false, null);
        assertEquals("false oaid-1", prefs.getBoolean("support_oaid", true) + " " + Utils.get_oaid());
        // Two calls must return the same UUID.
        assertEquals(Utils.get_uuid(), Utils.get_uuid());
    }
}
