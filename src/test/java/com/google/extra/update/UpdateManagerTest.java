/*
 * Drives the update flow against a local HTTP server that serves the APK. It covers the later and
 * next-time buttons, the silent path and installing now, then checks the install intent, the
 * downloaded file and the progress dialog, and for a 404 the failure dialog.
 */
package com.google.extra.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.game.Game;
import com.libVigame.VigameLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /** Offers the update, lets the second before the prompt pass, and gives the prompt. */
    static AlertDialog offer(boolean silent, HttpServer server) {
        // Clears the shadow's dialog record so that getLatestAlertDialog below returns null when
        // this offer shows no prompt, as in the silent case.
        ShadowAlertDialog.reset();
        UpdateManager.checkUpdate(VigameLoader.mActivity, new UpdateInfo("修复了一些问题", silent, Game.url(server) + "/a.apk"));
        shadowOf(Looper.getMainLooper()).idle();
        // The first idle runs what checkUpdate posted; the prompt only appears after a one-second
        // delay, hence the clock advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String installed() throws InterruptedException {
        // Polls because the download finishes off the main thread. The install intent must carry
        // the APK MIME type and the read-URI grant, compared as one string.
        Game.idleUntil(() -> shadowOf(Game.app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(Game.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive " + Intent.FLAG_GRANT_READ_URI_PERMISSION,
                install.getAction() + " " + install.getType() + " " + (install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION));
        return install.getData().toString();
    }

    static ProgressDialog progress() {
        return (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().orElse(null);
    }

    @Test
    public void laterNextTimeSilentlyOrNow() throws Exception {
        byte[] apk = new byte[20000];
        HttpServer server = Game.serve(200, apk);
        Game.startGame();
        Game.requests.clear();
        // Both the neutral and the negative button must close the prompt without downloading,
        // which the empty request list after the short sleep confirms.
        for (int button : new int[]{AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            AlertDialog prompt = offer(false, server);
            prompt.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(prompt.isShowing());
        }
        Thread.sleep(300);
        assertEquals("[]", Game.requests.toString());

        // Silent mode shows no prompt and no progress dialog but still downloads and starts the
        // install.
        assertNull(offer(true, server));
        assertEquals("content://com.libPay.fileprovider/files/update.apk", installed());
        assertNull(progress());

        AlertDialog prompt = offer(false, server);
        assertEquals("自动更新: 修复了一些问题 以后再说 下次", shadowOf(prompt).getTitle() + ": " + shadowOf(prompt).getMessage()
                + " " + prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText() + " " + prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("content://com.libPay.fileprovider/files/update.apk", installed());
        assertArrayEquals(apk, Files.readAllBytes(new File(Game.app().getFilesDir(), "update.apk").toPath()));
        // The 20000-byte body gives progress and max of 20000, and the progress dialog must be
        // closed once the download completes.
        assertEquals("20000/20000 false", progress().getProgress() + "/" + progress().getMax() + " " + progress().isShowing());
        server.stop(0);
    }

    @Test
    public void aMissingFileShowsTheFailure() throws Exception {
        HttpServer missing = Game.serve(404, new byte[0]);
        Game.startGame();
        offer(false, missing).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A 404 with an empty body must surface as an IOException whose message appears in a
        // failure dialog with that title.
        Game.idleUntil(() -> "更新失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals("java.io.IOException: HTTP 404", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        missing.stop(0);
    }
}
