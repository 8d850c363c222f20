/*
 * Makes one POST with no body on a worker thread and, on HTTP 200, hands the response text to a
 * ResultCallback; it never retries.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class PostCallbackTask implements Runnable {
    final String url;
    final TrackingReporter.ResultCallback callback;

    PostCallbackTask(String url, TrackingReporter.ResultCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            // Allows up to 5 s to connect and 3 s per read; a timeout surfaces as an IOException
            // and ends the task without calling the callback.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(3000);
            conn.setRequestMethod("POST");
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
                String line;
                // readLine drops line breaks, so a multi-line body reaches the callback joined
                // into a single line.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();

                // Reached only on HTTP 200, so the callback never receives null from this task.
                // Other status codes and exceptions skip it silently, and it runs on this worker
                // thread.
                if (callback != null)
                    callback.onResult(sb.toString());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
