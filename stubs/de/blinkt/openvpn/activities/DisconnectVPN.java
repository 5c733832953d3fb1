package de.blinkt.openvpn.activities;

import android.app.Activity;
import android.os.Bundle;

import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Stand-in for the OpenVPN disconnect screen: it stops the OpenVPN stand-in and finishes.
 */
public class DisconnectVPN extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops without the confirmation dialog that the OpenVPN screen shows first.
        OpenVPNService.stop();
        finish();
    }
}
