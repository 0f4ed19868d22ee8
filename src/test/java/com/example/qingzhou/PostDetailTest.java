/*
 * Tests the post detail screen reached from a home-feed card and from a notice through
 * Function_Gather.openTheme. seedPost writes a post for AUTHOR straight into backend state, with
 * default recruitment fields and optional overrides. The first test checks the texts, the
 * three-image grid and full-size viewer, the map link, and that the receiver is released on
 * destroy. The second checks a video post's player and stream thumbnail, a like after the
 * in-memory user is cleared, sharing and a report. Screens the app starts are taken from
 * Robolectric's started-activity queue and built by hand.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.example.qingzhou.Activity.Activity_GdMap;
import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.Activity_ShowBigImage;
import com.example.qingzhou.Activity.Activity_ThemeMinute;
import com.example.qingzhou.Activity.Activity_VideoPlay;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Custom_View.Theme_View;
import com.example.qingzhou.Data_Model.Location_Msg;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.List_View.Theme_LIst_View;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.VideoBitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    /**
     * Login of the author every seeded post is attributed to; the account is created on first use.
     */
    static final String AUTHOR = "13900000009";
    /**
     * Prefix of the media addresses the screen is expected to build for seeded posts.
     */
    static final String SITE = "http://www.appserver.example:18080/cos/";

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /** A post by AUTHOR, seeded in the backend. */
    static State.Post seedPost(String themeId, Object... keyValues) {
        // The author lookup, the optional createUser and the put run as one step under the backend
        // lock.
        synchronized (BackendServer.lock()) {
            State s = BackendServer.state();
            State.User author = s.usersByLogin.get(AUTHOR);
            // Reusing an existing author keeps several seeded posts on one account.
            if (author == null) author = s.createUser(AUTHOR, AUTHOR, "张老板");
            State.Post p = new State.Post();
            p.themeId = themeId;
            p.userId = author.id;
            p.titmeC = System.currentTimeMillis();
            p.data = JSONObject.of("messageForm", "招聘信息", "title", "招聘普工", "content", "长期招聘普工，包吃住",
                    "firmName", "同城鞋厂", "pay", "5000-6000", "phone", "13912345678", "linkman", "张先生");
            // keyValues is read as key and value pairs put after the defaults, so a pair replaces
            // a default with the same key. For example, ("imageCount", 3, "isLocation", 1) adds
            // two entries. An odd count throws ArrayIndexOutOfBoundsException on the last key.
            for (int i = 0; i < keyValues.length; i += 2) p.data.put((String) keyValues[i], keyValues[i + 1]);
            // Seeding an existing themeId replaces that post.
            s.posts.put(themeId, p);
            return p;
        }
    }

    /**
     * Reads the live post under the lock, giving null once it is gone from the map.
     */
    static State.Post post(String themeId) {
        synchronized (BackendServer.lock()) {
            return BackendServer.state().posts.get(themeId);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens the post as a notice does (Function_Gather.openTheme) and starts the detail screen it asks for. */
    static Activity_ThemeMinute openFromNotice(Activity from, String themeId) {
        // The detail screen starts only after the post arrives, so the test waits with peek. Peek
        // leaves the intent queued for the next line to take.
        Function_Gather.openTheme(from, themeId);
        await("post from the server", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Activity_ThemeMinute.class.getName(), intent.getComponent().getClassName());
        // Built and set up from the app's own intent, then idled so that posted work has run
        // before the caller asserts.
        Activity_ThemeMinute detail = Robolectric.buildActivity(Activity_ThemeMinute.class, intent).setup().get();
        idle();
        return detail;
    }

    /** The home feed's card of the first post. */
    static Theme_View firstCard(Activity_MainTabBar tab) {
        Theme_LIst_View list = tab.findViewById(R.id.theme_view);
        // Waits until the feed holds a post and the list has more than one child, then returns the
        // first row's card.
        await("home feed", () -> list.theme_msg.size() > 0 && list.recyc_view.getChildCount() > 1);
        return list.recyc_view.getChildAt(0).findViewById(R.id.theme_view);
    }

    @Test
    public void cardOpensDetailWithTextsImagesViewerAndLocation() {
        String id = "20001_1";
        seedPost(id, "imageCount", 3, "isLocation", 1, "district", "鹿城区", "locationName", "鞋都工业园",
                "lat", 28.01, "lon", 120.65);
        TestSupport.login(org.robolectric.RuntimeEnvironment.getApplication(), "13800000001");
        Activity_MainTabBar tab = TestSupport.home();

        firstCard(tab).performClick();
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(Activity_ThemeMinute.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so that the screen can be destroyed at the end.
        ActivityController<Activity_ThemeMinute> screen = Robolectric.buildActivity(Activity_ThemeMinute.class, intent).setup();
        Activity_ThemeMinute detail = screen.get();
        idle();
        assertEquals("招聘普工", ((TextView) detail.findViewById(R.id.tv_ThemeMinute_Title)).getText().toString());
        assertEquals("长期招聘普工，包吃住", ((TextView) detail.findViewById(R.id.tv_ThemeMinute_Countent)).getText().toString());
        assertEquals("张老板", ((TextView) detail.findViewById(R.id.tv_ThemeMinute_UserName)).getText().toString());
        assertEquals("同城鞋厂", ((TextView) detail.findViewById(R.id.tv_ThemeMinute_EnterpriseName)).getText().toString());
        assertEquals("5000-6000", ((TextView) detail.findViewById(R.id.tv_ThemeMinute_Price)).getText().toString());
        assertEquals("张先生", ((TextView) detail.findViewById(R.id.tv_ContactName)).getText().toString());

        // images: the grid shows the post's three images; a tap opens the viewer at that image
        RecyclerView grid = detail.findViewById(R.id.img_list_view).findViewById(R.id.list_view);
        // Three children, matching imageCount 3.
        await("image grid", () -> grid.getChildCount() == 3);
        // Tapping the second image (index 1) is expected to open the viewer at page 1.
        grid.getChildAt(1).performClick();
        Intent big = shadowOf(detail).getNextStartedActivity();
        assertEquals(Activity_ShowBigImage.class.getName(), big.getComponent().getClassName());
        List<String> urls = JSON.parseArray(big.getStringExtra("image"), String.class);
        // Addresses are built as SITE + QingZhou/ThemeImage/ + id + _ + index + .jpg with the
        // index counted from 0, so the third one ends in 20001_1_2.jpg.
        assertEquals(SITE + "QingZhou/ThemeImage/" + id + "_2.jpg", urls.get(2));
        assertEquals(3, urls.size());
        Activity_ShowBigImage viewer = Robolectric.buildActivity(Activity_ShowBigImage.class, big).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);   // swipe on
        idle();
        assertEquals(2, pager.getCurrentItem());
        // With page 2 of 0..2 current, the pager holds its 3/3 page and the neighbouring 2/3 page.
        assertEquals(Arrays.asList("2/3", "3/3"), counters(pager));   // the page shown and the one kept beside it

        // location: the place opens on the map
        TextView place = detail.findViewById(R.id.tv_Location);
        // District and place name joined by " . ".
        assertEquals("鹿城区 . 鞋都工业园", place.getText().toString());
        place.performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(Activity_GdMap.class.getName(), map.getComponent().getClassName());
        // The map screen gets a Location_Msg as JSON with the seeded name and coordinates.
        Location_Msg where = JSON.parseObject(map.getStringExtra("Location_Msg"), Location_Msg.class);
        assertEquals("鞋都工业园", where.getName());
        assertEquals(28.01, where.getLat(), 1e-9);
        assertEquals(120.65, where.getLon(), 1e-9);

        // closing the screen releases its receiver
        screen.destroy();
        // After destroy, no receiver for THEME_HANDL may be a class nested in
        // Activity_ThemeMinute.
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(MyAppliction.THEME_HANDL))
                .stream().noneMatch(r -> r.getClass().getEnclosingClass() == Activity_ThemeMinute.class));
    }

    /**
     * Collects the tv_ImgCount text of each page the pager currently holds. The list is sorted
     * because child order is not page order.
     */
    private static List<String> counters(ViewPager pager) {
        List<String> counters = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++)
            counters.add(((TextView) pager.getChildAt(i).findViewById(R.id.tv_ImgCount)).getText().toString());
        Collections.sort(counters);
        return counters;
    }

    @Test
    public void noticeOpensVideoPostThatPlaysLikesSharesAndReports() {
        String id = "20001_2";
        String video = SITE + "QingZhou/ThemeVideo/" + id + ".mp4";
        // A video post with one image and no location fields.
        seedPost(id, "imageCount", 1, "isVideo", 1, "videoPath", video);
        // Robolectric decodes no video: tell its MediaMetadataRetriever the clip's first frame
        ShadowMediaMetadataRetriever.addFrame(video, 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        int me = TestSupport.login(org.robolectric.RuntimeEnvironment.getApplication(), "13800000001").getId();
        Activity_MainTabBar tab = TestSupport.home();
        // Opened as a notice would open it, not from the feed card.
        Activity_ThemeMinute detail = openFromNotice(tab, id);

        // video: the thumbnail opens the player with the post's video
        View videoView = detail.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, videoView.getVisibility());
        // No isLocation key was seeded, so the location row is gone.
        assertEquals(View.GONE, detail.findViewById(R.id.Layout_Location).getVisibility());
        videoView.performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(Activity_VideoPlay.class.getName(), play.getComponent().getClassName());
        // The player gets the video address unchanged.
        assertEquals(video, play.getStringExtra("video_uri"));
        // a stream address with no extension gets its thumbnail as well
        String stream = SITE + "live/stream";
        ShadowMediaMetadataRetriever.addFrame(stream, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // An ImageView outside any layout. getNetVideoBitmap sets its drawable later, and the wait
        // checks for that.
        ImageView thumb = new ImageView(detail);
        VideoBitmap.getNetVideoBitmap(detail, stream, thumb);
        await("stream thumbnail", () -> thumb.getDrawable() != null);

        // like, after a new process has brought this screen back first (it reads the stored user)
        MyAppliction.user_msg = new UserMessage();
        // The screen is rebuilt from the same intent with user_msg empty. The like below can only
        // carry the user id if the screen restores the stored user.
        detail = Robolectric.buildActivity(Activity_ThemeMinute.class, detail.getIntent()).setup().get();
        idle();
        detail.findViewById(R.id.Img_DZ).performClick();
        // Waits for the logged-in user's id to appear in the post's likes.
        await("like stored", () -> post(id).likes.contains(me));
        // Idled again so that the icon change posted after the like has run.
        idle();
        assertEquals(R.drawable.relerase_shoucang_h,
                shadowOf(((ImageView) detail.findViewById(R.id.Img_DZ)).getDrawable()).getCreatedFromResId());

        // share: the text goes to WeChat, which is not installed here; the dialog closes as the code does
        detail.findViewById(R.id.Img_Share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        // The share text is the seeded title, a newline, and the seeded content.
        assertEquals("招聘普工\n长期招聘普工，包吃住",
                ((TextView) share.findViewById(R.id.tv_Invite_Content)).getText().toString());
        share.findViewById(R.id.bt_Invite_share_py).performClick();
        assertFalse(share.isShowing());

        // report with a chosen reason
        detail.findViewById(R.id.Img_Report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        RecyclerView reasons = report.findViewById(R.id.recyc_View);
        // Idling lets the dialog's reason list bind, so child 0 exists without a layout pass.
        idle();
        reasons.getChildAt(0).performClick();
        report.findViewById(R.id.bt_Ensure).performClick();
        await("report answered", () -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (BackendServer.lock()) {
            // Exactly one report, since this test sends only one; a single reason is still
            // followed by a comma.
            assertEquals(1, BackendServer.state().reports.size());
            assertEquals("虚假信息,", BackendServer.state().reports.get(0).reasons);
        }
    }
}
