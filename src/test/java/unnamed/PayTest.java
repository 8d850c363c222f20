/*
 * Tests PayLimiter's refusals by age band, by single price and by monthly total, together with the
 * notices it shows, its 15 s frequency check, its reset in a new month and the PayLimit switch in
 * the config. They also test ConfigLoader reading fee data from an asset or from a file of the
 * same name in app storage. refused() stores the age under "loginUserAge" and checks with a
 * limiter under a fresh preferences name each time.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.game.Game;
import com.libPay.BasePayAgent;
import com.libPay.R;
import com.libVigame.VigameLoader;

import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Gives each refused() call its own preferences name, so prices recorded in one call never
     * count in the next.
     */
    static int limiters = 0;

    @Before
    public void startTheGame() {
        Game.startGame();
    }

    /** Whether a player of this age, having paid monthPaid this month, is refused price. */
    static boolean refused(String age, int monthPaid, int price) {
        Game.app().getSharedPreferences("loginUserAge", 0).edit().putString("userAge", age).commit();
        PayLimiter limiter = new PayLimiter("pay_" + limiters++);
        limiter.recordPrice(monthPaid);
        return limiter.isReachLimit(price);
    }

    static String notice() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void aFifteenYearOldIsHeldToTheLimits() {
        // 6000 is over the 5000 single-pay cap of the 8–16 band. The notice names the band and
        // that cap as 50.0.
        assertTrue(refused("15", 15000, 6000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(notice(), notice().contains("8到16岁") && notice().endsWith("金额50.0元"));
        // The OK button's parent row is sized to four fifths of the screen, e.g. 1080 px wide
        // gives 864.
        assertEquals(Game.app().getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ((View) dialog.findViewById(R.id.tv_OK).getParent()).getLayoutParams().width);
        dialog.findViewById(R.id.tv_OK).performClick();
        assertFalse(dialog.isShowing());

        // Same name as the last refused() call, so this limiter reads back the 15000 stored there.
        PayLimiter limiter = new PayLimiter("pay_" + (limiters - 1));
        // 3000 is under the 5000 cap, and 15000 + 3000 = 18000 stays within the band's month total
        // of 20000.
        assertFalse(limiter.isReachLimit(3000));
        limiter.recordOnPayFinish(new PayParams(3000, 1));
        assertFalse(limiter.isTooFrequent());
        // Only the finish with code 0 counts: the total goes from 15000 to 18000, not 21000. Only
        // after that finish is a second pay within 15 s too frequent.
        limiter.recordOnPayFinish(new PayParams(3000, 0));
        assertEquals(18000, limiter.getRecordPriceMonth());
        assertTrue(limiter.isTooFrequent());
        assertEquals("15秒内不能连续支付，请稍后再试！", ShadowToast.getTextOfLatestToast());

        BasePayAgent agent = new BasePayAgent() {};
        agent.mActivity = VigameLoader.mActivity;
        // ToastRunnable shows its text through the agent's activity.
        new ToastRunnable(agent, "支付成功").run();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ageBandsHaveTheirEdges() {
        // Age "-1" is refused even a price of 1, and the notice says unverified players get no
        // paid service.
        assertTrue(refused("-1", 0, 1));
        assertTrue(notice().endsWith("未实名认证玩家提供付费服务"));
        // Under 8 everything is refused, while at 18 no cap applies at all.
        assertTrue(refused("7", 0, 1));
        // For the 8–16 band the month total is 20000: 15000 + 5000 = 20000 passes, and 15001 +
        // 5000 is refused.
        assertFalse(refused("8", 15000, 5000));
        assertTrue(refused("8", 0, 5001));
        assertTrue(refused("15", 15001, 5000));
        assertTrue(refused("17", 0, 10001));
        assertTrue(refused("17", 30001, 10000));
        // At 17 the caps are 10000 per pay and 40000 a month. The notice gives what is left, 40000
        // − 30001 = 9999, as 99.99.
        assertTrue(notice(), notice().contains("16到18岁") && notice().endsWith("金额99.99元"));
        assertFalse(refused("18", 1000000, 1000000));
    }

    @Test
    public void payLimitOffAsEachCheckReadsIt() throws Exception {
        PayLimiter limiter = new PayLimiter("pay");
        limiter.recordPrice(15001);
        // With no age stored, 15001 already reaches the month limit, and the notice opens with the
        // month-limit text.
        assertTrue(limiter.isReachMonthLimit());
        assertTrue(notice().startsWith("当月已达限额"));
        Game.config("<PayLimit>FALSE</PayLimit>");
        // Upper-case "FALSE" already lifts the age refusal, and an unverified player gets through.
        assertFalse(refused("-1", 0, 1));
        // Only the exact "false" turns the day and month limits off.
        Game.app().getSharedPreferences("pay", 0).edit().putInt("Price_Day", 6001).commit();
        assertTrue(limiter.isReachDayLimit());
        Game.config("<PayLimit>false</PayLimit>");
        // The same limiter sees the new config, so the switch is read on every check rather than
        // once.
        assertFalse(limiter.isReachDayLimit() || limiter.isReachMonthLimit());
    }

    @Test
    public void aNewMonthStartsAtZero() {
        SharedPreferences prefs = Game.app().getSharedPreferences("pay", 0);
        // The last pay is 40 days back. The sum is 0 when both the in-memory month total and the
        // stored Price_Month read 0 after construction.
        prefs.edit().putInt("Price_Month", 15000).putLong("LastPayMillis", System.currentTimeMillis() - 40L * 86400000).commit();
        assertEquals(0, new PayLimiter("pay").getRecordPriceMonth() + prefs.getInt("Price_Month", -1));
    }

    @Test
    public void feeConfigFromAssetOrDownloadedCopy() throws Exception {
        ConfigLoader asset = new ConfigLoader();
        asset.loadXmlFile(Game.app(), "feedata.xml");
        // From the bundled asset: app id, Tel 400 and two fee items.
        assertEquals("asset-app 400 2", asset.getAppId() + " " + asset.getTel() + " " + asset.getFeeItemNumber());

        // A file written to app storage under the asset's name is read in place of the asset.
        try (OutputStream out = Game.app().openFileOutput("feedata.xml", 0)) {
            out.write("<data><appid>downloaded</appid><feeinfo><ID>1</ID></feeinfo><feeinfo><ID>x</ID></feeinfo><Tel>1</Tel></data>".getBytes());
        }
        ConfigLoader downloaded = new ConfigLoader();
        downloaded.loadXmlFile(Game.app(), "feedata.xml");
        // The malformed ID ends parsing: what came before stays.
        assertEquals("downloaded null 1", downloaded.getAppId() + " " + downloaded.getTel() + " " + downloaded.getFeeItemNumber());
    }
}
