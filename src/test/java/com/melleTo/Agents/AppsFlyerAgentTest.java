/*
 * Starts the game, drives DataTJManager's analytics calls, then reads the AppsFlyer SDK's log
 * lines to see which events it tracked. The tests cover how game calls map to event names,
 * retention events by days since first launch, the first conversion status, which payment counts
 * are sent, and that a tablet is not tracked. State passes through the appsflyer_tj and
 * vigame_tenjin preferences.
 */
package com.melleTo.Agents;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;

import com.game.Game;
import com.melleTo.DataTJManager;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import unnamed.TrackingReporter;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerAgentTest {

    /**
     * Seconds in a day, because firstTime is stored in epoch seconds.
     */
    static final long DAY = 24 * 60 * 60;

    /** The events that the AppsFlyer SDK took, as it logs them. */
    static List<String> logged() {
        // Keeps only the SDK's tracking log lines, then takes the event name after ": ".
        return ShadowLog.getLogsForTag("AppsFlyer_5.4.3").stream().filter(log -> log.msg.contains("sendTrackingWithEvent: "))
                .map(log -> log.msg.substring(log.msg.indexOf(": ") + 2)).collect(Collectors.toList());
    }

    static List<String> events(String... names) throws InterruptedException {
        // Waits until every name is logged or the helper's limit runs out, then returns everything
        // logged, so callers make their own assertions on the list.
        Game.idleUntil(() -> logged().containsAll(Arrays.asList(names)));
        return logged();
    }

    static SharedPreferences prefs(String name) {
        return Game.app().getSharedPreferences(name, 0);
    }

    @Test
    public void theGamesAnalyticsReachAppsFlyer() throws Exception {
        HttpServer server = Game.serve(200, new byte[0]);
        Game.config("<apiResp>" + Game.url(server) + "</apiResp>");
        Activity game = Game.startGame().get();
        // The first launch records the local midnight of the current day, not the launch instant.
        assertEquals(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond(), prefs("appsflyer_tj").getLong("firstTime", 0));

        DataTJManager tj = DataTJManager.getInstance();
        tj.pay(6, 6, 1);
        tj.buy("sword", 1, 6);
        tj.use("potion", 2, 1);
        tj.bonus(10, 1);
        tj.bonus("gem", 1, 1, 2);
        tj.finishLevel("12", "");
        tj.finishLevel("boss", "100");
        tj.failLevel("13", "5");
        tj.event(game, "e1");
        tj.event(game, "e2", "label");
        tj.event(game, "e3", new HashMap<>());
        tj.eventValue(game, "e4", new HashMap<>(), 30);
        TrackingReporter.reportADEvent("sid", "banner", "1", "main", 1, 0, "");
        // Each game call must map to its event name, for example the payment to purchase_1, levels
        // by their names, and the ad report to ad_banner and ad_all.
        List<String> events = events("tj_first_launch", "activity", "purchase_1", "af_buy", "af_use", "af_bonus_coin",
                "af_bonus_props", "level12", "boss", "e1", "e2", "e3", "e4", "ad_banner", "ad_all");
        // These calls must produce exactly three af_level_achieved events, while the failed level
        // gets no level13 event.
        Game.idleUntil(() -> logged().stream().filter("af_level_achieved"::equals).count() == 3);
        assertFalse(events.contains("level13") || logged().stream().filter("af_level_achieved"::equals).count() != 3);
        server.stop(0);
    }

    /** The retention kept by a launch this long after the first launch's midnight. */
    static String keptAfter(long secondsAgo) {
        // Clears old keep_ markers and backdates firstTime, then runs init again so it decides
        // retention anew; the key it stores names the window.
        prefs("appsflyer_tj").edit().clear().putLong("firstTime", System.currentTimeMillis() / 1000 - secondsAgo).commit();
        DataTJManager.getInstance().init(com.libVigame.VigameLoader.mActivity);
        return prefs("appsflyer_tj").getAll().keySet().stream().filter(key -> key.startsWith("keep_")).findFirst().orElse("");
    }

    @Test
    public void retentionIsSentOnceInItsWindow() throws Exception {
        Game.startGame();
        // One second short of a day gives no retention; just over 1, 2, 6, 14 and 29 days gives
        // second, third, week, fifteen and month.
        assertEquals("", keptAfter(DAY - 1));
        assertEquals("keep_second", keptAfter(DAY + 1));
        assertEquals("keep_third", keptAfter(2 * DAY + 1));
        assertEquals("keep_week", keptAfter(6 * DAY + 1));
        assertEquals("keep_fifteen", keptAfter(14 * DAY + 1));
        assertEquals("keep_month", keptAfter(29 * DAY + 1));
        events("keep_second", "keep_third", "keep_week", "keep_fifteen", "keep_month");
        // A later launch with no organic type yet records it as not organic.
        assertEquals(1, prefs("vigame_tenjin").getInt("organic_type", -1));
    }

    @Test
    public void theFirstConversionStatusIsKept() throws Exception {
        Activity game = Game.startGame().get();
        // A fresh start has no conversion status stored.
        assertEquals(-1, prefs("vigame_tenjin").getInt("organic_type", -1));
        AppsFlyerAgent agent = new AppsFlyerAgent();
        assertTrue(agent.init(game));
        // After an empty, an organic and a non-organic status, the stored type must be 0, so a
        // later status does not replace the one kept.
        agent.setOrganicType("");
        agent.setOrganicType("Organic");
        agent.setOrganicType("Non-organic");
        assertEquals(0, prefs("vigame_tenjin").getInt("organic_type", -1));
        events("wb_organic_type");
    }

    @Test
    public void onlyThe1st3rd5thAnd10thPaymentsAreSent() throws Exception {
        Game.startGame();
        // Eleven payments must count payTimes up to 11, while only counts 1, 3, 5 and 10 send
        // events; sorting is by string order.
        for (int i = 0; i < 11; i++) DataTJManager.getInstance().pay(1, "gem", 1, 1, 1);
        assertEquals("[purchase_1, purchase_10, purchase_3, purchase_5]", events("purchase_1", "purchase_3", "purchase_5",
                "purchase_10").stream().filter(e -> e.startsWith("purchase_")).sorted().collect(Collectors.toList()).toString());
        assertEquals(11, prefs("appsflyer_tj").getInt("payTimes", 0));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void aTabletIsNotTracked() throws Exception {
        Game.startGame();
        DataTJManager.getInstance().event(Game.app(), "e1");
        Thread.sleep(500);
        assertEquals(0, prefs("appsflyer_tj").getLong("firstTime", 0));
        assertFalse(logged().contains("e1"));
    }
}
