/*
 * Builds and sends the app's tracking reports: staged conversion pings by post type, named events
 * with a signed JSON body, and ad request, show and click events. Each report is assembled from
 * Utils identifiers, Base64-encoded, and sent on a new thread by GetRequestTask or
 * PostRequestTask. net lets callers receive a response through ResultCallback. The only shared
 * state is lastReportedType, which makes reportPostType send each stage at most once and only in
 * rising order.
 */
package unnamed;

import android.os.Build;
import android.util.ArrayMap;

import com.google.dmservice.Base64;
import com.google.extra.platform.Utils;
import com.melleTo.DataTJManagerNative;
import com.libVigame.MmChnlManager;
import com.libVigame.VigameLoader;
import com.libVigame.VigameLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingReporter {

    /**
     * The numeric order matters: reportPostType sends only a type larger than the last one sent,
     * and reportADEvent also uses -1 for self-rendered ad shows.
     */
    final static int TYPE_INIT = -1;
    final static int TYPE_REQUEST = 0;
    final static int TYPE_SHOW = 1;
    final static int TYPE_CLICK = 2;
    final static int TYPE_EXTRA = 3;

    private static final int TYPE_UNSET = -2;
    // 只上报比上次更大的类型
    private static int lastReportedType = TYPE_UNSET;

    final static String EVENT_POST_URL = "https://events.example/eventpostpoint/v2";
    final static String POINT_POST_URL = "https://data.example/admsg/postpoint/v1";
    final static String CONVERSION_POST_URL = "https://data.example/admsg/postconver/v1";
    final static String API_BASE_URL = "https://data.example/v2/";

    public static void reportPostType(int postType) {
        // Example: calls with 1, then 0, then 2 send 1 and 2 and drop 0; a repeat of the same type
        // is dropped as well.
        if (lastReportedType >= postType) return;
        lastReportedType = postType;

        String strUrl;

        // The fields form one key=value string joined by '&', and that whole string is
        // Base64-encoded below.
        String sData = "pid=" + Utils.get_prjid() + "&"; // 类别标识
        sData += "lsn=" + Utils.get_uuid_lsn() + "&"; // 厂商类别 渠道包编号
        sData += "imei=" + Utils.get_uuid() + "&"; // imei

        if (postType == TYPE_INIT) { // init
            sData += "cpu=" + Build.CPU_ABI + "&"; // cpu类型
            sData += "times=" + System.currentTimeMillis() + "&";
            sData += "postType=" + TYPE_SHOW; // 请求数据格式
            sData = Base64.encode(sData.getBytes());
            strUrl = POINT_POST_URL + "?value=" + sData;
        } else { //TYPE_REQUEST 、TYPE_SHOW 、 TYPE_CLICK 、 TYPE_EXTRA
            sData += "postType=" + postType + "&"; // 请求数据格式
            long times = System.currentTimeMillis() - VigameLoader.getStartTime(); // app使用时长
            // Elapsed time is capped at one minute, and a negative value becomes -1: 75000 ms is
            // sent as 60000, and -5 ms as -1.
            if (times > 60000L) times = 60000L;
            else if (times < 0L) times = -1L;
            sData += "times=" + times;
            sData = Base64.encode(sData.getBytes());
            strUrl = CONVERSION_POST_URL + "?value=" + sData;
        }

        sendGet(strUrl);
    }

    public static void reportEvent(String eventName) {
        reportEvent(eventName, eventName);
    }

    /**
     * Wraps the value in a one-entry map keyed by the event name. The one-argument overload passes
     * the name twice, so reportEvent("x") sends params {"x":"x"}.
     */
    public static void reportEvent(String eventName, String value) {
        ArrayMap<String, String> params = new ArrayMap<>(1);
        params.put(eventName, value);
        reportEvent(eventName, params);
    }

    public static void reportEvent(String eventName, Map<String, String> params) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("pid", Utils.get_prjid());
            obj.put("lsn", "" + Utils.get_uuid_lsn());
            obj.put("appid", Utils.get_appid());
            // imei is the fixed "000" here, and computeSign hashes the same value, so the two must
            // change together.
            obj.put("imei", "000");
            obj.put("eventId", eventName);
            obj.put("sign", computeSign(eventName));

            JSONObject paramsObj = new JSONObject();

            for (Map.Entry<String, String> entry : params.entrySet()) {
                paramsObj.put(entry.getKey(), entry.getValue());
            }

            obj.put("params", paramsObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postJson(EVENT_POST_URL, Base64.encode(obj.toString().getBytes()));
    }

    private static String computeSign(String eventName) {
        String projectId = Utils.get_prjid();
        String lsn = "" + Utils.get_uuid_lsn();
        String imei = "000";
        // The sign input is lsn, appid, pid, imei, the event name and a fixed suffix, concatenated
        // in that order with no separators; any change in order changes the hash.
        String sign = lsn + Utils.get_appid() + projectId + imei + eventName + "SIGN_SALT_PLACEHOLDER";

        return Md5Utils.MD5Encode(sign);
    }

    private static void sendGet(String url) {
        new Thread(new GetRequestTask(url)).start();
    }

    private static void postJson(String url, String data) {
        VigameLog.d("WBTJ", "netPostReport  data = " + data);
        new Thread(new PostRequestTask(url, data)).start();
    }

    /**
     * Sends a POST with no body and does not wait for it. The listener gets the text only on HTTP
     * 200 and on the worker thread, so UI work must be posted back, as AgreementCallback does.
     */
    public static void net(String strUrl, ResultCallback listener) {
        new Thread(new PostCallbackTask(strUrl, listener)).start();
    }

    public static void reportADEvent(String ad_sid, String ad_type, String open_type, String ad_pos, int eventType, int ad_flag, String str_extra) {

        String baseUrl = API_BASE_URL;
        // A non-null apiResp channel value replaces the base URL, with a slash appended, but only
        // once VigameLoader has an activity.
        if (VigameLoader.mActivity != null && MmChnlManager.nativeGetValue("apiResp") != null) {
            baseUrl = MmChnlManager.nativeGetValue("apiResp") + "/";
        }
        String urlPath = "";
        switch (eventType) {
            case TYPE_REQUEST: // 请求广告
                urlPath = "reqpost";
                break;
            case TYPE_SHOW: // 广告展示
                DataTJManagerNative.adShowTJ(ad_sid, ad_pos, ad_type, str_extra);
                urlPath = "showpost";
                break;
            case TYPE_CLICK: // 广告点击
                urlPath = "clickpost";
                DataTJManagerNative.adClickTJ(ad_sid, ad_pos, ad_type, str_extra);
                break;
            case -1: // 自渲染广告展示
                urlPath = "selfShowpost";
                DataTJManagerNative.adSelfShowTJ(ad_sid, ad_pos, ad_type, str_extra);
                break;
            // Any other type, TYPE_EXTRA included, sends nothing and also skips the
            // DataTJManagerNative call.
            default:
                return;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("pid", Utils.get_prjid());
            obj.put("ad_sid", ad_sid);
            obj.put("lsn", Utils.get_lsn());
            obj.put("imei", Utils.get_only_imei());
            obj.put("idfa", "");
            obj.put("oaid", Utils.get_oaid());
            // Request reports carry ad_flag; show, click and self-show reports carry ad_pos and
            // open_type instead.
            if (eventType == TYPE_REQUEST) {
                obj.put("ad_flag", ad_flag);
            } else {
                obj.put("ad_pos", ad_pos);
                obj.put("open_type", open_type);
            }
            obj.put("ad_type", ad_type);
            if (str_extra != null && str_extra.length() > 0) {
                obj.put("param", str_extra);
            }
            String param_value = Base64.encode(obj.toString().getBytes());
            // The send sits inside the try, so a JSONException means no GET for this event, even
            // though for show, click and self-show the native call above has already run.
            sendGet(baseUrl + urlPath + "?value=" + param_value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * PostCallbackTask calls this only after an HTTP 200, on that task's worker thread.
     */
    public interface ResultCallback {
        void onResult(String s);
    }
}
