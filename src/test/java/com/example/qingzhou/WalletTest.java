/*
 * Tests top-ups on Activity_TopUP against BackendServer's state, and holds two helpers VipTest
 * also uses. pay clicks a pay button, finds the TogUP_Wind dialog and confirms WeChat or Alipay.
 * providerPays, installed as PayTask.provider, plays a paying Alipay: it posts the order number to
 * the order's notify_url and then answers success. One test checks that a paid Alipay top-up
 * raises the balance on screen and on the server. The other checks that the stub's unpaid answer,
 * and WeChat answers delivered to WXPayEntryActivity, credit nothing.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.alipay.sdk.app.PayTask;
import com.example.qingzhou.Activity.Activity_TopUP;
import com.example.qingzhou.Window.Buttom_View;
import com.example.qingzhou.Window.TogUP_Wind;
import com.example.qingzhou.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @After
    public void tearDown() {
        // The static hook would otherwise leak into later tests and make their payments succeed.
        PayTask.provider = null;
    }

    /**
     * Plays the payment provider for a paid Alipay order (test code only): reads out_trade_no and
     * notify_url from the order string, notifies the merchant as JSON, and answers "paid".
     */
    static Map<String, String> providerPays(String orderInfo) {
        Map<String, String> order = new HashMap<>();
        // Each &-separated pair is split at its first '='. The value is URL-decoded as UTF-8, so
        // x=a%3Db gives x = "a=b". A pair without '=' makes substring(0, -1) throw. A repeated key
        // keeps its last value.
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        try {
            // The notification goes to whatever notify_url the app put into the order string.
            HttpURLConnection c = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                // The body is {"outtradeno": order number}. Map.of throws NullPointerException if
                // out_trade_no was missing.
                out.write(JSON.toJSONString(Map.of("outtradeno", order.get("out_trade_no"))).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // A reply whose code is not 200 fails the test with the reply text. An HTTP error
                // status makes getInputStream throw instead, and that IOException also becomes an
                // AssertionError.
                if (JSON.parseObject(reply).getIntValue("code") != 200) throw new AssertionError(reply);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        Map<String, String> result = new HashMap<>();
        // 9000 with an empty result and memo is the answer the app treats as paid. The stub's own
        // default is 6001.
        result.put("resultStatus", "9000");
        result.put("result", "");
        result.put("memo", "");
        return result;
    }

    /** Taps the pay button, then in the payment dialog picks WeChat or Alipay and confirms. */
    static void pay(FragmentActivity screen, View payButton, boolean alipay) {
        payButton.performClick();
        // Idling lets the dialog fragment be added, so the loop below can find it. If no
        // TogUP_Wind is present, wind stays null and getView throws.
        shadowOf(Looper.getMainLooper()).idle();
        TogUP_Wind wind = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof TogUP_Wind) wind = (TogUP_Wind) f;
        View view = wind.getView();
        // The chosen method is selected first; bt_ensure then confirms it.
        view.findViewById(alipay ? R.id.layout_ali_pay : R.id.layout_wx_pay).performClick();
        ((Buttom_View) view.findViewById(R.id.bt_button)).bt_ensure.performClick();
    }

    private static State.User user() {
        // The one login every test in this class uses. Callers hold BackendServer.lock while
        // reading it.
        return BackendServer.state().usersByLogin.get("13800000001");
    }

    @Test
    public void alipayPaidTopUpIsCreditedAndTheBalanceGrows() {
        TestSupport.login(RuntimeEnvironment.getApplication(), "13800000001");
        TestSupport.home();   // the start loads the settings (packages)
        Activity_TopUP top = Robolectric.buildActivity(Activity_TopUP.class).setup().get();
        TextView gold = top.findViewById(R.id.tv_gold);
        // A freshly logged-in user starts with a balance of 0.
        await("balance", () -> "0".equals(gold.getText().toString()));

        RecyclerView packs = top.findViewById(R.id.list_view);
        View second = HomeFeedTest.row(packs, 1);
        assertEquals(4, packs.getAdapter().getItemCount());
        // The second pack costs 30 yuan. After payment the balance goes from 0 to 320, as awaited
        // below.
        assertEquals("￥ 30元", ((TextView) second.findViewById(R.id.tv_money)).getText().toString());
        second.performClick();

        PayTask.provider = WalletTest::providerPays;
        pay(top, top.findViewById(R.id.bt_pay), true);
        await("credited balance shown", () -> "320".equals(gold.getText().toString()));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        synchronized (BackendServer.lock()) {
            // The server's stored gold must match the 320 shown.
            assertEquals(320, user().gold);
        }
    }

    @Test
    public void unpaidAlipayAndWeChatAnswersCreditNothing() {
        TestSupport.login(RuntimeEnvironment.getApplication(), "13800000001");
        TestSupport.home();
        Activity_TopUP top = Robolectric.buildActivity(Activity_TopUP.class).setup().get();
        TextView gold = top.findViewById(R.id.tv_gold);
        await("balance", () -> "0".equals(gold.getText().toString()));

        // the Alipay stand-in answers unpaid: the code's failure branch shows the memo
        pay(top, top.findViewById(R.id.bt_pay), true);
        // provider is null here, so the stub answers 6001 with memo 用户取消支付, and the app shows that
        // memo as a toast.
        await("unpaid answer", () -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));

        // WeChat: the SDK is present, the app is not; the order is made and handed off, nothing paid
        pay(top, top.findViewById(R.id.bt_pay), false);
        // Two orders are expected, the unpaid Alipay one and the WeChat one. So each attempt
        // creates a server order whether or not it is paid.
        await("WeChat order", () -> {
            synchronized (BackendServer.lock()) {
                return BackendServer.state().orders.size() == 2;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // WeChat's answer delivered to the pay entry: cancelled, then "paid" (no server credit)
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp cancelled = new PayResp();
        // The existing comment calls -2 cancelled. The entry shows 充值失败: and finishes.
        cancelled.errCode = -2;
        entry.onResp(cancelled);
        assertEquals("充值失败:", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        // Clearing the text means the await below can only pass once the balance has been read and
        // written again.
        gold.setText("");
        PayResp paid = new PayResp();
        paid.errCode = 0;
        // A new entry activity is built because the first one is already finishing.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
        await("balance re-read on PAY_NOTICE", () -> "0".equals(gold.getText().toString()));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        synchronized (BackendServer.lock()) {
            // A client-side errCode of 0 credits nothing. The server balance stays 0 and no order
            // is marked paid.
            assertEquals(0, user().gold);
            for (State.Order o : BackendServer.state().orders.values()) assertFalse(o.paid);
        }
    }
}
