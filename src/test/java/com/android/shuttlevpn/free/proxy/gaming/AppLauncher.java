/*
 * Each launch is a loop over activities in one Robolectric run, driven only by the intents the
 * screens start. Screens are never finished or destroyed here.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host here, Robolectric, as Android's launcher would: opens SplashActivity,
 * lets each screen run, prints its visible texts, taps its skip button when it waits on one, and
 * follows it into the screen it opens. Not a test; README says how to run it. Remote config values
 * are given as -Dconfig.KEY=VALUE, and -Dlaunches=N launches the app N times in a row.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Map<String, Object> config = new HashMap<>();
        // -Dconfig.protocol_set=openvpn becomes the key protocol_set with the value "openvpn".
        for (String name : System.getProperties().stringPropertyNames())
            if (name.startsWith("config."))
                config.put(name.substring("config.".length()), System.getProperty(name));
        // Set as defaults, which getString returns while no fetched value exists.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);

        // Integer.getInteger gives 1 when the property is missing or not a number.
        for (int launch = 0; launch < Integer.getInteger("launches", 1); launch++)
            run(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(AppTest.context(), SplashActivity.class.getName()));
    }

    private static void run(Intent next) throws Exception {
        while (next != null) {
            // setup() takes the activity through create, start, resume and visible, as a real
            // launch would.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Thirty rounds, each a 20 ms real sleep plus 100 ms of idled main-looper time. The
            // sleep lets background threads, such as the API's, reach their posts, and the idling
            // runs posted and delayed messages. That is about 0.6 s real and 3 s of looper time
            // per screen.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            System.out.println("== " + screen.getClass().getName() + ": " + AppTest.texts(screen.getWindow().getDecorView()));
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog.isShowing())
                    System.out.println("   dialog: " + AppTest.texts(dialog.getWindow().getDecorView()));
            if (ShadowToast.getTextOfLatestToast() != null)
                System.out.println("   last toast: " + ShadowToast.getTextOfLatestToast());
            // Taking the intent removes it from the queue, so each started activity is followed
            // once.
            next = shadowOf(screen).getNextStartedActivity();
            for (int skip : new int[]{R.id.btnSkip2, R.id.obs_btn_skip_ad}) {
                View button = screen.findViewById(skip);
                // The second button is tried only if the first started nothing; with neither, next
                // stays null and the walk ends.
                if (next == null && button != null && button.isShown()) {
                    System.out.println("   taps skip");
                    button.performClick();
                    next = shadowOf(screen).getNextStartedActivity();
                }
            }
        }
    }
}
