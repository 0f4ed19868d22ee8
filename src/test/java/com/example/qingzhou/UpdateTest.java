/*
 * Exercises the in-app update. setUp writes 300 000 seeded random bytes into the local bucket
 * directory as the version 512 APK object, sets the server's new_Versions to 512, launches
 * MainActivity and then the tab bar, and keeps the update prompt. update taps the prompt's confirm
 * button and captures the Updata_Wind fragment's view when it resumes, optionally tapping its
 * cancel at that moment. One test follows the download to a FileProvider install intent with
 * byte-identical cache contents and 100% progress. The other waits for the full file after a
 * cancel and checks that no installer was started.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Window.Updata_Wind;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Filled from Random(7) in setUp, so the content is the same on every run, and compared byte
     * for byte with the downloaded file.
     */
    private final byte[] apk = new byte[300_000];
    private Activity_MainTabBar home;
    private Dialog prompt;
    /**
     * Set from the fragment lifecycle callback and polled by await until non-null, which is why it
     * is a field and not a local.
     */
    private View wind;

    /** The server offers version 512 with its APK in the bucket; the app starts and shows the update prompt. */
    @Before
    public void setUp() throws IOException {
        TestSupport.freshApp();
        new Random(7).nextBytes(apk);
        // The object key sits under cos.bucket.root, which freshApp sets to target/cos when it is
        // unset.
        File object = new File(System.getProperty("cos.bucket.root"), "qingzhou/QingZhou/APK/qingzhou_512.apk");
        object.getParentFile().mkdirs();
        Files.write(object.toPath(), apk);
        synchronized (BackendServer.lock()) {
            BackendServer.settings().put("new_Versions", 512);
        }
        // isOne set to OK makes MainActivity take its later-run path, as TestSupport.home also
        // does.
        AppData.SaveData(RuntimeEnvironment.getApplication(), "isOne", "OK");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("home", () -> shadowOf(main).peekNextStartedActivity() != null);
        home = Robolectric.buildActivity(Activity_MainTabBar.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling lets the update prompt show before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        prompt = ShadowDialog.getLatestDialog();
        assertEquals("更新提示", ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
    }

    /** Taps 更新; the download dialog's view is kept, and with cancel the user taps 取消更新 as soon as it shows. */
    private void update(boolean cancel) {
        // The callback is registered before the tap so it sees the dialog fragment's first resume;
        // false limits it to this manager's own fragments, not nested ones.
        home.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                if (!(f instanceof Updata_Wind)) return;
                wind = f.getView();
                // Cancelling inside onFragmentResumed taps 取消更新 before any progress reaches the
                // dialog.
                if (cancel) wind.findViewById(R.id.tv_cancel).performClick();
            }
        }, false);
        prompt.findViewById(R.id.bt_ensure).performClick();
        await("download dialog", () -> wind != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the dialog is laid out before progress comes
    }

    @Test
    public void downloadShowsProgressThenInstallsThroughFileProvider() throws IOException {
        update(false);
        TextView percent = wind.findViewById(R.id.tv_prosser);
        // The install intent is peeked rather than taken while waiting, so it is still there for
        // the assertions below.
        await("install intent", () -> shadowOf(home).peekNextStartedActivity() != null);

        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The cache file is handed to the installer through the app's provider authority as a
        // content URI, not a file path.
        assertEquals("content://com.example.qingzhou.provider/cache/qingzhou_512.apk", install.getData().toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(home.getCacheDir(), "qingzhou_512.apk").toPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100%", percent.getText().toString());
        // No fragment tagged MyDialogFragment is left once the install has started.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("MyDialogFragment"));
    }

    @Test
    public void cancelledUpdateInstallsNothing() throws InterruptedException {
        update(true);
        File saved = new File(home.getCacheDir(), "qingzhou_512.apk");
        // Even after a cancel the download writes the whole file; the 300 ms sleep then gives a
        // late install request time to post before the check that none was started.
        await("download", () -> saved.length() == apk.length);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
