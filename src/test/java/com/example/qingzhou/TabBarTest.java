/*
 * Checks the bottom tab bar of Activity_MainTabBar. It covers which fragment is visible after each
 * tab tap, how guests are sent to login, what destroy and recreate leave behind, how server
 * settings drive the update prompt and audit mode, and how the unread badge follows messages
 * published to the user's broker queue. Each test starts from freshApp and opens the screen
 * through TestSupport.home, which goes through MainActivity as a launch would. The shown helper
 * asserts that at most one fragment is visible and returns it, so every tab check also proves the
 * other tabs are hidden.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson2.JSON;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.Activity_Theme_Issue;
import com.example.qingzhou.Activity.User_Login;
import com.example.qingzhou.Data_Model.MqMessage;
import com.example.qingzhou.Fragment.Fragment_Find;
import com.example.qingzhou.Fragment.Fragment_Home;
import com.example.qingzhou.Fragment.Fragment_MY;
import com.example.qingzhou.Fragment.Fragment_Msg;
import com.example.qingzhou.Tool.DB_Handle;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TabBarTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    private static Fragment shown(Activity_MainTabBar tab) {
        Fragment visible = null;
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                // Fails as soon as a second visible fragment appears, so a tab switch that leaves
                // the previous page showing is caught here; with none visible the helper returns
                // null.
                assertNull("one tab at a time", visible);
                visible = f;
            }
        }
        return visible;
    }

    private static void click(Activity_MainTabBar tab, int id) {
        tab.findViewById(id).performClick();
        // Idling runs whatever the tap posted to the main looper, such as an asynchronous fragment
        // transaction, before the caller inspects the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsSwitchAndMyAndPublishAskGuestsToLogIn() {
        Activity_MainTabBar tab = TestSupport.home();
        assertTrue(shown(tab) instanceof Fragment_Home);
        // Opening home is expected to have initialised the ad SDK by this point.
        assertTrue(TTAdSdk.isSdkReady());
        assertNull("no update prompt at version 511", ShadowDialog.getLatestDialog());

        click(tab, R.id.btn_dh_find);
        assertTrue(shown(tab) instanceof Fragment_Find);
        click(tab, R.id.btn_dh_xiaoxi);
        assertTrue(shown(tab) instanceof Fragment_Msg);

        // A guest tap on this tab starts User_Login with a toast and must not switch away from the
        // Msg tab, as the next shown check confirms.
        click(tab, R.id.btn_dh_wode);
        assertEquals(User_Login.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(tab) instanceof Fragment_Msg);
        // The publish tab's guest toast differs in wording from the previous one, and both are
        // asserted exactly.
        click(tab, R.id.btn_dh_fabu);
        assertEquals(User_Login.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请您先登录", ShadowToast.getTextOfLatestToast());

        // After logging in on the tab activity itself, the same two taps open Fragment_MY and
        // start Activity_Theme_Issue instead of the login screen.
        TestSupport.login(tab, "13800000001");
        click(tab, R.id.btn_dh_wode);
        assertTrue(shown(tab) instanceof Fragment_MY);
        click(tab, R.id.btn_dh_fabu);
        assertEquals(Activity_Theme_Issue.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        click(tab, R.id.btn_dh_zhuye);
        assertTrue(shown(tab) instanceof Fragment_Home);

        // closing the screen lets go of the tabs' receivers
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(tab);
        // Any receiver whose class sits in a .Fragment. package and is still registered after
        // onDestroy fails the test, with the receiver's toString as the message.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            assertFalse(w.broadcastReceiver.toString(), w.broadcastReceiver.getClass().getName().contains(".Fragment."));

        // rotated on the Find tab: the screen starts over on home, with no page left from before
        ActivityController<Activity_MainTabBar> turned = Robolectric.buildActivity(Activity_MainTabBar.class, tab.getIntent()).setup();
        click(turned.get(), R.id.btn_dh_find);
        turned.recreate();
        // Home must be showing even though Find was selected before recreate, and tapping Find
        // again must still switch, which the one-visible check inside shown also guards.
        assertTrue(shown(turned.get()) instanceof Fragment_Home);
        click(turned.get(), R.id.btn_dh_find);
        assertTrue(shown(turned.get()) instanceof Fragment_Find);
    }

    @Test
    public void updatePromptForNewerVersionAndAuditModeHidesFindAndPublish() {
        // A server version of 512 makes the tab bar show the update prompt with the server's
        // versionsMessage as its body, while Find and publish stay visible.
        BackendServer.settings().put("new_Versions", 512);
        Activity_MainTabBar tab = TestSupport.home();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("更新提示", ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(BackendServer.settings().getString("versionsMessage"),
                ((TextView) prompt.findViewById(R.id.tv_hint_msg)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_faxian).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_fabu).getVisibility());

        // The second half starts a new simulated process and clears recorded dialogs, so the null
        // check below cannot see the first prompt.
        TestSupport.freshApp();
        ShadowDialog.reset();
        BackendServer.settings().put("new_Versions", 512);
        // With audit on, the same newer version brings no prompt, and both the Find and publish
        // layouts are GONE.
        BackendServer.settings().put("audit", true);
        tab = TestSupport.home();
        assertNull("no update prompt while in audit", ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, tab.findViewById(R.id.layout_faxian).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.layout_fabu).getVisibility());
    }

    @Test
    public void unreadBadgeSumsConversationsAndFollowsNewMessages() throws Exception {
        int me = TestSupport.login(RuntimeEnvironment.getApplication(), "13800000001").getId();
        Channel channel = TestSupport.broker();
        try (Connection connection = channel.getConnection()) {
            // The queue is named after the logged-in user's id; declaring it durable and purging
            // it first means only the three messages below are counted.
            String queue = "user_" + me;
            channel.queueDeclare(queue, true, false, false, null);
            channel.queuePurge(queue);

            Activity_MainTabBar tab = TestSupport.home();
            TextView badge = tab.findViewById(R.id.tv_inform_count);
            assertEquals(View.GONE, badge.getVisibility());

            // Two messages from sender 2001 and one from 2002, so the badge must read 3, the sum
            // over both conversations, not 2 for the number of senders.
            String[][] from = {{"2001", "a1"}, {"2001", "a2"}, {"2002", "b1"}};
            for (String[] m : from) {
                MqMessage msg = new MqMessage();
                // Appending System.nanoTime makes each msg_id unique across messages and runs.
                msg.setMsg_id(m[1] + "_" + System.nanoTime());
                msg.setFrom_id(m[0]);
                msg.setFrom_name("U" + m[0]);
                msg.setContent(m[1]);
                msg.setCreateTime(System.currentTimeMillis());
                // The empty exchange name is the default exchange, which routes by queue name
                // straight to the user's queue.
                channel.basicPublish("", queue, null, JSON.toJSONString(msg).getBytes(StandardCharsets.UTF_8));
            }
            await("badge", () -> "3".equals(badge.getText().toString()));
            assertEquals(View.VISIBLE, badge.getVisibility());
            // The messages must also have been written to the local chat database, not only
            // counted on the badge.
            assertFalse(DB_Handle.get(tab).readNewMessage().isEmpty());
        }
    }
}
