/*
 * Stand-in for the Tencent COS SDK's CosXmlResult: the result of a finished transfer. accessUrl is
 * the "file://" URI of the file written (the bucket object for an upload, the saved file for a
 * download).
 */
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public String accessUrl;
}
