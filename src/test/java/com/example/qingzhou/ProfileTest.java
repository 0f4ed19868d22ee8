/*
 * Tests the My tab and the profile editor. Each test stores BackendServer.settings() in AppData
 * through loadSettings before building screens. It then compares the function grid with the
 * matching settings list: mineItem_OK for a logged-in user, that list plus 管理员 for an admin,
 * mineItem_Audit when audit is on, mineItem_NO for a guest, and set_Admini for the admin menu. The
 * editing test changes name, age, signature, occupation and avatar, and checks the backend record
 * and the uploaded file. It then clears the in-memory user and settings and runs MainActivity to
 * see them restored. Users are created straight in backend state under its lock.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.Activity_Sele_Pic;
import com.example.qingzhou.Activity.Activity_SystemSet;
import com.example.qingzhou.Activity.Activity_UserMeans;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.Camere_Media_Msg;
import com.example.qingzhou.Data_Model.SerVer_Ini_Data;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.Fragment.Fragment_MY;
import com.example.qingzhou.Tool.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The Robolectric application, set in setUp after freshApp.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
    }

    /** The settings as MainActivity stores them from get_server_data. */
    private void loadSettings() {
        // Stores the whole settings object as one JSON string.
        AppData.save_Server_Ini(app, JSON.toJSONString(BackendServer.settings()));
    }

    private static State.User seed(String phone, String name) {
        synchronized (BackendServer.lock()) {
            // The phone is passed as both of createUser's first two arguments.
            return BackendServer.state().createUser(phone, phone, name);
        }
    }

    /** Tab bar with the My tab opened. */
    private static Activity_MainTabBar openMyTab(ActivityController<Activity_MainTabBar> c) {
        // setup runs create, start and resume. The button click and idle then show the My tab
        // before the caller reads it.
        Activity_MainTabBar tabs = c.setup().get();
        tabs.findViewById(R.id.btn_dh_wode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    private static String text(View root, int id) {
        return TestSupport.text(root, id);
    }

    private static String text(android.app.Activity a, int id) {
        // Reads through the decor view so that any view in the window can be found.
        return text(a.getWindow().getDecorView(), id);
    }

    private static List<String> rows(View functionView) {
        // Only rows that have been laid out exist as children, so the list gets the tall layout
        // pass before its titles are read.
        RecyclerView rv = layout(functionView.findViewById(R.id.list_view));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            titles.add(text(rv.getChildAt(i), R.id.tv_ListSelectForm));
        return titles;
    }

    private static RecyclerView layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /**
     * Titles of the named settings array, in order, so they can be compared with the grid as
     * lists.
     */
    private static List<String> titles(String settingsList) {
        List<String> out = new ArrayList<>();
        for (Object o : BackendServer.settings().getJSONArray(settingsList))
            out.add(((com.alibaba.fastjson2.JSONObject) o).getString("Title"));
        return out;
    }

    @Test
    public void myTabShowsProfileCardVipStripAndGrid() {
        State.User u = seed("13800000011", "老王");
        synchronized (BackendServer.lock()) {
            u.qianming = "诚信经营";
            u.vipLv = 1;
            // finishTime is in seconds: now plus 30 × 24 × 3600 = 2,592,000 s.
            u.finishTime = System.currentTimeMillis() / 1000 + 30 * 24 * 3600;
        }
        loadSettings();
        TestSupport.login(app, "13800000011");
        Activity_MainTabBar tabs = openMyTab(Robolectric.buildActivity(Activity_MainTabBar.class));

        TextView name = tabs.findViewById(R.id.tv_name);
        assertEquals("老王", name.getText().toString());
        // A VIP user's name is shown in #FF0000.
        assertEquals(Color.parseColor("#FF0000"), name.getCurrentTextColor());
        // Only the end is checked, the id after a full-width colon; the label before it is not.
        assertTrue(text(tabs, R.id.tv_user_id).endsWith("ID：" + u.id));
        assertEquals("诚信经营", text(tabs, R.id.tv_qianming));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.img_vip_lv).getVisibility());
        assertEquals("尊贵会员", text(tabs, R.id.tv_is_vip));
        assertEquals("续费VIP", text(tabs, R.id.bt_open_vip));
        assertTrue(text(tabs, R.id.tv_vip_finish_time).startsWith("VIP到期时间:"));
        RecyclerView strip = layout(tabs.findViewById(R.id.list_sele_vip));
        assertEquals(4, strip.getAdapter().getItemCount());
        assertEquals("免费看电话", text(strip.getChildAt(0), R.id.tv_sele_vip));
        // A non-admin logged-in user sees exactly the mineItem_OK rows, in order.
        assertEquals(titles("mineItem_OK"), rows(tabs.findViewById(R.id.function_view)));
        ImageView head = tabs.findViewById(R.id.img_head);
        // The avatar loads asynchronously, and the wait ends when a bitmap is set.
        await("avatar from the bucket", () -> head.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void gridForGuestAuditAndAdmin() {
        loadSettings();
        // admin: the 管理员 entry is added once and opens the admin menu
        seed("13800000012", "管理员甲");
        // The account is made admin before it logs in.
        BackendServer.makeAdmin("13800000012");
        TestSupport.login(app, "13800000012");
        Activity_MainTabBar tabs = openMyTab(Robolectric.buildActivity(Activity_MainTabBar.class));
        // A second LOG_IN_OK refreshes the card again. The expected list holds 管理员 once, so a
        // repeated add would fail the check.
        app.sendBroadcast(new Intent(MyAppliction.LOG_IN_OK).putExtra("number", 3));  // card refreshed again
        shadowOf(Looper.getMainLooper()).idle();
        List<String> expected = titles("mineItem_OK");
        expected.add("管理员");
        assertEquals(expected, rows(tabs.findViewById(R.id.function_view)));
        LoginTest.clickRow(tabs.findViewById(R.id.function_view), "管理员");
        Activity_SystemSet admin = Robolectric.buildActivity(Activity_SystemSet.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        // The admin menu shows the set_Admini rows.
        assertEquals(titles("set_Admini"), rows(admin.findViewById(R.id.function_view)));

        // the admin logs out and another account logs in: its own card, no admin entry
        LoginTest.clickRow(tabs.findViewById(R.id.function_view), "其他设置");
        Activity_SystemSet set = Robolectric.buildActivity(Activity_SystemSet.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        LoginTest.clickRow(set.findViewById(R.id.function_view), "退出登录");
        // negativeButton confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        // Logout is asynchronous, and an id of 0 is what the test takes as logged out.
        await("logged out", () -> MyAppliction.user_msg.getId() == 0);
        // Logs in through the live tab screen, then presses the My tab button again so the tab
        // shows the new account.
        TestSupport.login(tabs, "13800000013");
        tabs.findViewById(R.id.btn_dh_wode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new account's name is 用户 followed by the last four digits of its login, as 用户0014
        // below also shows.
        assertEquals("用户0013", text(tabs, R.id.tv_name));
        assertEquals(titles("mineItem_OK"), rows(tabs.findViewById(R.id.function_view)));

        // audit mode: the audit entries, no VIP strip
        BackendServer.settings().put("audit", true);
        // settings() was changed in place and is stored again, so the next screen reads audit as
        // true.
        loadSettings();
        Activity_MainTabBar auditTabs = openMyTab(Robolectric.buildActivity(Activity_MainTabBar.class));
        assertEquals(titles("mineItem_Audit"), rows(auditTabs.findViewById(R.id.function_view)));
        // The VIP strip is INVISIBLE, keeping its space, while the audit block shows.
        assertEquals(View.INVISIBLE, auditTabs.findViewById(R.id.layout_open_vip).getVisibility());
        assertEquals(View.VISIBLE, auditTabs.findViewById(R.id.relayout_audit).getVisibility());

        // guest (audit mode or not): the not-logged-in entries
        MyAppliction.user_msg = new UserMessage();
        // The empty user is saved too, so the new screen finds a guest in storage as well as in
        // memory.
        AppData.save_user_data(app);
        Activity_MainTabBar guestTabs = Robolectric.buildActivity(Activity_MainTabBar.class).setup().get();
        // Fragment_MY is added with commitNow instead of through the tab button.
        guestTabs.getSupportFragmentManager().beginTransaction().add(R.id.fragment, new Fragment_MY()).commitNow();
        assertEquals(titles("mineItem_NO"), rows(guestTabs.findViewById(R.id.function_view)));
    }

    @Test
    public void editProfileWithAvatarShowsAfterNextStart() throws IOException {
        loadSettings();
        TestSupport.login(app, "13800000014");
        AppData.SaveData(app, "isOne", "OK");
        ActivityController<Activity_MainTabBar> tabsC = Robolectric.buildActivity(Activity_MainTabBar.class);
        Activity_MainTabBar tabs = openMyTab(tabsC);
        tabs.findViewById(R.id.bt_edit_data).performClick();
        Intent toEdit = shadowOf(tabs).getNextStartedActivity();
        // The tab screen is paused and stopped as when the editor covers it. The later restart and
        // resume check that it refreshes.
        tabsC.pause().stop();
        Activity_UserMeans means = Robolectric.buildActivity(Activity_UserMeans.class, toEdit).setup().get();
        // The editor opens on the new account's default name.
        assertEquals("用户0014", text(means, R.id.et_Name));

        ((EditText) means.findViewById(R.id.et_Name)).setText("小李");
        ((EditText) means.findViewById(R.id.et_UserMeans_age)).setText("28");
        ((EditText) means.findViewById(R.id.et_UserMeans_Jie)).setText("专业维修");
        means.findViewById(R.id.tv_Occupation).performClick();
        RecyclerView careers = layout(ShadowDialog.getLatestDialog().findViewById(R.id.recyc_sele_Industry));
        // Row 2 of the occupation list is 技术人员.
        careers.getChildAt(2).performClick();
        assertEquals("技术人员", text(means, R.id.tv_Occupation));

        // the avatar: a picture chosen in Activity_Sele_Pic comes back as its Sele_Media result
        means.findViewById(R.id.img_head).performClick();
        // The pick was started for a result, and the test answers it itself below.
        Intent toPick = shadowOf(means).getNextStartedActivityForResult().intent;
        assertEquals(Activity_Sele_Pic.class.getName(), toPick.getComponent().getClassName());
        // A 37 by 23 red PNG; its width of 37 is what identifies this avatar after the restart.
        File pic = File.createTempFile("head", ".png");
        Bitmap bitmap = Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Camere_Media_Msg chosen = new Camere_Media_Msg();
        chosen.setPath(pic.getPath());
        // Answers with code 10 and a Sele_Media JSON array of one Camere_Media_Msg holding the
        // file path.
        shadowOf(means).receiveResult(toPick, 10,
                new Intent().putExtra("Sele_Media", JSON.toJSONString(Collections.singletonList(chosen))));
        String id = "" + MyAppliction.user_msg.getId();
        // The upload finishes before submit, and head_uri then ends with _ + user id + .jpg.
        await("avatar uploaded", () -> MyAppliction.user_msg.getHead_uri().endsWith("_" + id + ".jpg"));
        String key = MyAppliction.user_msg.getHead_uri();

        means.findViewById(R.id.bt_Submit).performClick();
        // Saving is asynchronous. The editor finishing marks its end, after which the toast and
        // the backend record are checked.
        await("saved", means::isFinishing);
        assertEquals("修改资料成功", ShadowToast.getTextOfLatestToast());
        synchronized (BackendServer.lock()) {
            State.User u = BackendServer.state().usersByLogin.get("13800000014");
            assertEquals("小李", u.name);
            assertEquals("28", u.age);
            assertEquals("专业维修", u.qianming);
            assertEquals("技术人员", u.occupation);
            assertEquals(key, u.headUri);
        }
        // The uploaded object is a file at qingzhou/ + key under the directory named by the
        // cos.bucket.root system property.
        assertTrue(new File(System.getProperty("cos.bucket.root"), "qingzhou/" + key).isFile());
        // Bringing the stopped tab screen back shows the new name without rebuilding it.
        tabsC.restart().resume();
        assertEquals("小李", text(tabs, R.id.tv_name));
        assertEquals("小李", MyAppliction.user_msg.getName());

        // next start: auto-login, then the My tab shows the new name and the uploaded avatar
        MyAppliction.user_msg = new UserMessage();
        // The in-memory user, settings and cache path are reset as in a new process, so
        // MainActivity has to restore them from storage.
        MyAppliction.serVer_ini_data = new SerVer_Ini_Data();
        MyAppliction.CachePath = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait ends when MainActivity queues the next screen, which marks the end of its
        // start-up work.
        await("home", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity_MainTabBar next = openMyTab(Robolectric.buildActivity(Activity_MainTabBar.class));
        assertEquals("小李", text(next, R.id.tv_name));
        assertEquals("专业维修", text(next, R.id.tv_qianming));
        ImageView head = next.findViewById(R.id.img_head);
        // A width of 37 tells the uploaded picture apart from any other bitmap the view might
        // hold.
        await("uploaded avatar", () -> {
            Drawable d = head.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 37;
        });
    }
}
