/*
 * Callback for ApiClient requests: onSuccess gets the reply's data and message when the server
 * answers code 200, onFailure gets any other code (or a negative client-side code) and its message.
 */
package com.example.qingzhou.Tool;

public interface ResultListener {
    void onSuccess(Object data, String message);

    void onFailure(int code, String message);
}
