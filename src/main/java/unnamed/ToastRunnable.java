/*
 * When run, shows a short toast carrying its message over the activity stored in the given pay
 * agent's mActivity field.
 */
package unnamed;

import android.widget.Toast;

import com.libPay.BasePayAgent;

public class ToastRunnable implements Runnable {

    final BasePayAgent agent;
    final String message;

    public ToastRunnable(BasePayAgent agent, String message) {
        this.agent = agent;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(agent.mActivity, message, Toast.LENGTH_SHORT).show();
    }
}
