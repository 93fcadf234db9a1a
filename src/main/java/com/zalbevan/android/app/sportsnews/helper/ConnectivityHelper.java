package com.zalbevan.android.app.sportsnews.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static helpers for querying network state; the private constructor prevents instances.
 */
public final class ConnectivityHelper {
    private ConnectivityHelper() {
    }

    /**
     * Retrieves the state of the active network information.
     *
     * @param isRoamingOk - true if the network must be connected, false if it is enough
     *                    that the network is available
     */
    public static boolean isActiveNetworkAvailable(final Context context, final boolean isRoamingOk) {
        // The lookup goes through the context each call, so nothing is cached between checks.
        final ConnectivityManager connectivityManager = getConnectivityManager(context);

        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A null active network (no default network at all) yields false instead of throwing.
        return isNetworkAvailable(networkInfo, isRoamingOk);
    }

    /**
     * Retrieves the state of any network. Checks all possible networks.
     * If one of the networks is available, the <code>true</code> value will be returned.
     * @param ctx - The context
     * @param isRoamingOk - true if the network must be connected, false if it is enough
     *                    that the network is available
     * @return true if any of the networks is available
     */
    public static boolean isAnyNetworkAvailable(final Context ctx, final boolean isRoamingOk) {
        // Stays false when the system reports no networks, so an empty array means not available.
        boolean isAvailable = false;
        final ConnectivityManager connectivityManager = getConnectivityManager(ctx);
        for (NetworkInfo ni : connectivityManager.getAllNetworkInfo()) {
            // Overwritten on every pass; the break keeps the first true so a later unavailable
            // entry cannot reset it.
            isAvailable = isNetworkAvailable(ni, isRoamingOk);
            if (isAvailable) {
                break;
            }
        }
        return isAvailable;
    }

    private static ConnectivityManager getConnectivityManager(final Context context) {
        return (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Null info always counts as unavailable; otherwise the flag picks the stricter connected
     * check or the looser available check.
     */
    private static boolean isNetworkAvailable(final NetworkInfo networkInfo,
                                              final boolean isRoamingOk) {
        boolean isAvailable = false;
        if (networkInfo != null) {
            if (isRoamingOk) {
                // Retrieves the state of network connectivity for the info object
                isAvailable = networkInfo.isConnected();
            } else {
                // Checks if there is any connectivity with a chance to go online
                isAvailable = networkInfo.isAvailable();
            }
        }

        return isAvailable;
    }
}
