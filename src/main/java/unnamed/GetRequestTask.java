/*
 * Sends a GET to a URL on a worker thread, making at most three attempts and stopping at the first
 * HTTP 200; the response body is never read.
 */
package unnamed;

import com.libVigame.VigameLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class GetRequestTask implements Runnable {
    final String url;
    /**
     * Counts down once per attempt, the successful one included, because the finally block also
     * runs on break; for example, success on the second try leaves 1.
     */
    int retries = 3;

    GetRequestTask(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        while (retries > 0) {
            HttpURLConnection connect = null;
            try {
                connect = (HttpURLConnection) new URL(url).openConnection();
                if (connect.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    VigameLog.d("WBTJ", "CONNECTED SUCCESS ");
                    break;
                } else {
                    VigameLog.d("WBTJ", "ERROR CONNECTED");
                }
            } catch (IOException e) {
                e.printStackTrace();
                VigameLog.d("WBTJ", "CONNECTED Exception...");
            } finally {
                retries--;
                if (connect != null)
                    connect.disconnect();
            }
        }
    }
}
