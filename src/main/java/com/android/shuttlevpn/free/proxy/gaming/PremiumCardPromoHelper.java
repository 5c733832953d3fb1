/*
 * Finds the card in a given view tree, hides it for subscribers and wires its buttons to the host
 * activity.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import android.view.View;

/**
 * The premium offer card (layout premium_card). Its button starts the host's subscription flow;
 * subscribers don't see it.
 */
public class PremiumCardPromoHelper {
    private final InAppBillingActivity activity;
    private View card;

    public PremiumCardPromoHelper(InAppBillingActivity activity) {
        this.activity = activity;
    }

    /**
     * Searches the whole window, so it must be called after setContentView.
     */
    public void init() {
        init(activity.getWindow().getDecorView());
    }

    public void init(View root) {
        card = root.findViewById(R.id.premium_card);
        // Checked once, here: a purchase made later does not hide the card until init runs again.
        card.setVisibility(App.isSubscribed() ? View.GONE : View.VISIBLE);
        card.findViewById(R.id.btnSubscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.subscribe();
            }
        });
    }

    /**
     * Needs init first, since card is set there.
     */
    public void showSkipButton(View.OnClickListener listener) {
        View skip = card.findViewById(R.id.btnSkipPremium);
        skip.setVisibility(View.VISIBLE);
        skip.setOnClickListener(listener);
    }
}
