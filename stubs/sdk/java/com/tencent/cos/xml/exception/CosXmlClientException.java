/*
 * Stand-in for the Tencent COS SDK's CosXmlClientException: a transfer failed on the client side
 * (here: the source file is missing or the copy failed).
 */
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }

    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
