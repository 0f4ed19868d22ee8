/*
 * Tests how MainActivity starts. On a first run it fetches the server settings, shows the privacy
 * panel, and on accepting opens home, finishes and stores "isOne" as "OK". Declining exits the
 * process, so that test installs a SecurityManager that throws on exit to capture status 0, and
 * restores the previous one afterwards. With the backend stopped the settings request fails and a
 * retry dialog appears; after the reset and with "isOne" already set, retry leads to home.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Tool.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void firstRunAsksPrivacyThenOpensHomeWithServerSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View privacy = main.findViewById(R.id.privacy_View);
        // The panel appears only after the settings request answers, so the test waits for it.
        await("privacy panel", () -> privacy.getVisibility() == View.VISIBLE);
        // the settings and the broker settings from get_server_data are both kept
        assertEquals("qingzhou", MyAppliction.serVer_ini_data.getCos_bucket());
        // The broker site from the settings is expected to be "localhost".
        assertEquals("localhost", MyAppliction.serVer_ini_data.getRabbitMQ_ini_msg().getRabbitMQ_site());

        main.findViewById(R.id.bt_Privacy_YES).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_MainTabBar.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // "isOne" holds "OK" once privacy has been accepted.
        assertEquals("OK", AppData.ReadData(main, "isOne"));
    }

    @Test
    @SuppressWarnings("removal")
    public void decliningPrivacyEndsTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("privacy panel", () -> main.findViewById(R.id.privacy_View).isShown());
        // The previous manager is kept so the finally block can put it back for later tests.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {}

            @Override
            public void checkExit(int status) {
                // The exit status goes into the message, so the catch can check it was 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.findViewById(R.id.bt_Privacy_NO).performClick();
            // Reaching this line means the app never tried to exit.
            fail("the app went on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Declining leaves "isOne" unset, read back as "".
        assertEquals("", AppData.ReadData(main, "isOne"));
    }

    @Test
    public void failedSettingsRequestOffersRetry() {
        // With the backend stopped, the settings request fails.
        BackendServer.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("failure dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("重试", ((TextView) dialog.findViewById(R.id.bt_ensure)).getText().toString());

        // The same reset as setUp, done before the retry, which is then expected to succeed.
        TestSupport.freshApp();
        // With "isOne" already "OK", the privacy panel is not expected, so retry should go
        // straight to home.
        AppData.SaveData(main, "isOne", "OK");
        dialog.findViewById(R.id.bt_ensure).performClick();
        // peek does not consume the intent, so the assertion below can still take it.
        await("home after retry", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Activity_MainTabBar.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
