/*
 * Builds a multi-choice list of launcher apps in code, ticks those whose package is stored, and
 * rewrites the stored set on every click. Rows, names and apps share one index, which the click
 * handler relies on to map a row back to its package.
 */
package com.android.shuttlevpn.free.proxy.gaming.appmanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the installed apps that have a launcher entry. The ticked ones are stored under
 * ALLOWED_APPS, and the VPN start hands them on.
 */
public class AppManagerActivity extends AppCompatActivity {
    public static final String ALLOWED_APPS = "allowed_apps";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A copy, because the set getStringSet returns must not be modified; the copy is edited
        // and stored back.
        final Set<String> allowed = new HashSet<>(prefs.getStringSet(ALLOWED_APPS, new HashSet<String>()));
        PackageManager pm = getPackageManager();
        final List<ResolveInfo> apps = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        List<String> names = new ArrayList<>();
        for (ResolveInfo app : apps)
            names.add(app.loadLabel(pm).toString());

        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < apps.size(); i++)
            list.setItemChecked(i, allowed.contains(apps.get(i).activityInfo.packageName));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String packageName = apps.get(position).activityInfo.packageName;
                // In multiple-choice mode the list toggles the row before this runs, so the
                // checked state is already the new one. Ticking Mail adds its package, and a
                // second tap removes it.
                if (list.isItemChecked(position))
                    allowed.add(packageName);
                else
                    allowed.remove(packageName);
                prefs.edit().putStringSet(ALLOWED_APPS, allowed).apply();
            }
        });
        setContentView(list);
    }
}
