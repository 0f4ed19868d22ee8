/*
 * Stand-in for the Tencent COS SDK's COSXMLTask, the common base of upload and download tasks.
 * A task copies one file (source -> target) on its own background thread, which starts when the
 * task is created but waits until no listener has been set for 50 ms, so listeners set right
 * after upload()/download() get every callback. Listeners are called on that thread:
 * state WAITING, IN_PROGRESS; progress in 4 steps (complete, target = file length; none for an
 * empty file); then COMPLETED and onSuccess with the result. A missing source or a failed copy
 * gives FAILED and onFail(request, CosXmlClientException, null). cancel() before the result stops
 * the copy (a partly written target is removed), reports CANCELED and calls no result listener.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class COSXMLTask {
    private static final long QUIET_MS = 50;
    private static final int STEPS = 4;

    private final File source;
    private final File target;
    private final CosXmlRequest request = new CosXmlRequest();

    private volatile CosXmlProgressListener progressListener;
    private volatile CosXmlResultListener resultListener;
    private volatile TransferStateListener stateListener;
    private volatile boolean cancelled;
    private volatile long lastTouched = System.currentTimeMillis();

    COSXMLTask(File source, File target) {
        this.source = source;
        this.target = target;
    }

    void start() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                transfer();
            }
        }, "cos-transfer");
        worker.setDaemon(true);
        worker.start();
    }

    abstract CosXmlResult newResult();

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        this.progressListener = listener;
        lastTouched = System.currentTimeMillis();
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        this.resultListener = listener;
        lastTouched = System.currentTimeMillis();
    }

    public void setTransferStateListener(TransferStateListener listener) {
        this.stateListener = listener;
        lastTouched = System.currentTimeMillis();
    }

    public void cancel() {
        cancelled = true;
    }

    private void transfer() {
        try {
            long wait;
            while ((wait = lastTouched + QUIET_MS - System.currentTimeMillis()) > 0) {
                Thread.sleep(wait);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        state(TransferState.WAITING);
        if (cancelled) {
            state(TransferState.CANCELED);
            return;
        }
        state(TransferState.IN_PROGRESS);
        if (!source.isFile()) {
            fail(new CosXmlClientException("source file not found: " + source.getPath()));
            return;
        }
        try {
            if (!copy()) {
                state(TransferState.CANCELED);
                return;
            }
        } catch (IOException e) {
            target.delete();
            fail(new CosXmlClientException("transfer failed: " + e.getMessage(), e));
            return;
        }
        if (cancelled) {
            state(TransferState.CANCELED);
            return;
        }
        state(TransferState.COMPLETED);
        CosXmlResult result = newResult();
        result.accessUrl = "file://" + target.getAbsoluteFile().toURI().getRawPath();
        CosXmlResultListener l = resultListener;
        if (l != null) {
            l.onSuccess(request, result);
        }
    }

    /** Copies source to target in STEPS pieces; false when cancelled part way. */
    private boolean copy() throws IOException {
        long length = source.length();
        if (source.getCanonicalFile().equals(target.getCanonicalFile())) {
            progress(length, length);
            return true;
        }
        File dir = target.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir.getPath());
        }
        byte[] buffer = new byte[64 * 1024];
        boolean stopped = false;
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            long done = 0;
            for (int step = 1; step <= STEPS && !stopped; step++) {
                long stepEnd = length * step / STEPS;
                while (done < stepEnd) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, stepEnd - done));
                    if (n < 0) {
                        throw new IOException("source file shrank: " + source.getPath());
                    }
                    out.write(buffer, 0, n);
                    done += n;
                }
                if (cancelled) {
                    stopped = true;
                } else if (stepEnd > 0 && (step == STEPS || stepEnd > length * (step - 1) / STEPS)) {
                    progress(done, length);
                }
            }
        }
        if (stopped) {
            target.delete();
            return false;
        }
        return true;
    }

    private void progress(long complete, long total) {
        CosXmlProgressListener l = progressListener;
        if (l != null && total > 0) {
            l.onProgress(complete, total);
        }
    }

    private void state(TransferState state) {
        TransferStateListener l = stateListener;
        if (l != null) {
            l.onStateChanged(state);
        }
    }

    private void fail(CosXmlClientException e) {
        state(TransferState.FAILED);
        CosXmlResultListener l = resultListener;
        if (l != null) {
            l.onFail(request, e, null);
        }
    }
}
