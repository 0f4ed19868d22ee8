/*
 * Stand-in for the Tencent COS SDK's CosXmlRequest: the request a result listener is told about.
 * The callers never read it, so it has no members.
 */
package com.tencent.cos.xml.model;

public class CosXmlRequest {
}
