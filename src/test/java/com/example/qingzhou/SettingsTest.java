/*
 * Checks the My tab menu and the screens it opens. openMyTab starts the app as a returning user
 * and switches to the My tab. clickRow lays out a Function_Sele_View menu, taps a row by its title
 * and hands back any intent it started. open asserts that intent's target class and builds that
 * activity. The tests cover the about pages, sharing, clearing the cache, customer service chat,
 * and three screens that only show a layout.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.Activity.Activity_Chat;
import com.example.qingzhou.Activity.Activity_GoldManage;
import com.example.qingzhou.Activity.Activity_Issue_Comment;
import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.Activity_SystemSet;
import com.example.qingzhou.Activity.Activity_WEB;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Activity.SelectActivity;
import com.example.qingzhou.Data_Model.Chat_Obj;
import com.example.qingzhou.Data_Model.SerVer_Ini_Data;
import com.example.qingzhou.Tool.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void aboutUsOpensServedPagesAndChecksForUpdate() throws IOException {
        TestSupport.login(RuntimeEnvironment.getApplication(), "13800000001");
        Activity_MainTabBar home = openMyTab();
        Activity_SystemSet about = open(Activity_SystemSet.class, clickRow(home, "关于我们"));
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.tv_Title_View_title)).getText().toString());

        SerVer_Ini_Data ini = MyAppliction.serVer_ini_data;
        // Each pair is a row title and the URL the web screen must load, both taken from the
        // settings the server sent.
        String[][] pages = {{"用户协议", ini.getUser_deal_uri()}, {"隐私政策", ini.getPrivacy_uri()}, {"联系我们", ini.getContact_uri()}};
        for (String[] page : pages) {
            Activity_WEB web = open(Activity_WEB.class, clickRow(about, page[0]));
            assertEquals(page[0], ((TextView) web.findViewById(R.id.tv_Title_View_title)).getText().toString());
            String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
            assertEquals(page[1], url);
            // The loaded URL is fetched over real HTTP, so a 200 shows the backend actually serves
            // that page.
            HttpURLConnection page_get = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(url, 200, page_get.getResponseCode());
            page_get.disconnect();
        }

        clickRow(about, "检查更新");
        await("update check", () -> "当前已是最新版本...".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareClearCacheAndServiceChat() throws IOException {
        TestSupport.login(RuntimeEnvironment.getApplication(), "13800000001");
        // The share setting is changed before openMyTab starts the app, so the settings the app
        // fetches already carry it.
        BackendServer.settings().getJSONObject("wx_Share").put("form", 3);   // a web page with the share image
        Activity_MainTabBar home = openMyTab();
        // The share image loads in the background after start-up; sharing is only tried once it
        // exists.
        await("share image", () -> MyAppliction.ShareImage != null);

        clickRow(home, "分享好友");
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals(MyAppliction.serVer_ini_data.getWx_Share().getHint(),
                ((TextView) share.findViewById(R.id.message)).getText().toString());
        // no WeChat app here: the SDK's sendReq does nothing and the dialog closes
        share.findViewById(R.id.negativeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(share.isShowing());
        // The bitmap is not recycled after the dialog closes, so it can be reused.
        assertFalse("kept for the next share", MyAppliction.ShareImage.isRecycled());

        Activity_SystemSet other = open(Activity_SystemSet.class, clickRow(home, "其他设置"));
        File cached = new File(other.getCacheDir(), "old.bean");
        // A file placed in the cache directory must be gone after 清除缓存.
        assertTrue(cached.createNewFile());
        clickRow(other, "清除缓存");
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        // Writing and reading a file after clearing checks that the cache directory is still
        // usable.
        AppData.writeFile(other, "draft.bean", "{}");
        assertEquals("the cache takes writes again", "{}", AppData.readFile(other, "draft.bean").trim());

        Intent chat = clickRow(home, "联系客服");
        assertEquals(Activity_Chat.class.getName(), chat.getComponent().getClassName());
        // The chat partner is read back from storage: service id 1000, name 在线客服.
        Chat_Obj service = Chat_Obj.read_chat_objc(home);
        assertEquals("1000", service.user_id);
        assertEquals("在线客服", service.user_name);
    }

    @Test
    public void layoutOnlyScreensOpen() {
        assertShows(Robolectric.buildActivity(Activity_GoldManage.class).setup().get(), "金币管理");
        assertShows(Robolectric.buildActivity(Activity_Issue_Comment.class).setup().get(), "发表评论");
        assertShows(Robolectric.buildActivity(SelectActivity.class).setup().get(), "选择");
    }

    private static void assertShows(Activity screen, String text) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // Takes the first child of the content view's root layout as the title TextView, so these
        // screens must put their title there.
        TextView title = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(text, title.getText().toString());
    }

    /** Starts the app as the returning user last logged in (stored login, settings from the server) and opens the My tab. */
    static Activity_MainTabBar openMyTab() {
        // Storing isOne as OK marks the first run as done, so MainActivity moves on to the home
        // screen by itself.
        AppData.SaveData(RuntimeEnvironment.getApplication(), "isOne", "OK");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("home", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity_MainTabBar home = open(Activity_MainTabBar.class, shadowOf(main).getNextStartedActivity());
        home.findViewById(R.id.btn_dh_wode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails with both class names when the click opened a different screen than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the menu row titled title of the activity's Function_Sele_View; returns the activity it started, if any. */
    static Intent clickRow(Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.function_view).findViewById(R.id.list_view);
        // A 1920 px tall layout creates views for the visible menu rows; a row laid out past that
        // height would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_ListSelectForm)).getText().toString())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Returns null when the row starts no activity, as with 检查更新 and 清除缓存, whose
                // results are ignored.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        fail("no menu row " + title);
        // fail always throws; this return only satisfies the compiler.
        return null;
    }
}
