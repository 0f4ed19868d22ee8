/*
 * Robolectric tests that drive the administrator's screens and then check the effect in
 * BackendServer's state, which every read takes under BackendServer.lock(). setUp signs in two
 * numbers and makes the second an administrator on the server, so each test runs as that admin,
 * with the first user's id kept in other. The tests cover the statistics page, banning from a
 * user's page, and blocking a phone number, which also checks how ApiClient reports refused and
 * failed requests through ResultListener.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qingzhou.Activity.Activity_GLY_DataTJ;
import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.Activity_SystemSet;
import com.example.qingzhou.Activity.Activity_User_Theme;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Custom_View.XCDropDownListView;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.ResultListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private int other;

    /** Another user and the admin register today; the admin account gets Jibie "10" on the server. */
    @Before
    public void setUp() {
        TestSupport.freshApp();
        other = TestSupport.login(app, "13800000002").getId();
        // The first session's user is swapped for an empty one before the second login, so setUp
        // ends with the admin as MyAppliction.user_msg.
        MyAppliction.user_msg = new UserMessage();
        TestSupport.login(app, "13800000001");
        // The admin rank is granted only after login, so the client holds it only once it has
        // reloaded the user.
        BackendServer.makeAdmin("13800000001");
    }

    @Test
    public void statisticsFromAdminMenuAreCountedByServer() {
        Activity_MainTabBar home = SettingsTest.openMyTab();
        // This passes only once opening the My tab has refreshed the user from the server, since
        // Jibie was granted after the login.
        assertEquals("10", MyAppliction.user_msg.getJibie());
        Activity_SystemSet admin = SettingsTest.open(Activity_SystemSet.class, SettingsTest.clickRow(home, "管理员"));
        Activity_GLY_DataTJ stats = SettingsTest.open(Activity_GLY_DataTJ.class, SettingsTest.clickRow(admin, "数据统计"));

        TextView data = stats.findViewById(R.id.tv_data);
        await("statistics", () -> data.getText().length() > 0);
        int visits;
        synchronized (BackendServer.lock()) {
            // The visit count is not fixed, so the expected figure is read from the server's
            // record for today instead of being hard-coded.
            visits = BackendServer.state().day(System.currentTimeMillis()).visits;
        }
        String text = data.getText().toString();
        // The two users registered and logged in today come from setUp, and nothing has been
        // posted, so today's posts are 0.
        assertTrue(text, text.contains("注册用户总数：2\n\n今日注册用户：2\n\n今日登录用户：2\n\n今日发布信息：0\n\n今日数据访问：" + visits));
        assertTrue(text, text.contains("今日收入：0.00"));
    }

    @Test
    public void adminBansUserFromTheirPage() {
        SettingsTest.openMyTab();
        Intent intent = new Intent(app, Activity_User_Theme.class).putExtra("UserID", "" + other).putExtra("UserName", "用户0002");
        Activity_User_Theme page = Robolectric.buildActivity(Activity_User_Theme.class, intent).setup().get();

        page.findViewById(R.id.bt_report).performClick();
        XCDropDownListView menu = page.findViewById(R.id.XCD_Distance);
        ListView list = menu.popupWindow.getContentView().findViewById(R.id.listView);
        tapItem(list, "封禁");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("账号封禁", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        // The negative button confirms the ban here; the test then waits for the success toast and
        // checks the flag on the user record.
        confirm.findViewById(R.id.negativeButton).performClick();

        await("ban reply", () -> "已封禁该用户账号".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (BackendServer.lock()) {
            assertTrue(BackendServer.state().user(other).banned);
        }
    }

    @Test
    public void phoneBlockFromAdminMenuRefusesThatNumbersSmsCode() {
        Activity_SystemSet admin = SettingsTest.open(Activity_SystemSet.class, SettingsTest.clickRow(SettingsTest.openMyTab(), "管理员"));
        SettingsTest.clickRow(admin, "号码拉黑");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_phone)).setText("12");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_Ensure).performClick();
        await("server's popup", () -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        assertEquals("请输入正确的电话号码",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

        SettingsTest.clickRow(admin, "号码拉黑");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_phone)).setText("13800000077");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_Ensure).performClick();
        await("number blocked", () -> {
            synchronized (BackendServer.lock()) {
                return BackendServer.state().phoneBlack.contains("13800000077");
            }
        });
        // A one-element array lets the anonymous listener hand back its answer: null means no
        // reply yet, an empty string means an unexpected success, and anything else is the failure
        // message.
        String[] refused = {null};
        new ApiClient().requestNetHandle(app, MyAppliction.appUri.getnote, Collections.<String, Object>singletonMap("PhoneNumber", "13800000077"),
                new ResultListener() {
                    @Override
                    public void onSuccess(Object data, String message) { refused[0] = ""; }

                    @Override
                    public void onFailure(int code, String message) { refused[0] = message; }
                });
        await("SMS code request answered", () -> refused[0] != null);
        assertEquals("该号码已被禁止使用", refused[0]);

        // an error status (a path the server has no route for) and an unreachable page reach onFailure too
        List<Integer> codes = new ArrayList<>();
        ResultListener listener = new ResultListener() {
            @Override
            public void onSuccess(Object data, String message) { codes.add(200); }

            @Override
            public void onFailure(int code, String message) { codes.add(code); }
        };
        // A map body, a string body and an unreachable page each go to onFailure, and the
        // assertion below expects code -4 for all three.
        new ApiClient().requestNetHandle(app, MyAppliction.appUri.getUserHomeData, new HashMap<>(), listener);
        new ApiClient().requestNetHandle(app, MyAppliction.appUri.getUserHomeData, "{}", listener);
        new ApiClient().read_web_data("http://nohost.appserver.example:18080/page/x.html", listener);
        await("three answers", () -> codes.size() == 3);
        assertEquals(Arrays.asList(-4, -4, -4), codes);
    }

    /**
     * Each row is built fresh from the adapter, and the first whose tv_TradeSelect text matches is
     * clicked; no match fails the test.
     */
    private static void tapItem(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.tv_TradeSelect)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        fail("no menu item " + text);
    }
}
