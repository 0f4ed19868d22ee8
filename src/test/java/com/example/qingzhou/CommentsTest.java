/*
 * Tests the comment screen against the in-process backend whose state the tests edit directly
 * under BackendServer.lock(). setUp resets the app and seeds the post ID through PostDetailTest;
 * comment appends a comment to that post in the backend store, and openComments clicks the detail
 * screen's comment button and builds Activity_Comment from the started intent. The first test
 * covers paging, mentions, emoji input, publishing, the empty-text refusal and deleting one's own
 * comments; the second covers the author closing and reopening comments, the feed card picking up
 * the flag, and a comment refused because the server closed them meanwhile.
 */
package com.example.qingzhou;

import static com.example.qingzhou.PostDetailTest.idle;
import static com.example.qingzhou.PostDetailTest.post;
import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.Activity.Activity_Comment;
import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Adapter.Adapter_Comment;
import com.example.qingzhou.Custom_View.Input_View;
import com.example.qingzhou.List_View.Theme_LIst_View;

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
public class CommentsTest {

    /**
     * Id of the seeded post; all comments here are added to and counted on it.
     */
    private static final String ID = "20001_1";

    @Before
    public void setUp() {
        TestSupport.freshApp();
        PostDetailTest.seedPost(ID);
    }

    private static void comment(int userId, String content) {
        // Backend state is touched only while holding this lock, as the server also uses it while
        // serving the app.
        synchronized (BackendServer.lock()) {
            State s = BackendServer.state();
            State.Comment c = new State.Comment();
            // Post-increment gives each comment a unique, increasing id.
            c.id = s.nextCommentId++;
            c.userId = userId;
            c.content = content;
            c.time = System.currentTimeMillis();
            s.posts.get(ID).comments.add(c);
        }
    }

