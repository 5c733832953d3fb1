/*
 * Base activity that owns one BillingProcessor for its lifetime, created in onCreate and released
 * in onDestroy, and one dialog reference shared by the error and progress dialogs. Subclasses
 * supply the key and the subscription id. subscribe() starts the purchase, and the billing library
 * reports back through onActivityResult and the IBillingHandler callbacks. onProductPurchased then
 * sets the flag that App.isPaidSubscribed reads.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * An activity that can sell the subscription through Google Play billing, and show the app's
 * progress and error dialogs. A completed purchase stores the paid state that App reads.
 */
public abstract class InAppBillingActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    SweetAlertDialog pDialog;
    private BillingProcessor billingProcessor;

    public abstract String getIABPublicKey();

    public abstract String getSubscriptionSKU();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the subclass getters during super.onCreate, before the subclass's own onCreate
        // body runs, so they must not depend on fields set there.
        billingProcessor = new BillingProcessor(this, getIABPublicKey(), this);
    }

    /**
     * Starts the purchase of the subscription. Without a billing service (no Play Store) the
     * purchase can't start, and a toast says so.
     */
    public void subscribe() {
        if (!billingProcessor.subscribe(this, getSubscriptionSKU()))
            Toast.makeText(this, R.string.unable_to_process_restart, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Only the configured subscription sets the flag; other product ids are ignored, and
        // nothing here ever clears it.
        if (productId.equals(getSubscriptionSKU()))
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(App.PAID_SUBSCRIBED, true).apply();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library gets the first claim on every result; only results it does not
        // handle go on to the normal path.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        billingProcessor.release();
        super.onDestroy();
    }

    public void showErrorDialog(String title, String contentText) {
        // Prevents showing a dialog on an activity that is already finishing.
        if (!isFinishing()) {
            // Creates a new dialog on each call and points pDialog at it, so a later
            // dismissProgress closes this error dialog.
            pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText(title);
            pDialog.setContentText(contentText);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setCancelable(true);
            if (!pDialog.isShowing())
                pDialog.show();
        }
    }

    /**
     * Not cancelable, so the user waits for the refresh result. pDialog is shared with the error
     * dialog, and each call replaces the reference.
     */
    public void showProgress(String message) {

        if (!isFinishing()) {
            pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText(message);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setCancelable(false);
            if (!pDialog.isShowing())
                pDialog.show();
        }
    }

    public void dismissProgress() {
        // Closes only the dialog pDialog refers to, which is the one shown last, whether progress
        // or error; if none was shown yet, it does nothing.
        if (!isFinishing())
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
    }
}
