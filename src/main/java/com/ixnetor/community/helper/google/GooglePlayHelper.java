/*
 * Checks whether Google Play services is installed and can send the user to its store page; the
 * single enum constant acts as the one shared instance.
 */
package com.ixnetor.community.helper.google;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public enum GooglePlayHelper {
    INSTANCE;

    private static final String GMS_PACKAGE = "com.google.android.gms";

    public boolean isGooglePlayServicesAvailable(Activity activity) {
        try {
            // getPackageInfo throws NameNotFoundException when no package of that name is
            // installed, which becomes false.
            activity.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens Play services' page in the store.
     */
    public void requestGooglePlayServices(Activity activity) {
        // The market scheme needs an installed app that handles it; without one, startActivity
        // throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GMS_PACKAGE)));
    }
}