    /** The comment screen as the detail screen's comment button opens it. */
    private static Activity_Comment openComments(Activity from) {
        from.findViewById(R.id.Img_Comment).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Activity_Comment.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Activity_Comment.class, intent).setup().get();
    }

    private static int serverComments() {
        synchronized (BackendServer.lock()) {
            // Server-side count, used to prove publishes and deletes reached the backend.
            return post(ID).comments.size();
        }
    }

    @Test
    public void listPagesMentionsPostsWithEmojiAndDeletesOwn() {
        State.User other;
        synchronized (BackendServer.lock()) {
            other = BackendServer.state().createUser("13700000007", "13700000007", "李四");
        }
        // Twelve comments by the other user plus one own make the 13 in the count text: a first
        // page of 10, then 3 more.
        for (int i = 0; i < 12; i++) comment(other.id, "评论" + i);
        int me = TestSupport.login(RuntimeEnvironment.getApplication(), "13800000001").getId();
        comment(me, "我的旧评论");
        Activity_Comment screen = openComments(PostDetailTest.openFromNotice(TestSupport.home(), ID));
        assertEquals("共13条评论", ((TextView) screen.findViewById(R.id.tv_com_count)).getText().toString());

        RecyclerView list = screen.findViewById(R.id.list_view);
        Adapter_Comment adapter = (Adapter_Comment) list.getAdapter();
        await("first page", () -> adapter.all_comment.size() == 10);
        // Scrolling to the last item brings the footer into view, which loads the second page.
        list.scrollToPosition(adapter.getItemCount() - 1);   // the footer comes into view
        await("second page", () -> adapter.all_comment.size() == 13);
        list.scrollToPosition(0);
        idle();
        // After scrolling back, the first child is the own comment, the last one added, so the
        // list shows newest first.
        View mine = list.getChildAt(0);
        assertEquals("我的旧评论", ((TextView) mine.findViewById(R.id.tv_content)).getText().toString());

        // long-press someone else's comment: mention them; one's own: nothing
        mine.performLongClick();
        // Long-pressing another user's comment prefills the input with an @mention and a space.
        list.getChildAt(1).performLongClick();
        EditText input = screen.findViewById(R.id.et_message);
        assertEquals("@李四 ", input.getText().toString());

        // emoji panel (the layout listener shows it when the soft keyboard opens; Robolectric has none)
        screen.findViewById(R.id.bt_cut_Emoji).performClick();
        screen.findViewById(R.id.ll_Emoji).setVisibility(View.VISIBLE);
        idle();
        RecyclerView emojis = screen.findViewById(R.id.recyc_Emoji);
        // With the cursor at the end the emoji token is appended after the mention.
        input.setSelection(input.length());
        emojis.getChildAt(0).performClick();
        assertEquals("@李四 [emoji_1]", input.getText().toString());

        screen.findViewById(R.id.bt_Issue).performClick();
        Input_View bar = screen.findViewById(R.id.input_view);
        // Publishing switches the input bar back from emoji to keyboard mode.
        assertFalse("back in keyboard mode after publishing", bar.showEmoji);
        await("comment stored", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // Now 14 on the server, the new one appended at index 13.
        assertEquals(14, serverComments());
        // The list reloads from its first page: 10 items, the new comment first.
        await("list reloaded", () -> adapter.all_comment.size() == 10);
        assertEquals("@李四 [emoji_1]", adapter.all_comment.get(0).getContent());
        synchronized (BackendServer.lock()) {
            assertEquals("@李四 [emoji_1]", post(ID).comments.get(13).content);
        }
        // empty text is refused
        assertEquals(View.GONE, screen.findViewById(R.id.bt_Issue).getVisibility());
        screen.findViewById(R.id.bt_Issue).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.bt_cut_Emoji).performClick();   // emoji panel, then a tap on the field
        input.performClick();
        assertFalse("keyboard mode after tapping the field", bar.showEmoji);

        // delete one's own comments: the older one, then the one just posted
        idle();
        // After the reload, child 1 is the older own comment; deleting it leaves 9 rows and 13 on
        // the server.
        list.getChildAt(1).findViewById(R.id.tv_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.bt_ensure).performClick();
        await("comment deleted", () -> adapter.all_comment.size() == 9);
        assertEquals(13, serverComments());
        synchronized (BackendServer.lock()) {
            assertTrue(post(ID).comments.stream().noneMatch(c -> c.content.equals("我的旧评论")));
        }
        // Child 0 is the comment just posted: 8 rows, 12 on the server.
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ensure).performClick();
        await("new comment deleted", () -> adapter.all_comment.size() == 8);
        assertEquals(12, serverComments());
    }

    @Test
    public void authorClosesAndOpensCommentsAndTheFeedCardLearnsOfIt() {
        TestSupport.login(RuntimeEnvironment.getApplication(), PostDetailTest.AUTHOR);
        Activity_MainTabBar tab = TestSupport.home();
        // The first feed card opens the post's detail screen, from which the comment screen is
        // opened.
        PostDetailTest.firstCard(tab).performClick();
        Intent detail = shadowOf(tab).getNextStartedActivity();
        Activity_Comment screen = openComments(Robolectric.buildActivity(
                com.example.qingzhou.Activity.Activity_ThemeMinute.class, detail).setup().get());
        TextView toggle = screen.findViewById(R.id.bt_open);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals("关闭评论", toggle.getText().toString());
        Theme_LIst_View feed = tab.findViewById(R.id.theme_view);

        // The toggle's label flips once the server confirms; the post's flag, the closed banner
        // and the feed tab's item all follow.
        toggle.performClick();
        await("closed", () -> "开启评论".equals(toggle.getText().toString()));
        idle();
        assertTrue(post(ID).closeComment);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_close).getVisibility());
        assertTrue(feed.theme_msg.get(0).isClose_comment());

        // while closed, posting is refused on the phone
        ((EditText) screen.findViewById(R.id.et_message)).setText("还招人吗");
        // With comments closed the app refuses locally with a dialog; the server count stays 0.
        screen.findViewById(R.id.bt_Issue).performClick();
        assertEquals("发布评论失败，作者关闭了评论功能...",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint_msg)).getText().toString());

        toggle.performClick();
        await("opened", () -> "关闭评论".equals(toggle.getText().toString()));
        idle();
        assertFalse(post(ID).closeComment);
        assertFalse(feed.theme_msg.get(0).isClose_comment());
        assertEquals(0, serverComments());

        // closed meanwhile on the server: the refused comment does not stay in the list
        synchronized (BackendServer.lock()) {
            // Closed only on the server, so the app still believes comments are open and sends the
            // comment.
            post(ID).closeComment = true;
        }
        ((EditText) screen.findViewById(R.id.et_message)).setText("还招人吗");
        screen.findViewById(R.id.bt_Issue).performClick();
        await("refused", () -> "该信息已关闭评论".equals(ShadowToast.getTextOfLatestToast()));
        // The server's refusal shows a toast and the comment is not kept in the list.
        assertEquals(0, ((Adapter_Comment) ((RecyclerView) screen.findViewById(R.id.list_view)).getAdapter()).all_comment.size());
    }
}
