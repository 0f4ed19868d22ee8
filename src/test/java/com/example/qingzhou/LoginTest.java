/*
 * Drives the login flows end to end through Robolectric against the in-process backend: SMS-code
 * login from the tab bar, automatic re-login at start-up with the stored token, WeChat auth-code
 * login, and logout or account deletion from the settings screen. Each test starts from
 * TestSupport.freshApp with the server settings saved as the app saves them. Assertions then check
 * toasts, stored preferences, the shared MyAppliction.user_msg and the backend's State, read under
 * BackendServer.lock(). Network replies arrive asynchronously and are polled with await, while
 * countdown timers are driven by idling the main looper.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.Activity_SystemSet;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Activity.User_Login;
import com.example.qingzhou.Data_Model.SerVer_Ini_Data;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Fetched after freshApp so that every test works on the application state freshApp has just
     * prepared.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        // the settings as MainActivity stores them from get_server_data
        AppData.save_Server_Ini(app, JSON.toJSONString(BackendServer.settings()));
    }

    @Test
    public void phoneAndSmsCodeLogIn() {
        // setup() takes the activity through create, start and resume, so its click handlers are
        // live.
        Activity_MainTabBar tabs = Robolectric.buildActivity(Activity_MainTabBar.class).setup().get();
        // While logged out, tapping the My tab has to start User_Login instead of switching tabs.
        tabs.findViewById(R.id.btn_dh_wode).performClick();
        Intent toLogin = shadowOf(tabs).getNextStartedActivity();
        assertEquals(User_Login.class.getName(), toLogin.getComponent().getClassName());
        // Starting the login screen with the tab bar's own intent keeps any extras the tab bar put
        // on it.
        User_Login login = Robolectric.buildActivity(User_Login.class, toLogin).setup().get();
        EditText phone = login.findViewById(R.id.et_phone);
        EditText code = login.findViewById(R.id.et_verify);
        Button getCode = login.findViewById(R.id.bt_get_verify);

        // The number is valid here, yet the toast asks the user to tick the privacy-policy and
        // user-agreement box, so the consent check runs before the number check.
        phone.setText("13800000001");
        getCode.performClick();
        assertEquals("请勾选同意隐私政策和用户协议", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.layout_yszc).performClick();
        // Ten digits, so once consent is given the number itself is refused as invalid.
        phone.setText("1380000000");
        getCode.performClick();
        assertEquals("无效的电话号码", ShadowToast.getTextOfLatestToast());

        phone.setText("13800000001");
        getCode.performClick();
        getCode.performClick();   // again before the reply: still one request and one countdown
        // The countdown starts at 59 only after the SMS reply comes back from another thread,
        // which is why the label is polled.
        await("SMS sent", () -> "59".equals(getCode.getText().toString()));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // One simulated second moves the countdown by one step, from 59 to 58.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("58", getCode.getText().toString());
        // Sixty more seconds run past the end of the countdown, and the button shows "get code"
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", getCode.getText().toString());

        // A three-character code is refused with the "please enter the code" toast.
        code.setText("123");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // lastSms reads back the code the backend sent to this number, so the test does not need
        // to know how codes are generated.
        code.setText(BackendServer.lastSms("13800000001"));
        login.findViewById(R.id.bt_login).performClick();
        // The login screen finishes itself once the login succeeds.
        await("logged in", login::isFinishing);

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The backend's state is read under its lock, and the user record is keyed by the login
        // phone number.
        synchronized (BackendServer.lock()) {
            State.User u = BackendServer.state().usersByLogin.get("13800000001");
            assertEquals(u.socket, MyAppliction.user_msg.getSocket());
            assertEquals("13800000001", AppData.ReadData(app, "Phome"));
            // The stored "Password" preference holds the backend's login token, not the SMS code.
            assertEquals(u.loginToken, AppData.ReadData(app, "Password"));
        }
        // A LOG_IN_OK broadcast must carry number 1. A missing extra reads as the default 0 and
        // fails the match.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                MyAppliction.LOG_IN_OK.equals(i.getAction()) && i.getIntExtra("number", 0) == 1));
        // back on the tab bar the My tab opens without asking to log in
        tabs.findViewById(R.id.btn_dh_wode).performClick();
        // The looper is idled so the fragment switch runs. A null next activity then means no
        // login screen was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(tabs).getNextStartedActivity());
        // The My tab shows the display name the backend gave this new user.
        assertEquals("用户0001", ((TextView) tabs.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void nextStartLogsInWithStoredToken() {
        // The first session is created through TestSupport.login, and its id and socket are kept
        // for comparison.
        UserMessage first = TestSupport.login(app, "13800000002");
        // isOne is stored as OK, as in MessagesTest before it starts MainActivity, so that
        // start-up goes on to the tab bar.
        AppData.SaveData(app, "isOne", "OK");
        MyAppliction.user_msg = new UserMessage();              // a new process
        // With both globals reset, only the stored preferences can bring back the session.
        MyAppliction.serVer_ini_data = new SerVer_Ini_Data();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in place for the getNextStartedActivity call
        // that follows.
        await("home", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Activity_MainTabBar.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(first.getId(), MyAppliction.user_msg.getId());
        // The re-login restores both the id and the socket of the first session.
        assertEquals(first.getSocket(), MyAppliction.user_msg.getSocket());
    }

    @Test
    public void weChatAuthCodeLogsIn() {
        // The shared settings map gets the WeChat flag and is saved again, so the login screen
        // reads the flag when it is created.
        BackendServer.settings().put("open_wx_login", true);
        AppData.save_Server_Ini(app, JSON.toJSONString(BackendServer.settings()));
        User_Login login = Robolectric.buildActivity(User_Login.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_wx_login).getVisibility());
        login.findViewById(R.id.layout_yszc).performClick();
        // performClick on the login button (existing comment explains the request goes nowhere
        // without WeChat installed).
        login.findViewById(R.id.bt_wx_login).performClick();    // WeChat is absent: the request goes nowhere

        // WeChat answers the auth request by opening the entry activity with the response
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // A response with errCode 0 and code AUTHCODE1 plays the part of a successful
        // authorisation.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "AUTHCODE1";
        entry.onResp(resp);
        await("logged in", login::isFinishing);

        synchronized (BackendServer.lock()) {
            // The backend keys WeChat users as "wx_" plus the auth code, which gives
            // "wx_AUTHCODE1" here.
            State.User u = BackendServer.state().usersByLogin.get("wx_AUTHCODE1");
            assertEquals(u.id, MyAppliction.user_msg.getId());
            assertEquals(u.loginToken, AppData.ReadData(app, "Password"));
        }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAndDeleteFromOtherSettings() {
        // The same path runs twice: once for log out (退出登录) and once for delete account (注销账号).
        // Each differs only in the dialog title and the toast.
        for (String item : new String[]{"退出登录", "注销账号"}) {
            // Logs in again on each pass, because the previous pass ended logged out.
            TestSupport.login(app, "13800000003");
            Activity_MainTabBar tabs = Robolectric.buildActivity(Activity_MainTabBar.class).setup().get();
            tabs.findViewById(R.id.btn_dh_wode).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Opens the "other settings" row of the My tab's function list.
            clickRow(tabs.findViewById(R.id.function_view), "其他设置");
            Intent toSet = shadowOf(tabs).getNextStartedActivity();
            Activity_SystemSet set = Robolectric.buildActivity(Activity_SystemSet.class, toSet).setup().get();
            clickRow(set.findViewById(R.id.function_view), item);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(item.equals("退出登录") ? "退出登录" : "账号注销",
                    ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            // The dialog's negativeButton is the one that carries out the logout or deletion.
            dialog.findViewById(R.id.negativeButton).performClick();

            assertEquals(item.equals("退出登录") ? "已退出账号" : "账号已注销", ShadowToast.getTextOfLatestToast());
            assertTrue(set.isFinishing());
            // An id of 0 marks that no user is logged in, and the Phome and Password preferences
            // are emptied.
            assertEquals(0, MyAppliction.user_msg.getId());
            assertEquals("", AppData.ReadData(app, "Phome"));
            assertEquals("", AppData.ReadData(app, "Password"));
            // the tab bar goes back home when told of the logout
            await("back home", () -> tabs.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.isVisible()).allMatch(f -> f.getClass().getSimpleName().equals("Fragment_Home")));
            // Once logged out, the My tab asks for login again.
            tabs.findViewById(R.id.btn_dh_wode).performClick();
            assertEquals(User_Login.class.getName(),
                    shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Lays out the Function_Sele_View's list and taps the row titled title. */
    static void clickRow(View functionView, String title) {
        // The list is measured and laid out at 1080 by 4000 because an unlaid RecyclerView has no
        // child rows and the loop would find nothing.
        RecyclerView rv = functionView.findViewById(R.id.list_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Rows are matched on the text of their tv_ListSelectForm view, so the title must
            // match exactly.
            if (title.equals(((TextView) row.findViewById(R.id.tv_ListSelectForm)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // Fails with the missing title when no laid-out row matches.
        throw new AssertionError("no row " + title);
    }
}
