/*
 * Stand-in for the Tencent COS SDK's TransferState: the states a stand-in transfer reports, in
 * order WAITING, IN_PROGRESS, then one of COMPLETED, FAILED or CANCELED.
 */
package com.tencent.cos.xml.transfer;

public enum TransferState {
    WAITING,
    IN_PROGRESS,
    COMPLETED,
    FAILED,
    CANCELED
}
