/*
 * Stand-in for the AMap search SDK's AMapException: the checked exception a search can throw
 * when it is set up.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
