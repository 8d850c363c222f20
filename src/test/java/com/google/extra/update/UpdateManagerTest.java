package com.google.extra.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.game.Game;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    static final byte[] APK = new byte[20000];

    HttpServer server;
    Activity game;

    @Before
    public void start() throws Exception {
        Arrays.fill(APK, (byte) 7);
        // FileProvider keeps its roots per JVM; each Robolectric test has a new data folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = Game.serve(200, APK);
        game = Game.startGame().get();
        Game.requests.clear();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Offers the update and lets the second before the prompt pass. */
    void offer(boolean silent, String url) {
        UpdateManager.checkUpdate(game, new UpdateInfo("修复了一些问题", silent, url));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static Intent installer() throws InterruptedException {
        Game.idleUntil(() -> shadowOf(Game.app()).peekNextStartedActivity() != null);
        return shadowOf(Game.app()).getNextStartedActivity();
    }

    static ProgressDialog progress() {
        return (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).findFirst().orElse(null);
    }

    @Test
    public void updateNowDownloadsWithProgressAndInstalls() throws Exception {
        offer(false, Game.url(server) + "/game.apk");
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("自动更新", shadowOf(prompt).getTitle().toString());
        assertEquals("修复了一些问题", shadowOf(prompt).getMessage().toString());
        assertEquals("以后再说", prompt.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("下次", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = installer();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.libPay.fileprovider/files/update.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(APK, Files.readAllBytes(new File(game.getFilesDir(), "update.apk").toPath()));
        ProgressDialog progress = progress();
        assertEquals(APK.length, progress.getMax());
        assertEquals(APK.length, progress.getProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void laterAndNextTimeDownloadNothing() throws Exception {
        for (int button : new int[]{DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
            offer(false, Game.url(server) + "/game.apk");
            AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            prompt.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(prompt.isShowing());
        }
        Thread.sleep(300);
        assertEquals("[]", Game.requests.toString());
    }

    @Test
    public void aSilentUpdateAsksNothing() throws Exception {
        offer(true, Game.url(server) + "/game.apk");
        assertEquals("content://com.libPay.fileprovider/files/update.apk", installer().getData().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(progress());
    }

    @Test
    public void aMissingFileOrServerShowsTheFailure() throws Exception {
        HttpServer missing = Game.serve(404, new byte[0]);
        offer(false, Game.url(missing) + "/game.apk");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idleUntil(() -> failure() != null);
        assertEquals("java.io.IOException: HTTP 404", shadowOf(failure()).getMessage().toString());
        failure().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        missing.stop(0);

        offer(false, Game.url(missing) + "/game.apk");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idleUntil(() -> failure() != null);
        assertTrue(shadowOf(failure()).getMessage().toString().startsWith("java.net.ConnectException"));
    }

    static AlertDialog failure() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof AlertDialog && latest.isShowing()
                && "更新失败".equals(shadowOf((AlertDialog) latest).getTitle().toString()) ? (AlertDialog) latest : null;
    }
}
