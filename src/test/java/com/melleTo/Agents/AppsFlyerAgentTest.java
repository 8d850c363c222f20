package com.melleTo.Agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.game.Game;
import com.google.extra.platform.Utils;
import com.melleTo.DataTJManager;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.Calendar;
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

    static final long DAY = 24 * 60 * 60;

    /** The events that the AppsFlyer SDK took, as it logs them. */
    static List<String> events() {
        return ShadowLog.getLogsForTag("AppsFlyer_5.4.3").stream()
                .filter(log -> log.msg.contains("sendTrackingWithEvent: "))
                .map(log -> log.msg.substring(log.msg.indexOf("sendTrackingWithEvent: ") + 23))
                .collect(Collectors.toList());
    }

    static List<String> waitFor(String... names) throws InterruptedException {
        Game.idleUntil(() -> events().containsAll(Arrays.asList(names)));
        return events();
    }

    static SharedPreferences prefs() {
        return Game.app().getSharedPreferences("appsflyer_tj", 0);
    }

    @Test
    public void theGamesAnalyticsReachAppsFlyer() throws Exception {
        HttpServer server = Game.serve(200, new byte[0]);
        Game.config("<apiResp>" + Game.url(server) + "</apiResp>");
        Activity game = Game.startGame().get();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        assertEquals(midnight.getTimeInMillis() / 1000, prefs().getLong("firstTime", 0));

        DataTJManager tj = DataTJManager.getInstance();
        tj.onResume(game);
        tj.pay(6, 6, 1);
        tj.buy("sword", 1, 6);
        tj.use("potion", 2, 1);
        tj.bonus(10, 1);
        tj.bonus("gem", 1, 1, 2);
        tj.finishLevel("12", "");
        tj.finishLevel("boss", "100");
        tj.failLevel("13", "5");
        HashMap<String, String> map = new HashMap<>();
        map.put("k", "v");
        tj.event(game, "e1");
        tj.event(game, "e2", "label");
        tj.event(game, "e3", map);
        tj.eventValue(game, "e4", map, 30);
        TrackingReporter.reportADEvent("sid", "banner", "1", "main", 1, 0, "");
        List<String> events = waitFor("tj_first_launch", "activity", "purchase_1", "af_buy", "af_use", "af_bonus_coin",
                "af_bonus_props", "af_level_achieved", "level12", "boss", "e1", "e2", "e3", "e4", "ad_banner", "ad_all");
        assertEquals(3, events.stream().filter("af_level_achieved"::equals).count());
        assertFalse(events.contains("13") || events.contains("level13"));
        server.stop(0);
    }

    /** Launches again with the first launch's midnight this many seconds ago; gives the retention event kept. */
    static String keptAfter(Activity game, long secondsAgo) {
        prefs().edit().clear().putLong("firstTime", System.currentTimeMillis() / 1000 - secondsAgo).commit();
        DataTJManager.getInstance().init(game);
        for (String keep : new String[]{"keep_second", "keep_third", "keep_week", "keep_fifteen", "keep_month"}) {
            if (prefs().getBoolean(keep, false)) return keep;
        }
        return "";
    }

    @Test
    public void retentionIsSentOnceInItsWindow() throws Exception {
        Activity game = Game.startGame().get();
        assertEquals("", keptAfter(game, DAY - 1));
        assertEquals("keep_second", keptAfter(game, DAY + 1));
        assertEquals("keep_second", keptAfter(game, 2 * DAY - 2));
        assertEquals("keep_third", keptAfter(game, 2 * DAY + 1));
        assertEquals("", keptAfter(game, 3 * DAY + 1));
        assertEquals("keep_week", keptAfter(game, 6 * DAY + 1));
        assertEquals("keep_fifteen", keptAfter(game, 14 * DAY + 1));
        assertEquals("keep_month", keptAfter(game, 29 * DAY + 1));
        assertEquals("", keptAfter(game, 30 * DAY + 1));
        waitFor("keep_second", "keep_third", "keep_week", "keep_fifteen", "keep_month");
        // A later launch with no organic type yet records it as not organic.
        assertEquals(1, Game.app().getSharedPreferences("vigame_tenjin", 0).getInt("organic_type", -1));
    }

    @Test
    public void theFirstConversionStatusIsKept() throws Exception {
        Activity game = Game.startGame().get();
        assertEquals(-1, Game.app().getSharedPreferences("vigame_tenjin", 0).getInt("organic_type", -1));
        AppsFlyerAgent agent = new AppsFlyerAgent();
        prefs().edit().clear().commit();
        assertTrue(agent.init(game));
        agent.setOrganicType("");
        agent.setOrganicType("Organic");
        agent.setOrganicType("Non-organic");
        assertEquals(0, Game.app().getSharedPreferences("vigame_tenjin", 0).getInt("organic_type", -1));
        waitFor("wb_organic_type");
    }

    @Test
    public void onlyThe1st3rd5thAnd10thPaymentsAreSent() throws Exception {
        Game.startGame();
        for (int i = 0; i < 11; i++) DataTJManager.getInstance().pay(1, "gem", 1, 1, 1);
        List<String> events = waitFor("purchase_10");
        assertEquals(Arrays.asList("purchase_1", "purchase_3", "purchase_5", "purchase_10"),
                events.stream().filter(e -> e.startsWith("purchase_")).collect(Collectors.toList()));
        assertEquals(11, prefs().getInt("payTimes", 0));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void aTabletIsNotTracked() throws Exception {
        Game.startGame();
        assertTrue(Utils.isPad());
        DataTJManager.getInstance().event(Game.app(), "e1");
        Thread.sleep(500);
        assertEquals(0, prefs().getLong("firstTime", 0));
        assertFalse(events().contains("e1") || events().contains("tj_first_launch"));
    }
}
