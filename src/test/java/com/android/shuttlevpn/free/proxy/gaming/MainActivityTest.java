/*
 * Checks MainActivity's drawer. The sticky header is checked for each state (free, timed premium
 * stored in PREMIUM_UNTIL, and paid PAID_SUBSCRIBED), each seen on a newly opened MainActivity.
 * Each drawer row's target is checked through the intent the activity started or the dialog it
 * showed.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.android.shuttlevpn.free.proxy.gaming.appmanager.AppManagerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    private static View header(MainActivity main) {
        return main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_sticky_header);
    }

    @Test
    public void drawerHeaderFollowsTheSubscriptionState() throws Exception {
        MainActivity main = openMain();
        assertTrue(texts(header(main)).contains("Free plan"));
        header(main).findViewById(R.id.btnPro).performClick();
        // The Pro button's purchase attempt ends in the unable-to-process toast and leaves the
        // user unsubscribed.
        assertEquals(context().getString(R.string.unable_to_process_restart), ShadowToast.getTextOfLatestToast());
        assertFalse(App.isSubscribed());

        // An expiry one hour ahead counts as active premium time.
        prefs.edit().putLong(App.PREMIUM_UNTIL, System.currentTimeMillis() + 3_600_000).apply();
        assertTrue(texts(header(openMain())).contains("Premium time active"));

        prefs.edit().putBoolean(App.PAID_SUBSCRIBED, true).apply();
        main = openMain();
        assertEquals("[Premium member]", texts(header(main)).toString());
        // A paid subscriber's header has no Pro button at all.
        assertNull(header(main).findViewById(R.id.btnPro));
    }

    @Test
    public void drawerItemsStartWhatTheyName() throws Exception {
        MainActivity main = openMain();
        // Rows by adapter position: 0 speed test, 1 app manager, 2 mail, 3 about dialog, 5 share,
        // 6 rate; row 4 is not clicked here.
        clickDrawerItem(main, 0);
        assertEquals(speedtest.MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        clickDrawerItem(main, 1);
        assertEquals(AppManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        clickDrawerItem(main, 2);
        // Mail and share go through a chooser, so the intent the app built is the EXTRA_INTENT
        // carried inside it.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        clickDrawerItem(main, 3);
        assertEquals(context().getString(R.string.about_us), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        clickDrawerItem(main, 5);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(context().getString(R.string.share_text)));

        clickDrawerItem(main, 6);
        assertEquals("market://details?id=" + context().getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        // Without a store app the http page opens.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context().getPackageName()));
        // Registering a browser for the web URL and turning on checkActivities makes Robolectric
        // refuse the market URI, which nothing resolves, so the http intent is the one that gets
        // started.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickDrawerItem(main, 6);
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
    }
}
