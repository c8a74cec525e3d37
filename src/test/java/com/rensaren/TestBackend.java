package com.rensaren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.frame.utils.DataUtils;
import com.frame.utils.http.HttpUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensaren.base.AppApplication;
import com.rensaren.model.ClientUser;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Test support: the backend stand-in on server_url's port, a logged-in user, and looper idling. */
public final class TestBackend {
    public static final String PHONE = "13800000000";
    private static BackendServer server;

    /**
     * Starts the backend stand-in once per JVM and resets it to its seed state. Also forgets xUtils'
     * last @Event click, which is static: a click within 300 ms of another test's would be dropped.
     */
    public static BackendServer start() {
        try {
            Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (server == null) {
            server = BackendServer.start(18080);
        } else {
            server.reset();
        }
        return server;
    }

    /** Logs the seeded user in over HTTP and stores the token and user as VerificationCodeActivity does. */
    public static ClientUser login(Context context) {
        String url = context.getString(R.string.server_url);
        post(url + context.getString(R.string.http_send_verification_code), "phoneNumber=" + PHONE);
        JsonObject data = post(url + context.getString(R.string.http_login),
                "phoneNumber=" + PHONE + "&code=" + server.codeFor(PHONE)).getAsJsonObject("data");
        ClientUser user = DataUtils.jsonToModel(data.toString(), ClientUser.class);
        DataUtils.addItem(context, HttpUtils.ACCESS_TOKEN, data.get("accessToken").getAsString());
        DataUtils.addItem(context, ClientUser.class.getName(), user);
        ((AppApplication) context.getApplicationContext()).loginUser = user;
        return user;
    }

    /** Idles the main looper until the condition holds or the time runs out; answers the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    private static JsonObject post(String address, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException(address, e);
        }
    }
}
