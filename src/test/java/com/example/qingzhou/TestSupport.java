package com.example.qingzhou;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.SerVer_Ini_Data;
import com.example.qingzhou.Data_Model.UserMessage;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Shared by the tests and the start: the backend replacement on the app's port, and waiting for replies. */
public final class TestSupport {

    public static final int PORT = 18080;

    private TestSupport() {}

    /** Starts (or resets) the backend and clears the app's process-wide state, as a new process has it. */
    public static void freshApp() {
        if (System.getProperty("cos.bucket.root") == null) System.setProperty("cos.bucket.root", "target/cos");
        BackendServer.start(PORT);
        BackendServer.reset();
        MyAppliction.user_msg = new UserMessage();
        MyAppliction.serVer_ini_data = new SerVer_Ini_Data();
        MyAppliction.location_msg = null;
        MyAppliction.phone_msg = null;
        MyAppliction.CachePath = null;
        MyAppliction.appUri.init_ask_port();
    }

    /** Runs the main looper until cond holds (replies arrive from OkHttp's threads), or fails after 15 s. */
    public static void await(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
