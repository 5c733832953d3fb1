/*
 * Unit checks of Utils under Robolectric without the app's backend: the XorHelper round trip,
 * JSON-array and collection conversions, stream reading, and the network and installed-package
 * checks.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void xorHelperRoundTrip() {
        String encrypted = Utils.XorHelper.encrypt("head:secret", "mask-1234");
        // Decrypting with the same first argument gives back the second.
        assertEquals("mask-1234", Utils.XorHelper.decryptEncrypted("head:secret", encrypted));
        assertEquals(null, Utils.XorHelper.encrypt("abc", "mask"));
    }

    @Test
    public void convertsArraysAndStreams() throws Exception {
        // Array elements come back as strings, with the number 1 as "1".
        assertEquals(Arrays.asList("a", "1"), Utils.toArray(new JSONArray("[\"a\", 1]")));
        assertArrayEquals(new String[]{"x"}, Utils.toArray(Collections.singleton("x")));
        // Every line gets a trailing newline, including a last line that had none.
        assertEquals("one\ntwo\n", Utils.convertStreamToString(new ByteArrayInputStream("one\ntwo".getBytes("UTF-8"))));
    }

    @Test
    public void checksNetworkAndPackages() {
        assertTrue(Utils.isNetworkAvailable(AppTest.context()));
        // Robolectric reports a connected network until networkDown clears it.
        AppTest.networkDown();
        assertFalse(Utils.isNetworkAvailable(AppTest.context()));
        assertTrue(Utils.isPackageInstalled(AppTest.context().getPackageName(), AppTest.context().getPackageManager()));
        assertFalse(Utils.isPackageInstalled("com.example.absent", AppTest.context().getPackageManager()));
    }
}
