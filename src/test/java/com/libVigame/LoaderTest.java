package com.libVigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.bun.supplier.IdentifierHelper;
import com.game.Game;
import com.game.MainActivity;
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
        assertSame(Game.app(), VigameLoader.mApplication);
        assertTrue(VigameLoader.getStartTime() > 0);
        ActivityController<MainActivity> game = Game.startGame();
        assertSame(game.get(), VigameLoader.mActivity);
        assertTrue(VigameLoader.mADManager != null);

        Game.idleUntil(() -> VigameLoader.mSplashManager.view != null);
        assertEquals("Vigame Game\n", Game.screen(game.get().findViewById(android.R.id.content)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashManager.SHOW_TIME));
        assertEquals("", Game.screen(game.get().findViewById(android.R.id.content)));

        VigameLoader.awakenADSuitable = true;
        game.pause().stop();
        assertTrue(VigameLoader.inBackground);
        // No ad source is loaded, so an ad on coming back is not suitable.
        assertFalse(VigameLoader.awakenADSuitable);
        game.destroy();
        assertFalse(VigameLoader.inBackground);
    }

    @Test
    public void withoutAnAdManagerTheAwakenFlagStays() {
        VigameLoader.mADManager = null;
        VigameLoader.awakenADSuitable = true;
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        assertTrue(VigameLoader.inBackground);
        assertTrue(VigameLoader.awakenADSuitable);
    }

    @Test
    public void reportsCarryTheDeviceAndChannelIds() {
        assertEquals("official", Utils.getChannel());
        assertEquals("10001", Utils.get_appid());
        assertEquals("20001", Utils.get_prjid());
        assertEquals(30001L, Utils.get_uuid_lsn());
        assertEquals(Utils.get_uuid(), Utils.get_uuid());
        // Robolectric's device has no ANDROID_ID: the app's start found no OAID support.
        SharedPreferences prefs = Game.app().getSharedPreferences(VigameLoader.OAID_PREFS, Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("support_oaid", true));
        assertEquals("", Utils.get_oaid());

        Settings.Secure.putString(Game.app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        IdentifierHelper.requestOaid(Game.app(), new OaidListener(prefs));
        String oaid = Utils.get_oaid();
        assertNotEquals("", oaid);
        // Not supported later: the OAID stored before stays.
        new OaidListener(prefs).OnSupport(false, null);
        assertFalse(prefs.getBoolean("support_oaid", true));
        assertEquals(oaid, Utils.get_oaid());
    }
}
