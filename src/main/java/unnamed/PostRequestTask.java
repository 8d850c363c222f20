/*
 * Posts a string as a JSON request body on a worker thread, trying up to three times and stopping
 * at the first HTTP 200, whose body is only logged. TrackingReporter.postJson starts it for event
 * reports.
 */
package unnamed;

import com.libVigame.VigameLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class PostRequestTask implements Runnable {
    final String url;
    final String data;
    /**
     * Decremented in the finally block on every attempt, success included, so a non-200 status and
     * an IOException each use up one of the three tries.
     */
    int retries = 3;

    PostRequestTask(String url, String data) {
        this.url = url;
        this.data = data;
    }

    @Override
    public void run() {
        while (retries > 0) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Only a connect timeout is set here, and the attempts follow each other without
                // any pause.
                conn.setConnectTimeout(3000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/json");
                // The declared length comes from data.length(), the same count that is passed to
                // the write below.
                conn.setRequestProperty("Content-Length", String.valueOf(data.length()));
                conn.connect();
                OutputStream os = conn.getOutputStream();
                // getBytes uses the platform default charset; getResponseCode then completes the
                // request and reads the status.
                os.write(data.getBytes(), 0, data.length());
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    StringBuilder sb = new StringBuilder();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();

                    VigameLog.d("WBTJ", "netPostReport  SUCCESS  ret " + sb.toString());
                    break;
                } else {
                    VigameLog.d("WBTJ", "netPostReport  CONNECTED ERROR");
                }
            } catch (IOException e) {
                e.printStackTrace();
                VigameLog.d("WBTJ", "netPostReport  CONNECTED Exception...");
            } finally {
                retries--;
                if (conn != null)
                    conn.disconnect();
            }
        }
    }
}
