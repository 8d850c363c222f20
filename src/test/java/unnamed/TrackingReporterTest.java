package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.Game;
import com.google.extra.platform.Utils;
import com.sun.net.httpserver.HttpServer;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingReporterTest {

    HttpServer ok;
    HttpServer failing;

    @Before
    public void servers() throws Exception {
        Game.captureHttps();
        Game.requests.clear();
        ok = Game.serve(200, "hello".getBytes());
        failing = Game.serve(500, new byte[0]);
    }

    @After
    public void stop() {
        ok.stop(0);
        failing.stop(0);
    }

    static String value(String request) {
        return new String(Base64.getDecoder().decode(request.substring(request.indexOf("value=") + 6)));
    }

    static List<String> waitFor(int count, String prefix) throws InterruptedException {
        Game.idleUntil(() -> Game.requests.stream().filter(r -> r.startsWith(prefix)).count() >= count);
        Thread.sleep(200);
        return Game.requests.stream().filter(r -> r.startsWith(prefix)).sorted().collect(Collectors.toList());
    }

    @Test
    public void adEventsGoToTheConfiguredServer() throws Exception {
        Game.config("<apiResp>" + Game.url(ok) + "</apiResp>");
        Game.startGame();
        TrackingReporter.reportADEvent("sid1", "banner", "1", "main", 7, 0, "x");
        TrackingReporter.reportADEvent("sid1", "banner", "1", "main", TrackingReporter.TYPE_SHOW, 0, "lv3");
        TrackingReporter.reportADEvent("sid1", "banner", "2", "main", TrackingReporter.TYPE_CLICK, 0, "");
        TrackingReporter.reportADEvent("sid1", "banner", "1", "main", TrackingReporter.TYPE_REQUEST, 5, null);
        List<String> sent = waitFor(3, "/");
        assertEquals(3, sent.size());

        assertTrue(sent.get(0).startsWith("/clickpost?value="));
        JSONObject click = new JSONObject(value(sent.get(0)));
        assertEquals("2", click.getString("open_type"));
        assertFalse(click.has("param"));
        JSONObject request = new JSONObject(value(sent.get(1)));
        assertTrue(sent.get(1).startsWith("/reqpost?value="));
        assertEquals(5, request.getInt("ad_flag"));
        assertFalse(request.has("ad_pos"));
        JSONObject show = new JSONObject(value(sent.get(2)));
        assertTrue(sent.get(2).startsWith("/showpost?value="));
        assertEquals("20001", show.getString("pid"));
        assertEquals("sid1", show.getString("ad_sid"));
        assertEquals("30001", show.getString("lsn"));
        assertEquals(Utils.get_only_imei(), show.getString("imei"));
        assertEquals(Utils.get_oaid(), show.getString("oaid"));
        assertEquals("main", show.getString("ad_pos"));
        assertEquals("1", show.getString("open_type"));
        assertEquals("banner", show.getString("ad_type"));
        assertEquals("lv3", show.getString("param"));
    }

    @Test
    public void postTypesOnlyRiseAndEventsAreSigned() throws Exception {
        TrackingReporter.reportPostType(TrackingReporter.TYPE_INIT);
        TrackingReporter.reportPostType(TrackingReporter.TYPE_SHOW);
        TrackingReporter.reportPostType(TrackingReporter.TYPE_REQUEST);
        List<String> points = waitFor(2, "https://data.example/admsg/");
        assertEquals(2, points.size());
        assertTrue(points.get(1).startsWith(TrackingReporter.POINT_POST_URL + "?value="));
        assertTrue(value(points.get(1)).matches("pid=20001&lsn=30001&imei=" + Utils.get_uuid() + "&cpu=.*&times=\\d+&postType=1"));
        assertTrue(points.get(0).startsWith(TrackingReporter.CONVERSION_POST_URL + "?value="));
        assertTrue(value(points.get(0)).matches("pid=20001&lsn=30001&imei=.*&postType=1&times=\\d+"));

        TrackingReporter.reportEvent("level_up");
        String[] post = waitFor(1, TrackingReporter.EVENT_POST_URL).get(0).split(" ");
        JSONObject event = new JSONObject(new String(Base64.getDecoder().decode(post[1])));
        assertEquals(Md5Utils.MD5Encode("30001" + "10001" + "20001" + "000" + "level_up" + "SIGN_SALT_PLACEHOLDER"),
                event.getString("sign"));
        assertEquals("level_up", event.getJSONObject("params").getString("level_up"));
    }

    @Test
    public void netHandsOnlyA200BodyToTheCallback() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        TrackingReporter.net(Game.url(ok) + "/config", body::set);
        Game.idleUntil(() -> body.get() != null);
        assertEquals("hello", body.get());

        body.set(null);
        new GetCallbackTask(Game.url(failing) + "/config", body::set).run();
        assertEquals(null, body.get());
    }

    @Test
    public void requestsAreTriedThreeTimesUntilA200() throws Exception {
        new GetRequestTask(Game.url(failing) + "/get").run();
        new PostRequestTask(Game.url(failing) + "/post", "data").run();
        new GetRequestTask(Game.url(ok) + "/get").run();
        new PostRequestTask(Game.url(ok) + "/post", "data").run();
        assertEquals(8, Game.requests.size());
        assertEquals(3, Game.requests.subList(0, 6).stream().filter(r -> r.equals("/get")).count());
    }
}
