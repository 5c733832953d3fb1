/*
 * Covers how the splash branches on the showPremium launch counter, remote config and
 * subscription: the premium screen, an ad screen in between, going straight on for subscribers,
 * and waiting on the token refresh. Each run that leaves the splash raises showPremium, which
 * decides the next screen. Failures of the ad screen are produced by reloading its native ad with
 * the network down.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends AppTest {

    private static String startedActivity(SplashActivity splash) {
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsPremiumAndSkipOpensMain() {
        SplashActivity splash = launch();
        // With showPremium at 0 the premium screen shows; skipping it starts MainActivity and
        // stores 1.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.fragment_premium).getVisibility());
        splash.findViewById(R.id.btnSkipPremium).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), startedActivity(splash));
        assertEquals(1, prefs.getInt("showPremium", 0));
    }

    @Test
    public void counterBetweenPremiumScreensShowsTheAdScreen() {
        // At 1, with splash ads on, the ad screen shows in place of premium.
        prefs.edit().putInt("showPremium", 1).apply();
        config("splash_ad_enabled", "yes");
        SplashActivity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.fragment_splash_ad).getVisibility());
        assertEquals("[Ad]", texts(splash.findViewById(R.id.obs_view_ad)).toString());
        splash.findViewById(R.id.obs_btn_skip_ad).performClick();
        assertEquals(MainActivity.class.getName(), startedActivity(splash));
        assertEquals(2, prefs.getInt("showPremium", 0));

        networkDown(); // the splash ad fails after the skip
        // The failure after leaving must neither start MainActivity again nor raise the counter.
        splash.nativeAd.load();
        idle(java.time.Duration.ofMillis(10));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(2, prefs.getInt("showPremium", 0));
    }

    @Test
    public void adScreenIsSkippedWhenDisabledOrTheAdFails() {
        // At 4 the ad screen would be next, but with splash_ad_enabled empty the splash leaves at
        // once.
        prefs.edit().putInt("showPremium", 4).apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue("splash_ad_enabled is not yes", splash.isFinishing());

        config("splash_ad_enabled", "yes");
        splash = launch();
        assertFalse(splash.isFinishing());
        networkDown();
        splash.nativeAd.load();
        idle(java.time.Duration.ofMillis(10));
        assertTrue("failure after the ad screen shows", splash.isFinishing());

        // Each launch above raised the counter: 4 to 5, then 5 to 6.
        assertEquals(6, prefs.getInt("showPremium", 0));
        // At 7 the ad screen is chosen again, but the network is still down, so the ad fails
        // before showing and the splash leaves with that screen gone.
        prefs.edit().putInt("showPremium", 7).apply();
        splash = launch();
        assertTrue("failure before the ad screen shows", splash.isFinishing());
        assertEquals(View.GONE, splash.findViewById(R.id.fragment_splash_ad).getVisibility());
    }

    @Test
    public void premiumScreenCarriesTheNativeAd() {
        // With this key on, the premium screen fills its ad_container with an Ad label.
        config("native_ad_on_premium", "yes");
        SplashActivity splash = launch();
        ViewGroup slot = splash.findViewById(R.id.ad_container);
        assertEquals("[Ad]", texts(slot).toString());
    }

    @Test
    public void subscriberGoesStraightOn() {
        prefs.edit().putBoolean(App.PAID_SUBSCRIBED, true).apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), startedActivity(splash));
    }

    @Test
    public void skipWaitsForTheTokenRefresh() throws Exception {
        // Logging in stores a refresh token, so even a subscriber's splash shows Loading Config
        // and waits for exactly one refresh before starting MainActivity.
        login();
        prefs.edit().putBoolean(App.PAID_SUBSCRIBED, true).apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Loading Config...", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        waitFor(splash::isFinishing);
        assertEquals(1, backend.refreshes());
        assertEquals(MainActivity.class.getName(), startedActivity(splash));
    }

    @Test
    public void failedRefreshShowsConfigLoadingFailed() throws Exception {
        // A stored refresh token with the server down: the refresh fails, the failure dialog stays
        // up, the splash does not leave and the counter stays at 0.
        prefs.edit().putString("api_refresh_token", "stored").apply();
        backend.stop();
        SplashActivity splash = launch();
        splash.findViewById(R.id.btnSkip2).performClick();
        waitFor(() -> "Config Loading Failed".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(splash.isFinishing());
        assertEquals(0, prefs.getInt("showPremium", 0));
    }

    @Test
    public void subscribeAnswersUnpaid() {
        SplashActivity splash = launch();
        // Subscribing fails with the restart toast; nothing is started and no subscription is
        // stored.
        splash.findViewById(R.id.btnSubscribe).performClick();
        assertEquals(context().getString(R.string.unable_to_process_restart), ShadowToast.getTextOfLatestToast());
        assertFalse(App.isSubscribed());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
