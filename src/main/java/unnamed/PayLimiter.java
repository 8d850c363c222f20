/*
 * Guards payments with state kept in a SharedPreferences file: a month total in cents, an overall
 * total and the time of the last successful payment. init must run before recording, the day and
 * frequency checks or the month reset, since these use prefs. Each blocking check shows its reason
 * as a dialog or toast on PayManager's activity. When the login module's class is present, its
 * recharge count replaces the local month total.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;

import com.libExtention.login.LoginUtils;
import com.libVigame.MmChnlManager;

import java.util.Calendar;

/**
 * 支付限额检查：按实名年龄限制单次和当月付费金额，并限制连续支付的间隔
 */
public class PayLimiter {

    /**
     * Null until init runs; the no-argument constructor leaves it unset.
     */
    private SharedPreferences prefs        = null;

    /**
     * 缓存年龄，缓存值 -1 表示未缓存，其它值表示已缓存
     */
    private int               cachedUserAge = -1;
    /**
     * 用户当月已充值总金额
     */
    private int               monthPrice = 0;

    public PayLimiter(){
    }

    public PayLimiter(String fileName){
        init(fileName);
    }

    public void init(String fileName){
        prefs = PayManager.getInstance().getContext().getApplicationContext().getSharedPreferences(fileName, 0);
        // Restores the saved month total, then clears it if the last payment fell in another
        // month.
        monthPrice = prefs.getInt("Price_Month", 0);
        refreshMonthIfNeeded();
    }

    /**
     * 充值结束后，记录充值金额和当前时间。
     */
    public void recordOnPayFinish(PayParams data) {

        // Resets first, so the first payment of a new month is added to 0 instead of last month's
        // total.
        refreshMonthIfNeeded();

        // Only a result of 0 is recorded; any other result adds nothing and keeps the old
        // timestamp.
        if (data.getPayResult() == 0) {
            int money = data.getPayPrice();
            recordPrice(money);
            prefs.edit().putLong("LastPayMillis", System.currentTimeMillis()).apply();

            try {
                // Throws if the login module is absent, skipping the override; when present, its
                // recharge count replaces the locally summed month total.
                Class.forName("com.libExtention.login.LoginActivity");
                LoginUtils.getInstance().eventFee(data.getPayPrice(),null);
                monthPrice = LoginUtils.getInstance().mRechageNum;
            } catch (ClassNotFoundException e) {
                //Do nothing
            }
        }
    }
    
    /**
     * 月份发生变化时需重置月充值金额
     */
    void refreshMonthIfNeeded(){
        
        Calendar cal = Calendar.getInstance();
        long currentTime = System.currentTimeMillis();
        cal.setTimeInMillis(currentTime);
        int monthCurrent = cal.get(Calendar.MONTH);
        int yearCurrent = cal.get(Calendar.YEAR);
        // With no saved timestamp the current time is used, so nothing is reset.
        cal.setTimeInMillis(prefs.getLong("LastPayMillis", currentTime));
        int monthPrev = cal.get(Calendar.MONTH);
        int yearPrev = cal.get(Calendar.YEAR);
        
        // Both fields are compared because the same month of another year must also reset: MONTH 5
        // of one year against MONTH 5 of the next still differs in YEAR.
        if(monthCurrent != monthPrev || yearCurrent != yearPrev){
            /*
             * 
             * 更新月充值金额
             */
            prefs.edit().putInt("Price_Month", 0).apply();
            monthPrice = 0;
        }
    }

    /**
     * 修改计费金额
     */
    public void recordPrice(int price) {
        monthPrice += price;
        // The month total comes from the field, while the overall total is read back from prefs
        // and increased by price.
        prefs.edit().putInt("Price_Month", getRecordPriceMonth()).apply();
        prefs.edit().putInt("Price_All", getRecordPriceAll() + price).apply();
    }

