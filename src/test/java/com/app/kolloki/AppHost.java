package com.app.kolloki;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.volley.RequestQueue;

import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.VolleyQueue;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Runs the app under Robolectric as its host would: the backend stand-in, the launcher, started screens. */
public final class AppHost {

    private static BackendServer backend;

    /** Starts the backend stand-in on the port that api.baseUrl names, unless one already listens there. */
    public static synchronized void startBackend() {
        if (backend != null) return;
        try {
            backend = BackendServer.start(Integer.getInteger("backend.port", 38013));
        } catch (RuntimeException e) {
            System.out.println("Using the backend stand-in already running: " + e.getMessage());
        }
    }

    public static BackendServer backend() {
        startBackend();
        return backend;
    }

    /** Runs the main looper until the condition holds; replies arrive from Volley's threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the launcher activity that the manifest names and follows the screens it opens. */
    public static Activity launch() {
        startBackend();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return follow(start(intent));
    }

    /** The screen the app asked for last, started; null if it asked for none. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Follows every screen that the given one opens, and returns the last. */
    public static Activity follow(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity next = next(); next != null; next = next()) {
            activity = next;
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types into the field with the given id, as a person would. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the view with the given id and lets the main looper run. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that a person sees on the screen, in order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Pulls the list down to refresh: calls the layout's listener, as the gesture does. */
    public static void refresh(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The app's one request queue; a test stops it to hold every reply back, and starts it again. */
    public static RequestQueue queue() throws Exception {
        Field field = VolleyQueue.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        return (RequestQueue) field.get(VolleyQueue.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** The first row and row count of each insert that the list's adapter announces from now on. */
    public static List<Integer> inserts(RecyclerView list) {
        List<Integer> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int rows) {
                inserted.addAll(Arrays.asList(start, rows));
            }
        });
        return inserted;
    }

    /** Posts JSON to the backend stand-in, as another user's phone would, and returns the reply. */
    public static JSONObject api(String path, JSONObject body) {
        startBackend();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ApiCall.baseUrl + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Makes an account at the backend stand-in (OTP, then createAccount) and returns its reply. */
    public static JSONObject account(String email, String name, String password) {
        try {
            api("emailverifyOTP", new JSONObject().put("email", email));
            return api("createAccount", new JSONObject().put("email", email).put("name", name).put("password", password));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Makes an account and stores its login as SignInActivity does, so the app starts signed in. */
    public static JSONObject signedIn(String email, String name) {
        JSONObject user = account(email, name, "secret12");
        android.content.Context context = RuntimeEnvironment.getApplication();
        SharedHelper.putKey(context, "name_login", user.optString("userName"));
        SharedHelper.putKey(context, "email_login", user.optString("email"));
        SharedHelper.putKey(context, "pwd_login", user.optString("password"));
        SharedHelper.putKey(context, "accessToken", user.optString("accessToken"));
        SharedHelper.putKey(context, "myImage", user.optString("userImage"));
        SharedHelper.putKey(context, "userId", user.optString("userId"));
        SharedHelper.putKey(context, "splash", "loggedIn");
        return user;
    }
}
