/*
 * Static helpers for unit conversion, connectivity and package checks, stream and JSON-to-list
 * conversion, finding the foreground app, and a repeating-key XOR with Base64. On Lollipop and
 * later the foreground app comes from usage stats, which need the usage access that
 * isSecurityAllowed checks; older releases use running tasks instead. Most helpers swallow errors
 * and return null, false or a partial result instead of throwing.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;

public class Utils {
    public static String[] toArray(Set<String> stringSet) {
        // The array is sized exactly, and its order follows the set's iteration order.
        return stringSet.toArray(new String[stringSet.size()]);
    }


    static String getActivePackageName(Context context) {
        // Returns null when neither lookup finds a package.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? getActivePackageNameEnhanced(context) : getActivePackageNameCompat(context);
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.625 gives 26.25, which becomes 26.
        return Math.round(dp * density);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network at all, not just when the active one is
        // down.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            // Flags 0 only checks that the package exists; NameNotFoundException becomes false.
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static List<String> toArray(JSONArray jsonArray) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Elements that cannot be read as strings are logged and skipped, so the list can
                // be shorter than the array.
                list.add(jsonArray.getString(i));
            } catch (Exception e) {
                Log.e("MarvelAds", "err", e);
            }
        }
        return list;
    }

    static boolean isSecurityAllowed(Context context) {
        // Before Lollipop this is treated as allowed. Otherwise only MODE_ALLOWED counts, so
        // default or ignored modes and any exception give false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return true;
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            return appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ex) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private static String getActivePackageNameCompat(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            // Only the top task is asked for; an empty list throws, and the catch turns that into
            // null.
            return tasks.get(0).baseActivity.getPackageName();
        } catch (Exception ex) {
            return null;
        }
    }

    public static String convertStreamToString(InputStream inputStream) throws Exception {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips each line ending and "\n" is appended, so CRLF input comes out
                // as LF and any non-empty result ends with a newline.
                sb.append(line + "\n");
            }
        } finally {
            // The stream is closed even if reading fails, so callers must not reuse it.
            inputStream.close();
        }
        return sb.toString();
    }


    private static String getActivePackageNameEnhanced(Context context) {
        String currentApp = null;
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        // Looks back 1000 * 600 ms, which is ten minutes, using daily buckets.
        List<UsageStats> applist = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 600, time);
        if (null != applist) {
            SortedMap<Long, UsageStats> sortedMap = new TreeMap<>();
            for (UsageStats usageStats : applist) {
                // Keyed by last-used time, so the last key is the most recently used package, and
                // entries with equal times overwrite each other.
                sortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }

            if (!sortedMap.isEmpty()) {
                currentApp = sortedMap.get(sortedMap.lastKey()).getPackageName();
            }

            sortedMap.clear();
            applist.clear();
        }
        return currentApp;
    }

    public static class XorHelper {

        // The result has the length of input; secret is repeated over it.
        private static byte[] xor(final byte[] secret, final byte[] input) {
            // The output has the input's length and the secret repeats over it; with a 3-byte
            // secret and a 5-byte input, positions 3 and 4 use secret bytes 0 and 1. An empty
            // secret throws an ArithmeticException, which the callers' catch blocks turn into
            // null.
            final byte[] output = new byte[input.length];
            for (int pos = 0; pos < input.length; ++pos) {
                output[pos] = (byte) (secret[pos % secret.length] ^ input[pos]);
            }
            return output;
        }

        public static String decrypt(String encrypted, String key) {
            try {
                // Drops the first six characters and XORs the UTF-8 bytes of the rest, repeated,
                // over the Base64-decoded key bytes. Too short input or bad Base64 gives null.
                String s = encrypted.substring(6);
                byte[] k = Base64.decode(key.getBytes("UTF-8"), Base64.NO_WRAP);
                byte[] secret = s.getBytes("UTF-8");
                return new String(xor(secret, k), "UTF-8");

            } catch (Exception e) {
                return null;
            }
        }


        public static String generateMask() {
            // A random UUID string of 36 characters.
            return UUID.randomUUID().toString();
        }


        public static String encrypt(String unencrypted, String key) {
            try {

                // Drops the first five characters. The key uses the platform default charset, and
                // the result is Base64 without line breaks, with the key's byte length.
                String s = unencrypted.substring(5);
                byte[] l = s.getBytes("UTF-8");
                byte[] k = key.getBytes();
                return new String(Base64.encode(xor(l, k), Base64.NO_WRAP), "UTF-8");

            } catch (Exception e) {
                return null;
            }
        }

        public static String decryptEncrypted(String encrypted, String key) {
            try {
                // Works like decrypt, except that five leading characters are dropped instead of
                // six.
                String s = encrypted.substring(5);
                byte[] k = Base64.decode(key.getBytes("UTF-8"), Base64.NO_WRAP);
                byte[] secret = s.getBytes("UTF-8");
                return new String(xor(secret, k), "UTF-8");
            } catch (Exception e) {
                return null;
            }
        }
    }

}
