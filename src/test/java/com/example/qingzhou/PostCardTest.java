/*
 * Tests a post card in the home feed and on a user's own page. The first test seeds a located post
 * and saves a nearby device location. It then checks the distance label, liking as a guest and
 * then as a logged-in user, opening the detail and comment screens, the share dialog and a
 * two-reason report. The second test uses the card's manage menu to withdraw and republish an
 * owner's post, and after makeAdmin to delete another user's post. Changes to and checks on
 * backend state run inside BackendServer.lock(), and card finds rows by themeId, so assertions do
 * not rest on feed order.
 */
package com.example.qingzhou;

import static com.example.qingzhou.HomeFeedTest.author;
import static com.example.qingzhou.HomeFeedTest.layout;
import static com.example.qingzhou.HomeFeedTest.post;
import static com.example.qingzhou.HomeFeedTest.row;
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.Activity.Activity_Comment;
import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.Activity_ThemeMinute;
import com.example.qingzhou.Activity.Activity_User_Theme;
import com.example.qingzhou.Activity.User_Login;
import com.example.qingzhou.Custom_View.Theme_View;
import com.example.qingzhou.Data_Model.Location_Msg;
import com.example.qingzhou.List_View.Theme_LIst_View;
import com.example.qingzhou.Tool.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class PostCardTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /**
     * Finds the card for themeId: its index in theme_msg, plus one when row 0 has view type 2, the
     * header a user's page puts first. On such a page the post at index 1 is row 2. An unlisted id
     * fails the test.
     */
    private static Theme_View card(Theme_LIst_View list, String themeId) {
        int header = list.adapter.getItemViewType(0) == 2 ? 1 : 0;   // a user's page has its header row first
        for (int i = 0; i < list.theme_msg.size(); i++) {
            if (list.theme_msg.get(i).getThemeID().equals(themeId)) return row(list.recyc_view, i + header).findViewById(R.id.theme_view);
        }
        throw new AssertionError("post not listed: " + themeId);
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call checks the next
     * launch in order.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens the card's manage menu and taps item. */
    private static void menu(Theme_View card, String item) {
        // The popup is looked up after the click. Idling lets its list bind, and the layout pass
        // creates the row views that the loop scans by their bt_title text.
        card.findViewById(R.id.bt_handle).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = popup.getContentView().findViewById(R.id.list_view);
        layout(items);
        for (int i = 0; i < items.getChildCount(); i++) {
            View r = items.getChildAt(i);
            if (item.equals(((TextView) r.findViewById(R.id.bt_title)).getText().toString())) {
                r.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu item " + item);
    }

    /**
     * In this app's confirm dialogs the negativeButton is the one that goes ahead, and the flows
     * below rely on that.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
    }

    /**
     * Returns the resource id the like icon's drawable was created from, so it can be compared
     * with R.drawable values.
     */
    private static int icon(Theme_View card) {
        return shadowOf(((ImageView) card.findViewById(R.id.Img_DZ)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cardShowsDistanceAndLikesOpensCommentsSharesAndReports() {
        State.User b = author("13800000022", "老张");
        State.Post p = post(b, "旧设备", "成都市", System.currentTimeMillis() - 1000);
        // The location keys go into the post's data map. The device location saved below is 0.01
        // degrees further south on the same longitude.
        synchronized (BackendServer.lock()) {
            p.data.put("isLocation", 1);
            p.data.put("lat", 30.67);
            p.data.put("lon", 104.06);
        }
        Location_Msg here = new Location_Msg();
        here.setLat(30.66);
        here.setLon(104.06);
        AppData.saveLocation_msg(RuntimeEnvironment.getApplication(), here);

        Activity_MainTabBar tab = TestSupport.home();
        Theme_LIst_View list = tab.findViewById(R.id.theme_view);
        await("feed", () -> list.theme_msg.size() == 1);
        Theme_View c = card(list, p.themeId);
        // 0.01 degrees of latitude is about 1.11 km, shown with one decimal as 约:1.1km.
        assertEquals("约:1.1km", ((TextView) c.findViewById(R.id.tv_ListTheme_Distance)).getText().toString());
        assertEquals(R.drawable.relerase_shoucang, icon(c));

        // Before login, the like tap opens User_Login and shows a toast instead of liking.
        c.findViewById(R.id.Layout_DZ).performClick();
        assertEquals(User_Login.class.getName(), started(tab));
        assertEquals("登录后才能点赞哦...", ShadowToast.getTextOfLatestToast());
        int me = TestSupport.login(tab, "13800000001").getId();
        c.findViewById(R.id.Layout_DZ).performClick();
        // The like reaches the backend asynchronously, and the wait ends once the logged-in user's
        // id is in p.likes.
        await("like saved", () -> { synchronized (BackendServer.lock()) { return p.likes.contains(me); } });
        // The card is looked up again so that the icon is read from the row as it is bound now.
        c = card(list, p.themeId);
        assertEquals(R.drawable.relerase_shoucang_h, icon(c));

        c.performClick();
        Intent open = shadowOf(tab).getNextStartedActivity();
        assertEquals(Activity_ThemeMinute.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("Theme_Msg").contains(p.themeId));
        assertEquals(View.VISIBLE, c.findViewById(R.id.tv_ListTheme_Look).getVisibility());

        c.findViewById(R.id.Layout_PL).performClick();
        Intent comment = shadowOf(tab).getNextStartedActivity();
        assertEquals(Activity_Comment.class.getName(), comment.getComponent().getClassName());
        // The comment screen gets the post id and the author's id. getIntExtra would give 0 if the
        // author extra were missing.
        assertEquals(p.themeId, comment.getStringExtra("theme_ID"));
        assertEquals(b.id, comment.getIntExtra("theme_user_id", 0));

        c.findViewById(R.id.Img_FenXiang).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        // The share text is the title, a newline, and then the post body as HomeFeedTest.post
        // seeded it.
        assertEquals("旧设备\n旧设备 详情", ((TextView) share.findViewById(R.id.tv_Invite_Content)).getText().toString());
        share.findViewById(R.id.bt_Invite_share_py).performClick();   // handed to WeChat, which is not installed here
        // The share button closes the dialog even though no app here receives the share.
        assertFalse(share.isShowing());

        c.findViewById(R.id.theme_Report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        RecyclerView reasons = report.findViewById(R.id.recyc_View);
        // The list is laid out again before the second tap because the first tap may rebind its
        // rows.
        layout(reasons);
        reasons.getChildAt(0).performClick();   // 虚假信息
        layout(reasons);
        reasons.getChildAt(3).performClick();   // 广告骚扰
        report.findViewById(R.id.bt_Ensure).performClick();
        await("report toast", () -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (BackendServer.lock()) {
            // Reasons are stored as one string, each followed by a comma, in list order 0 then 3.
            assertEquals("虚假信息,广告骚扰,", BackendServer.state().reports.get(0).reasons);
        }
    }

    @Test
    public void ownerAndAdminManagePostsFromTheCardMenu() {
        State.User me = author("13800000001", "我");
        State.User other = author("13800000023", "别人");
        // The posts are about 60 s in the past and 1 s apart, with the other user's post the
        // newest.
        long t = System.currentTimeMillis() - 60_000;
        State.Post old = post(me, "早贴", "成都市", t);
        State.Post mine = post(me, "我的贴", "成都市", t + 1000);
        State.Post theirs = post(other, "别人的贴", "成都市", t + 2000);
        // Logging in on the application before home opens means the feed is built for the owner.
        TestSupport.login(RuntimeEnvironment.getApplication(), "13800000001");

        Activity_MainTabBar tab = TestSupport.home();
        Theme_LIst_View list = tab.findViewById(R.id.theme_view);
        await("feed", () -> list.theme_msg.size() == 3);
        // The manage button is hidden on a post the logged-in, non-admin user does not own.
        assertEquals(View.GONE, card(list, theirs.themeId).findViewById(R.id.bt_handle).getVisibility());

        // Choosing 取消 and confirming withdraws the post: audit becomes 3 and the feed drops it,
        // going from 3 rows to 2.
        menu(card(list, mine.themeId), "取消");
        confirm();
        await("withdrawn", () -> list.theme_msg.size() == 2);
        synchronized (BackendServer.lock()) {
            assertEquals(3, mine.audit);
        }

        // the owner's page still lists the withdrawn post, which can be published again
        card(list, old.themeId).findViewById(R.id.Image_ListTheme_Head).performClick();
        // The avatar tap starts the author's page, and the test builds that screen from the queued
        // intent.
        Activity_User_Theme page = Robolectric.buildActivity(Activity_User_Theme.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        Theme_LIst_View own = page.findViewById(R.id.theme_view);
        // The page lists both of the owner's posts, the withdrawn one included, and not the other
        // user's.
        await("own posts", () -> own.theme_msg.size() == 2);
        menu(card(own, mine.themeId), "重发");
        confirm();
        // 重发 sets audit back to 0 on the backend. The next wait checks that the page's own list
        // catches up.
        await("republished", () -> { synchronized (BackendServer.lock()) { return mine.audit == 0; } });
        await("shown as published", () -> own.theme_msg.stream().allMatch(m -> m.getAudit() != 3));

        // an admin may delete another user's post
        BackendServer.makeAdmin("13800000001");
        // A new home screen is built after makeAdmin instead of reusing tab.
        Activity_MainTabBar admin = TestSupport.home();
        Theme_LIst_View list2 = admin.findViewById(R.id.theme_view);
        // All three posts show again, the republished one included.
        await("feed", () -> list2.theme_msg.size() == 3);
        menu(card(list2, theirs.themeId), "删除");
        confirm();
        await("deleted", () -> list2.theme_msg.stream().noneMatch(m -> m.getThemeID().equals(theirs.themeId)));
        synchronized (BackendServer.lock()) {
            // The post is gone from the backend map, not only hidden in the feed.
            assertFalse(BackendServer.state().posts.containsKey(theirs.themeId));
        }
    }
}
