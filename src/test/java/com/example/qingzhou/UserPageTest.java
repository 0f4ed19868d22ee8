/*
 * Covers Activity_User_Theme, one user's page of posts, reached from three places: a home-feed
 * card's head, a chat message's head and a comment's head. setUp creates 张老板 with a signature, VIP
 * level 1 and a finish time an hour ahead, plus two posts about a minute old. The menu and choose
 * helpers open the page's bt_report drop-down and read or tap its entries by text through the
 * XCDropDownListView popup. The tests check the header colour and contents, 私信, 拉黑 and its effect
 * on the home feed, the footer retry after a failed page load, and the two extra entries an
 * account with jibie 10 gets.
 */
package com.example.qingzhou;

import static com.example.qingzhou.HomeFeedTest.post;
import static com.example.qingzhou.HomeFeedTest.row;
import static com.example.qingzhou.TestSupport.text;
import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.Activity.Activity_Chat;
import com.example.qingzhou.Activity.Activity_Comment;
import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.Activity_User_Theme;
import com.example.qingzhou.Custom_View.XCDropDownListView;
import com.example.qingzhou.Data_Model.Chat_Obj;
import com.example.qingzhou.Data_Model.MqMessage;
import com.example.qingzhou.Data_Model.Theme_Msg;
import com.example.qingzhou.List_View.Theme_LIst_View;
import com.example.qingzhou.Tool.DB_Handle;
import com.example.qingzhou.Tool.RebbitMQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class UserPageTest {

    private Application app;
    private State.User boss;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        synchronized (BackendServer.lock()) {
            boss = BackendServer.state().createUser("13800000031", "13800000031", "张老板");
            boss.qianming = "专业招聘";
            boss.vipLv = 1;
            // finishTime is in seconds, an hour from now; with vipLv 1 the page is expected to
            // draw this user's name in #FF0000.
            boss.finishTime = System.currentTimeMillis() / 1000 + 3600;
        }
        long t = System.currentTimeMillis() - 60_000;
        post(boss, "招聘普工", "成都市", t);
        // The second post is 1 s newer, so 招聘电工 is the first post on the page.
        post(boss, "招聘电工", "成都市", t + 1000);
    }

    /** Opens the page's menu and returns its entries. */
    private static List<String> menu(Activity page) {
        // Each call taps the button again, so choose reopens the menu before it looks the entry
        // up.
        page.findViewById(R.id.bt_report).performClick();
        XCDropDownListView xcd = page.findViewById(R.id.XCD_Distance);
        ListView list = xcd.popupWindow.getContentView().findViewById(R.id.listView);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            items.add(text(list.getAdapter().getView(i, null, list), R.id.tv_TradeSelect));
        return items;
    }

    private static void choose(Activity page, String item) {
        // The index comes from the entry texts, so the tap follows the label whatever order the
        // menu has.
        int i = menu(page).indexOf(item);
        XCDropDownListView xcd = page.findViewById(R.id.XCD_Distance);
        ListView list = xcd.popupWindow.getContentView().findViewById(R.id.listView);
        list.getAdapter().getView(i, null, list).performClick();
    }

    private Activity_User_Theme open(Intent intent) {
        // Fails at once if the tap started some other activity, before trying to build it.
        assertEquals(Activity_User_Theme.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Activity_User_Theme.class, intent).setup().get();
    }

    @Test
    public void pageFromCardShowsHeaderAndPostsThenMessagesAndBlocks() {
        State.User other;
        synchronized (BackendServer.lock()) {
            other = BackendServer.state().createUser("13800000032", "13800000032", "路人");
        }
        // This post is two minutes old, older than both of the boss's, so the home feed shows his
        // posts at rows 0 and 1.
        post(other, "招聘厨师", "成都市", System.currentTimeMillis() - 120_000);
        int me = TestSupport.login(app, "13800000033").getId();
        Activity_MainTabBar tabs = TestSupport.home();
        Theme_LIst_View feed = tabs.findViewById(R.id.theme_view);
        await("home feed", () -> feed.theme_msg.size() == 3);

        row(feed.recyc_view, 0).findViewById(R.id.Image_ListTheme_Head).performClick();   // the boss's newest post
        Activity_User_Theme page = open(shadowOf(tabs).getNextStartedActivity());
        assertEquals("张老板", text(page.getWindow().getDecorView(), R.id.tv_User_Title));
        assertEquals(Color.parseColor("#FF0000"), ((TextView) page.findViewById(R.id.tv_User_Title)).getCurrentTextColor());
        Theme_LIst_View posts = page.findViewById(R.id.theme_view);
        await("their posts", () -> posts.theme_msg.size() == 2);
        // Row 0 of the page list is a header with name, signature and id, so the two posts take
        // rows 1 and 2 and the newest, 招聘电工, is row 1.
        View header = row(posts.recyc_view, 0);
        assertEquals("张老板", text(header, R.id.tv_UserName));
        assertEquals("专业招聘", text(header, R.id.tv_UserQM));
        assertTrue(text(header, R.id.tv_user_id).endsWith("ID：" + boss.id));
        assertEquals("招聘电工", text(row(posts.recyc_view, 1), R.id.tv_ListTheme_Title));

        assertEquals(Arrays.asList("私信", "拉黑", "举报"), menu(page));
        choose(page, "私信");
        assertEquals(Activity_Chat.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // 私信 stores the chat partner where Chat_Obj.get reads it, with the id as a string and the
        // name colour as its hex text.
        Chat_Obj peer = Chat_Obj.get(page);
        assertEquals("" + boss.id, peer.user_id);
        assertEquals("张老板", peer.user_name);
        assertEquals("#FF0000", peer.name_Color);

        choose(page, "拉黑");
        // Blocking must reach the server's blocked set and also drop both of the boss's posts from
        // the already open home feed, leaving only the other user's.
        await("blocked", () -> "已拉黑该用户，将不再看到对方的信息".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (BackendServer.lock()) {
            assertTrue(BackendServer.state().user(me).blocked.contains(boss.id));
        }
        await("their posts leave the home feed", () -> feed.theme_msg.size() == 1);
        for (Theme_Msg m : feed.theme_msg) assertEquals("" + other.id, m.getUserID());
    }

    @Test
    public void pageFromChatAndCommentAndAdminBan() {
        State.Post p = post(boss, "招聘焊工", "成都市", System.currentTimeMillis());
        // With the two from setUp, 招聘焊工 and these eight five minutes old, the boss has 11 posts,
        // one more than the first page load returns.
        for (int i = 0; i < 8; i++) post(boss, "招聘" + i, "成都市", System.currentTimeMillis() - 300_000 + i);
        synchronized (BackendServer.lock()) {
            // A post from another user with time 0 must never appear on the boss's page.
            post(BackendServer.state().createUser("13800000035", "13800000035", "路人"), "旧帖", "成都市", 0);
        }
        synchronized (BackendServer.lock()) {
            // One comment by the boss on 招聘焊工, so the comment list has a row with his head to tap.
            State.Comment c = new State.Comment();
            c.id = 1;
            c.userId = boss.id;
            c.name = boss.name;
            c.content = "欢迎来电";
            c.time = System.currentTimeMillis();
            p.comments.add(c);
        }
        synchronized (BackendServer.lock()) {
            // With jibie set to 10 on the account that logs in, the page menu later lists 封禁 and
            // 封求职 as well.
            BackendServer.state().createUser("13800000034", "13800000034", "管理员").jibie = "10";
        }
        TestSupport.login(app, "13800000034");
        TestSupport.home();

        // from a chat: the boss's message, as the app stores a received one, and a tap on his head
        DB_Handle.db_handle = null;
        Chat_Obj bossChat = new Chat_Obj();
        bossChat.user_id = "" + boss.id;
        bossChat.user_name = boss.name;
        MqMessage received = MqMessage.creatorTextMsg(bossChat, "在吗");
        received.setSource(1);
        // The sender id and name are set to the boss, so the head tapped in the chat belongs to
        // him.
        received.setFrom_id("" + boss.id);
        received.setFrom_name(boss.name);
        RebbitMQ.sava_msg(app, received);
        // Saving the boss as the current chat partner lets Activity_Chat open with no intent
        // extras.
        Chat_Obj.save_chat_objc(app, bossChat);
        Activity_Chat chat = Robolectric.buildActivity(Activity_Chat.class).setup().get();
        row(chat.findViewById(R.id.recyc_view), 0).findViewById(R.id.img_user_head).performClick();
        Activity_User_Theme fromChat = open(shadowOf(chat).getNextStartedActivity());
        assertEquals("张老板", text(fromChat.getWindow().getDecorView(), R.id.tv_User_Title));
        Theme_LIst_View theirs = fromChat.findViewById(R.id.theme_view);
        // The first load holds 10 of his 11 posts, leaving one for the next page.
        await("header from chat", () -> theirs.theme_msg.size() == 10);

        // the next page fails with no network; the footer's retry asks for his posts again
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network info is kept so it can be restored after the failed load.
        NetworkInfo up = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        net.setActiveNetworkInfo(null);
        // Row 11, after the header and ten posts, is the footer; laying it out while offline
        // starts the next-page load that fails.
        row(theirs.recyc_view, 11);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        net.setActiveNetworkInfo(up);
        row(theirs.recyc_view, 11).findViewById(R.id.bt_retry).performClick();
        await("retried", () -> theirs.theme_msg.size() > 10);
        // Exactly 11: the retry fetched the single remaining post without repeating the first ten,
        // and every post belongs to the boss.
        assertEquals(11, theirs.theme_msg.size());
        for (Theme_Msg m : theirs.theme_msg) assertEquals("" + boss.id, m.getUserID());

        // Extras give the post id, its owner and a count of one comment, matching the comment
        // added above.
        Activity_Comment comments = Robolectric.buildActivity(Activity_Comment.class, new Intent()
                .putExtra("theme_ID", p.themeId).putExtra("theme_user_id", boss.id).putExtra("comment_count", 1))
                .setup().get();
        RecyclerView list = comments.findViewById(R.id.list_view);
        await("comments", () -> list.getAdapter().getItemCount() > 1);
        // Row 0's head image opens the commenter's page, which here is the boss.
        row(list, 0).findViewById(R.id.img_head).performClick();
        Activity_User_Theme page = open(shadowOf(comments).getNextStartedActivity());
        assertEquals("张老板", text(page.getWindow().getDecorView(), R.id.tv_User_Title));

        // This account sees 封禁 and 封求职 after the three entries the logged-in user saw in the other
        // test.
        assertEquals(Arrays.asList("私信", "拉黑", "举报", "封禁", "封求职"), menu(page));
        choose(page, "封禁");
        assertEquals("账号封禁", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        // In this confirm dialog negativeButton is the one that carries out the ban, which the
        // toast and the server's banned flag then confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        await("banned", () -> "已封禁该用户账号".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (BackendServer.lock()) {
            assertTrue(BackendServer.state().user(boss.id).banned);
        }
    }
}
