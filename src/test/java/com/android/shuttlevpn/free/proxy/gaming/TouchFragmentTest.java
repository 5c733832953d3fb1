/*
 * Repeats the connect-screen checks with protocol_set set to openvpn before each test, which makes
 * MainActivity show TouchFragment and connect through OpenVPNService. Picking, connecting and the
 * still-loading toast behave as on the other screen. Disconnecting goes through the DisconnectVPN
 * activity, and the status shows in the tap view.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.blinkt.openvpn.activities.DisconnectVPN;
import de.blinkt.openvpn.core.OpenVPNService;

public class TouchFragmentTest extends AppTest {

    @Before
    public void openVpnMode() {
        // Runs after AppTest's setUp, so it overrides the empty protocol_set for every test here.
        config("protocol_set", "openvpn");
    }

    @Test
    public void listsServersConnectsAndDisconnects() throws Exception {
        MainActivity main = openMain();
        ActivityController<?> mainController = lastController();
        TouchFragment touch = (TouchFragment) connectScreen(main);
        pickRegion(main, touch.bottomSheetFragment, "United States 2");
        assertEquals("us-lax-1", prefs.getString("ovpnregion", null));
        assertEquals("United States 2", text(main, R.id.regionSpinnerRowText));

        main.findViewById(R.id.cir).performClick();
        assertTrue(OpenVPNService.isRunning());
        // Here the service is given the region id rather than an address.
        assertEquals("us-lax-1", OpenVPNService.getServer());
        assertEquals("Connected", text(main, R.id.tap));

        main.findViewById(R.id.cir).performClick();
        // The second click starts DisconnectVPN; following it runs that activity, which stops the
        // service.
        follow(main, DisconnectVPN.class);
        assertFalse(OpenVPNService.isRunning());
        // Pausing and resuming MainActivity, as returning from DisconnectVPN would, updates the
        // status text.
        mainController.pause().resume();
        assertEquals("Disconnected", text(main, R.id.tap));
    }

    @Test
    public void disconnectAsksFirstWhenConfigured() throws Exception {
        config("ad_on_disconnect", "yes");
        MainActivity main = openMain();
        main.findViewById(R.id.cir).performClick();
        main.findViewById(R.id.cir).performClick();
        assertTrue(OpenVPNService.isRunning());
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming starts DisconnectVPN rather than stopping the service directly.
        assertEquals(DisconnectVPN.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickerSaysStillLoadingBeforeTheServersArrive() throws Exception {
        backend.stop();
        openMain().findViewById(R.id.regionSelector).performClick();
        assertEquals(context().getString(R.string.country_still_loading), ShadowToast.getTextOfLatestToast());
    }
}
