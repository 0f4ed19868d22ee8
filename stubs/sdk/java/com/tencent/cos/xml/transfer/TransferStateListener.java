/*
 * Stand-in for the Tencent COS SDK's TransferStateListener: told each state a transfer enters.
 */
package com.tencent.cos.xml.transfer;

public interface TransferStateListener {
    void onStateChanged(TransferState state);
}
