package in.co.caltazo.caltazo1;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;

import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: waits on the main looper, talks to the server stand-in, makes and logs in users. */
public final class TestSupport {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    private TestSupport() {
    }

    /** Idles the main looper (Volley, Glide and the socket deliver there) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Idles the main looper for a while, for checks that nothing happens. */
    public static void settle() {
        long end = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Volley's network threads now running: a RequestQueue made per request starts four that never stop. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** POSTs a JSON body to the server stand-in (path below BASE_URL, e.g. "/api/user/login"). */
    public static JSONObject post(String path, String json) {
        return call("POST", path, "application/json", json, null);
    }

    public static JSONObject get(String path) {
        return call("GET", path, null, null, null);
    }

    /** Sends the body, when there is one, with a user_id header, when given (as the uploads carry it). */
    private static JSONObject call(String method, String path, String contentType, String body, String userId) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Config.BASE_URL + path).openConnection();
            c.setRequestMethod(method);
            if (userId != null) c.setRequestProperty("user_id", userId);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                return new JSONObject(bytes.toString("UTF-8"));
            }
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Gives the user a profile picture, as EnlargeImageActivity uploads one. */
    public static void picture(JSONObject user) throws Exception {
        JSONObject reply = call("POST", "/api/file/user/upload", "multipart/form-data; boundary=b",
                "--b\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\n" + Config.PROFILE_PIC
                        + "\r\n--b\r\nContent-Disposition: form-data; name=\"avatar\"; filename=\"p.png\"\r\n"
                        + "Content-Type: image/png\r\n\r\npng\r\n--b--\r\n", user.getString("id"));
        if (!reply.getBoolean("success")) fail("upload refused");
    }

    /**
     * Runs the steps while the app's request queue is stopped, as on a slow network, then lets the
     * replies in: they reach screens the steps have already left.
     */
    public static void withRepliesHeld(Runnable steps) {
        RequestQueue queue = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.stop();
        steps.run();
        queue.start();
        settle();
    }

    /** A unique email address for a new user. */
    public static String email(String name) {
        return name.toLowerCase().replace(' ', '.') + COUNTER.incrementAndGet() + "."
                + System.nanoTime() + "@test.example";
    }

    /** Registers a user on the server (verified when active) and returns the login reply (id, token...). */
    public static JSONObject newUser(String name, int category, boolean active) {
        try {
            String email = email(name);
            JSONObject body = new JSONObject().put("name", name).put("email", email).put("place", "Pune")
                    .put("password", "secret1").put("category", category);
            JSONObject reg = post("/api/user/register", body.toString());
            if (active) get("/api/user/verify/" + reg.getString("id"));
            return post("/api/user/login", new JSONObject().put("email", email).put("password", "secret1").toString());
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores the login keys of the user as LoginActivity does. */
    public static void logIn(JSONObject user) {
        try {
            SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
                    .getSharedPreferences(Config.SHP_LOGIN, Context.MODE_PRIVATE).edit();
            e.putBoolean("status", true).putBoolean("active", user.getBoolean("active"))
                    .putString("id", user.getString("id")).putString("name", user.getString("name"))
                    .putString("token", user.getString("token")).putString("email", user.getString("email"))
                    .putInt("category", user.getInt("category")).commit();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
