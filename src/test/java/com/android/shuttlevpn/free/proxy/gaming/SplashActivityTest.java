package com.android.shuttlevpn.free.proxy.gaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends AppTest {

    @Test
    public void firstLaunchShowsPremiumAndSkipOpensMain() {
        SplashActivity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.fragment_premium).getVisibility());
        splash.findViewById(R.id.btnSkip2).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, prefs.getInt("showPremium", 0));
    }
}
