/*
 * Drives publishing a post end to end under Robolectric, with the backend running in the same
 * process. Each test starts a fresh app and logs a user in from the home tab. It then reaches the
 * upload form through the tab bar's publish button and the type list. Rows are filled through
 * their input dialogs, pickers and faked activity results, and then the test presses send. The
 * helpers share one pattern: perform the click, then idle the main looper so dialogs and started
 * activities exist before the next lookup. Results are checked on screen and in the backend state,
 * which is always read or written under BackendServer.lock().
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSONObject;
import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.Activity_Theme_Issue;
import com.example.qingzhou.Activity.Activity_Theme_Uploading;
import com.example.qingzhou.Activity.Activity_TopUP;
import com.example.qingzhou.Activity.Activity_UpLoading_OK;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.List_View.Theme_LIst_View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * Home tab activity built in setUp; every publish flow starts from its publish button, and its
     * feed is checked after a post.
     */
    private Activity_MainTabBar tab;
    /**
     * Id of the logged-in user, used to set the user's gold and to check the prefix of the
     * uploaded video's storage key.
     */
    private int uid;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        tab = TestSupport.home();
        uid = TestSupport.login(tab, "13800000001").getId();
    }

    /** Lays the list out tall enough for every row and returns row pos. */
    private static View row(RecyclerView rv, int pos) {
        // Idling first lets pending adapter updates land. The 20000 px tall layout gives every row
        // a view holder, since findViewHolderForAdapterPosition returns null for rows that are not
        // laid out.
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static void click(View v) {
        v.performClick();
        // Idling after the click runs posted work, so a dialog or started activity opened by the
        // click can be found right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog() {
        // Every dialog lookup uses the most recently shown dialog, so a helper must read it before
        // another dialog opens.
        return ShadowDialog.getLatestDialog();
    }

    /** The tab bar's publish button, the first form on the type screen, then the form built from `real`. */
    private Activity_Theme_Uploading openForm() {
        click(tab.findViewById(R.id.btn_dh_fabu));
        Activity_Theme_Issue issue = Robolectric.buildActivity(Activity_Theme_Issue.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();
        click(row(issue.findViewById(R.id.function_view).findViewById(R.id.list_view), 0));
        // The type screen starts the form asynchronously and finishes itself, so the test waits
        // for the start before asserting that it is finishing.
        await("form settings", () -> shadowOf(issue).peekNextStartedActivity() != null);
        assertTrue(issue.isFinishing());
        return Robolectric.buildActivity(Activity_Theme_Uploading.class, shadowOf(issue).getNextStartedActivity()).setup().get();
    }

    private static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.recyc_view);
    }

    private static void type(Activity a, int pos, String text) {
        // Tapping a form row opens an input dialog; the text goes into Edit_Input and bt_Input_OK
        // commits it to row pos.
        click(row(rows(a), pos));
        ((EditText) dialog().findViewById(R.id.Edit_Input)).setText(text);
        click(dialog().findViewById(R.id.bt_Input_OK));
    }

    private static String shown(Activity a, int pos) {
        return ((TextView) row(rows(a), pos).findViewById(R.id.tv_content)).getText().toString();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    private void gold(int gold) {
        // Takes the same backend lock the tests use for reads, so the gold change is not
        // interleaved with request handling.
        synchronized (BackendServer.lock()) {
            BackendServer.state().user(uid).gold = gold;
        }
    }

    // rows from `real`: 0 title, 1 content, 2 pay, 3 linkman, 4 phone, 5 firm, 6 city, 7 industry,
    // 8 location, 9 stick, 10 media, 11 comments
    @Test
    public void publishVideoPostUploadsAndTopsHomeFeed() throws Exception {
        Theme_LIst_View feed = tab.findViewById(R.id.theme_view);
        Activity_Theme_Uploading up = openForm();
        type(up, 0, "招聘针车工");
        type(up, 1, "长期招聘熟手针车工，包吃住");
        type(up, 4, "13900000000");
        // The city picker's first entry is expected to be 北京市; row 6 is overwritten later by the
        // place result.
        click(row(rows(up), 6));
        click(row(dialog().findViewById(R.id.recyc_city), 0));
        assertEquals("北京市", shown(up, 6));
        click(row(rows(up), 7));
        click(row(dialog().findViewById(R.id.recyc_sele_Industry), 1));
        click(row(rows(up), 8));
        // The location row starts a picker; its reply is faked with request code 2 and a
        // SelectedPOI JSON carrying name, district, city, province and coordinates.
        Intent place = new Intent().putExtra("sele", true).putExtra("SelectedPOI",
                "{\"title\":\"街角便利店\",\"adName\":\"高新区\",\"cityName\":\"成都市\",\"provinceName\":\"四川省\",\"latitude\":30.574521,\"longitude\":104.069582}");
        shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivity(), 2, place);
        File video = new File(up.getCacheDir(), "clip.mp4");
        // A 4096-byte zero file stands in for the clip. The shadow retriever's metadata gives it
        // 720×1280, so the app can read the size without decoding anything.
        Files.write(video.toPath(), new byte[4096]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        click(row(rows(up), 10));
        // The media row's reply comes back under request code 10 as a Sele_Media JSON array with
        // one selected video pointing at the file above.
        Intent media = new Intent().putExtra("Sele_Media",
                "[{\"isVideo\":1,\"path\":\"" + video.getPath() + "\",\"name\":\"clip.mp4\",\"isSelected\":1}]");
        shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivity(), 10, media);
        click(row(rows(up), 11));
        // Option 1 of the comment dialog, confirmed with bt_Ensure, turns comments off (shown as
        // 禁止用户评论 below).
        click(row(dialog().findViewById(R.id.recyc_View), 1));
        click(dialog().findViewById(R.id.bt_Ensure));

        // The place reply replaced the city picked earlier: 北京市 became 成都市, the POI's cityName.
        assertEquals("the place's city", "成都市", shown(up, 6));
        assertEquals(MyAppliction.serVer_ini_data.getMsg_Career()[1], shown(up, 7));
        assertEquals("街角便利店", shown(up, 8));
        assertEquals("禁止用户评论", shown(up, 11));

        click(up.findViewById(R.id.bt_send));
        // The form starts the OK screen only after the upload finishes, so the progress text
        // already reads 100% at that point.
        await("OK screen", () -> shadowOf(up).peekNextStartedActivity() != null);
        assertEquals("上传中...100%", ((TextView) up.findViewById(R.id.tv_pross)).getText().toString());

        JSONObject post;
        synchronized (BackendServer.lock()) {
            // A fresh app has only this one post, so the first stored post is the one just sent.
            post = BackendServer.state().posts.values().iterator().next().data;
        }
        assertEquals("招聘针车工", post.getString("title"));
        assertEquals("成都市", post.getString("city"));
        assertEquals("13900000000", post.getString("phone"));
        assertEquals("街角便利店", post.getString("locationName"));
        assertEquals(1, post.getIntValue("isVideo"));
        assertEquals(720, post.getIntValue("video_width"));
        assertTrue(post.getBooleanValue("close_comment"));
        String site = MyAppliction.serVer_ini_data.getSaveSite();
        // videoPath is the save site followed by the storage key. Stripping the site leaves a key
        // such as QingZhou/ThemeVideo/<uid>_..., which must exist as a file under the bucket
        // root's qingzhou folder.
        String key = post.getString("videoPath").substring(site.length());
        assertTrue(key, key.startsWith("QingZhou/ThemeVideo/" + uid + "_"));
        assertTrue(new File(System.getProperty("cos.bucket.root"), "qingzhou/" + key).isFile());

        Intent ok = shadowOf(up).getNextStartedActivity();
        assertEquals(Activity_UpLoading_OK.class.getName(), ok.getComponent().getClassName());
        Activity_UpLoading_OK done = Robolectric.buildActivity(Activity_UpLoading_OK.class, ok).setup().get();
        assertEquals("发布成功",
                ((TextView) done.findViewById(R.id.tv_Upload_Message)).getText().toString());
        // The home feed reloads on its own; the wait ends once its first entry carries the new
        // post's themeID.
        await("new post on top of home", () -> feed.theme_msg.size() > 0
                && feed.theme_msg.get(0).getThemeID().equals(post.getString("themeID")));
        assertEquals(MyAppliction.user_msg.getName(),
                ((TextView) row(feed.recyc_view, 0).findViewById(R.id.tv_ListTheme_UserName)).getText().toString());
    }

    @Test
    public void requiredFieldsDraftStickFeeAndTopUp() {
        Activity_Theme_Uploading up = openForm();
        type(up, 0, "招聘针车工");
        // Sending with only the title filled shows a dialog naming the first missing field, 详细内容
        // (row 1).
        click(up.findViewById(R.id.bt_send));
        assertEquals("\n请填写 [详细内容] \n", message(dialog()));

        // A new form built from the same intent shows the unsent title, so the form keeps a draft
        // between screens.
        Activity_Theme_Uploading again = Robolectric.buildActivity(Activity_Theme_Uploading.class, up.getIntent()).setup().get();
        assertEquals("draft restored", "招聘针车工", shown(again, 0));
        type(again, 1, "长期招聘");
        type(again, 4, "13900000000");
        click(row(rows(again), 6));
        click(row(dialog().findViewById(R.id.recyc_city), 0));
        click(row(rows(again), 9));
        // Confirming the stick dialog without changing it picks the default duration, 1天.
        click(dialog().findViewById(R.id.bt_OK));
        assertEquals("1天", shown(again, 9));

        click(again.findViewById(R.id.bt_send));
        // Gold has not been set yet, so sending with a stick asks the user to top up first; the
        // wait covers the backend round trip.
        await("top-up offer", () -> dialog().findViewById(R.id.message) != null && message(dialog()).contains("请先充值"));
        TextView topUp = dialog().findViewById(R.id.negativeButton);
        assertEquals("充值", topUp.getText().toString());
        click(topUp);
        assertEquals(Activity_TopUP.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        gold(100);
        // With 100 gold the same send asks for confirmation. Confirming costs one day of stick 10
        // gold (100 → 90) and stores stick = 1 on the post.
        click(again.findViewById(R.id.bt_send));
        await("confirm after top-up", () -> dialog().findViewById(R.id.message) != null
                && message(dialog()).contains("是否确认发布"));
        click(dialog().findViewById(R.id.negativeButton));
        await("stuck post published", () -> shadowOf(again).peekNextStartedActivity() != null);
        synchronized (BackendServer.lock()) {
            assertEquals(90, BackendServer.state().user(uid).gold);
            assertEquals(1, BackendServer.state().posts.values().iterator().next().data.getIntValue("stick"));
        }
    }
}