    /**
     * cp方是否达到限制金额
     * 
     * @param price 充值的金额，以分为单位
     * @return true for reach the limit
     */
    public boolean isReachLimit(int price) {
        String ret = MmChnlManager.nativeGetValue("PayLimit");
        // An absent value or any case of false turns the age limits off.
        if (ret == null || ret.equalsIgnoreCase("false")) {
            return false;
        }
        boolean isReason = false; // 禁止消费原因
        try {
            Class.forName("com.libExtention.login.LoginActivity");
            monthPrice = LoginUtils.getInstance().mRechageNum;
        } catch (ClassNotFoundException e) {
            // Do nothing
        }
        // Age is read once per instance and is stored as a string; a non-numeric value makes
        // parseInt throw out of this method.
        if (cachedUserAge == -1) {
            String yearStr = PayManager.getInstance().getContext().getApplicationContext()
                    .getSharedPreferences("loginUserAge", 0).getString("userAge", "-1");
            cachedUserAge = Integer.parseInt(yearStr);
        }
        if (cachedUserAge < 0) {
            isReason = true;
            showDialog("根据国家相关规定，不可向未实名认证玩家提供付费服务");
        } else if (cachedUserAge < 8) {
            isReason = true;
            showDialog("根据国家相关规定，不可向8岁以下玩家提供付费服务");
        } else if (cachedUserAge < 16) {
            // For an age of 12 with 18000 already spent and price 3000, 21000 exceeds 20000, so it
            // blocks and more = 2000 prints as 20.0 yuan remaining. Ages 18 and up match no branch
            // and pass.
            if (price > 5000 || monthPrice + price > 20000) {
                isReason = true;
                int more = 20000 - monthPrice;
                showDialog("根据国家相关规定，8到16岁玩家单次付费不能超过50元，单月不能超过200元。"
                        + "当月剩余可付费金额" + (more < 0 ? 0 : more) / 100.0f + "元");
            }
        } else if (cachedUserAge < 18) {
            if (price > 10000 || monthPrice + price > 40000) {
                isReason = true;
                int more = 40000 - monthPrice;
                showDialog("根据国家相关规定，16到18岁玩家单次付费金额不能超过100元，单月不能超过400元。"
                        + "当月剩余可付费金额" + (more < 0 ? 0 : more) / 100.0f + "元");
            }
        }
        return isReason;
    }

    /**
     * 每日充值额度
     */
    public boolean isReachDayLimit() {

        String ret = MmChnlManager.nativeGetValue("PayLimit");
        // Unlike isReachLimit, an absent value keeps the check on, and only an exact lowercase
        // false turns it off.
        if (ret != null && ret.equals("false")) {
            return false;
        }
        
        boolean isReason = false; // 禁止消费原因
        // Blocks only above 6000 cents, so a day total of exactly 6000 still passes.
        if (getRecordPriceDay() > 6000) {
            isReason = true;
        }
        
        if(isReason){
            showDialog("今日已达限额，请明天再次购买！");
        }
        return isReason;

    }

    /**
     * 月充值额度限制
     */
    public boolean isReachMonthLimit() {

        String ret = MmChnlManager.nativeGetValue("PayLimit");
        if (ret != null && ret.equals("false")) {
            return false;
        }
        
        boolean isReason = false; // 禁止消费原因
        if (getRecordPriceMonth() > 15000) {
            isReason = true;
        }
        
        if(isReason){
            showDialog("当月已达限额，请下月再次购买！");
        }
        return isReason;
    }

    /**
     * 获取记录天的计费金额
     * 
     * @return 以分为单位
     */
    public int getRecordPriceDay() {
        return prefs.getInt("Price_Day", 0);
    }

    /**
     * 获取本月已经计费金额
     * 
     * @return 以分为单位
     */
    public int getRecordPriceMonth() {
        return monthPrice;
    }

    /**
     * 获取总计费金额
     * 
     * @return 以分为单位
     */
    public int getRecordPriceAll() {
        return prefs.getInt("Price_All", 0);
    }

    /**
     * 是否太频繁的计费，所有用户均受限制
     * 
     * @return true if too frequent
     */
    public boolean isTooFrequent() {
        long currentTime = System.currentTimeMillis();
        long previousTime = prefs.getLong("LastPayMillis", 0);
        long diffTime = currentTime - previousTime;
        // Needs a stored time (never paid passes) and a positive gap (a clock set back passes); a
        // payment 10 s ago gives 10000 ms, under 15000, so it blocks.
        boolean isFrequent = previousTime > 0 && diffTime > 0 && diffTime < 15000; // 15秒内的计费提醒
        if (isFrequent) {
            showText("15秒内不能连续支付，请稍后再试！");
        }
        return isFrequent;
    }

    public void showText(String message) {
        Activity activity = PayManager.getInstance().getActivity();
        activity.runOnUiThread(new LimiterToastRunnable(this, message));
    }

    /**
     * Posted with runOnUiThread so the dialog is built on the UI thread, whatever thread the check
     * runs on.
     */
    private void showDialog(final String text) {
        final Activity activity = PayManager.getInstance().getActivity();
        activity.runOnUiThread(new LimiterDialogRunnable(this, text));
    }
}
