/*
 * Drives the main VPN screen: a connect button whose colour, icon and status text follow the
 * connection, a region picker filled from a server list the API loads, ads for unsubscribed users,
 * and a rate prompt. onCreateView only looks up views. onActivityCreated creates the
 * RegionAdapter, wires the listeners, starts the login-then-load sequence and inserts an ad.
 * Connecting, progress and error dialogs go to the host through ConnectionInterface, which
 * onAttach requires. API callbacks move their UI work onto the main thread with runOnUiThread or
 * the main-looper handler, after re-checking that the activity still exists.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import at.markushi.ui.CircleButton;

import com.androidsx.rateme.RateMeDialogTimer;
import com.github.shadowsocks.Core;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.greedygame.core.adview.GGAdview;
import com.greedygame.core.adview.interfaces.AdLoadCallback;
import com.greedygame.core.adview.modals.AdRequestErrors;

import java.util.List;

import org.json.JSONObject;

public class ETFragment extends VPNFragment {

    /**
     * Used by rateApp: it tries the store app first, then this web address.
     */
    private static final String GOOGLE_PLAY_CONSTANT = "http://play.google.com/store/apps/details?id=";
    private static final String MARKET_CONSTANT = "market://details?id=";
    CircleButton button;
    Button rateNowBtn;
    TextView statusText;
    TextView youtubeLink;
    LinearLayout regionSelector;
    ImageView regionSpinnerImage;
    TextView regionText;
    private LinearLayout adContain;
    PremiumCardPromoHelper promoHelper;
    private GGAdview ggAdview;
    private RegionAdapter regionAdapter;
    /**
     * One bottom sheet per fragment instance, reused on every open. Its adapter and item listener
     * are set in onActivityCreated.
     */
    CountrySelectBottomSheet bottomSheetFragment = new CountrySelectBottomSheet();
    SharedPreferences prefs;
    private AdView mrecAdView;
    ScrollView scrollView;
    LinearLayout rateBoxContain;
    private ConnectionInterface mListener;
    /**
     * Blocks a second show() while the first is still pending. A FragmentManager transaction
     * commits asynchronously, so isAdded() can still be false just after show(). It is cleared on
     * dismissal and after an item is picked.
     */
    boolean isAddedAlready = false;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread the API
     * callback used.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts auth-revoked callbacks handled by this fragment instance. Only the first three
     * trigger a token refresh.
     */
    int revokeCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_et, container, false);
        button = v.findViewById(R.id.cir);
        adContain = v.findViewById(R.id.ad_container);
        scrollView = v.findViewById(R.id.fragment_touch);
        statusText = v.findViewById(R.id.connectStatus);
        regionSelector = v.findViewById(R.id.regionSelector);
        youtubeLink = v.findViewById(R.id.youtube_link);
        rateBoxContain = v.findViewById(R.id.rate_now_container);
        rateNowBtn = v.findViewById(R.id.rateNowBtn);
        regionSpinnerImage = v.findViewById(R.id.regionSpinnerRowImage);
        regionText = v.findViewById(R.id.regionSpinnerRowText);
        // This text link and rateNowBtn both go through onClickRateBtn, so both record the rating.
        v.findViewById(R.id.textRateNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRateBtn();
            }
        });
        v.findViewById(R.id.btnSpeedTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startActivity(new Intent(getActivity(), speedtest.MainActivity.class));
            }
        });
        // The cast requires the host activity to be an InAppBillingActivity; any other host throws
        // ClassCastException when the view is created.
        promoHelper = new PremiumCardPromoHelper((InAppBillingActivity) getActivity());
        promoHelper.init(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The connection can change while the fragment is paused, so the button is resynced every
        // time it resumes.
        if(mListener.isETConnected()) {
            setConnected();
        } else {
            setDisconnected();
        }
    }

    @Override
    public void onDestroy() {
        // mrecAdView exists only for unsubscribed users on the non-GGAdview ad path, hence the
        // null check.
        if (mrecAdView != null)
            mrecAdView.destroy();
        super.onDestroy();
    }

    public boolean isCountriesLoaded() {
        if (regionAdapter != null)
            return regionAdapter.isLoaded();

        // Stays false until onActivityCreated has created the adapter.
        return false;
    }

    public void showBottomSheetDialog() {

        // The sheet needs the activity's FragmentManager, so nothing is shown without an activity.
        if(getActivityRef() == null) {
            return;
        }

        if (bottomSheetFragment.isAdded() || isAddedAlready) {
            return;
        }

        isAddedAlready = true;

        bottomSheetFragment.show(getActivityRef().getSupportFragmentManager(),
                bottomSheetFragment.getTag());

        // Registered after show(); when the user dismisses the sheet it clears the flag so the
        // sheet can open again.
        bottomSheetFragment.setCancelListener(new CancelListenerBottomSheetFragment.onListDismissed() {
            @Override
            public void onDismissed() {
                isAddedAlready = false;
            }
        });
    }

    /**
     * A null region, for example when no saved name matches, leaves the current selector contents
     * unchanged.
     */
    private void setSelectedRegion(RegionAdapter.VPNRegion region) {
        if (region != null) {
            regionSpinnerImage.setImageResource(region.flagResourceId);
            regionText.setText(region.name);
        }
    }

    private void loadCountries() {

        API.loadCountries(getActivityRef(), new API.onCountriesLoadedListener() {

            @Override
            public void onCountriesLoaded(final List<JSONObject> countries) {

                // The request may finish after the fragment has lost its activity, so the result
                // is dropped in that case.
                if (getActivityRef() == null) return;

                if (getActivityRef().isFinishing()) return;

                getActivityRef().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        regionAdapter.setData(countries);
                        regionAdapter.notifyDataSetChanged();

                        try {
                            // Restores the previous choice: c_code holds the region name written
                            // by the item listener, and it is looked up by name. Any exception is
                            // swallowed, and the selector keeps its default look.
                            RegionAdapter.VPNRegion savedRegion = regionAdapter.getRegionWithName(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("c_code", null));
                            setSelectedRegion(savedRegion);
                        } catch (Exception ignored){}
                    }
                });
            }

            @Override
            public void onCountryLoadFailure() {

                // Posted to the main handler; the activity is checked again when the runnable
                // actually runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if(getActivityRef() != null && !getActivityRef().isFinishing()) {
                            Toast.makeText(getActivityRef(), R.string.unable_load_servers, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onAuthRevoked() {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivityRef() != null && !getActivityRef().isFinishing()) {
                            // The count is incremented before the check, so revokes 1 to 3 refresh
                            // the token and the 4th and later just return. No country list is
                            // loaded after that.
                            revokeCount++;

                            if (revokeCount > 3) {
                                return;
                            }

                            API.refreshToken(getActivityRef(), new API.onLoggedInListener() {

                                @Override
                                public void onLoggedIn() {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // After a successful refresh the whole load is
                                            // retried. A further revoke lands back here and is
                                            // still bounded by revokeCount.
                                            loadCountries();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure() {
                                    // A failed refresh reuses the load-failure path and shows the
                                    // same toast.
                                    onCountryLoadFailure();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivityRef());
        regionAdapter = new RegionAdapter(getActivityRef());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles the connection. When connected, the remote config value
                // "ad_on_disconnect" equal to "yes" routes through the host's disconnect dialog;
                // any other value stops the service at once.
                if (mListener.isETConnected()) {

                    String disconnectAd = FirebaseRemoteConfig.getInstance().getString("ad_on_disconnect");
                    if (disconnectAd.equals("yes")) {
                        ((MainActivity)getActivity()).showDisconnectDialog();
                    } else {
                        Core.INSTANCE.stopService();
                        Analytics.logClickedDisconnect(getActivityRef());
                    }

                } else {
                    // Connecting is left entirely to the host activity.
                    mListener.onETConnectBtnClick();
                    Analytics.logClickedConnectBtn(getActivityRef());
                }

            }
        });

        rateNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickRateBtn();
            }
        });

        youtubeLink.setMovementMethod(LinkMovementMethod.getInstance());

        // Must run after regionAdapter is created, because loadCountries writes into it.
        ensureLoginLoadCountries();


        bottomSheetFragment.setAdapter(regionAdapter);

        bottomSheetFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                RegionAdapter.VPNRegion region = regionAdapter.getItem(position);
                if (region != null) {
                    // Picking the "none" entry never writes the stored server values.
                    if (!region.country_code.equals("none") && !region.country_code.equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("ovpnregion", ""))) {

                        // c_code stores the display name, which loadCountries later passes to
                        // getRegionWithName.
                        prefs.edit()
                                .putString("ovpnregion", region.server_uuid)
                                .putString("ovpnip", region.server_ip)
                                .putString("c_code", region.name)
                                .apply();
                    }

                    setSelectedRegion(region);

                    // The host is told to reset for every non-null pick, even when the preferences
                    // were not rewritten.
                    mListener.onRegionReset();
                }
                // dismissAllowingStateLoss avoids an exception if the activity state has already
                // been saved. The guard flag is cleared here as well as in the dismiss listener.
                bottomSheetFragment.dismissAllowingStateLoss();
                isAddedAlready = false;
            }
        });

        if (!App.isSubscribed()) {
            String enableSdkX = FirebaseRemoteConfig.getInstance().getString("enable_sdk_x");

            // The remote config value "enable_sdk_x" equal to "yes" selects the GGAdview; anything
            // else, including an empty value, uses an AdMob banner.
            if (enableSdkX.equals("yes")) {
                ggAdview = new GGAdview(getActivity());
                ggAdview.setUnitId("float-0000");
                // The cap is 250 dp converted to pixels for this device.
                ggAdview.setAdsMaxHeight(Utils.dpToPx(getActivity(), 250));
                LinearLayout.LayoutParams adsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                adContain.addView(ggAdview, adsLayoutParams);
                // Every callback only logs; the view is added to the container whether or not the
                // ad loads.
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
                mrecAdView = new AdView(getActivity());
                mrecAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                // MEDIUM_RECTANGLE is the standard 300 by 250 dp size. The listener makes the view
                // visible once an ad arrives.
                mrecAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                mrecAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mrecAdView.setVisibility(View.VISIBLE);
                    }
                });

                mrecAdView.loadAd(new AdRequest.Builder().build());
                LinearLayout.LayoutParams adsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                adContain.addView(mrecAdView, adsLayoutParams);
            }
        }


        regionSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the countries have loaded, a tap shows a loading toast instead of the
                // sheet.
                if(regionAdapter.isLoaded()) {
                    showBottomSheetDialog();
                } else {
                    Toast.makeText(getActivityRef(), R.string.country_still_loading, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The link was made clickable above but is hidden after setup.
        youtubeLink.setVisibility(View.GONE);
    }

    @Override
    public void setConnected() {
        button.setColor(Color.parseColor("#CE60FABC"));
        statusText.setText(getString(R.string.connected));
        button.setImageResource(R.drawable.baseline_verified_user_black_24dp);
        // Each switch to connected may show the rate box; onConnectShowRateBox decides.
        onConnectShowRateBox();
    }

    private void rateApp() {
        try {
            // Uses a fixed package id rather than getPackageName(). If the store app is missing,
            // the web page is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_CONSTANT + "com.turboxvpn.free.gaming.proxy")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_CONSTANT + "com.turboxvpn.free.gaming.proxy")));
        }
    }

    public RegionAdapter.VPNRegion randomRegion(){

        // Requires onActivityCreated to have run, because regionAdapter is null before that.
        return regionAdapter.getRandomRegion();
    }

    public void ensureLoginLoadCountries() {

        if (getActivityRef() == null) return;

        if (getActivityRef().isFinishing()) return;

        // With no network the host shows an error dialog and the load stops. Nothing here retries
        // it.
        if (!Utils.isNetworkAvailable(getActivityRef())) {
            mListener.showErrorDialog(getString(R.string.no_internet_connection),
                    getString(R.string.please_connect_internet)
            );

            return;
        }

        // A stored login goes straight to loading. Otherwise the app logs in first and loads in
        // onLoggedIn.
        if(API.isLoggedIn(getActivityRef())) {
            loadCountries();
        } else {

            // The progress indicator is dismissed in both login callbacks, on the UI thread.
            mListener.showProgress(getString(R.string.setting_up_first_time));
            // NEED to login before loading.
            API.login(getActivityRef(), new API.onLoggedInListener() {
                @Override
                public void onLoggedIn() {

                    if (getActivityRef() == null) return;

                    if (getActivityRef().isFinishing()) return;

                    getActivityRef().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("PowerVPN", "token received");
                            mListener.dismissProgress();
                            Toast.makeText(getActivityRef(), R.string.setup_completed , Toast.LENGTH_LONG).show();

                            // Can load now.
                            loadCountries();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    if (getActivityRef() == null) return;

                    if (getActivityRef().isFinishing()) return;

                    getActivityRef().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivityRef(), R.string.setup_failure, Toast.LENGTH_LONG).show();
                            mListener.dismissProgress();
                        }
                    });
                }
            });
        }
    }

