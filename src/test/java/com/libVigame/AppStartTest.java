/*
 * Runs the launcher activity under Robolectric with its agreement config served from a local
 * server that also captures outgoing https, then presses buttons on the agreement screen. Each
 * test checks where a choice leads: consent saved and the game opened, the app exiting, or a
 * return to the agreement. The server, launcher and agreement fields are shared with helpers, and
 * the consent preferences are read back.
 */
package com.libVigame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.game.Game;
import com.game.MainActivity;
import com.libExtention.ProtocolDialogActivity;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start as Android makes it, the agreement, then the game. The README's start:
 * -Dvigame.config=FILE makes FILE the app's downloaded MmChnlConfig.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Stopped after each test, so every test must set it by calling start, directly or through
     * openAgreement.
     */
    HttpServer server;
    VigameStartActivity start;
    Activity agreement;

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Builds the activity the intent names and takes it to resumed, since Robolectric only records
     * started intents and does not launch them.
     */
    static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Opened " + type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the launcher with this agreement config served, or, for null, none answered. */
    void start(String config) throws Exception {
        // A null config serves an empty body, and the config URL then points at port 1 on
        // localhost, where nothing answers.
        server = Game.serve(200, config == null ? new byte[0] : config.getBytes());
        // Captures https before the launcher runs so its reports reach this server as /HOST/PATH.
        Game.captureHttps(server);
        if (System.getProperty("vigame.config") != null) {
            Files.copy(Paths.get(System.getProperty("vigame.config")), Game.app().getFileStreamPath("MmChnlConfig.xml").toPath());
            MmChnlManager.loadConfig(Game.app());
        } else {
            Game.config("<agreementUrl>" + (config == null ? "http://127.0.0.1:1" : Game.url(server)) + "</agreementUrl>");
        }
        start = (VigameStartActivity) open(Game.app().getPackageManager().getLaunchIntentForPackage("com.libPay"));
        // Waits for the launcher to finish deciding about the agreement, then lets CONFIG_WAIT
        // pass so delayed steps run.
        Game.idleUntil(() -> start.agreementHandled);
        idle(VigameStartActivity.CONFIG_WAIT);
    }

    void openAgreement(String config) throws Exception {
        start(config);
        // The launcher's next started intent is the agreement screen, which must show both policy
        // titles and the agree and decline buttons in that order.
        agreement = open(shadowOf(start).getNextStartedActivity());
        String shown = Game.screen(agreement.getWindow().getDecorView());
        System.out.println("The screen shows:\n" + shown);
        assertTrue(shown, shown.contains("《用户协议》和《隐私政策》") && shown.contains("\n同意\n不同意\n"));
    }

    void click(String text) {
        ProtocolDialogActivity dialog = (ProtocolDialogActivity) agreement;
        // While the decline confirmation dialog is showing, the button is looked up in it;
        // otherwise it is looked up in the agreement's own root view.
        Game.find(dialog.cancelDialog.isShowing() ? dialog.cancelDialog.getWindow().getDecorView() : dialog.rootView, text).performClick();
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void assertGameOpened() throws Exception {
        idle(200);
        // After 200 ms the launcher must have started the game activity and must be finishing.
        assertEquals(MainActivity.class, open(shadowOf(start).getNextStartedActivity()).getClass());
        assertTrue(start.isFinishing());
    }

    static SharedPreferences consent() {
        return Game.app().getSharedPreferences("vigame_protocol", 0);
    }

    @Test
    public void startAsksForTheAgreementThenOpensTheGame() throws Exception {
        openAgreement("{\"declineMode\":\"0\"}");
        click("同意");
        assertTrue(agreement.isFinishing() && consent().getBoolean("agreed", false));
        assertGameOpened();
        // The report goes to the captured events host; the body after the space is Base64 JSON
        // that must end with the agree parameter.
        String report = Game.sentTo("/events.example/eventpostpoint/v2 ").split(" ")[1];
        assertTrue(new String(Base64.getDecoder().decode(report)).endsWith("\"params\":{\"agreement\":\"agreement_agree\"}}"));
    }


    @Test
    public void declineForGoodInModeOneStillStarts() throws Exception {
        String config = "{\"declineMode\":\"1\",\"declineType\":\"3\"}";
        openAgreement(config);
        // The served config is cached in preferences for later starts that get no answer.
        assertEquals(config, Game.app().getSharedPreferences("vigame_agreement_data", 0).getString("config", null));
        // The launcher starts the agreement only once.
        assertNull("handled once", shadowOf(start).getNextStartedActivity());
        click("不同意");
        // The first decline hides the agreement root while the confirmation is shown.
        assertEquals(View.GONE, ((ProtocolDialogActivity) agreement).rootView.getVisibility());
        click("不同意并退出");
        // In mode 1 the final decline stores agreed as false and still opens the game.
        assertFalse(consent().getBoolean("agreed", true));
        assertTrue(agreement.isFinishing());
        assertGameOpened();
    }

    @Test
    public void declineForGoodInAnyOtherModeClosesTheApp() throws Exception {
        openAgreement("{}");
        click("不同意");
        // Makes System.exit throw with its status instead of ending the test JVM, and allows every
        // permission check so the test continues; finally restores the default.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        String exit = null;
        try {
            click("不同意并退出");
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals("exit 0", exit);
        assertTrue(start.isFinishing() && !consent().getBoolean("agreed", true));
    }

    @Test
    public void backAndOtherDeclineTypesReturnToTheAgreement() throws Exception {
        openAgreement("{\"declineMode\":\"0\",\"declineType\":\"1\"}");
        ProtocolDialogActivity dialog = (ProtocolDialogActivity) agreement;
        click("不同意");
        // Back in the confirmation returns to the agreement, and with decline type 1 the final
        // decline does too, leaving no consent key stored.
        click("返回");
        assertEquals(View.VISIBLE, dialog.rootView.getVisibility());
        click("不同意");
        click("不同意并退出");
        assertEquals(View.VISIBLE, dialog.rootView.getVisibility());
        assertFalse(dialog.cancelDialog.isShowing() || dialog.isFinishing() || consent().contains("agreed"));
    }

    @Test
    public void noAnswerGoesOnWithTheCachedConfigOrWhatWasAgreed() throws Exception {
        // Seeds a cached config with declineType 2; a start with no answer must pass it to the
        // agreement intent as the decline-type extra.
        Game.app().getSharedPreferences("vigame_agreement_data", 0).edit().putString("config", "{\"declineType\":\"2\"}").commit();
        start(null);
        assertEquals("2", shadowOf(start).getNextStartedActivity().getStringExtra(ProtocolDialogActivity.EXTRA_DECLINE_TYPE));
        consent().edit().putBoolean("agreed", true).commit();
        // The first server is stopped here because start replaces the field and the after-method
        // stops only the newest one; with agreed stored, the second start skips the agreement.
        server.stop(0);
        start(null);
        assertGameOpened();
    }
}
