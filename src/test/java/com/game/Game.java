package com.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.libVigame.MmChnlManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helpers: the app under Robolectric, its channel config, its screen, a local server. */
public class Game {

    /** What the servers were asked for: each request's path and query. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes a downloaded MmChnlConfig.xml (the asset's values plus these tags) and reloads it. */
    public static void config(String extraTags) throws IOException {
        InputStream in = app().getAssets().open("MmChnlConfig.xml");
        String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("</data>", extraTags + "</data>");
        try (OutputStream out = new FileOutputStream(new File(app().getFilesDir(), "MmChnlConfig.xml"))) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        MmChnlManager.loadConfig(app());
    }

    /** Creates, starts and resumes the game's activity, then runs what the loader posted. */
    public static ActivityController<MainActivity> startGame() {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /** Runs the main looper until the condition holds, for background threads posting to it. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text that a view tree shows, one visible text view a line. */
    public static String screen(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(screen(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The view in the tree that shows exactly this text. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Captures every https connection in this JVM instead of opening it: each is recorded in
     * requests as its URL, and a space and the body for a post, and answered with 200.
     */
    public static void captureHttps() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) {
                    return new Captured(u);
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test in this JVM
        }
    }

    static final class Captured extends HttpsURLConnection {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();

        Captured(URL url) {
            super(url);
        }

        @Override public void connect() {}
        @Override public boolean usingProxy() { return false; }
        @Override public int getResponseCode() { return HTTP_OK; }
        @Override public InputStream getInputStream() { return new ByteArrayInputStream(new byte[0]); }
        @Override public OutputStream getOutputStream() { return body; }
        @Override public String getCipherSuite() { return null; }
        @Override public Certificate[] getLocalCertificates() { return null; }
        @Override public Certificate[] getServerCertificates() { return null; }

        @Override
        public void disconnect() {
            requests.add(body.size() == 0 ? url.toString() : url + " " + body);
        }
    }

    /** A server on 127.0.0.1 that answers every request with this status and body. */
    public static HttpServer serve(int status, byte[] body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            requests.add(exchange.getRequestURI().toString());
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
}
