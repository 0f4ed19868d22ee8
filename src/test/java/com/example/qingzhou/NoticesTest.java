/*
 * Covers Activity_Inform's two kinds of notice screen: announcements and paged system notices.
 * After login, a chat published behind the login pushes gives two conversations, and the
 * announcements conversation opens a list of three. The test then creates a post through
 * issue_server and adds 25 system notices under the backend lock. The system notices screen loads
 * them 20 at a time, marks the last row with a hint, and opens the post from the newest notice.
 * The test ends with a refresh followed by a scroll before the reply arrives.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.row;
import static com.example.qingzhou.TestSupport.text;
import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.Activity.Activity_Inform;
import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.Activity_ThemeMinute;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Adapter.Adapter_Notice;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.DB_Handle;
import com.example.qingzhou.Tool.ResultListener;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /**
     * The Title extra picks which kind of notices the screen shows and also becomes its title.
     */
    private Activity_Inform open(String title) {
        return Robolectric.buildActivity(Activity_Inform.class,
                new Intent(app, Activity_Inform.class).putExtra("Title", title)).setup().get();
    }

    @Test
    public void announcementsAndPagedSystemNoticesWhereOneOpensItsPost() throws Exception {
        // the newest announcement is pushed at login, once: home logs in again with the stored token
        int me = TestSupport.login(app, "13833330001").getId();
        Activity_MainTabBar tab = TestSupport.home();
        Channel peer = TestSupport.broker();
        // try-with-resources closes the peer connection once the single chat is published.
        try (Connection connection = peer.getConnection()) {   // a chat message queued behind the pushes
            peer.basicPublish("qingzhou", "user_" + me, null, ("{\"msg_id\":\"a1\",\"msgType\":0,\"chatType\":2,"
                    + "\"content\":\"在吗\",\"from_id\":\"7201\",\"from_name\":\"Amy\",\"createTime\":"
                    + System.currentTimeMillis() + "}").getBytes(StandardCharsets.UTF_8));
        }
        // The test waits for two conversations: the pushed announcement and the chat.
        await("both conversations", () -> DB_Handle.get(app).readNewMessage().size() == 2);
        tab.findViewById(R.id.btn_dh_xiaoxi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The announcement is older than the chat, so it is row 1, with one unread item.
        View conversation = row(tab.findViewById(R.id.Recyc_Tabar_Message), 1);
        assertEquals("官方公告", text(conversation, R.id.tv_name));
        assertEquals("1", text(conversation, R.id.tv_msg_count));
        conversation.performClick();
        Activity_Inform announcements = Robolectric.buildActivity(Activity_Inform.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();
        RecyclerView board = announcements.findViewById(R.id.Recyc_Inform);
        await("announcements", () -> board.getAdapter().getItemCount() == 3);
        // Newest first, the top announcement is titled "beware of fraud".
        assertEquals("谨防诈骗", text(row(board, 0), R.id.tv_Notice_Title));
        // The hint shows on the last row of a complete list, here row 2 of 3.
        assertEquals(View.VISIBLE, row(board, 2).findViewById(R.id.tv_Hint).getVisibility());

        // The themeId is the user id plus the current time in milliseconds.
        String themeId = me + "_" + System.currentTimeMillis();
        Map<String, Object> post = new HashMap<>();
        post.put("userID", me);
        post.put("themeID", themeId);
        post.put("messageForm", "招聘信息");
        post.put("title", "招聘焊工");
        post.put("content", "长期招聘焊工两名");
        // A one-element array lets the anonymous listener set a flag that await can poll.
        boolean[] posted = {false};
        new ApiClient().requestNetHandle(app, MyAppliction.appUri.issue_server, post, new ResultListener() {
            @Override
            public void onSuccess(Object data, String message) { posted[0] = true; }

            @Override
            public void onFailure(int code, String message) { fail(message); }
        });
        await("post", () -> posted[0]);
        synchronized (BackendServer.lock()) {
            State state = BackendServer.state();
            // 24 plain notices are added, then one linked to the post. Added last, it is the
            // newest.
            for (int i = 0; i < 24; i++) state.user(me).informs.add(state.notice("通知" + i, "内容" + i, ""));
            state.user(me).informs.add(state.notice("新的评论", "Bob 评论了您的信息《招聘焊工》：还招吗", themeId));
        }

        Activity_Inform inform = open("系统通知");
        assertEquals("系统通知", ((TextView) inform.findViewById(R.id.tv_Title_View_title)).getText().toString());
        RecyclerView list = inform.findViewById(R.id.Recyc_Inform);
        await("first page", () -> list.getAdapter().getItemCount() == 20);
        // The first page holds 20 rows. No hint on row 19 means more pages follow.
        assertEquals(View.GONE, row(list, 19).findViewById(R.id.tv_Hint).getVisibility());
        await("second page", () -> list.getAdapter().getItemCount() == 25);
        // The second page brings the total to 25. The oldest notice, 通知0, ends the list and
        // carries the hint.
        assertEquals("通知0", text(row(list, 24), R.id.tv_Notice_Title));
        assertEquals(View.VISIBLE, row(list, 24).findViewById(R.id.tv_Hint).getVisibility());

        View newest = row(list, 0);
        assertEquals("Bob 评论了您的信息《招聘焊工》：还招吗", text(newest, R.id.tv_Notice_Text));
        newest.performClick();
        await("post opened", () -> shadowOf(inform).peekNextStartedActivity() != null);
        Intent opened = shadowOf(inform).getNextStartedActivity();
        assertEquals(Activity_ThemeMinute.class.getName(), opened.getComponent().getClassName());
        // The Theme_Msg extra carries the post data, including its themeId.
        assertTrue(opened.getStringExtra("Theme_Msg").contains(themeId));

        // a refresh, then a scroll of the phone-sized list before the reply comes
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        // At 600 pixels tall only a few rows are laid out, like a phone screen.
        list.layout(0, 0, 1080, 600);
        ((Adapter_Notice) list.getAdapter()).RefreshData();
        list.scrollBy(0, 3000);
        // The test only requires the list to hold at least a full first page again after the
        // refresh.
        await("refreshed", () -> list.getAdapter().getItemCount() >= 20);
    }
}