//region Rating


    private void onClickRateBtn() {
        // RATING
        RateMeDialogTimer.setOptOut(getActivityRef(), true);
        // Sets this fragment's own flag and opts out of the library's timed rating dialog. The
        // flag keeps the rate box hidden on later connections.
        prefs.edit().putBoolean("ratedApp", true).apply();
        rateApp();
    }

    private void onConnectShowRateBox() {

        if (getActivityRef() == null) return;

        // The box appears only if neither this app's flag nor the rating library's record says the
        // app was rated.
        if (prefs.getBoolean("ratedApp", false)) return;

        if (!RateMeDialogTimer.wasRated(getActivityRef())) {
            rateBoxContain.setVisibility(View.VISIBLE);
            // Loaded with the application context; the pop animation runs on the button inside the
            // now-visible box.
            Animation pop = AnimationUtils.loadAnimation(getActivityRef().getApplicationContext(), R.anim.rate_box);
            rateNowBtn.startAnimation(pop);
        }

    }

//endregion

    @Override
    public void setDisconnected() {
        // Only the button and status text are reset; a rate box already shown stays visible.
        button.setColor(Color.parseColor("#CED9D9DE"));
        statusText.setText(getString(R.string.start_vpn_hint));
        button.setImageResource(R.drawable.baseline_touch_app_black_24dp);
    }

    private FragmentActivity getActivityRef() {
        // Returns null once the fragment is detached, which is why callers check it before use.
        return getActivity();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ConnectionInterface, and attaching to any other context fails at
        // once.
        if (context instanceof ConnectionInterface) {
            mListener = (ConnectionInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so the host is not held after the fragment leaves it.
        mListener = null;
    }

}
