/*
 * Tests the connect screen that MainActivity shows while protocol_set stays empty (cast to
 * ETFragment) against the local server: first-run setup and the region list, the remote-config
 * blacklist, no network, token refresh and its limit, connecting through Core with the rate box
 * and the optional confirm-before-disconnect, and the ad slot. loaded() waits for the server list,
 * and regions() reads it from the open picker. Saved choices are checked both in preferences and
 * on a newly opened MainActivity.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.androidsx.rateme.RateMeDialogTimer;
import com.github.shadowsocks.Core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ETFragmentTest extends AppTest {

    private static ETFragment loaded(MainActivity main) throws Exception {
        ETFragment et = (ETFragment) connectScreen(main);
        waitFor(et::isCountriesLoaded);
        return et;
    }

    /** The regions that the picker lists, each as its name or its server's address. */
    private static List<String> regions(ETFragment et, boolean names) {
        et.regionSelector.performClick();
        idle(java.time.Duration.ofMillis(10));
        ListView list = (ListView) et.bottomSheetFragment.getView();
        List<String> regions = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            RegionAdapter.VPNRegion region = (RegionAdapter.VPNRegion) list.getItemAtPosition(i);
            regions.add(names ? region.name : region.server_ip);
        }
        // Closing the sheet before returning leaves the selector ready for the next open.
        et.bottomSheetFragment.dismissAllowingStateLoss();
        idle(java.time.Duration.ofMillis(10));
        return regions;
    }

    @Test
    public void firstRunLogsInListsServersAndKeepsThePick() throws Exception {
        MainActivity main = openMain();
        // The first-run dialog shows while the app sets itself up; once loaded() passes, the
        // dialog is closed and a toast says setup completed.
        assertEquals(context().getString(R.string.setting_up_first_time), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        ETFragment et = loaded(main);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.showedToast(context().getString(R.string.setup_completed)));
        List<String> names = regions(et, true);
        names.remove("United Kingdom"); // blacklisted in another test of this run
        // Fastest Server comes first; the other names come from the servers file that the backend
        // serves.
        assertEquals(Arrays.asList("Fastest Server", "China", "Germany", "Japan", "United States", "United States 2"), names);

        pickRegion(main, et.bottomSheetFragment, "Japan");
        // A pick is saved as the region id, the address and, under c_code, the name.
        assertEquals("jp-tyo-1", prefs.getString("ovpnregion", null));
        assertEquals("127.0.1.6", prefs.getString("ovpnip", null));
        assertEquals("Japan", prefs.getString("c_code", null));
        assertEquals("Japan", text(main, R.id.regionSpinnerRowText));

        main = openMain();
        loaded(main);
        assertEquals("Japan", text(main, R.id.regionSpinnerRowText));
    }

    @Test
    public void blacklistedRegionIsLeftOut() throws Exception {
        // A JSON list of lowercase country codes; gb drops the United Kingdom and keeps the rest.
        config("blacklisted_regions", "[\"gb\"]");
        List<String> names = regions(loaded(openMain()), true);
        assertFalse(names.contains("United Kingdom"));
        assertTrue(names.contains("Germany"));
    }

    @Test
    public void noNetworkShowsTheErrorDialog() throws Exception {
        networkDown();
        openMain();
        assertEquals(context().getString(R.string.no_internet_connection), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
    }

    @Test
    public void revokedTokenIsRefreshedAndTheLoadRetried() throws Exception {
        login();
        SplashActivity splash = passSplash();
        // The splash has already refreshed once; the overwritten token makes the fragment's load
        // fail and ask for a second refresh before it succeeds, which gives the count of 2.
        prefs.edit().putString("api_token", "revoked").apply();
        loaded(follow(splash, MainActivity.class));
        assertEquals(2, backend.refreshes());
    }

    @Test
    public void refreshesStopAfterThree() throws Exception {
        // A token lifetime of 0 keeps every load failing, so the app keeps asking for refreshes.
        startBackend(0);
        login();
        ETFragment et = (ETFragment) connectScreen(openMain());
        // The splash's refresh, then one for each of the first three revocations.
        waitFor(() -> backend.refreshes() == 4);
        // Another half second of polling shows that no fifth refresh arrives and the list stays
        // unloaded.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(4, backend.refreshes());
        assertFalse(et.isCountriesLoaded());
    }

    @Test
    public void pickerSaysStillLoadingBeforeTheServersArrive() throws Exception {
        // With the server down the list can never load, so the click reaches the still-loading
        // branch.
        backend.stop();
        MainActivity main = openMain();
        main.findViewById(R.id.regionSelector).performClick();
        assertEquals(context().getString(R.string.country_still_loading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectShowsConnectedAndTheRateBoxThenDisconnects() throws Exception {
        MainActivity main = openMain();
        ETFragment et = loaded(main);
        pickRegion(main, et.bottomSheetFragment, "Germany");
        // cir is the connect button; the connection goes to the address saved with the pick.
        main.findViewById(R.id.cir).performClick();
        assertTrue(Core.INSTANCE.isRunning());
        assertEquals(prefs.getString("ovpnip", null), Core.INSTANCE.getServer());
        assertEquals("Connected", text(main, R.id.connectStatus));
        // The rate box appears once connected, for a user who has not yet rated.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rate_now_container).getVisibility());

        main.findViewById(R.id.cir).performClick();
        assertFalse(Core.INSTANCE.isRunning());
        assertEquals("Tap to connect", text(main, R.id.connectStatus));
    }

    @Test
    public void noPickedRegionConnectsToARandomOne() throws Exception {
        MainActivity main = openMain();
        ETFragment et = loaded(main);
        // Without a pick, a server is chosen from the loaded list; the test only requires it to be
        // one that the picker offers.
        main.findViewById(R.id.cir).performClick();
        assertTrue(Core.INSTANCE.isRunning());
        assertTrue(regions(et, false).contains(Core.INSTANCE.getServer()));
    }

    @Test
    public void disconnectAsksFirstWhenConfigured() throws Exception {
        config("ad_on_disconnect", "yes");
        MainActivity main = openMain();
        loaded(main);
        main.findViewById(R.id.cir).performClick();
        // The second click, made while connected, opens a confirmation dialog; the connection
        // stays up until its confirm button is pressed.
        main.findViewById(R.id.cir).performClick();
        assertTrue(Core.INSTANCE.isRunning());
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertFalse(Core.INSTANCE.isRunning());
        assertEquals("Tap to connect", text(main, R.id.connectStatus));
    }

    @Test
    public void rateNowOpensTheStoreAndTheBoxNeverShowsAgain() throws Exception {
        MainActivity main = openMain();
        loaded(main);
        main.findViewById(R.id.cir).performClick();
        main.findViewById(R.id.rateNowBtn).performClick();
        // The store opens through a market: URI, and the rating is recorded both by
        // RateMeDialogTimer and in the ratedApp preference.
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());
        assertTrue(RateMeDialogTimer.wasRated(main));
        assertTrue(prefs.getBoolean("ratedApp", false));

        // Stopping the service lets the next click start a new connection, after which the box
        // must stay hidden.
        Core.INSTANCE.stopService();
        main = openMain();
        main.findViewById(R.id.cir).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.rate_now_container).getVisibility());
    }

    @Test
    public void adSlotIsForNonSubscribersOnly() throws Exception {
        MainActivity main = openMain();
        // After a short idle, a non-subscriber's slot holds one Ad label, while a subscriber's
        // slot stays empty.
        idle(java.time.Duration.ofMillis(10));
        assertEquals("[Ad]", texts(main.findViewById(R.id.ad_container)).toString());

        prefs.edit().putBoolean(App.PAID_SUBSCRIBED, true).apply();
        main = openMain();
        idle(java.time.Duration.ofMillis(10));
        assertEquals(0, ((android.view.ViewGroup) main.findViewById(R.id.ad_container)).getChildCount());
    }
}
