/*
 * Builds the navigation drawer for an activity and ties each drawer entry to an action. The
 * constructor chooses a sticky header layout from the subscription state and adds six entries and
 * a divider. It then installs one click listener that dispatches on each item's numeric
 * identifier, and finally builds the drawer. The drawer field is assigned only after build
 * returns; the listener reads it later to close the drawer. For users without a paid subscription,
 * tapping the header or its pro button starts the subscription flow, but only when the host
 * activity supports billing.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.shuttlevpn.free.proxy.gaming.appmanager.AppManagerActivity;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class DrawerHelper {
    /**
     * Assigned at the end of the constructor. The click listener uses it in cases 0 and 5, which
     * works because no item can be clicked before build() has returned.
     */
    private Drawer drawer;
    private AppCompatActivity activity;

    public DrawerHelper(AppCompatActivity activity, Toolbar toolbar) {
        this.activity = activity;
        DrawerBuilder drawerBuilder = new DrawerBuilder()
                .withActivity(activity)
                .withTranslucentStatusBar(false)
                .withToolbar(toolbar);

        // The paid check comes first, so a user who is both paid and in premium time gets the paid
        // header. Anyone who is neither falls through to the custom header.
        if(App.isPaidSubscribed()) {
            drawerBuilder.withStickyHeader(R.layout.account_header_premium);
        } else if(App.isPremiumTime()) {
            drawerBuilder.withStickyHeader(R.layout.account_header_premium_time);
        } else {
            drawerBuilder.withStickyHeader(R.layout.account_header_custom);
        }

        // One tint is shared by all six item icons.
        int color = Color.parseColor("#23B1AB");
        // Items
        PrimaryDrawerItem speedTestItem = new PrimaryDrawerItem()
                .withIdentifier(0)
                .withName(R.string.drawer_item_speed_test)
                .withIcon(GoogleMaterial.Icon.gmd_network_check)
                .withIconColor(color);

        // Identifiers do not follow display order: speed test is 0, allowed apps 5, contact 1,
        // about 2, share 3 and rate 4. The switch below keys on these numbers, so changing an
        // identifier means changing its case too.
        PrimaryDrawerItem allowedAppsItems = new PrimaryDrawerItem()
                .withIdentifier(5)
                .withName(R.string.vpn_allowed_apps)
                .withIcon(GoogleMaterial.Icon.gmd_apps)
                .withIconColor(color);

        PrimaryDrawerItem contactItem = new PrimaryDrawerItem()
                .withIdentifier(1)
                .withName(R.string.drawer_item_contact_us)
                .withIcon(GoogleMaterial.Icon.gmd_contact_mail)
                .withIconColor(color);

        PrimaryDrawerItem aboutItem = new PrimaryDrawerItem()
                .withIdentifier(2)
                .withName(R.string.drawer_item_about_us)
                .withIcon(GoogleMaterial.Icon.gmd_info)
                .withIconColor(color);

        PrimaryDrawerItem shareItem = new PrimaryDrawerItem()
                .withIdentifier(3)
                .withName(R.string.drawer_item_share)
                .withIcon(GoogleMaterial.Icon.gmd_share)
                .withIconColor(color);

        PrimaryDrawerItem rateItem = new PrimaryDrawerItem()
                .withIdentifier(4)
                .withName(R.string.drawer_item_rate)
                .withIcon(GoogleMaterial.Icon.gmd_star)
                .withIconColor(color);


        // The divider splits the four navigation entries from share and rate; display order comes
        // from this argument order, not from the identifiers.
        drawerBuilder.addDrawerItems(speedTestItem, allowedAppsItems, contactItem, aboutItem, new DividerDrawerItem(), shareItem, rateItem);

        // Set Click Listener
        drawerBuilder.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                // getIdentifier returns a long; the cast is lossless because every identifier set
                // above is between 0 and 5.
                int id = (int) drawerItem.getIdentifier();
                switch (id) {
                    case 1:
                        // Contact Us
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@vpn-app.example", null));
                        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Turbo-X VPN Support");
                        activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.send_message_using)));
                        return true;
                    case 2:
                        // About Us
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // The OK listener does nothing; pressing an AlertDialog button dismisses
                        // the dialog by itself.
                        builder.setMessage(R.string.about_us)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        return true;
                    case 3:
                        // Share
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // The shared text is the localized share text followed by a store link
                        // built from the running app's package. For package "a.b" the link ends in
                        // "details?id=a.b".
                        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text) + " :- https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                        activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
                        // Logged as soon as the chooser is launched, whether or not the user
                        // completes the share.
                        Analytics.logShare(activity);
                        return true;
                    case 4:
                        // Rate
                        final Uri marketUri = Uri.parse(MARKET_CONSTANT + activity.getPackageName());
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        // NO_HISTORY keeps the store page off the back stack. MULTIPLE_TASK with
                        // NEW_DOCUMENT opens it as a separate task, so going back returns to this
                        // app.
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        try {
                            activity.startActivity(marketIntent);

                        } catch (ActivityNotFoundException e) {
                            // This fallback runs when no installed app handles the market: scheme
                            // and opens the store page in a browser. If nothing handles this one
                            // either, the exception propagates.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(GOOGLE_PLAY_CONSTANT + activity.getPackageName())));
                        }
                        // Logged after either branch has started an activity.
                        Analytics.logRating(activity);
                        return true;
                    case 5:
                        // Allowed Apps
                        drawer.closeDrawer();
                        Intent i = new Intent(activity, AppManagerActivity.class);
                        activity.startActivity(i);
                        return true;
                    case 0:

                        // Speed Test
                        drawer.closeDrawer();
                        Intent speedTestIntent = new Intent(activity, speedtest.MainActivity.class);
                        activity.startActivity(speedTestIntent);

                        return true;


                    // Any identifier without a case, such as the divider's, reports the click as
                    // not handled.
                    default:
                        return false;
                }
            }
        });
        drawer = drawerBuilder.build();

        // Uses the same paid check as the header. Premium-time and free users both get a clickable
        // header.
        if (!App.isPaidSubscribed()) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an activity that extends the billing activity can start a subscription;
                    // any other host shows a toast instead.
                    if (activity instanceof InAppBillingActivity) {
                        ((InAppBillingActivity) activity).subscribe();
                    } else {
                        Toast.makeText(activity, R.string.unable_to_process_restart , Toast.LENGTH_LONG).show();
                    }
                }
            };
            drawer.getStickyHeader().setOnClickListener(onClickListener);
            // Both non-paid header layouts must contain a btnPro view. Otherwise findViewById
            // returns null and this line throws.
            drawer.getStickyHeader().findViewById(R.id.btnPro).setOnClickListener(onClickListener);
        }
    }

    private static final String MARKET_CONSTANT = "market://details?id=";
    private static final String GOOGLE_PLAY_CONSTANT = "http://play.google.com/store/apps/details?id=";

}
