/*
 * Drives the 置顶 flow end to end against the in-process backend. Two users each get a job post, the
 * home feed loads both, and the logged-in user's own post at position 1 is stuck for two days
 * through its manage menu. The first try has no gold and must end in a top-up dialog that starts
 * Activity_TopUP. The test then writes 100 gold straight into the server state under its lock and
 * repeats the flow. After that the post must lead the feed with its stick marker shown, and the
 * server must hold 80 gold and an active stick.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.Activity_TopUP;
import com.example.qingzhou.List_View.Theme_LIst_View;
import com.example.qingzhou.Window.Buttom_View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class StickTest {

    /**
     * Each test starts from a reset backend and cleared app statics, so gold balances and posts
     * from another test are not carried over.
     */
    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /**
     * Idles the main looper first, so a popup opened by a click has been shown before the
     * application shadow is asked for the most recent one.
     */
    private static PopupWindow latestPopup() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Manage menu on the card at position, 置顶, then 2天 in the day chooser and OK. */
    private static Dialog stickTwoDays(RecyclerView feed, int position) {
        // Returns whichever dialog replaces the chooser once the server replies, so the caller can
        // tell from its text whether it was the top-up prompt or the success message.
        HomeFeedTest.row(feed, position).findViewById(R.id.bt_handle).performClick();
        RecyclerView menu = latestPopup().getContentView().findViewById(R.id.list_view);
        HomeFeedTest.layout(menu);
        // Position 3 of the manage menu must read 置顶; the assert fails at once if the menu order
        // changes, rather than tapping the wrong entry.
        View item = menu.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("置顶", ((TextView) item.findViewById(R.id.bt_title)).getText().toString());
        item.performClick();

        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals("置顶收费标准：每天10金币，置顶期间信息显示在列表最前面",
                ((TextView) chooser.findViewById(R.id.tv_StickHint)).getText().toString());
        chooser.findViewById(R.id.xcd_Time).performClick();
        ListView days = latestPopup().getContentView().findViewById(R.id.listView);
        // Index 1 of the day list is 2天; at 10 gold per day this gives the 20 gold that both
        // outcomes check.
        days.getAdapter().getView(1, null, days).performClick();
        chooser.findViewById(R.id.bt_OK).performClick();
        // The chooser reference is captured so the wait ends when any other dialog becomes the
        // latest, which covers the network round trip without a fixed delay.
        await("server answer", () -> ShadowDialog.getLatestDialog() != chooser);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void stickFromTheManageMenuAsksForGoldThenTopsTheHomeFeed() {
        int me = TestSupport.login(RuntimeEnvironment.getApplication(), "13800000001").getId();
        State.User other;
        synchronized (BackendServer.lock()) {
            other = BackendServer.state().createUser("13800000002", "13800000002", "老王");
        }
        // Both posts are backdated 100 s and the user's own is 10 ms older, so before sticking the
        // feed puts the other user's post first and this one at index 1.
        long t = System.currentTimeMillis() - 100000;
        String mine = me + "_job";
        CommunityTest.seed(me, mine, "招聘信息", "招普工", t, "title", "招普工");
        CommunityTest.seed(other.id, other.id + "_job", "招聘信息", "招司机", t + 10, "title", "招司机");

        Activity_MainTabBar tab = TestSupport.home();
        Theme_LIst_View home = tab.findViewById(R.id.theme_view);
        RecyclerView feed = home.recyc_view;
        HomeFeedTest.layout(feed);
        await("home feed", () -> home.theme_msg.size() == 2);
        assertEquals(mine, home.theme_msg.get(1).getThemeID());

        // no gold: the server refuses and the app offers a top-up
        Dialog topUp = stickTwoDays(feed, 1);
        assertTrue(((TextView) topUp.findViewById(R.id.tv_hint_msg)).getText().toString().startsWith("金币不足，置顶2天需要20金币"));
        ((Buttom_View) topUp.findViewById(R.id.bt_view)).bt_ensure.performClick();
        // The top-up confirm starts Activity_TopUP from the tab activity, which the shadow records
        // as its next started activity.
        assertEquals(Activity_TopUP.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

        synchronized (BackendServer.lock()) {
            BackendServer.state().user(me).gold = 100;   // test data: a balance from an earlier top-up
        }
        // With 100 gold the same two-day request succeeds: 100 − 20 leaves the 80 checked below.
        Dialog done = stickTwoDays(feed, 1);
        assertTrue(((TextView) done.findViewById(R.id.message)).getText().toString().startsWith("置顶成功，已扣除20金币"));
        // Idling after the success dialog lets the feed refresh land before its order is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mine, home.theme_msg.get(0).getThemeID());
        assertEquals(View.VISIBLE, HomeFeedTest.row(feed, 0).findViewById(R.id.tv_Stick).getVisibility());
        synchronized (BackendServer.lock()) {
            assertEquals(80, BackendServer.state().user(me).gold);
            // stuck is asked at the current time, so it confirms the stick period covers now.
            assertTrue(BackendServer.state().posts.get(mine).stuck(System.currentTimeMillis()));
        }
    }
}
