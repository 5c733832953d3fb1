/*
 * Drives a single round connect button and a region picker for the VPN screen, and shows the
 * connection state that the hosting activity reports through ConnectionInterface. onAttach keeps
 * the activity as the listener and onCreateView looks up the views. onActivityCreated then wires
 * the click handlers and builds the region adapter that the bottom sheet displays. Regions load at
 * most once, either here when remote config selects openvpn or later when the fragment becomes
 * menu-visible; until then tapping the region row only shows a toast. The chosen region code is
 * kept in default shared preferences under "ovpnregion".
 */
package com.android.shuttlevpn.free.proxy.gaming;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import de.blinkt.openvpn.activities.DisconnectVPN;

public class TouchFragment extends VPNFragment {
    CircleButton button;
    TextView statusText;

    SharedPreferences prefs;
    private ConnectionInterface mListener;
    CountrySelectBottomSheet bottomSheetFragment = new CountrySelectBottomSheet();
    LinearLayout regionSelector;
    TextView regionText;
    ImageView regionSpinnerImage;
    /**
     * Stops a second show call before the sheet reports itself as added; cleared again on dismiss
     * and on item click.
     */
    boolean isAddedAlready = false;
    private OvpnRegionAdapter ovpnRegionAdapter;
    /**
     * Becomes true only inside the load callback, and from then on both blocks reloading and
     * allows the picker to open.
     */
    private boolean isCountryLoaded = false;
    ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_touch, container, false);


        button=view.findViewById(R.id.cir);
        scrollView = view.findViewById(R.id.fragment_touch);
        statusText=view.findViewById(R.id.tap);
        regionSelector = view.findViewById(R.id.regionSelector);
        regionSpinnerImage = view.findViewById(R.id.regionSpinnerRowImage);
        regionText = view.findViewById(R.id.regionSpinnerRowText);


        return view;

    }

    public void loadServers() {
        // Does nothing until onActivityCreated has built the adapter, or once a load has finished,
        // so each fragment instance fetches servers only once.
        if (ovpnRegionAdapter!=null && !isCountryLoaded)
        ovpnRegionAdapter.load(new OvpnRegionAdapter.onLoaded() {
            @Override
            public void onLoaded() {
                isCountryLoaded = true;
                // Restores the saved region label. A null region is ignored by setSelectedRegion,
                // and any exception from the lookup is swallowed, which leaves the row unchanged.
                try {
                    OvpnRegionAdapter.VPNRegion region = ovpnRegionAdapter.getRegion(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("ovpnregion",null));
                    setSelectedRegion(region);
                } catch (Exception ignored){}
            }
        });
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            loadServers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mListener is assigned in onAttach, so this relies on the fragment being attached. Only
        // the connected look is reapplied here.
        if (mListener.isTouchConnected()){
            setConnected();
        }
    }


    public void showBottomSheetDialog() {
        // A dialog cannot be shown on a detached or finishing activity, so it returns without
        // doing anything.
        if (getActivity()==null || getActivity().isFinishing())return;
        if (!bottomSheetFragment.isAdded() && !isAddedAlready) {
            isAddedAlready = true;
            bottomSheetFragment.show(getActivity().getSupportFragmentManager(), bottomSheetFragment.getTag());
            // The dismiss callback clears the guard so that the next tap can open the sheet again.
            bottomSheetFragment.setCancelListener(new CancelListenerBottomSheetFragment.onListDismissed() {
                @Override
                public void onDismissed() {
                    isAddedAlready = false;
                }
            });
        }
    }


    private void setSelectedRegion(OvpnRegionAdapter.VPNRegion region){
        if (region == null)return;
        regionSpinnerImage.setImageResource(region.flagResourceId);
        regionText.setText(region.name);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prefs= PreferenceManager.getDefaultSharedPreferences(getActivity());


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When connected, a tap disconnects: through the activity's dialog if remote
                // config "ad_on_disconnect" is exactly "yes", or by starting DisconnectVPN
                // directly. Otherwise the listener starts a connection.
                if (mListener.isTouchConnected()){
                    if (FirebaseRemoteConfig.getInstance().getString("ad_on_disconnect").equals("yes")){
                        ((MainActivity)getActivity()).showDisconnectDialog();
                    } else {
                        startActivity(new Intent(getActivity(), DisconnectVPN.class));
                    }
                } else {
                    mListener.onTouchConnectBtnClick();
                }
            }
        });


        ovpnRegionAdapter = new OvpnRegionAdapter(getActivity());
        bottomSheetFragment.setAdapter(ovpnRegionAdapter);
        bottomSheetFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                OvpnRegionAdapter.VPNRegion region = ovpnRegionAdapter.getItem(position);
                // Skips the "none" entry and a region that is already saved, so onRegionReset
                // fires only on a real change. For example, if "a" is saved and "a" is tapped, the
                // sheet just closes.
                if (!region.code.equals("none") && !region.code.equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("ovpnregion",""))) {
                    setSelectedRegion(region);
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("ovpnregion", region.code).apply();
                    mListener.onRegionReset();
                }
                // Allowing state loss stops a tap that arrives after state is saved from throwing;
                // the guard is cleared here as well as in the cancel listener.
                bottomSheetFragment.dismissAllowingStateLoss();
                isAddedAlready = false;
            }
        });
        regionSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCountryLoaded) {
                    showBottomSheetDialog();
                } else {
                    Toast.makeText(getActivity(), R.string.country_still_loading, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Preloads only for the openvpn protocol; otherwise loading waits until
        // setMenuVisibility(true).
        if (FirebaseRemoteConfig.getInstance().getString("protocol_set").equals("openvpn")) {
            loadServers();
        }
    }

    @Override
    public void setConnected() {
        // Color, label and icon are always switched together here and in setDisconnected, so the
        // two looks never mix.
        button.setColor(Color.parseColor("#CE60FABC"));
        statusText.setText(getString(R.string.connected));
        button.setImageResource(R.drawable.baseline_verified_user_black_24dp);

    }

    @Override
    public void setDisconnected() {
        button.setColor(Color.parseColor("#CED9D9DE"));
        statusText.setText(getString(R.string.disconnected));
        button.setImageResource(R.drawable.baseline_touch_app_black_24dp);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ConnectionInterface; attaching to any other context
        // throws immediately.
        if (context instanceof ConnectionInterface) {
            mListener = (ConnectionInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Code that uses mListener, such as onResume and the click handlers, assumes it runs
        // between onAttach and onDetach.
        mListener = null;
    }


    /**
     * Fixed identifier for this fragment's protocol.
     */
    public String getProtocolName() {
        return "touch";
    }

}
