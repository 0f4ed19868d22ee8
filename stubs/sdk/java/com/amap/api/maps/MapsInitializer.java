/*
 * Stand-in for the AMap SDK's MapsInitializer: the privacy-consent calls the app makes before
 * creating a map. The stand-in shows no dialog and needs no consent, so they only return.
 */
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
