/*
 * Exercises the search screen against posts seeded straight into the backend with HomeFeedTest's
 * helpers. Helpers read the screen's hot-term and history grids and tap their entries by text.
 * Result titles are compared as sorted lists, so backend ordering does not matter. One test runs a
 * keyword search, narrows it by city, searches a hot term, and then checks on a second search
 * screen that history and the saved city carry over.
 */
package com.example.qingzhou;

import static com.example.qingzhou.HomeFeedTest.author;
import static com.example.qingzhou.HomeFeedTest.layout;
import static com.example.qingzhou.HomeFeedTest.pickCity;
import static com.example.qingzhou.HomeFeedTest.post;
import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.Activity_Search;
import com.example.qingzhou.Data_Model.Location_Msg;
import com.example.qingzhou.Data_Model.Theme_Msg;
import com.example.qingzhou.List_View.Theme_LIst_View;
import com.example.qingzhou.Tool.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /** The texts a Search_View shows: its heading, then the entries. */
    private static List<String> shown(Activity_Search s, int id) {
        RecyclerView grid = s.findViewById(id).findViewById(R.id.list_view);
        layout(grid);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Cells 0 and 1 are read as the heading row (tv_title) and the rest as entries
            // (tv_record). Blank cells are dropped, so an empty grid yields an empty list rather
            // than a blank heading.
            TextView tv = cell.findViewById(i < 2 ? R.id.tv_title : R.id.tv_record);
            if (tv.length() > 0) texts.add(tv.getText().toString());
        }
        return texts;
    }

    private static void tapEntry(Activity_Search s, int id, String text) {
        RecyclerView grid = s.findViewById(id).findViewById(R.id.list_view);
        layout(grid);
        // Starts at 2 to skip the heading cells; the first entry whose text matches is clicked.
        for (int i = 2; i < grid.getChildCount(); i++) {
            if (text.equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_record)).getText().toString())) {
                grid.getChildAt(i).performClick();
                return;
            }
        }
        // No matching entry fails the test with the missing text.
        throw new AssertionError("no entry " + text);
    }

    private static List<String> titles(Theme_LIst_View list) {
        // Titles are sorted so the assertions hold whatever order the backend returns.
        return list.theme_msg.stream().map(Theme_Msg::getTitle).sorted().collect(Collectors.toList());
    }

    private static void search(Activity_Search s, String word) {
        ((EditText) s.findViewById(R.id.et_search)).setText(word);
        TextView button = s.findViewById(R.id.bt_search);
        // The button must read 搜索 before it is pressed, which confirms the screen is in search
        // mode.
        assertEquals("搜索", button.getText().toString());
        button.performClick();
    }

    @Test
    public void keywordSearchKeepsHistoryOffersHotTermsAndFiltersByCity() {
        State.User a = author("13800000024", "老周");
        // Posts are a minute old and one second apart, giving each a distinct timestamp.
        long t = System.currentTimeMillis() - 60_000;
        post(a, "二手车床", "成都市", t);
        post(a, "车床配件", "北京市", t + 1000);
        post(a, "注塑机", "成都市", t + 2000);

        Activity_MainTabBar tab = TestSupport.home();
        tab.findViewById(R.id.layout_seek).performClick();
        Intent open = shadowOf(tab).getNextStartedActivity();
        Activity_Search s = Robolectric.buildActivity(Activity_Search.class, open).setup().get();
        Theme_LIst_View list = s.findViewById(R.id.theme_view);
        // With no search yet, the hot grid shows its heading and five terms, while the history
        // grid is blank.
        assertEquals(List.of("大家都在搜", "招聘", "普工", "设备转让", "库存", "业务合作"), shown(s, R.id.he_search));
        assertEquals(List.of(), shown(s, R.id.search_record));

        search(s, "车床");
        // 车床 matches two titles in different cities, since no city is chosen yet.
        await("results", () -> list.theme_msg.size() == 2);
        assertEquals(List.of("二手车床", "车床配件"), titles(list));
        assertEquals(View.VISIBLE, list.getVisibility());

        // Choosing 成都市 reruns the search; of the two matches, only 二手车床 is in Chengdu.
        pickCity(s.findViewById(R.id.layout_sele_city), "四川省", "成都市");
        assertEquals("成都市", ((TextView) s.findViewById(R.id.tv_sele_city)).getText().toString());
        await("results in Chengdu", () -> list.theme_msg.size() == 1);
        assertEquals("二手车床", list.theme_msg.get(0).getTitle());

        // Focusing the search field reveals layout_searsh, where the one keyword searched so far
        // appears in the history.
        s.findViewById(R.id.et_search).requestFocus();
        assertEquals(View.VISIBLE, s.findViewById(R.id.layout_searsh).getVisibility());
        assertEquals(List.of("搜索记录", "车床"), shown(s, R.id.search_record));
        // Tapping a hot term fills the search field and searches it, while the 成都市 filter stays
        // on; two Chengdu posts come back.
        tapEntry(s, R.id.he_search, "设备转让");
        assertEquals("设备转让", ((EditText) s.findViewById(R.id.et_search)).getText().toString());
        await("hot term results", () -> list.theme_msg.size() == 2);
        assertEquals(List.of("二手车床", "注塑机"), titles(list));

        // a new search screen shows the history, newest first, and searches the saved city
        Location_Msg saved = new Location_Msg();
        saved.setSele_city("成都市");
        // Saving a location with 成都市 before building a second screen from the same intent shows
        // that the new screen takes its city from storage.
        AppData.saveLocation_msg(s, saved);
        Activity_Search again = Robolectric.buildActivity(Activity_Search.class, open).setup().get();
        // History lists the newest keyword first: 设备转让 before 车床.
        assertEquals(List.of("搜索记录", "设备转让", "车床"), shown(again, R.id.search_record));
        assertEquals("成都市", ((TextView) again.findViewById(R.id.tv_sele_city)).getText().toString());
        // Tapping a history entry searches it in the saved city, so only the Chengdu match comes
        // back.
        tapEntry(again, R.id.search_record, "车床");
        Theme_LIst_View list2 = again.findViewById(R.id.theme_view);
        await("history search", () -> list2.theme_msg.size() > 0);
        assertEquals(List.of("二手车床"), titles(list2));
    }
}
