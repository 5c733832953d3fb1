/*
 * Hosts one VPNFragment and keeps it in step with the VPN that fragment stands for: OpenVPNService
 * for TouchFragment, Core for ETFragment. State reaches the fragment three ways: Core calls
 * onStateChanged while the activity is registered, onResume calls it on return, and the OpenVPN
 * connect handler calls it after starting. Connect choices come from the default preferences
 * ("ovpnip", "ovpnregion", ALLOWED_APPS). The disconnect dialog picks the stop path that matches
 * the fragment.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.Toolbar;

import com.android.shuttlevpn.free.proxy.gaming.appmanager.AppManagerActivity;
import com.github.shadowsocks.Core;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.HashSet;

import de.blinkt.openvpn.activities.DisconnectVPN;
import de.blinkt.openvpn.core.OpenVPNService;

/**
 * The main screen: a toolbar with the drawer and one connect screen, TouchFragment (OpenVPN) when
 * remote config "protocol_set" is "openvpn", else ETFragment. It starts and stops the VPN for the
 * fragment and shows it the VPN's state whenever that changes.
 */
public class MainActivity extends InAppBillingActivity implements ConnectionInterface, Core.StateListener {
    private VPNFragment fragment;
    private SharedPreferences prefs;

    @Override
    public String getIABPublicKey() {
        return SplashActivity.IAB_PUBLIC_KEY;
    }

    @Override
    public String getSubscriptionSKU() {
        return SplashActivity.SUBSCRIPTION_SKU;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Created for its effect on the toolbar and drawer; no reference is kept.
        new DrawerHelper(this, toolbar);
        fragment = (VPNFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // After a recreation the fragment manager has already restored the fragment, so the
        // protocol is chosen only on a fresh start, and a changed remote config value does not
        // swap it mid-life.
        if (fragment == null) {
            boolean openVpn = FirebaseRemoteConfig.getInstance().getString("protocol_set").equals("openvpn");
            fragment = openVpn ? new TouchFragment() : new ETFragment();
            // commitNow adds the fragment synchronously, so it is attached before any state is
            // pushed into it.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
        }
        // Paired with removeListener in onDestroy, so Core stops calling this activity once it is
        // destroyed.
        Core.INSTANCE.addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Catches a change made while this screen was away, e.g. by DisconnectVPN.
        onStateChanged();
    }

    @Override
    protected void onDestroy() {
        Core.INSTANCE.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onStateChanged() {
        // The fragment's type decides which VPN is asked. A TouchFragment with OpenVPNService
        // running shows connected, whatever Core reports.
        if (fragment instanceof TouchFragment ? isTouchConnected() : isETConnected())
            fragment.setConnected();
        else
            fragment.setDisconnected();
    }

    @Override
    public boolean isETConnected() {
        return Core.INSTANCE.isRunning();
    }

    /** Connects to the chosen server, or to a random region's server when none is chosen. */
    @Override
    public void onETConnectBtnClick() {
        String serverIp = prefs.getString("ovpnip", null);
        // Falls back to a random region only when no server was chosen; the cast requires the
        // fragment to be an ETFragment.
        if (serverIp == null)
            serverIp = ((ETFragment) fragment).randomRegion().server_ip;
        // The ticked app packages from AppManagerActivity are passed on; when none are stored, the
        // empty default set is used.
        Core.INSTANCE.startService(serverIp, Utils.toArray(prefs.getStringSet(AppManagerActivity.ALLOWED_APPS, new HashSet<String>())));
    }

    @Override
    public boolean isTouchConnected() {
        return OpenVPNService.isRunning();
    }

    @Override
    public void onTouchConnectBtnClick() {
        OpenVPNService.start(prefs.getString("ovpnregion", null));
        // Refreshes the fragment right away instead of waiting for a later onResume.
        onStateChanged();
    }

    /** A running VPN moves to the newly chosen region. */
    @Override
    public void onRegionReset() {
        // Only a running connection is restarted with the new region; a stopped one stays stopped
        // and uses the region on its next connect.
        if (fragment instanceof TouchFragment) {
            if (isTouchConnected())
                onTouchConnectBtnClick();
        } else if (isETConnected()) {
            onETConnectBtnClick();
        }
    }

    /** Asks before stopping the VPN. */
    public void showDisconnectDialog() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.disconnect_question))
                .setConfirmText(getString(R.string.disconnect))
                .setCancelText(getString(android.R.string.cancel))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(cn.pedant.SweetAlert.SweetAlertDialog dialog) {
                        dialog.dismiss();
                        // OpenVPN is stopped through the DisconnectVPN activity and Core directly;
                        // the fragment is refreshed by onStateChanged, not here.
                        if (fragment instanceof TouchFragment)
                            startActivity(new Intent(MainActivity.this, DisconnectVPN.class));
                        else
                            Core.INSTANCE.stopService();
                    }
                })
                .show();
    }
}
