package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.game.Game;
import com.libPay.BasePayAgent;
import com.libPay.R;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    static int files = 0;

    @Before
    public void startTheGame() {
        Game.startGame();
    }

    static void age(String age) {
        Game.app().getSharedPreferences("loginUserAge", 0).edit().putString("userAge", age).commit();
    }

    /** Whether a player of this age, who paid monthPaid this month, is refused a payment of price. */
    static boolean refused(String age, int monthPaid, int price) {
        age(age);
        PayLimiter limiter = new PayLimiter("pay_" + files++);
        limiter.recordPrice(monthPaid);
        return limiter.isReachLimit(price);
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void aFifteenYearOldIsHeldToTheLimits() {
        age("15");
        PayLimiter limiter = new PayLimiter("pay");
        limiter.recordOnPayFinish(new PayParams(15000, 0));
        assertTrue(limiter.isReachLimit(6000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("根据国家相关规定，8到16岁玩家单次付费不能超过50元，单月不能超过200元。当月剩余可付费金额50.0元", dialogText());
        int screenWidth = Game.app().getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth * 4 / 5, ((View) dialog.findViewById(R.id.tv_OK).getParent()).getLayoutParams().width);
        dialog.findViewById(R.id.tv_OK).performClick();
        assertFalse(dialog.isShowing());

        assertFalse(limiter.isReachLimit(3000));
        limiter.recordOnPayFinish(new PayParams(3000, 0));
        assertTrue(limiter.isTooFrequent());
        assertEquals("15秒内不能连续支付，请稍后再试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ageBandsHaveTheirEdges() {
        assertTrue(refused("-1", 0, 1));
        assertEquals("根据国家相关规定，不可向未实名认证玩家提供付费服务", dialogText());
        assertTrue(refused("7", 0, 1));
        assertFalse(refused("8", 15000, 5000));
        assertTrue(refused("8", 0, 5001));
        assertTrue(refused("15", 15001, 5000));
        assertFalse(refused("16", 30000, 10000));
        assertTrue(refused("17", 0, 10001));
        assertTrue(refused("17", 30001, 10000));
        assertEquals("根据国家相关规定，16到18岁玩家单次付费金额不能超过100元，单月不能超过400元。当月剩余可付费金额99.99元", dialogText());
        assertFalse(refused("18", 1000000, 1000000));
    }

    @Test
    public void payLimitOffAsEachCheckReadsIt() throws IOException {
        PayLimiter limiter = new PayLimiter("pay");
        limiter.recordPrice(15001);
        assertTrue(limiter.isReachMonthLimit());
        assertEquals("当月已达限额，请下月再次购买！", dialogText());
        Game.config("<PayLimit>FALSE</PayLimit>");
        assertFalse(refused("-1", 0, 1));
        // Only the exact "false" turns the day and month limits off.
        Game.app().getSharedPreferences("pay", 0).edit().putInt("Price_Day", 6001).commit();
        assertTrue(limiter.isReachDayLimit());
        Game.config("<PayLimit>false</PayLimit>");
        assertFalse(limiter.isReachDayLimit() || limiter.isReachMonthLimit());
    }

    @Test
    public void onlyPaidResultsCountAndANewMonthStartsAtZero() {
        PayLimiter limiter = new PayLimiter("pay");
        limiter.recordOnPayFinish(new PayParams(3000, 1));
        assertEquals(0, limiter.getRecordPriceMonth());
        assertFalse(limiter.isTooFrequent());

        SharedPreferences prefs = Game.app().getSharedPreferences("pay", 0);
        prefs.edit().putInt("Price_Month", 15000)
                .putLong("LastPayMillis", System.currentTimeMillis() - 40L * 24 * 3600 * 1000).commit();
        limiter = new PayLimiter("pay");
        assertEquals(0, limiter.getRecordPriceMonth());
        assertEquals(0, prefs.getInt("Price_Month", -1));
    }

    @Test
    public void feeConfigFromAssetOrDownloadedCopy() throws IOException {
        ConfigLoader asset = new ConfigLoader();
        asset.loadXmlFile(Game.app(), "feedata.xml");
        assertEquals("asset-app", asset.getAppId());
        assertEquals("400-000", asset.getTel());
        assertEquals(2, asset.getFeeItemNumber());
        assertEquals("coins_300", asset.getFeeItem(2, 3000).getCode());
        assertNull(asset.getFeeItemList(3));

        try (FileOutputStream out = Game.app().openFileOutput("feedata.xml", 0)) {
            out.write(("<data><appid>downloaded</appid><feeinfo><ID>1</ID><price>100</price></feeinfo>"
                    + "<feeinfo><ID>x</ID></feeinfo><Tel>1</Tel></data>").getBytes());
        }
        ConfigLoader downloaded = new ConfigLoader();
        downloaded.loadXmlFile(Game.app(), "feedata.xml");
        assertEquals("downloaded", downloaded.getAppId());
        // The malformed ID ends parsing: the item before it stays, the Tel after it is never read.
        assertEquals(1, downloaded.getFeeItemNumber());
        assertNull(downloaded.getTel());
    }

    @Test
    public void payAgentToastShowsOnItsActivity() {
        BasePayAgent agent = new BasePayAgent() {};
        agent.mActivity = com.libVigame.VigameLoader.mActivity;
        new ToastRunnable(agent, "支付成功").run();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }
}
