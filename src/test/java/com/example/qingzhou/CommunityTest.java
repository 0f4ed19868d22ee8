/*
 * Tests the community tab of the main tab bar against the in-process backend. seed puts posts
 * straight into the backend store under its lock, openFind starts the home screen and returns the
 * Fragment_Find the tab button shows, and started reports the next activity the app launched as
 * class name plus extras. The test pages through community posts, filters out other post forms,
 * likes, follows links to comments, profile and map, deletes an own post through its menu,
 * switches account with the tab open and refreshes without network.
 */
package com.example.qingzhou;

import static com.example.qingzhou.HomeFeedTest.layout;
import static com.example.qingzhou.HomeFeedTest.row;
import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson2.JSONObject;
import com.example.qingzhou.Activity.Activity_Comment;
import com.example.qingzhou.Activity.Activity_GdMap;
import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.Activity_User_Theme;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Fragment.Fragment_Find;
import com.example.qingzhou.Data_Model.Theme_Msg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /** A post in the backend's store (test data), as the server keeps what issue_server received. */
    static void seed(int userId, String id, String form, String content, long time, Object... more) {
        synchronized (BackendServer.lock()) {
            State.Post p = new State.Post();
            p.themeId = id;
            p.userId = userId;
            // The post's time; the feed lists newest first, so the post seeded with the latest
            // time comes first.
            p.titmeC = time;
            p.data = JSONObject.of("themeID", id, "userID", "" + userId, "messageForm", form, "content", content);
            for (int i = 0; i < more.length; i += 2) p.data.put((String) more[i], more[i + 1]);
            // put replaces any post with the same id.
            BackendServer.state().posts.put(id, p);
        }
    }

    /** The tab bar's community tab, after the app's start with the stored login. */
    static Fragment_Find openFind() {
        Activity_MainTabBar tab = TestSupport.home();
        tab.findViewById(R.id.btn_dh_find).performClick();
        // Idling lets the fragment transaction commit before the fragment list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : tab.getSupportFragmentManager().getFragments())
            if (f instanceof Fragment_Find) return (Fragment_Find) f;
        throw new AssertionError("no community tab");
    }

    private static String started() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Class name and extras' text, so tests can check both with substring matches; null if
        // nothing was started.
        return next == null ? null : next.getComponent().getClassName() + " " + next.getExtras();
    }

    @Test
    public void feedPagesCommunityPostsAndLikesCommentsOpensAndDeletes() throws Exception {
        int me = TestSupport.login(RuntimeEnvironment.getApplication(), "13800000001").getId();
        int other;
        synchronized (BackendServer.lock()) {
            other = BackendServer.state().createUser("13800000002", "13800000002", "老王").id;
        }
        long t = System.currentTimeMillis() - 100000;
        // Eleven community posts by the other user, one of another form that must not appear, and
        // one own post: 12 community posts, 10 on the first page and 2 on the second.
        for (int i = 0; i < 11; i++) seed(other, other + "_" + i, "社区", "帖子" + i, t + i);
        seed(other, other + "_job", "招聘信息", "招聘", t + 50);
        String mine = me + "_mine";
        seed(me, mine, "社区", "我的帖子", t + 100, "isLocation", 1, "city", "深圳市",
                "locationName", "科技园", "lat", 22.54, "lon", 113.95);

        Fragment_Find find = openFind();
        RecyclerView rv = find.getView().findViewById(R.id.list_view);
        layout(rv);
        await("first page", () -> find.theme_msg.size() == 10);
        row(rv, 10);   // the footer row asks for the next page
        await("second page", () -> find.theme_msg.size() == 12);
        assertEquals(mine, find.theme_msg.get(0).getThemeID());
        // Only community posts are listed; the other form is filtered out.
        for (Theme_Msg m : find.theme_msg) assertEquals("社区", m.getMessageForm());

        View own = row(rv, 0);
        assertEquals("我的帖子", ((TextView) own.findViewById(R.id.tv_content)).getText().toString());
        // The location line joins city and place name with a dot; posts without a location hide
        // it.
        assertEquals("深圳市.科技园", ((TextView) own.findViewById(R.id.tv_location)).getText().toString());
        // The manage button appears only on the viewer's own posts.
        assertEquals(View.VISIBLE, own.findViewById(R.id.bt_handle).getVisibility());
        View theirs = row(rv, 1);
        assertEquals("老王", ((TextView) theirs.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, theirs.findViewById(R.id.bt_handle).getVisibility());
        assertEquals(View.GONE, theirs.findViewById(R.id.tv_location).getVisibility());

        // like
        String liked = find.theme_msg.get(1).getThemeID();
        theirs.findViewById(R.id.Layout_DZ).performClick();
        await("like stored", () -> {
            synchronized (BackendServer.lock()) {
                return BackendServer.state().posts.get(liked).likes.contains(me);
            }
        });
        // After the like, the item's isPraise is "1".
        assertEquals("1", find.theme_msg.get(1).getIsPraise());

        // comment, avatar, place (the like redrew the list)
        theirs = row(rv, 1);
        theirs.findViewById(R.id.Layout_PL).performClick();
        String next = started();
        assertTrue(next, next.startsWith(Activity_Comment.class.getName()) && next.contains(liked));
        theirs.findViewById(R.id.img_head).performClick();
        next = started();
        assertTrue(next, next.startsWith(Activity_User_Theme.class.getName()) && next.contains("UserID=" + other));
        row(rv, 0).findViewById(R.id.tv_location).performClick();
        next = started();
        assertTrue(next, next.startsWith(Activity_GdMap.class.getName()) && next.contains("科技园"));

        // delete the own post through the manage menu and its confirmation
        row(rv, 0).findViewById(R.id.bt_handle).performClick();
        // The manage menu is a popup whose own list holds the actions; its first item is delete.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = menu.getContentView().findViewById(R.id.list_view);
        layout(items);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        // In this confirmation dialog, negativeButton is the one that confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        // One post fewer in the list, and gone from the backend store.
        await("deleted", () -> find.theme_msg.size() == 11);
        assertFalse(mine.equals(find.theme_msg.get(0).getThemeID()));
        synchronized (BackendServer.lock()) {
            assertFalse(BackendServer.state().posts.containsKey(mine));
        }

        // another account logs in while the tab stays open: the like is its own, and so is the menu
        TestSupport.login(RuntimeEnvironment.getApplication(), "13800000002");
        await("new account", () -> MyAppliction.user_msg.getId() == other);
        String second = find.theme_msg.get(1).getThemeID();
        // The like is recorded under the new account's id, not the previous one.
        row(rv, 1).findViewById(R.id.Layout_DZ).performClick();
        await("like by the new account", () -> {
            synchronized (BackendServer.lock()) {
                return BackendServer.state().posts.get(second).likes.contains(other);
            }
        });
        // Row 1 belongs to the new account, so its manage button now shows.
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.bt_handle).getVisibility());

        // a refresh with no network: the old rows go at once and the failure stops the spinner
        shadowOf((ConnectivityManager) find.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwipeRefreshLayout srl = find.getView().findViewById(R.id.Srl_view);
        HomeFeedTest.pull(srl);
        layout(rv);
        // The old rows are dropped at once, leaving one child.
        assertEquals(1, rv.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Running the failure callback stops the refresh spinner.
        assertFalse(srl.isRefreshing());
    }
}
