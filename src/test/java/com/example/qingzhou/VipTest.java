/*
 * Tests buying VIP on Activity_VIP against BackendServer's state. A logged-in user reaches the
 * screen from the tab bar, picks a duration and pays by Alipay through the PayTask stub's provider
 * hook. The expiry shown must then agree with the app's user, the server record and a later start
 * of the app. A second test checks that paying with no option chosen opens no payment dialog and
 * records no order. Because the provider hook is static, tearDown clears it after every test.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.Activity_VIP;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Window.TogUP_Wind;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @After
    public void tearDown() {
        // provider is a static field, so a value left here would make payV2 pay in whichever test
        // runs next.
        PayTask.provider = null;
    }

    /** The app's start (settings, stored login) up to the tab bar, keeping its controller. */
    private static ActivityController<Activity_MainTabBar> start() {
        AppData.SaveData(RuntimeEnvironment.getApplication(), "isOne", "OK");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with getNextStartedActivity.
        await("home screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The controller is returned, not just the activity, so a test can later pause, stop and
        // restart the tab bar.
        return Robolectric.buildActivity(Activity_MainTabBar.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static Activity_VIP openVip(Activity_MainTabBar tab) {
        tab.findViewById(R.id.btn_dh_wode).performClick();
        // Runs the main-thread work queued by the tab click before layout_open_vip is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        tab.findViewById(R.id.layout_open_vip).performClick();
        Intent open = shadowOf(tab).getNextStartedActivity();
        return Robolectric.buildActivity(Activity_VIP.class, open).setup().get();
    }

    @Test
    public void paidVipShowsLevelAndExpiryAndKeepsThemAcrossStarts() {
        TestSupport.login(RuntimeEnvironment.getApplication(), "13800000001");
        ActivityController<Activity_MainTabBar> tab = start();
        Activity_VIP vip = openVip(tab.get());
        // Pauses and stops the tab bar as it would be while hidden behind the VIP screen. The
        // restart further down depends on this state.
        tab.pause().stop();

        RecyclerView options = vip.findViewById(R.id.list_view);
        // Index 1 is the second of the four option rows.
        View threeMonths = HomeFeedTest.row(options, 1);
        assertEquals(4, options.getAdapter().getItemCount());
        assertEquals("3个月", ((TextView) threeMonths.findViewById(R.id.tv_time)).getText().toString());
        Button pay = vip.findViewById(R.id.bt_open_vip);
        // Before any click the button shows 20.00, the option preselected from the server
        // settings. Clicking the 3-month row changes it to 50.00.
        assertEquals("支付：20.00 开通会员", pay.getText().toString());
        threeMonths.performClick();
        assertEquals("支付：50.00 开通会员", pay.getText().toString());

        // With providerPays installed, payV2 notifies the server and answers 9000 instead of the
        // stub's unpaid 6001.
        PayTask.provider = WalletTest::providerPays;
        WalletTest.pay(vip, pay, true);
        TextView expiry = vip.findViewById(R.id.tv_vip_time);
        // The result arrives after the payment and server calls, so the test waits for the text
        // rather than checking at once.
        await("VIP shown", () -> expiry.getText().toString().startsWith("VIP到期时间:"));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.img_vip_lv).getVisibility());
        long mine = MyAppliction.user_msg.getFinish_time();
        // getFinish_time is in seconds and timeCtoTime is given milliseconds. For example,
        // 1700000000 s becomes 1700000000000 ms.
        assertEquals("VIP到期时间:" + Function_Gather.timeCtoTime(mine * 1000L), expiry.getText().toString());
        long finish;
        // State is read under BackendServer.lock, the same lock the other tests take around server
        // state.
        synchronized (BackendServer.lock()) {
            State.User u = BackendServer.state().usersByLogin.get("13800000001");
            assertTrue(u.isVip());
            finish = u.finishTime;
        }
        // App and server expiry may differ by under 5 seconds. The expiry must also lie more than
        // 89 days ahead: 89*24*3600*1000 = 7,689,600,000 ms, which overflows an int. That is why
        // 89L keeps the arithmetic in long.
        assertTrue(Math.abs(finish - mine) < 5 && finish * 1000L - System.currentTimeMillis() > 89L * 24 * 3600 * 1000);

        // back on the tab bar: its start re-reads the stored user
        tab.restart().start().resume();
        // After the restart, level 1 and the unchanged finish time show that the purchase survives
        // the tab bar's stop and start.
        assertEquals(1, MyAppliction.user_msg.getVip_Lv());
        assertEquals(mine, MyAppliction.user_msg.getFinish_time());

        // the next start of the app (a new process, logging in with the stored token)
        MyAppliction.user_msg = new UserMessage();
        // The in-memory user was just replaced, so the expiry here can only come from the new
        // start's login. It is compared with the server's finish time, not the app's.
        assertEquals("VIP到期时间:" + Function_Gather.timeCtoTime(finish * 1000L),
                ((TextView) openVip(start().get()).findViewById(R.id.tv_vip_time)).getText().toString());
    }

    @Test
    public void payingWithNoOptionChosenAsksForOneAndOrdersNothing() {
        // A sele_item of -1 leaves no option preselected. It is set before login and start so the
        // app loads this value.
        BackendServer.settings().getJSONObject("vip_sele").put("sele_item", -1);
        TestSupport.login(RuntimeEnvironment.getApplication(), "13800000001");
        Activity_VIP vip = openVip(start().get());
        vip.findViewById(R.id.bt_open_vip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择开通时长", ShadowToast.getTextOfLatestToast());
        // The TogUP_Wind payment dialog must not have been added.
        for (androidx.fragment.app.Fragment f : vip.getSupportFragmentManager().getFragments())
            assertTrue(!(f instanceof TogUP_Wind));
        synchronized (BackendServer.lock()) {
            // The server must have recorded no order at all.
            assertTrue(BackendServer.state().orders.isEmpty());
        }
    }
}
