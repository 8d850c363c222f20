/*
 * Tests that PluginManager creates the plug-ins, keeps only those whose init succeeds, and
 * forwards application, activity, tag, alias and notification-number calls to them, as recorded in
 * GamePlugin.calls. They also test the prompt to turn notifications on, which shows once per
 * install and is skipped for some channels, when checking is off, or when notifications are
 * already enabled. prompts() clears the "PHData" preferences to act as a fresh install before
 * starting the game again.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.provider.Settings;

import com.game.Game;
import com.game.GamePlugin;
import com.game.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    @After
    public void forgetCalls() {
        // GamePlugin.calls is static and would otherwise carry one test's calls into the next.
        GamePlugin.calls.clear();
    }

    static void notifications(boolean enabled) {
        shadowOf(Game.app().getSystemService(NotificationManager.class)).setNotificationsEnabled(enabled);
    }

    /** Whether the game's first start on a new install asks to turn notifications on. */
    static boolean prompts() {
        // Clearing PHData forgets that the prompt was shown, so the next start behaves as a first
        // start.
        Game.app().getSharedPreferences("PHData", 0).edit().clear().commit();
        ShadowAlertDialog.reset();
        Game.startGame();
        return ShadowAlertDialog.getLatestAlertDialog() != null;
    }

    @Test
    public void pluginsFollowTheAppAndAskForNotificationsOnce() {
        // Of the three classes in wbPHFiles, only the plug-in whose init succeeds is kept.
        assertEquals("[Failing init, GamePlugin init, setPackageName com.game, debug true, applicationOnCreate]",
                GamePlugin.calls.toString());
        // Notifications must be off for the prompt to appear.
        notifications(false);
        ActivityController<MainActivity> game = Game.startGame();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open the notification to get more game rewards", shadowOf(dialog).getMessage().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The Yes button opens the app's notification settings with package "com.libPay" as the
        // extra, and the dialog closes.
        assertEquals("com.libPay", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(dialog.isShowing());

        PluginManager plugins = PluginManager.getInstance();
        plugins.addTag(new HashMap<>());
        plugins.removeTag(new HashMap<>());
        plugins.resetTag();
        plugins.addAlias("a", 1);
        plugins.setDisplayNotificationNumber(2);
        plugins.activityOnActivityResult(game.get(), 7, 0, null);
        game.pause().stop().destroy();
        // Indices 5 to 14 are the ten calls after the five from init and application setup. Each
        // forwarded call is listed in the order it was made.
        assertEquals("[onCreate, onResume, addTag {}, removeTag {}, resetTag, addAlias a, number 2, onActivityResult 7, "
                + "onPause, onDestroy]", GamePlugin.calls.subList(5, 15).toString());

        ShadowAlertDialog.reset();
        Game.startGame();
        // PHData was not cleared, so a second start on the same install does not ask again.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void somePlayersAreNotAskedForNotifications() throws Exception {
        notifications(false);
        // Channel "oppo_cn" skips the prompt, and the next check shows that "vivo" does too.
        Game.config("<channel>oppo_cn</channel>");
        assertFalse(prompts());
        Game.config("<channel>vivo</channel>");
        assertFalse(prompts());
        Game.config("");
        // Turning the check off suppresses the prompt, and turning it back on restores it.
        PluginManager.getInstance().setCheckNotificationEnable(false);
        assertFalse(prompts());
        PluginManager.getInstance().setCheckNotificationEnable(true);
        assertTrue(prompts());
        notifications(true);
        assertFalse(prompts());
    }

    @Test
    public void uphWithoutPackageNameConfiguresNothing() throws Exception {
        File apk = new File(Game.app().getCacheDir(), "uph.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/UPH.xml"));
            out.write("<config><Debug>true</Debug></config>".getBytes());
        }
        // An asset path over a zip whose UPH.xml has Debug but no package name.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        PluginManager.getInstance().application = new Application() {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // Cleared here so that only calls made by loadConfig are counted.
        GamePlugin.calls.clear();
        PluginManager.getInstance().loadConfig();
        assertEquals("[]", GamePlugin.calls.toString());
    }
}
