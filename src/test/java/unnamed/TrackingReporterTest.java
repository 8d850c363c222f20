/*
 * Tests TrackingReporter's HTTP reporting against two local servers, one answering 200 with
 * "hello" and one answering 500. They cover ad events and their JSON bodies, post types, signed
 * custom events, the net callback, and the retry count of the request tasks. sent() waits for
 * requests under a path prefix and returns them sorted, with each value base64-decoded.
 */
package unnamed;

import static org.junit.Assert.*;

import com.game.Game;
import com.google.extra.platform.Utils;
import com.sun.net.httpserver.HttpServer;

import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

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
        ok = Game.serve(200, "hello".getBytes());
        failing = Game.serve(500, new byte[0]);
        Game.captureHttps(ok);
    }

    @After
    public void stop() {
        ok.stop(0);
        failing.stop(0);
    }

    /** Once count have come, the requests to this prefix, sorted, their value decoded. */
    static String sent(int count, String prefix) throws InterruptedException {
        // Waits for the expected count, then sleeps 200 ms so that any extra request can arrive
        // and fail the equality.
        Game.idleUntil(() -> Game.requests.stream().filter(r -> r.startsWith(prefix)).count() >= count);
        Thread.sleep(200);
        // Sorting removes thread-order effects. Only the part after the first '=' is decoded, e.g.
        // "/ad/reqpost?value=e30=" becomes "/ad/reqpost?value={}".
        return Game.requests.stream().filter(r -> r.startsWith(prefix)).sorted().map(r -> r.substring(0, r.indexOf('=') + 1)
                + new String(Base64.getDecoder().decode(r.substring(r.indexOf('=') + 1)))).collect(Collectors.toList()).toString();
    }

    @Test
    public void adEventsGoToTheConfiguredServer() throws Exception {
        Game.config("<apiResp>" + Game.url(ok) + "/ad</apiResp>");
        Game.startGame();
        // Type 7 is none of show, click or request, so only three of the four events are sent.
        TrackingReporter.reportADEvent("sid1", "banner", "1", "main", 7, 0, "x");
        TrackingReporter.reportADEvent("sid1", "banner", "1", "main", TrackingReporter.TYPE_SHOW, 0, "lv3");
        TrackingReporter.reportADEvent("sid1", "banner", "2", "main", TrackingReporter.TYPE_CLICK, 0, "");
        TrackingReporter.reportADEvent("sid1", "banner", "1", "main", TrackingReporter.TYPE_REQUEST, 5, null);
        String ids = "{\"pid\":\"20001\",\"ad_sid\":\"sid1\",\"lsn\":\"30001\",\"imei\":\"" + Utils.get_only_imei()
                + "\",\"idfa\":\"\",\"oaid\":\"" + Utils.get_oaid() + "\",";
        // A show sends open_type 1 and its param, while a click sends open_type 2 and no param for
        // the empty one. A request sends ad_flag 5 and no ad_pos, and its null param is left out.
        assertEquals("[/ad/clickpost?value=" + ids + "\"ad_pos\":\"main\",\"open_type\":\"2\",\"ad_type\":\"banner\"}, "
                + "/ad/reqpost?value=" + ids + "\"ad_flag\":5,\"ad_type\":\"banner\"}, /ad/showpost?value=" + ids
                + "\"ad_pos\":\"main\",\"open_type\":\"1\",\"ad_type\":\"banner\",\"param\":\"lv3\"}]", sent(3, "/ad/"));
    }

    @Test
    public void postTypesOnlyRiseAndEventsAreSigned() throws Exception {
        TrackingReporter.reportPostType(TrackingReporter.TYPE_INIT);
        TrackingReporter.reportPostType(TrackingReporter.TYPE_SHOW);
        TrackingReporter.reportPostType(TrackingReporter.TYPE_REQUEST);
        String ids = "pid=20001&lsn=30001&imei=" + Utils.get_uuid();
        // The three calls give only two requests, a conversion post and a point post, both with
        // postType=1.
        assertTrue(sent(2, "/data.example/admsg/").matches("\\[/data.example/admsg/postconver/v1\\?value=" + ids
                + "&postType=1&times=\\d+, /data.example/admsg/postpoint/v1\\?value=" + ids + "&cpu=.+&times=\\d+&postType=1]"));

        TrackingReporter.reportEvent("level_up");
        // The second space-separated part is the posted body, which is base64.
        String post = Game.sentTo("/events.example/eventpostpoint/v2 ").split(" ")[1];
        // The sign is the MD5 of lsn, 10001, pid, "000", the event name and a fixed salt, joined
        // in that order.
        String sign = Md5Utils.MD5Encode("30001" + "10001" + "20001" + "000" + "level_up" + "SIGN_SALT_PLACEHOLDER");
        assertTrue(new String(Base64.getDecoder().decode(post)).endsWith(
                "\"sign\":\"" + sign + "\",\"params\":{\"level_up\":\"level_up\"}}"));
    }

    @Test
    public void netHandsOnlyA200BodyToTheCallback() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        TrackingReporter.net(Game.url(ok) + "/config", body::set);
        Game.idleUntil(() -> body.get() != null);
        assertEquals("hello", body.get());
        body.set(null);
        // Run on this thread against the 500 server, the callback is never called.
        new PostCallbackTask(Game.url(failing) + "/config", body::set).run();
        assertNull(body.get());
    }

    @Test
    public void requestsAreTriedThreeTimesUntilA200() {
        new GetRequestTask(Game.url(failing) + "/get").run();
        new PostRequestTask(Game.url(failing) + "/post", "data").run();
        new GetRequestTask(Game.url(ok) + "/get").run();
        new PostRequestTask(Game.url(ok) + "/post", "data").run();
        // A 500 answer is retried up to three tries in all and a 200 stops after the first. Each
        // post carries "data" every time.
        assertEquals("[/get, /get, /get, /post data, /post data, /post data, /get, /post data]", Game.requests.toString());
    }
}
