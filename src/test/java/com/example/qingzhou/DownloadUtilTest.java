/*
 * Checks DownloadUtil against the file store that the backend serves: a file written under the
 * cos.bucket.root system property can be fetched at the saveSite setting plus its key. Each
 * download reports to a Listener whose latch is released by success or failure, so the test waits
 * up to 15 seconds per call and collects progress values in between. The cases are a full download
 * whose progress ends at 100 with identical bytes, a 404, a folder that cannot be made, and a host
 * that cannot be reached.
 */
package com.example.qingzhou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.example.qingzhou.Tool.DownloadUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void downloadsServedFileWithProgressAndReportsMissingHost() throws Exception {
        // 20,000 random bytes from the fixed seed 3, so the content is the same on each run and is
        // compared byte for byte.
        byte[] bytes = new byte[20_000];
        new Random(3).nextBytes(bytes);
        // The first path part "qingzhou" is the bucket folder; the URL below carries only the key
        // "QingZhou/APK/manual.bin" after saveSite.
        File object = new File(System.getProperty("cos.bucket.root"), "qingzhou/QingZhou/APK/manual.bin");
        object.getParentFile().mkdirs();
        Files.write(object.toPath(), bytes);
        String url;
        synchronized (BackendServer.lock()) {
            // saveSite is read from the backend settings under its lock.
            url = BackendServer.settings().getString("saveSite") + "QingZhou/APK/manual.bin";
        }

        Listener ok = new Listener();
        DownloadUtil.get().download(url, "qingzhou/download", "manual.bin", ok);
        assertTrue(ok.done.await(15, TimeUnit.SECONDS));
        assertEquals("success", ok.result);
        // More than one progress report must arrive, and the last one must be 100.
        assertTrue(ok.progress.size() > 1);
        assertEquals(100, (int) ok.progress.get(ok.progress.size() - 1));
        // The file lands under external storage at the folder and name passed to download.
        File saved = new File(Environment.getExternalStorageDirectory(), "qingzhou/download/manual.bin");
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));

        // an error status (404) is a failure and saves nothing
        Listener missing = new Listener();
        DownloadUtil.get().download(url.replace("manual", "missing"), "qingzhou/download", "missing.bin", missing);
        assertTrue(missing.done.await(15, TimeUnit.SECONDS));
        assertEquals("failed", missing.result);
        assertFalse(new File(saved.getParentFile(), "missing.bin").exists());

        // a folder that cannot be made (a file stands where it goes) is a failure too
        Listener noDir = new Listener();
        // manual.bin already exists as a file from the first download, so the folder
        // "manual.bin/apk" cannot be created under it.
        DownloadUtil.get().download(url, "qingzhou/download/manual.bin/apk", "manual.bin", noDir);
        assertTrue(noDir.done.await(15, TimeUnit.SECONDS));
        assertEquals("failed", noDir.result);

        Listener bad = new Listener();
        // A host that does not resolve, with a null file name, must still end in onDownloadFailed.
        DownloadUtil.get().download("http://nohost.appserver.example:18080/cos/x.bin", "qingzhou/download", null, bad);
        assertTrue(bad.done.await(15, TimeUnit.SECONDS));
        assertEquals("failed", bad.result);
    }

    private static class Listener implements DownloadUtil.OnDownloadListener {
        /**
         * Released once by either success or failure; progress reports do not touch it.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * A thread-safe list, because reports are added by the download while the test thread
         * reads them.
         */
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        /**
         * volatile so the outcome written by the callback is seen by the test thread.
         */
        volatile String result;

        @Override
        public void onDownloadSuccess() { result = "success"; done.countDown(); }

        @Override
        public void onDownloading(int p) { progress.add(p); }

        @Override
        public void onDownloadFailed() { result = "failed"; done.countDown(); }
    }
}
