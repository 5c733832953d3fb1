/*
 * Runs the launch screen. It refreshes a saved login in the background, then either hands off
 * straight to MainActivity for subscribers or plays an icon animation followed by a full-screen
 * native ad or a premium offer with an optional banner ad. The choice between ad and offer comes
 * from a launch counter in default shared preferences that skip() increments on every hand-off, so
 * one launch in three shows the offer. skip() is the single exit. While the token refresh is still
 * pending, it shows a progress message and sets isWaitingForLogin, and the refresh callbacks then
 * finish the hand-off or show an error. Flags for ad failure and screen visibility link the ad
 * callback to the end of the animation.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admatrix.Channel;
import com.admatrix.channel.admob.AdMobNativeOptions;
import com.admatrix.nativead.GenericNativeAd;
import com.admatrix.nativead.MatrixNativeAd;
import com.admatrix.nativead.MatrixNativeAdAbsListener;
import com.admatrix.nativead.MatrixNativeAdView;
import com.admatrix.nativead.template.TemplateStyle;
import com.android.shuttlevpn.free.proxy.gaming.nativeads.MatrixNativeAdListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.greedygame.core.adview.GGAdview;
import com.greedygame.core.adview.interfaces.AdLoadCallback;
import com.greedygame.core.adview.modals.AdRequestErrors;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends InAppBillingActivity {
    static final String IAB_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjPbDDa66gvHJIuz1MfTbnjfFOgNk1XWkiChGuEtGtnxwuuWwGNB+dN81BN1EVB9QTPFivmPgsfEtVO+RiDmdXjvFoPfvvLxn/xt78oEX5ni9f2ae2Cz8q8meOOaVrB9n6MldGkT1FlBBGAqhdAH3Ij8F3e8YKUhb/O1wzmb+LWw57Wka61e1pWOpW8xowYJzpyuOUAIS9OjW2wESZQGt+YLImn+5NBjwWUYQDKm7srcyO/i9kNrrOthrU5/Jf2cyFqs9KMf0RUZnixpLW06HcEnUYebaBdS+RB1ltbnM9jzsjn142R2HcSBmHignr724FyzwWEJOgMZEgusavmMIzQIDAQAB";
    static final String SUBSCRIPTION_SKU = "shuttle_vpn_monthly";
    /**
     * isLoggingIn stays true after a failed refresh, so skip() keeps taking its failure branch
     * instead of navigating. isLoggingInFailed records that outcome, and isWaitingForLogin records
     * that skip() has already asked to leave.
     */
    private boolean isLoggingIn = false;
    private boolean isLoggingInFailed = false;
    private boolean isWaitingForLogin = false;
    SharedPreferences prefs;

    LinearLayout adcontainer;
    ImageView skip2;
    MatrixNativeAd nativeAd;
    PremiumCardPromoHelper promoHelper;
    private GGAdview ggAdview;

    @Override
    public String getIABPublicKey() {
        return IAB_PUBLIC_KEY;
    }

    @Override
    public String getSubscriptionSKU() {
        return SUBSCRIPTION_SKU;
    }

    /**
     * Counter values 0, 3, 6 and so on return false and show the premium offer; other values show
     * the splash ad. Example: a fresh install reads 0 and gets the offer; after skip() stores 1
     * the next launch gets the ad, 2 the ad again, and 3 the offer.
     */
    public boolean shouldSkipPremium() {
        int showPremium = prefs.getInt("showPremium", 0);
        return (showPremium % 3) != 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The refresh starts before any other branch so it can run during the animation; skip()
        // waits on its result.
        if (API.isLoggedIn(SplashActivity.this)) {
            isLoggingIn = true;
            API.refreshToken(this, new API.onLoggedInListener() {
                @Override
                public void onLoggedIn() {
                    isLoggingIn = false;
                    if (isWaitingForLogin) {
                        dismissProgress();
                        skip();
                    }
                }

                @Override
                public void onFailure() {
                    // The failure is reported here only if skip() is already waiting; otherwise
                    // the flag makes the next skip() show the error. The dialog is posted to the
                    // UI thread and dropped if the activity is finishing.
                    isLoggingInFailed = true;
                    if (isWaitingForLogin) {
                        if (!isFinishing())
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loginFailed();
                                }
                            });
                    }
                }


            });
        }
        // Subscribers leave before any ad or animation is set up. If a refresh is still pending,
        // skip() shows the progress message instead, and the animation never starts.
        if (App.isSubscribed()) {
            skip();
            return;
        }
        List<String> deviceList = new ArrayList<>();
        // The list is passed to the ad-network options of both native ad builders below.
        deviceList.add("84BC76E3DB62980628F6CAFC7206C7FC");
        if (shouldSkipPremium()) {
            // When the splash ad is turned off in remote config, the activity leaves at once
            // without playing the animation.
            if (FirebaseRemoteConfig.getInstance().getString("splash_ad_enabled").equals("yes")) {
                MatrixNativeAdView adView = findViewById(R.id.obs_view_ad);
                Drawable resImg = getResources().getDrawable(R.drawable.obs_ic_skip);
                // Scales the skip icon to half its intrinsic size; setCompoundDrawables draws with
                // the bounds set here.
                resImg.setBounds(0, 0, (int) (resImg.getIntrinsicWidth() * 0.5), (int) (resImg.getIntrinsicHeight() * 0.5));
                TextView btnSkipAd=findViewById(R.id.obs_btn_skip_ad);
                btnSkipAd.setCompoundDrawables(null, null, resImg, null);
                btnSkipAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skip();
                    }
                });
                // Loading starts now, during the animation, into the ad view already in the
                // layout; that view becomes visible only when showSplashAdFragment runs.
                nativeAd = new MatrixNativeAd.Builder(this)
                        .setAdView(adView, new MatrixNativeAdListener(SplashActivity.this))

                        .setTemplateStyle(TemplateStyle.SPLASH)
                        .setAdPlacementName("splash_home")
                        .setEnabled(true)
                        .setAdMobOptions(new AdMobNativeOptions.Builder()
                                .setDeviceList(deviceList)
                                .setAdUnitId(App.NATIVE_SPLASH)
                                .setEnabled(true)
                                .build())
                        .setListener(new MatrixNativeAdAbsListener() {
                            @Override
                            public void onAdLoaded(GenericNativeAd nativeAd) {
                                super.onAdLoaded(nativeAd);
                            }

                            @Override
                            public void onAdFailedToLoad(GenericNativeAd ad, Channel adNetwork, String error, int code) {
                                super.onAdFailedToLoad(ad, adNetwork, error, code);
                                // This covers a failure after the ad screen is visible and before
                                // it is left. A failure before that is handled when the animation ends.
                                isAdFailedToLoad = true;
                                if (isViewShown && !isFinishing())
                                    skip();
                            }
                        }).build();
                nativeAd.load();
            } else {
                skip();
                return;
            }
        } else {
            // An optional banner, chosen by two remote-config flags, goes into ad_container; when
            // native_ad_on_premium isn't "yes", no ad is loaded. Failures on this path only log,
            // so isAdFailedToLoad stays false and the offer is shown regardless.
            adcontainer = findViewById(R.id.ad_container);
            if (FirebaseRemoteConfig.getInstance().getString("native_ad_on_premium").equals("yes")) {
                if (FirebaseRemoteConfig.getInstance().getString("enable_sdk_x").equals("yes")) {
                    ggAdview = new GGAdview(this);
                    ggAdview.setUnitId("float-6191");
                    // Both the height cap and the container slot are 200 dp, converted to pixels
                    // for the device.
                    ggAdview.setAdsMaxHeight(Utils.dpToPx(this, 200));
                    LinearLayout.LayoutParams adsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(this, 200));
                    adcontainer.addView(ggAdview, adsLayoutParams);
                    ggAdview.loadAd(new AdLoadCallback() {
                        @Override
                        public void onReadyForRefresh() {
                            Log.d("GGADS", "Ad Ready for refresh");
                        }

                        @Override
                        public void onUiiClosed() {
                            Log.d("GGADS", "Uii closed");
                        }

                        @Override
                        public void onUiiOpened() {
                            Log.d("GGADS", "Uii Opened");
                        }

                        @Override
                        public void onAdLoadFailed(AdRequestErrors adRequestErrors) {
                            Log.d("GGADS", "Ad Load Failed " + adRequestErrors);
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.d("GGADS", "Ad Loaded");
                        }
                    });
                } else {
                    // Unlike the splash ad, this view is created in code and added to the
                    // container with wrap-content height.
                    MatrixNativeAdView nativeAdView = new MatrixNativeAdView(SplashActivity.this);
                    nativeAd = new MatrixNativeAd.Builder(this)
                            .setAdView(nativeAdView, new MatrixNativeAdListener(SplashActivity.this))
                            .setTemplateStyle(TemplateStyle.BANNER_2)
                            .setAdPlacementName("banner_premium")
                            .setEnabled(true)
                            .setAdMobOptions(new AdMobNativeOptions.Builder()
                                    .setDeviceList(deviceList)
                                    .setAdUnitId(App.NATIVE_BANNER_PREMIUM)
                                    .setEnabled(true)
                                    .build())
                            .setListener(new MatrixNativeAdAbsListener() {
                                @Override
                                public void onAdLoaded(GenericNativeAd nativeAd) {
                                    super.onAdLoaded(nativeAd);
                                }

                                @Override
                                public void onAdFailedToLoad(GenericNativeAd ad, Channel adNetwork, String error, int code) {
                                    super.onAdFailedToLoad(ad, adNetwork, error, code);
                                    Log.d("PowerVPN", "na hui load : " + error);
                                }
                            })
                            .build();
                    LinearLayout.LayoutParams adsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    adcontainer.addView(nativeAdView, adsLayoutParams);
                    nativeAd.load();
                }
            }
        }
        // Reached by the ad branch and the premium branch; what appears when it ends is decided in
        // onAnimationEnd.
        startSplashAnimation();


    }

    private void startSplashAnimation() {
        Animation animAlpha = AnimationUtils.loadAnimation(this, R.anim.splash_icon_anim);
        findViewById(R.id.obs_iv_icon).startAnimation(animAlpha);
        animAlpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A splash ad that failed during the animation sends the user on, instead of
                // revealing an empty ad screen.
                if (isAdFailedToLoad) {
                    skip();
                    return;
                }
                findViewById(R.id.fragment_splash_loading).setVisibility(View.GONE);
                // The counter changes only in skip(), so unless that has already run, this repeats
                // the choice onCreate made when loading the ad.
                if (shouldSkipPremium())
                    showSplashAdFragment();
                else
                    showPremiumFragment();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Used both when the refresh fails after skip() started waiting and when skip() runs after the
     * failure is known.
     */
    private void loginFailed() {
        dismissProgress();
        showErrorDialog("Config Loading Failed", "Please try restarting the app and ensure you are connected to internet");
    }

    /**
     * Read by onAnimationEnd and by the splash ad failure callback. Once either screen is visible,
     * isViewShown is true and a later ad failure exits right away.
     */
    boolean isAdFailedToLoad = false;
    boolean isViewShown = false;

    private void showSplashAdFragment() {
        isViewShown = true;
        findViewById(R.id.fragment_splash_ad).setVisibility(View.VISIBLE);
    }

    /**
     * Offers two exits, the fixed button and the one the promo helper shows, and both end in
     * skip().
     */
    private void showPremiumFragment() {
        isViewShown = true;
        findViewById(R.id.fragment_premium).setVisibility(View.VISIBLE);
        promoHelper = new PremiumCardPromoHelper(this);
        skip2 = findViewById(R.id.btnSkip2);
        skip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
        promoHelper.init();
        promoHelper.showSkipButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
    }

    /**
     * The counter advances only when the activity actually hands off, so waiting for login doesn't
     * move the ad/offer cycle. When the refresh succeeds, onLoggedIn calls this again with
     * isLoggingIn false, which completes the hand-off.
     */
    private void skip() {
        if (!isLoggingIn) {
            int showPremium = prefs.getInt("showPremium", 0);
            prefs.edit().putInt("showPremium", showPremium + 1).apply();
            finish();
            startActivity(new Intent(this, MainActivity.class));
        } else {
            if (isLoggingInFailed)
                loginFailed();
            else {
                isWaitingForLogin = true;
                showProgress("Loading Config...");
            }
        }

    }



}
