/*
 * Wraps a RegionAdapter. load logs in when needed, fetches the server list, feeds it to the
 * RegionAdapter and copies every row after its first into this adapter as VPNRegion items. Drawing
 * is handed back to the RegionAdapter shifted by one row, so both adapters must keep the same
 * order. The caller's listener runs only after rows were added; failures show a toast and never
 * call it.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.List;

import org.json.JSONObject;

/**
 * The OpenVPN servers, one row per server from the backend's list, named and sorted as
 * RegionAdapter does. A region's code is its server's uuid.
 */
public class OvpnRegionAdapter extends ArrayAdapter<OvpnRegionAdapter.VPNRegion> {
    public static class VPNRegion {
        String code;
        String name;
        int flagResourceId;

        VPNRegion(RegionAdapter.VPNRegion region) {
            code = region.server_uuid;
            name = region.name;
            flagResourceId = region.flagResourceId;
        }
    }

    public interface onLoaded {
        void onLoaded();
    }

    /** Reads the server list; its rows after the "any" row back this adapter's rows. */
    private final RegionAdapter regions;

    public OvpnRegionAdapter(Context context) {
        super(context, R.layout.region_spinner_row);
        regions = new RegionAdapter(context);
    }

    /** Loads the servers, logging in first when there is no login yet or it was refused. */
    public void load(final onLoaded listener) {
        if (!API.isLoggedIn(getContext())) {
            relogin(listener);
            return;
        }
        API.loadCountries(getContext(), new API.onCountriesLoadedListener() {
            @Override
            public void onCountriesLoaded(List<JSONObject> countries) {
                regions.setData(countries);
                // Starts at 1 to skip the "any" row: RegionAdapter rows [any, A, B] become rows
                // [A, B] here.
                for (int i = 1; i < regions.getCount(); i++)
                    add(new VPNRegion(regions.getItem(i)));
                listener.onLoaded();
            }

            @Override
            public void onCountryLoadFailure() {
                Toast.makeText(getContext(), R.string.unable_load_servers, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthRevoked() {
                // A refused token leads to a fresh login and then to the whole load again.
                relogin(listener);
            }
        });
    }

    private void relogin(final onLoaded listener) {
        API.login(getContext(), new API.onLoggedInListener() {
            @Override
            public void onLoggedIn() {
                load(listener);
            }

            @Override
            public void onFailure() {
                // Ends the chain: the onLoaded listener is never called after a failed login.
                Toast.makeText(getContext(), R.string.setup_failure, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Searches linearly by uuid and returns null when no row matches.
     */
    public VPNRegion getRegion(String code) {
        for (int i = 0; i < getCount(); i++)
            if (getItem(i).code.equals(code)) return getItem(i);
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Shifted by one to match the skipped "any" row, so row 0 here is drawn as RegionAdapter
        // row 1.
        return regions.getView(position + 1, convertView, parent);
    }
}
