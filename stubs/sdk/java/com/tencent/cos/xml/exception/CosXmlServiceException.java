/*
 * Stand-in for the Tencent COS SDK's CosXmlServiceException: an error answered by the COS server.
 * The local stand-in has no server, so it never creates one; onFail receives null for it.
 */
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
