/*
 * Stand-in for the Alipay SDK's PayTask (billing). There is no Alipay app or payment service here,
 * so payV2 never pays: it answers that the user did not pay -
 * {resultStatus=6001, result="", memo=用户取消支付}.
 *
 * TESTS ONLY: the public static field `provider` is a hook that only test code may set. When it is
 * not null, payV2 returns provider.apply(orderInfo) instead (a test uses it to play the payment
 * provider). Application code must never set it; reset it to null after the test.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class PayTask {
    /** Test hook; see the note at the top. Null means: answer unpaid. */
    public static volatile Function<String, Map<String, String>> provider = null;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Function<String, Map<String, String>> p = provider;
        if (p != null) {
            return p.apply(orderInfo);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消支付");
        return result;
    }
}
