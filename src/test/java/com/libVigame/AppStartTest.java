package com.libVigame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.game.Game;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start as Android makes it: the manifest's application, then its launcher activity.
 * Also the README's start: -Dvigame.config=FILE puts FILE in the app's files as the downloaded
 * MmChnlConfig.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsTheUserAgreement() throws Exception {
        String config = System.getProperty("vigame.config");
        if (config != null) {
            Files.copy(Paths.get(config), Game.app().getFileStreamPath("MmChnlConfig.xml").toPath());
            MmChnlManager.loadConfig(Game.app());
        }
        assertTrue(Game.app() instanceof VigameApplication);
        Intent launch = Game.app().getPackageManager().getLaunchIntentForPackage(Game.app().getPackageName());
        Activity start = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + start.getClass().getName());

        VigameStartActivity starter = (VigameStartActivity) start;
        Game.idleUntil(() -> starter.agreementHandled);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(VigameStartActivity.CONFIG_WAIT));
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("Opened " + next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        String shown = Game.screen(screen.getWindow().getDecorView());
        System.out.println("The screen shows:\n" + shown);
        assertTrue(shown, shown.contains("《用户协议》") && shown.contains("《隐私政策》")
                && shown.contains("同意") && shown.contains("不同意"));
    }
}
