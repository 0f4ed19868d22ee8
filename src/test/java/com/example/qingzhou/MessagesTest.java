/*
 * Tests the messages tab as fed by a real message broker. Peers publish JSON chat messages to
 * exchange "qingzhou" under the routing key "user_" plus the user's id, and a comment sent through
 * the API makes the backend push a system notice. The test logs in, goes through MainActivity to
 * the tab bar, and waits for the app to consume its queue. It then checks conversation order,
 * unread counts, the tab badge, and the long-press actions for reading and deleting. The field me
 * ties send and tearDown to the logged-in user, so the test must set it before either runs.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.row;
import static com.example.qingzhou.TestSupport.text;
import static com.example.qingzhou.TestSupport.pick;
import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSONObject;
import com.example.qingzhou.Activity.Activity_Chat;
import com.example.qingzhou.Activity.Activity_Inform;
import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Custom_View.XCDropDownListView;
import com.example.qingzhou.Data_Model.Chat_Obj;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.Fragment.Fragment_Msg;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.DB_Handle;
import com.example.qingzhou.Tool.Function_Gather;
import com.rabbitmq.client.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import backend.State;

/** The messages tab fed by peers publishing to the user's queue on the real broker. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Created at field initialisation. setUp's freshApp then runs before any use.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A separate broker channel, standing in for other users, used to publish into this user's
     * queue.
     */
    private Channel peers;
    private int me;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        peers = TestSupport.broker();
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the user before init makes the app close its broker connection, as the existing
        // comment says, before the queue is deleted.
        MyAppliction.user_msg = new UserMessage();
        MyAppliction.rabbitMQ.init(app);   // no user: the app's connection is closed
        // The queue is deleted so that leftover messages or consumers do not reach later tests.
        peers.queueDelete("user_" + me);
        peers.getConnection().close();
    }

    /**
     * The JSON is assembled by hand, so content and names must not contain quotes or backslashes.
     * msg_id is the sender id plus the time, so every call with a new time gives a distinct id.
     */
    private void send(String fromId, String fromName, String content, int chatType, long time) throws Exception {
        String json = "{\"msg_id\":\"" + fromId + "_" + time + "\",\"msgType\":0,\"chatType\":" + chatType
                + ",\"content\":\"" + content + "\",\"from_id\":\"" + fromId + "\",\"from_name\":\"" + fromName
                + "\",\"createTime\":" + time + "}";
        peers.basicPublish("qingzhou", "user_" + me, null, json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void conversationsNewestFirstWithUnreadCountsReadDeleteAndTheBadgeFollows() throws Exception {
        me = TestSupport.login(app, "13822220001").getId();
        peers.queueDelete("user_" + me);   // also drops consumers an earlier test left behind
        AppData.SaveData(app, "isOne", "OK");
        // With isOne set, start-up re-logs in with the stored token and starts the tab bar. That
        // intent is then used to build the tab bar.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        await("home screen", () -> shadowOf(start.get()).peekNextStartedActivity() != null);
        ActivityController<Activity_MainTabBar> home =
                Robolectric.buildActivity(Activity_MainTabBar.class, shadowOf(start.get()).getNextStartedActivity()).setup();
        Activity_MainTabBar tab = home.get();
        // The test waits for exactly one consumer on the queue, so the messages published next are
        // delivered to the app.
        await("app consuming its queue", () -> TestSupport.consumers(peers, "user_" + me) == 1);

        // someone comments on my post: the server's system notice reaches the app through the broker
        State.User bob;
        // Under the lock the test creates the commenting user and a post owned by me with themeId
        // me_1. The comment then gives the notice something to name.
        synchronized (BackendServer.lock()) {
            bob = BackendServer.state().createUser("13822220002", "13822220002", "Bob");
            State.Post post = new State.Post();
            post.themeId = me + "_1";
            post.userId = me;
            post.data = JSONObject.of("title", "招聘焊工");
            BackendServer.state().posts.put(post.themeId, post);
        }
        Map<String, Object> comment = new HashMap<>();
        comment.put("user_id", bob.id);
        comment.put("Socket", bob.socket);
        comment.put("themeID", me + "_1");
        comment.put("content", "还招吗");
        // The comment is sent as the other user, identified by their id and socket. The backend
        // then sends the post's owner a system notice through the broker.
        new ApiClient().requestNetHandle(app, MyAppliction.appUri.issueComment, comment);
        await("notice", () -> DB_Handle.get(app).readNewMessage().size() == 1);
        // The timestamps are 1, 2 and 3 seconds ahead, so these chats sort above the notice:
        // sender 7102 newest, then 7101.
        long t = System.currentTimeMillis();
        send("7101", "Amy", "a1", 2, t + 1000);
        send("7101", "Amy", "a2", 2, t + 2000);
        send("7102", "Carl", "c1", 2, t + 3000);
        TextView badge = tab.findViewById(R.id.tv_inform_count);
        // The badge totals unread items: 1 notice + 2 from 7101 + 1 from 7102 = 4.
        await("badge", () -> "4".equals(badge.getText().toString()));

        tab.findViewById(R.id.btn_dh_xiaoxi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment_Msg tabMsg = null;
        // Finds the messages fragment among the tab bar's fragments after the tab switch.
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_Msg) tabMsg = (Fragment_Msg) f;
        }
        RecyclerView list = tabMsg.getView().findViewById(R.id.Recyc_Tabar_Message);
        // There are three conversations, newest first. Sender 7101 shows its latest content, a2,
        // with an unread count of 2.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Carl", text(row(list, 0), R.id.tv_name));
        assertEquals("1", text(row(list, 0), R.id.tv_msg_count));
        assertEquals("Amy", text(row(list, 1), R.id.tv_name));
        assertEquals("a2", text(row(list, 1), R.id.tv_Content));
        assertEquals("2", text(row(list, 1), R.id.tv_msg_count));
        assertEquals("系统通知", text(row(list, 2), R.id.tv_name));
        assertEquals("Bob 评论了您的信息《招聘焊工》：还招吗", text(row(list, 2), R.id.tv_Content));
        // a conversation time from this day a year ago shows the date, not today
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        // stringForTime turns a moment one year back into a yyyy-MM-dd date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yearAgo.getTime()), Function_Gather.stringForTime(yearAgo.getTimeInMillis()));

        // tapping Amy's conversation reads it and opens the chat; back home the badge drops
        row(list, 1).performClick();
        assertEquals(Activity_Chat.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        // Opening a chat records the peer's id in Chat_Obj, and the row's unread count is hidden.
        assertEquals("7101", Chat_Obj.get(app).user_id);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_msg_count).getVisibility());
        // The tab bar is cycled through pause, stop, restart and resume so it recounts the badge:
        // 4 - 2 = 2.
        home.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", badge.getText().toString());

        XCDropDownListView menu = tabMsg.getView().findViewById(R.id.xcd_msg_handle);
        row(list, 0).performLongClick();
        // "Mark all read" on the long-pressed row clears only that conversation's count. The badge
        // drops from 2 to 1, and the notice stays unread.
        pick(menu, "全部已读");
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_msg_count).getVisibility());
        assertEquals("1", badge.getText().toString());

        row(list, 1).performLongClick();
        // "Delete chat" removes the row and that peer's stored chat history.
        pick(menu, "删除聊天");
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(DB_Handle.get(tab).read_user_chat_msg("7101").isEmpty());

        // a notice conversation opens the notices screen of its kind
        row(list, 1).performClick();
        Intent notices = shadowOf(tab).getNextStartedActivity();
        assertEquals(Activity_Inform.class.getName(), notices.getComponent().getClassName());
        assertEquals("系统通知", notices.getStringExtra("Title"));
        // Opening the notices screen read the last unread item, so after the next resume the badge
        // is hidden.
        home.pause().stop().restart().start().resume();
        assertEquals(View.GONE, badge.getVisibility());
    }
}
