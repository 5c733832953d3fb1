/*
 * Talks to the app's HTTP backend. authorize posts to /login or /refresh and stores the returned
 * access and refresh tokens, and loadCountries fetches the server list with the stored access
 * token. Each call reads its inputs on the caller's thread, runs the request on a new thread and
 * posts exactly one listener callback to the main thread through mainHandler. The calls share
 * state only through the preferences: a successful authorize writes TOKEN and REFRESH_TOKEN, and
 * later loadCountries calls read TOKEN. A 401 from loadCountries is reported apart from other
 * failures, so the caller can log in again and retry.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the VPN backend at R.string.backend_url. Requests run on their own thread and the
 * listeners are called on the main thread. The tokens are kept in the default SharedPreferences.
 */
public class API {
    private static final String TOKEN = "api_token";
    private static final String REFRESH_TOKEN = "api_refresh_token";
    /**
     * Bound to the main looper when the class loads, so posts from the worker threads always run
     * their callbacks on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface onLoggedInListener {
        void onLoggedIn();

        void onFailure();
    }

    public interface onCountriesLoadedListener {
        void onCountriesLoaded(List<JSONObject> countries);

        void onCountryLoadFailure();

        /** The backend refused the stored token. */
        void onAuthRevoked();
    }

    /**
     * Counts as logged in whenever a refresh token is stored; the access token's presence or age
     * is not checked.
     */
    public static boolean isLoggedIn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(REFRESH_TOKEN);
    }

    public static void login(Context context, onLoggedInListener listener) {
        authorize(context, "/login", null, listener);
    }

    /** Renews the access token with the stored refresh token. */
    public static void refreshToken(Context context, onLoggedInListener listener) {
        authorize(context, "/refresh", PreferenceManager.getDefaultSharedPreferences(context).getString(REFRESH_TOKEN, null), listener);
    }

    /**
     * Preferences and URL are read here on the calling thread, so the worker keeps no Context. A
     * null bearer sends no Authorization header, which is how login posts.
     */
    private static void authorize(Context context, final String path, final String bearer, final onLoggedInListener listener) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String url = context.getString(R.string.backend_url) + path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean loggedIn = false;
                try {
                    HttpURLConnection connection = open(url, "POST", bearer);
                    // Any other status is a failure without an exception. The reply must hold both
                    // "token" and "refresh_token": a missing key throws from getString before
                    // apply(), so nothing is stored and the catch reports failure.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        JSONObject reply = new JSONObject(Utils.convertStreamToString(connection.getInputStream()));
                        prefs.edit()
                                .putString(TOKEN, reply.getString("token"))
                                .putString(REFRESH_TOKEN, reply.getString("refresh_token"))
                                .apply();
                        loggedIn = true;
                    }
                } catch (Exception e) {
                    Log.w("API", path + " failed", e);
                }
                // Copied into a final local because the posted Runnable can only capture
                // effectively final values.
                final boolean success = loggedIn;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success)
                            listener.onLoggedIn();
                        else
                            listener.onFailure();
                    }
                });
            }
        }).start();
    }

    public static void loadCountries(Context context, final onCountriesLoadedListener listener) {
        final String url = context.getString(R.string.backend_url) + "/servers";
        // Read once, at call time: a token stored after this call is not used by this request, and
        // a missing one sends no header.
        final String token = PreferenceManager.getDefaultSharedPreferences(context).getString(TOKEN, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable result;
                try {
                    HttpURLConnection connection = open(url, "GET", token);
                    int code = connection.getResponseCode();
                    // Tested before HTTP_OK so that a 401 takes the onAuthRevoked path instead of
                    // the generic failure below.
                    if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        result = new Runnable() {
                            @Override
                            public void run() {
                                listener.onAuthRevoked();
                            }
                        };
                    } else if (code == HttpURLConnection.HTTP_OK) {
                        // The body must be a JSON array of objects; a non-object element throws
                        // JSONException, which the catch turns into onCountryLoadFailure. The list
                        // is filled here on the worker and handed over whole.
                        JSONArray array = new JSONArray(Utils.convertStreamToString(connection.getInputStream()));
                        final List<JSONObject> countries = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++)
                            countries.add(array.getJSONObject(i));
                        result = new Runnable() {
                            @Override
                            public void run() {
                                listener.onCountriesLoaded(countries);
                            }
                        };
                    } else {
                        // Thrown so every other status reaches the same catch and failure callback
                        // as network and parse errors; a 500, for example, logs "HTTP 500".
                        throw new IOException("HTTP " + code);
                    }
                } catch (Exception e) {
                    Log.w("API", "loading servers failed", e);
                    result = new Runnable() {
                        @Override
                        public void run() {
                            listener.onCountryLoadFailure();
                        }
                    };
                }
                // result is assigned on every path, so exactly one callback is posted per call.
                mainHandler.post(result);
            }
        }).start();
    }

    private static HttpURLConnection open(String url, String method, String bearer) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Ten seconds each for connecting and for waiting on data; a timeout throws and ends in
        // the failure callback.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (bearer != null)
            connection.setRequestProperty("Authorization", "Bearer " + bearer);
        return connection;
    }
}
