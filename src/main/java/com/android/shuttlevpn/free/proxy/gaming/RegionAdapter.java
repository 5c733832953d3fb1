/*
 * Supplies the rows of a spinner of VPN regions from a static table that pairs lowercase country
 * codes with display names and flag drawables. The constructor adds only the "Fastest Server" row,
 * then marks codes from a remote-config blacklist as disabled in that shared table, so later
 * lookups skip them. setData turns each server JSON object into a region through getRegion, picks
 * one random city and one random IP for it, numbers repeated countries, sorts the results by name
 * and appends them after the first row. The index and lookup helpers map saved codes or names back
 * to rows.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionAdapter extends ArrayAdapter<RegionAdapter.VPNRegion> {
    /**
     * Row model. server_uuid and server_ip stay null until setData fills them, and isDisabled only
     * ever changes from false to true.
     */
    public static class VPNRegion {
        int flagResourceId;
        String country_code;
        String name = "";
        String server_uuid;
        String server_ip;
        boolean isDisabled = false;

        public void setDisabled() {
            this.isDisabled = true;
        }

        VPNRegion(String country_code, String name, int flagResourceId) {

            this.country_code = country_code;

            this.name = name;
            this.flagResourceId = flagResourceId;
        }

        /**
         * Returns the stored name, or "" when it is empty; the context argument is not read.
         */
        public String getName(Context ctx) {
            if (!name.isEmpty())
                return name;
            return "";
        }

        public void setServerIP(String server_ip) {
            this.server_ip = server_ip;
        }

        public void setServerUUID(String server_uuid) {
            this.server_uuid = server_uuid;
        }
    }

    /**
     * Shared by every adapter in the process, so a region disabled by one constructor stays
     * disabled for later adapters, and the first setData match for a country writes its server
     * fields onto these shared objects. Entry 0 is the catch-all row the constructor always adds
     * first.
     */
    private static VPNRegion regions[] = new VPNRegion[]
            {
                    new VPNRegion("any", "Fastest Server", R.drawable.any_server_icon),
                    new VPNRegion("us", "United States", R.drawable.us),
                    new VPNRegion("gb", "United Kingdom", R.drawable.gb),
                    new VPNRegion("ca", "Canada", R.drawable.ca),
                    new VPNRegion("jp", "Japan", R.drawable.jp),
                    new VPNRegion("ae", "United Arab Emirates", R.drawable.ae),
                    new VPNRegion("id", "Indonesia", R.drawable.id),
                    new VPNRegion("vn", "Vietnam", R.drawable.vn),
                    new VPNRegion("nz", "New Zealand", R.drawable.nz),
                    new VPNRegion("it", "Italy", R.drawable.it),
                    new VPNRegion("ch", "Switzerland", R.drawable.sw),

                    new VPNRegion("sg", "Singapore", R.drawable.sg),
                    new VPNRegion("fr", "France", R.drawable.fr),
                    new VPNRegion("au", "Australia", R.drawable.au),
                    new VPNRegion("cn", "China", R.drawable.ch),
                    new VPNRegion("br", "Brazil", R.drawable.br),
                    new VPNRegion("dk", "Denmark", R.drawable.dk),
                    new VPNRegion("tw", "Taiwan", R.drawable.tw),

                    new VPNRegion("il", "Israel", R.drawable.il),
                    new VPNRegion("ph", "Philippines", R.drawable.ph),
                    new VPNRegion("kr", "South Korea", R.drawable.kr),
                    new VPNRegion("ru", "Russia", R.drawable.ru),
                    new VPNRegion("tr", "Turkey", R.drawable.tr),
                    new VPNRegion("nl", "Netherlands", R.drawable.nl),
                    new VPNRegion("de", "Germany", R.drawable.de),
                    new VPNRegion("hk", "Hong Kong", R.drawable.hk),
                    new VPNRegion("in", "India", R.drawable.in),
                    new VPNRegion("se", "Sweden", R.drawable.se),
                    new VPNRegion("mx", "Mexico", R.drawable.mx),
                    new VPNRegion("cz", "Czech Republic", R.drawable.cz),
                    new VPNRegion("es", "Spain", R.drawable.es),

            };
    private Context m_context;

    /**
     * Lowercases the argument before comparing, because the table holds lowercase codes; disabled
     * entries are passed over and null means no enabled match. The argument must not be null.
     * Example: "US" becomes "us" and returns United States unless it is blacklisted.
     */
    public VPNRegion getRegion(String name) {
        for (VPNRegion r : RegionAdapter.regions) {
            if (!r.isDisabled)
                if (r.country_code.equals(name.toLowerCase())) return r;
        }
        return null;
    }

    /**
     * Same search by display name, ignoring case on both sides. Only the base table names are
     * searched, so a numbered name such as "United States 2" from setData never matches.
     */
    public VPNRegion getRegionWithName(String name) {
        for (VPNRegion r : RegionAdapter.regions) {
            if (!r.isDisabled)
                if (r.name.toLowerCase().equals(name.toLowerCase())) return r;
        }
        return null;
    }

    /**
     * Scans the adapter's current rows starting at 1, so a match never returns row 0; a null code
     * or no match falls back to 0, the "Fastest Server" row. With two rows for one code the
     * earlier one wins, which after the name sort is the unnumbered one.
     */
    public int getRegionIndex(String country_code) {
        if (country_code != null)
            for (int i = 1; i < getCount(); i++)
                if (getItem(i).country_code.equals(country_code)) return i;
        return 0;
    }

    /**
     * Draws from every row, including row 0; before setData has added servers, row 0 is the only
     * possible result.
     */
    public VPNRegion getRandomRegion() {
        Random r = new Random();

        return getItem(r.nextInt(getCount()));
    }

    /**
     * Row 0 is added at once so the spinner has a selectable entry before server data arrives.
     * Each blacklist string is compared exactly against the lowercase codes. If the config value
     * can't be parsed as a JSON array, the exception is recorded and nothing is disabled.
     */
    public RegionAdapter(Context context) {
        super(context, R.layout.region_spinner_row);
        m_context = context;
        add(regions[0]);
        try {
            JSONArray blacklisted_regions = new JSONArray(FirebaseRemoteConfig.getInstance().getString("blacklisted_regions"));
            for (int i = 0; i < blacklisted_regions.length(); i++) {
                for (int j = 0; j < regions.length; j++) {
                    if (regions[j].country_code.equals(blacklisted_regions.getString(i)))
                        regions[j].setDisabled();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Set true by the first entry that either succeeds or names an unknown country; stays false if
     * servers is null or every entry throws.
     */
    private boolean isLoaded = false;

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Null input only shows a toast and adds no rows. Each call appends another batch after the
     * rows already present.
     */
    public void setData(List<JSONObject> servers) {
        if (servers == null) {
            Toast.makeText(m_context, R.string.unknown_error_loading_server, Toast.LENGTH_LONG).show();
            return;
        }
        HashMap<String, Integer> countryCount = new HashMap<>();
        List<VPNRegion> validRegions = new ArrayList<>();
        for (int i = 0; i < servers.size(); i++) {
            try {
                JSONObject jo = servers.get(i);
                Log.d("Shuttle vpn", "loading country : " + jo.getString("country_code"));
                VPNRegion r = getRegion(jo.getString("country_code"));
                // getRegion returns null both for unknown codes and for blacklisted ones, so both
                // kinds of entry are skipped.
                if (r == null) {
                    Log.d("ShuttleVPN", "country not found : " + jo.getString("country_code"));
                    isLoaded = true;
                    continue;
                }
                // The first server for a country keeps the shared table object; each repeat gets a
                // fresh copy named with its count. Example: three "de" entries give "Germany",
                // "Germany 2", "Germany 3".
                if (countryCount.containsKey(r.country_code)) {
                    countryCount.put(r.country_code, countryCount.get(r.country_code) + 1);
                    r = new VPNRegion(r.country_code, r.name + " " + countryCount.get(r.country_code), r.flagResourceId);
                } else
                    countryCount.put(r.country_code, 1);


                // A missing cities or ip array, or an empty one (nextInt(0) throws), raises an
                // exception that the catch below logs and records, so that entry is dropped.
                JSONArray cities = jo.getJSONArray("cities");
                JSONObject city = cities.getJSONObject(new Random().nextInt(cities.length()));

                r.setServerUUID(city.getString("uuid"));

                JSONArray ips = city.getJSONArray("ip");
                r.setServerIP(ips.getString(new Random().nextInt(ips.length())));

                validRegions.add(r);
                isLoaded = true;
            } catch (Exception e) {

                Log.d("ShuttleVPN", "err", e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // Only the new rows are sorted by name; row 0 stays first because addAll appends after it.
        Collections.sort(validRegions, new Comparator<VPNRegion>() {
            @Override
            public int compare(VPNRegion r1, VPNRegion r2) {
                return r1.name.compareTo(r2.name);
            }
        });
        addAll(validRegions);
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a fresh row on every call instead of reusing convertView, and serves both the
     * closed view and the dropdown. A flag id of 0 leaves the image view as the layout defines it.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.region_spinner_row, parent, false);
        VPNRegion region = getItem(position);
        if (region.flagResourceId != 0) {
            ImageView flagImage = row.findViewById(R.id.regionSpinnerRowImage);
            flagImage.setImageResource(region.flagResourceId);
        }
        TextView tv = row.findViewById(R.id.regionSpinnerRowText);
        tv.setText(region.getName(m_context));
        return row;
    }
}
