/*
 * Stand-in for the Tencent Beacon SDK's internal class com.tencent.beacon.a.b.j, as used by
 * com.tencent.beacon.a.d.e: e() gives the shared error reporter, a(code, message, error) reports
 * one error (here: to the Android log, tag "beacon").
 */
package com.tencent.beacon.a.b;

import android.util.Log;

public class j {
    private static final j INSTANCE = new j();

    private j() {
    }

    public static j e() {
        return INSTANCE;
    }

    public void a(String code, String message, Throwable error) {
        Log.e("beacon", code + " " + message, error);
    }
}
