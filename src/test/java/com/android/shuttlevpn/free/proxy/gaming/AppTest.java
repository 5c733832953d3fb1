/*
 * Boots the app under Robolectric for each test with a fresh local BackendServer, empty
 * remote-config defaults and both VPN services stopped, and afterwards destroys every activity it
 * opened and stops the server. Helpers replay the real screen flow: launch() opens the splash,
 * passSplash() clicks past it, and follow() builds whatever activity the previous one started,
 * keeping its controller for teardown. Waiting means running the paused main looper, either over a
 * fixed span of looper time or, in waitFor(), until a condition holds in real time.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.shadowsocks.Core;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import de.blinkt.openvpn.core.OpenVPNService;

/** Runs the app under Robolectric against the backend stand-in, started on the app's backend_url port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    BackendServer backend;
    SharedPreferences prefs;
    /**
     * Every controller that follow() built, oldest first; tearDown() winds each one down and
     * lastController() reads the newest.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // 3_600_000 ms is one hour, so tokens do not lapse during a normal test;
        // refreshesStopAfterThree restarts the server with 0.
        startBackend(3_600_000);
        prefs = PreferenceManager.getDefaultSharedPreferences(context());
        Map<String, Object> config = new HashMap<>();
        // Empty strings switch off the features that tests turn on through config() with "yes" or
        // a list.
        for (String key : new String[]{"protocol_set", "ad_on_disconnect", "splash_ad_enabled", "native_ad_on_premium", "enable_sdk_x", "blacklisted_regions"})
            config.put(key, "");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        // Stops both VPN back ends so that no test starts out connected.
        Core.INSTANCE.stopService();
        OpenVPNService.stop();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers)
            controller.pause().stop().destroy();
        backend.stop();
    }

    void startBackend(long tokenTtlMillis) throws IOException {
        // The new server binds the same port, so the old one has to stop first.
        if (backend != null)
            backend.stop();
        // Keeps what follows the last colon, so a backend_url ending in ":8080" gives port 8080,
        // and the app reaches this server through its own configured address.
        int port = Integer.parseInt(context().getString(R.string.backend_url).replaceAll(".*:", ""));
        backend = new BackendServer(port, new File("stubs/backend/servers.json"), tokenTtlMillis);
        backend.start();
    }

    static void login() throws Exception {
        // The listener does nothing; success is detected by polling API.isLoggedIn instead.
        API.login(context(), new API.onLoggedInListener() {
            @Override
            public void onLoggedIn() {
            }

            @Override
            public void onFailure() {
            }
        });
        waitFor(() -> API.isLoggedIn(context()));
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void networkDown() {
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Opens the splash as the launcher does and lets its animation end. */
    static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle(Duration.ofSeconds(2));
        return splash;
    }

    /** Starts the activity that the given one started last, as Android would. */
    <T extends Activity> T follow(Activity from, Class<T> type) {
        // This takes the intent off Robolectric's queue, so each started activity can be followed
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** From the launcher through the splash's premium screen, until the splash's token refresh is done and it leaves. */
    static SplashActivity passSplash() throws Exception {
        SplashActivity splash = launch();
        // A splash that is already finishing had no screen to skip.
        if (!splash.isFinishing())
            splash.findViewById(R.id.btnSkip2).performClick();
        waitFor(splash::isFinishing);
        return splash;
    }

    /** Past the splash into the main screen. */
    MainActivity openMain() throws Exception {
        // Each call builds a new MainActivity, so a second call shows what the app saved, as after
        // a restart.
        return follow(passSplash(), MainActivity.class);
    }

    /** The last activity that follow() started, to drive its lifecycle. */
    ActivityController<?> lastController() {
        return controllers.get(controllers.size() - 1);
    }

    static VPNFragment connectScreen(MainActivity main) {
        return (VPNFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Opens the region picker, once the servers are in, and picks the region with that name. */
    static void pickRegion(MainActivity main, CountrySelectBottomSheet sheet, String name) throws Exception {
        // The click is retried on each poll because the sheet opens only once the server list has
        // loaded; before that, the selector shows a toast.
        waitFor(() -> {
            main.findViewById(R.id.regionSelector).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return sheet.isAdded();
        });
        ListView list = (ListView) sheet.getView();
        // Rows are rendered through the adapter and matched on a whole text, so "United States"
        // does not pick "United States 2".
        for (int i = 0; i < list.getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).contains(name))
                list.performItemClick(null, i, i);
        idle(Duration.ofMillis(10));
    }

    static void clickDrawerItem(MainActivity main, int position) {
        RecyclerView items = main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // Measuring and laying out the list at a fixed 1000 by 2000 pixels makes it bind its rows,
        // so a holder exists at the position being clicked.
        items.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1000, 2000);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(Duration.ofMillis(10));
    }

    static void config(String key, String value) {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.<String, Object>singletonMap(key, value));
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Lets the main looper run until the condition holds (work on other threads included). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Real time, not looper time: the condition may wait on the backend or other threads, so
        // each poll sleeps 20 ms and then runs what the main looper has queued, failing after 10
        // seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** All the texts shown in a view tree, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Invisible and gone views add nothing, and neither do their children.
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
