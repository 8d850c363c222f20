package com.libVigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.game.Game;
import com.game.MainActivity;
import com.libExtention.ProtocolDialogActivity;
import com.libExtention.ProtocolUtil;
import com.sun.net.httpserver.HttpServer;

import java.security.Permission;
import java.time.Duration;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    HttpServer server;

    @Before
    public void captureReports() {
        Game.captureHttps();
        Game.requests.clear();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** Starts the launcher with the agreement config served (or, for null, not answered). */
    VigameStartActivity start(String body) throws Exception {
        if (body != null) {
            server = Game.serve(200, body.getBytes());
            Game.config("<agreementUrl>" + Game.url(server) + "/agreement</agreementUrl>");
        } else {
            Game.config("<agreementUrl>http://127.0.0.1:1/agreement</agreementUrl>");
        }
        VigameStartActivity start = Robolectric.buildActivity(VigameStartActivity.class).setup().get();
        if (body != null) Game.idleUntil(() -> start.agreementHandled);
        else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VigameStartActivity.CONFIG_WAIT));
        assertTrue(start.agreementHandled);
        return start;
    }

    ProtocolDialogActivity agreement(VigameStartActivity start) {
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ProtocolDialogActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ProtocolDialogActivity.class, next).setup().get();
    }

    static void click(ProtocolDialogActivity dialog, String text) {
        View root = dialog.cancelDialog.isShowing() ? dialog.cancelDialog.getWindow().getDecorView() : dialog.rootView;
        Game.find(root, text).performClick();
    }

    static void assertGameOpened(VigameStartActivity start) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    static SharedPreferences consent() {
        return Game.app().getSharedPreferences("vigame_protocol", Context.MODE_PRIVATE);
    }

    @Test
    public void agreeingOpensTheGame() throws Exception {
        String config = "{\"declineMode\":\"1\",\"declineType\":\"3\"}";
        VigameStartActivity start = start(config);
        assertEquals(config, start.getSharedPreferences("vigame_agreement_data", 0).getString("config", null));
        ProtocolDialogActivity dialog = agreement(start);
        String shown = Game.screen(dialog.rootView);
        assertTrue(shown, shown.contains("《用户协议》") && shown.contains("《隐私政策》"));
        // The wait for the config ends later, and handles nothing a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VigameStartActivity.CONFIG_WAIT));
        assertNull(shadowOf(start).getNextStartedActivity());

        click(dialog, "同意");
        assertTrue(dialog.isFinishing());
        assertTrue(ProtocolUtil.getInstance(dialog).isUserAgreed());
        assertGameOpened(start);
        Game.idleUntil(() -> Game.requests.stream().anyMatch(r -> r.startsWith("https://events.example/")));
        String[] report = Game.requests.stream().filter(r -> r.startsWith("https://events.example/")).findFirst().get().split(" ");
        JSONObject event = new JSONObject(new String(Base64.getDecoder().decode(report[1])));
        assertEquals("agreement", event.getString("eventId"));
        assertEquals("agreement_agree", event.getJSONObject("params").getString("agreement"));
    }

    @Test
    public void agreedBeforeOpensTheGameWithoutAsking() throws Exception {
        ProtocolUtil.getInstance(Game.app()).userAgree();
        assertGameOpened(start(null));
    }

    @Test
    public void declineForGoodInModeOneStillStarts() throws Exception {
        ProtocolDialogActivity dialog = agreement(start("{\"declineMode\":\"1\",\"declineType\":\"3\"}"));
        click(dialog, "不同意");
        assertEquals(View.GONE, dialog.rootView.getVisibility());
        click(dialog, "不同意并退出");
        assertTrue(dialog.isFinishing());
        assertFalse(consent().getBoolean("agreed", true));
    }

    @Test
    public void declineForGoodInAnyOtherModeClosesTheApp() throws Exception {
        VigameStartActivity start = start("{\"declineMode\":\"0\",\"declineType\":\"3\"}");
        ProtocolDialogActivity dialog = agreement(start);
        click(dialog, "不同意");
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            click(dialog, "不同意并退出");
            fail("the app should have exited");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(start.isFinishing());
        assertFalse(consent().getBoolean("agreed", true));
    }

    @Test
    public void backAndOtherDeclineTypesReturnToTheAgreement() throws Exception {
        ProtocolDialogActivity dialog = agreement(start("{\"declineMode\":\"0\",\"declineType\":\"1\"}"));
        click(dialog, "不同意");
        click(dialog, "返回");
        assertEquals(View.VISIBLE, dialog.rootView.getVisibility());
        click(dialog, "不同意");
        click(dialog, "不同意并退出");
        assertEquals(View.VISIBLE, dialog.rootView.getVisibility());
        assertFalse(dialog.cancelDialog.isShowing() || dialog.isFinishing());
        assertFalse(consent().contains("agreed"));
    }

    @Test
    public void noAnswerGoesOnWithTheCachedConfig() throws Exception {
        Game.app().getSharedPreferences("vigame_agreement_data", 0).edit()
                .putString("config", "{\"declineMode\":\"1\",\"declineType\":\"2\"}").commit();
        Intent next = shadowOf(start(null)).getNextStartedActivity();
        assertEquals("2", next.getStringExtra(ProtocolDialogActivity.EXTRA_DECLINE_TYPE));
    }
}
