/*
 * Checks whether the app may post notifications and, if not, shows a non-cancelable prompt with an
 * open button and a dismiss button. The text is Chinese for Chinese-language locales and English
 * otherwise.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import java.util.Locale;

public class NotificationChecker {

    /**
     * 判断是否打开了通知
     */
    public static boolean isNotificationEnabled(Context context) {
        // Stays false if the check throws, so a failed check counts as disabled and the prompt
        // appears.
        boolean isOpened = false;
        try {
            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpened;
    }

    /**
     * 未开启通知时弹出对话框，提示开启通知
     */
    public static void checkNotification(Activity activity) {
        if (isNotificationEnabled(activity)) {
            return;
        }

        String message = "Open the notification to get more game rewards";
        String openTxt = "Open";
        String cancelTxt = "No";

        String lang = Locale.getDefault().getLanguage();
        // Only the language is compared, so any Chinese region, such as zh-CN or zh-TW, gets the
        // Chinese text.
        if (lang.equals(Locale.CHINESE.getLanguage())) {
            message = "建议开启开通知权限，以免错过奖励哦~~";
            openTxt = "去开启";
            cancelTxt = "取消";
        }
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(openTxt, new OpenNotificationClickListener(activity))
                .setNegativeButton(cancelTxt, new CancelClickListener())//设置取消按钮
                .setCancelable(false)//设置点击屏幕不消失
                .create()
                .show();
    }
}
