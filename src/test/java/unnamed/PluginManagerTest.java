package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.provider.Settings;

import com.game.Game;
import com.game.GamePlugin;
import com.game.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    @Before
    public void notificationsOff() {
        NotificationManager nm = (NotificationManager) Game.app().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
    }

    @After
    public void forgetCalls() {
        GamePlugin.calls.clear();
    }

    /** Whether starting the game's activity on a new install asks to turn notifications on. */
    static boolean prompts() {
        Game.app().getSharedPreferences("PHData", Context.MODE_PRIVATE).edit().clear().commit();
        ShadowAlertDialog.reset();
        Game.startGame();
        return ShadowAlertDialog.getLatestAlertDialog() != null;
    }

    @Test
    public void pluginsFollowTheAppAndAskForNotificationsOnce() {
        // Of the three classes named in wbPHFiles, only the plug-in whose init succeeds is kept.
        assertTrue(GamePlugin.calls.containsAll(Arrays.asList("GamePlugin init", "Failing init")));
        assertEquals(Arrays.asList("setPackageName com.game", "debug true", "applicationOnCreate"),
                GamePlugin.calls.subList(2, 5));

        ActivityController<MainActivity> game = Game.startGame();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open the notification to get more game rewards", shadowOf(dialog).getMessage().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(Game.app().getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(dialog.isShowing());

        HashMap<String, String> tags = new HashMap<>();
        tags.put("level", "3");
        PluginManager plugins = PluginManager.getInstance();
        plugins.addTag(tags);
        plugins.removeTag(tags);
        plugins.resetTag();
        plugins.addAlias("player1", 1);
        plugins.setDisplayNotificationNumber(2);
        plugins.activityOnActivityResult(game.get(), 7, 0, null);
        game.pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onResume", "addTag {level=3}", "removeTag {level=3}", "resetTag",
                "addAlias player1", "number 2", "onActivityResult 7", "onPause", "onDestroy"),
                GamePlugin.calls.subList(5, GamePlugin.calls.size()));

        ShadowAlertDialog.reset();
        Game.startGame();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void somePlayersAreNotAskedForNotifications() throws IOException {
        Game.config("<channel>oppo_cn</channel>");
        assertFalse(prompts());
        Game.config("<channel>vivo</channel>");
        assertFalse(prompts());
        Game.config("");
        PluginManager.getInstance().setCheckNotificationEnable(false);
        assertFalse(prompts());
        PluginManager.getInstance().setCheckNotificationEnable(true);
        assertTrue(prompts());
        NotificationManager nm = (NotificationManager) Game.app().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(true);
        assertFalse(prompts());
    }

    @Test
    public void uphWithoutPackageNameConfiguresNothing() throws IOException {
        File apk = new File(Game.app().getCacheDir(), "uph.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/UPH.xml"));
            out.write("<config><Debug>true</Debug></config>".getBytes());
        }
        final AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        PluginManager plugins = PluginManager.getInstance();
        plugins.application = new Application() {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        GamePlugin.calls.clear();
        plugins.loadConfig();
        assertEquals("[]", GamePlugin.calls.toString());
    }
}
