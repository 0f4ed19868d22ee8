/*
 * Tests the home feed and provides helpers that other tests reuse. The helpers seed accounts and
 * posts straight into the backend State under its lock, force a 1080x1920 layout so a RecyclerView
 * binds rows without a window, tap text rows in the city picker, and fire SwipeRefreshLayout's
 * listener through reflection. The single test seeds eleven Chengdu posts and one Beijing post. It
 * then walks through paging, back to top, pull to refresh, and a city filter that is saved and
 * reused by the next home screen.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson2.JSONObject;
import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.Theme_Msg;
import com.example.qingzhou.List_View.Theme_LIst_View;
import com.example.qingzhou.Tool.BufferHandle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import backend.BackendServer;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /** An account in the backend, as if it had registered. */
    static State.User author(String phone, String name) {
        synchronized (BackendServer.lock()) {
            // An existing account for the phone is reused, so repeated calls with one phone never
            // make a second user.
            State.User u = BackendServer.state().usersByLogin.get(phone);
            if (u == null) u = BackendServer.state().createUser(phone, phone, name);
            return u;
        }
    }

    /** A published post of user in the backend, as issue_server stores it. */
    static State.Post post(State.User user, String title, String city, long time) {
        synchronized (BackendServer.lock()) {
            State.Post p = new State.Post();
            // The id is user id + "_" + time, so two posts of one user with the same time share a
            // key and the later one replaces the earlier in posts.
            p.themeId = user.id + "_" + time;
            p.userId = user.id;
            // titmeC carries the post time; the test expects the largest time first in the feed.
            p.titmeC = time;
            p.data = new JSONObject();
            p.data.put("title", title);
            p.data.put("content", title + " 详情");
            p.data.put("messageForm", "设备转让");
            p.data.put("city", city);
            p.data.put("phone", "13900000000");
            BackendServer.state().posts.put(p.themeId, p);
            return p;
        }
    }

    static void layout(View v) {
        // Exact pixel specs make the RecyclerView create and bind rows even though it is not
        // attached to a shown window.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** The bound row at position, scrolled into view. */
    static View row(RecyclerView rv, int position) {
        // Scrolling and then laying out makes the holder for position exist; without it the holder
        // is null and the test fails.
        rv.scrollToPosition(position);
        layout(rv);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        if (h == null) fail("row " + position + " not laid out");
        return h.itemView;
    }

    /** Taps the row of a text list (the city picker's columns) that shows text. */
    static void tapRow(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Picker rows show their text in android.R.id.text1.
            TextView tv = row(rv, i).findViewById(android.R.id.text1);
            if (text.equals(tv.getText().toString())) {
                tv.performClick();
                return;
            }
        }
        fail("no row " + text);
    }

    static void pickCity(View trigger, String province, String city) {
        trigger.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapRow(dialog.findViewById(R.id.recyc_Province), province);
        // Idling the main looper lets the city column fill for the chosen province before a city
        // is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(dialog.findViewById(R.id.recyc_city), city);
        TestSupport.await("city picked", () -> !dialog.isShowing());
    }

    /** Pulls the list down, as a swipe ends in onRefresh. */
    static void pull(SwipeRefreshLayout srl) throws Exception {
        // mListener is private, so reflection reads it; calling onRefresh directly stands in for a
        // real swipe.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // Set refreshing first, as a real pull does, so the later wait for the spinner to stop
        // means something.
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
    }

    @Test
    public void feedPagesRefreshesAndFiltersByPickedCity() throws Exception {
        State.User a = author("13800000021", "老李");
        // Ten minutes in the past, so the posts made at t + i*1000 all have times before now.
        long t = System.currentTimeMillis() - 600_000;
        // Eleven Chengdu posts, one second apart, from t to t+10s.
        for (int i = 0; i < 11; i++) post(a, "成都" + i, "成都市", t + i * 1000);
        // The Beijing post at t+20s is the newest of the twelve, so it heads the first page.
        post(a, "北京贴", "北京市", t + 20_000);

        Activity_MainTabBar tab = TestSupport.home();
        Theme_LIst_View list = tab.findViewById(R.id.theme_view);
        // The first page holds 10 of the 12 posts.
        await("first page", () -> list.theme_msg.size() == 10);
        assertEquals("北京贴", list.theme_msg.get(0).getTitle());

        // scrolling to the footer loads the next page by offset
        RecyclerView rv = list.recyc_view;
        // Position 10 is the item right after ten rows; binding it makes the list load the next
        // page.
        row(rv, 10);
        // 10 + the remaining 2 = 12.
        await("second page", () -> list.theme_msg.size() == 12);
        Set<String> ids = new HashSet<>();
        for (Theme_Msg m : list.theme_msg) ids.add(m.getThemeID());
        // Twelve distinct ids: the offset paging neither repeats nor skips a post.
        assertEquals(12, ids.size());
        // The item after the last post now says there is no more data.
        assertEquals("没有更多数据了...", ((TextView) row(rv, 12).findViewById(R.id.tv_hint)).getText().toString());

        // bt_Fanhui scrolls the list back to position 0.
        tab.findViewById(R.id.bt_Fanhui).performClick();
        layout(rv);
        assertEquals(0, ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());

        // pull to refresh reloads from the first page
        post(a, "新帖", "北京市", t + 30_000);
        SwipeRefreshLayout srl = tab.findViewById(R.id.Srl_Home);
        pull(srl);
        layout(rv);
        // Right after the pull only one child is left, so the old rows are dropped before the new
        // page arrives.
        assertEquals("the old rows go at once", 1, rv.getChildCount());
        // The refresh counts as done only when the spinner has stopped and ten rows are back.
        await("refreshed", () -> !srl.isRefreshing() && list.theme_msg.size() == 10);
        assertEquals("新帖", list.theme_msg.get(0).getTitle());

        // the picked city filters the feed and is kept for the next start
        TextView cityLabel = tab.findViewById(R.id.tv_sele_city);
        // "全国" is shown while no city has been picked.
        assertEquals("全国", cityLabel.getText().toString());
        pickCity(tab.findViewById(R.id.layout_sele_city), "四川省", "成都市");
        assertEquals("成都市", cityLabel.getText().toString());
        await("Chengdu posts", () -> list.theme_msg.size() == 10);
        for (Theme_Msg m : list.theme_msg) assertEquals("成都市", m.getCity());
        // The picked city is saved under "location" for the next start.
        assertTrue(BufferHandle.readData(tab, "location").contains("成都市"));

        // Clearing the in-memory location makes the next home screen rely on the saved value.
        MyAppliction.location_msg = null;
        Activity_MainTabBar again = TestSupport.home();
        Theme_LIst_View list2 = again.findViewById(R.id.theme_view);
        assertEquals("成都市", ((TextView) again.findViewById(R.id.tv_sele_city)).getText().toString());
        await("saved city used", () -> list2.theme_msg.size() == 10);
        // No Beijing post and not the newest post "新帖", which was also in Beijing.
        for (Theme_Msg m : list2.theme_msg) assertFalse(m.getTitle().contains("北京") || m.getTitle().equals("新帖"));
    }
}
