/*
 * Checks the allowed-apps path end to end. Two fake launcher apps are installed, and one is ticked
 * in AppManagerActivity, opened from the drawer. The test then checks the stored set and the
 * allowed apps the VPN start received. Finally, reopening must show the tick, which a second tap
 * clears.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.shuttlevpn.free.proxy.gaming.appmanager.AppManagerActivity;
import com.github.shadowsocks.Core;

import java.util.Collections;

import org.junit.Test;

public class AppManagerActivityTest extends AppTest {

    private static void install(String packageName, String label) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        // nonLocalizedLabel is what loadLabel returns, so the list shows this label.
        app.activityInfo.nonLocalizedLabel = label;
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);
    }

    private ListView open(MainActivity main) {
        clickDrawerItem(main, 1);
        // The activity's content is the ListView it passed to setContentView, the only child of
        // android.R.id.content.
        return (ListView) ((ViewGroup) follow(main, AppManagerActivity.class).findViewById(android.R.id.content)).getChildAt(0);
    }

    private int position(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).equals(label))
                return i;
        throw new AssertionError(label + " not listed");
    }

    @Test
    public void tickedAppsAreStoredAndReachTheVpnStart() throws Exception {
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        MainActivity main = openMain();
        ListView list = open(main);
        // Only asserts that Maps is listed; its position is not used.
        position(list, "Maps");
        int mail = position(list, "Mail");
        list.performItemClick(null, mail, mail);
        assertEquals(Collections.singleton("com.example.mail"), prefs.getStringSet(AppManagerActivity.ALLOWED_APPS, null));

        // Tapping R.id.cir on the main screen must hand the stored set to Core's start.
        main.findViewById(R.id.cir).performClick();
        assertArrayEquals(new String[]{"com.example.mail"}, Core.INSTANCE.getAllowedApps());

        list = open(main);
        // This is a new activity, so the tick comes from the stored set rather than from the old
        // list.
        assertTrue(list.isItemChecked(mail));
        list.performItemClick(null, mail, mail);
        // Unticking stores an empty set, not a missing key.
        assertTrue(prefs.getStringSet(AppManagerActivity.ALLOWED_APPS, null).isEmpty());
    }
}
