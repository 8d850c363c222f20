package com.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.libVigame.MmChnlManager;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helpers: the app under Robolectric, its config, its screen, and what it sends. */
public class Game {

    /** What the local servers got: each request's path and query, and a space and its body if any. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * This is the base URL that https requests go to. It stays null until captureHttps first runs,
     * which also marks the stream handler factory as installed.
     */
    static String httpsTo;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes a downloaded MmChnlConfig.xml: the asset's, plus these tags. */
    public static void config(String extraTags) throws IOException {
        InputStream in = app().getAssets().open("MmChnlConfig.xml");
        // The tags go just before "</data>". If the asset has no "</data>", the file is written
        // unchanged.
        String xml = new String(in.readAllBytes(), "UTF-8").replace("</data>", extraTags + "</data>");
        // Mode 0 is private and replaces any earlier file.
        try (OutputStream out = app().openFileOutput("MmChnlConfig.xml", 0)) {
            out.write(xml.getBytes("UTF-8"));
        }
        // The config is reloaded so the new file takes effect at once.
        MmChnlManager.loadConfig(app());
    }

    /** The game's activity, resumed, after what the loader posted. */
    public static ActivityController<MainActivity> startGame() {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() runs create, start and resume; the idle then runs what those steps posted to the
        // main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The loop runs 500 passes of about 10 ms. It does not fail on timeout; the caller's next
        // assertion does.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs the tasks posted while the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String sentTo(String prefix) throws InterruptedException {
        idleUntil(() -> requests.stream().anyMatch(r -> r.startsWith(prefix)));
        // get() throws NoSuchElementException if no request matched within the wait.
        return requests.stream().filter(r -> r.startsWith(prefix)).findFirst().get();
    }

    /** The texts that a view tree shows, a line each. */
    public static String screen(View view) {
        StringBuilder sb = new StringBuilder();
        // A view that isn't visible hides its whole subtree, including visible children.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(screen(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    public static View find(View view, String text) {
        // The match is on the exact, whole text, and the first view in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A server on 127.0.0.1 answering every request with this status and body. */
    public static HttpServer serve(int status, byte[] body) throws IOException {
        // Port 0 picks a free port; url() reads the one actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String sent = new String(exchange.getRequestBody().readAllBytes());
            // The request is recorded before the answer, so it is in the list by the time its
            // response arrives.
            requests.add(exchange.getRequestURI() + (sent.isEmpty() ? "" : " " + sent));
            // A length of -1 tells the server there is no body; otherwise the length is fixed.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** From now on sends https://HOST/PATH to this server as /HOST/PATH, so nothing leaves. */
    public static void captureHttps(HttpServer server) {
        // Earlier requests are cleared so sentTo sees only this run's.
        requests.clear();
        // URL.setURLStreamHandlerFactory may be called only once per JVM, since a second call
        // throws an Error. Later calls therefore only change httpsTo.
        if (httpsTo == null) {
            // Returning null for other protocols leaves them, http included, to the default
            // handlers, so the rewritten URL below opens as plain http.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL(httpsTo + "/" + u.getHost() + u.getFile()).openConnection();
                }
            });
        }
        httpsTo = url(server);
    }
}
