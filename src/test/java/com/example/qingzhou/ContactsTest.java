/*
 * Robolectric tests of the contact rows on a post's detail screen, run against the in-process
 * backend. Each test resets the app and seeds one post, then logs in a user and keeps that user's
 * backend record, so gold and bought numbers can be set or read under BackendServer.lock. detail
 * opens the post the way a notice does. phoneRow finds a row's text in the detail's list, and tap
 * sends a finger down and up on that row. One test spends gold to reveal a number and then uses
 * call, copy and private message. The other, with no gold, sees the VIP offer and the ad path.
 */
package com.example.qingzhou;

import static com.example.qingzhou.PostDetailTest.post;
import static com.example.qingzhou.PostDetailTest.started;
import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.Activity.Activity_Chat;
import com.example.qingzhou.Activity.Activity_ThemeMinute;
import com.example.qingzhou.Activity.Activity_VIP;
import com.example.qingzhou.Data_Model.Chat_Obj;
import com.example.qingzhou.Tool.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.State;

/** A 360x640 dp phone: the contact rows sit in the detail's scroll view and are laid out only where the screen has room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ContactsTest {

    /**
     * Theme id of the post seeded in setUp and opened by each test; the purchase is also recorded
     * locally under "Buy_" + ID.
     */
    private static final String ID = "20001_1";
    /**
     * Live backend record of the logged-in user, not the app's copy; its fields are touched only
     * while holding BackendServer.lock.
     */
    private State.User me;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        PostDetailTest.seedPost(ID);
        // login gives the app-side user, and only its id is used, to fetch the backend's own
        // record below.
        int id = TestSupport.login(RuntimeEnvironment.getApplication(), "13800000001").getId();
        synchronized (BackendServer.lock()) {
            me = BackendServer.state().user(id);
        }
    }

    private Activity_ThemeMinute detail() {
        return PostDetailTest.openFromNotice(TestSupport.home(), ID);
    }

    private static TextView phoneRow(Activity_ThemeMinute detail, int row) {
        // getChildAt picks by laid-out child index, not adapter position, so row 0 and row 1 must
        // both be on screen.
        RecyclerView rows = detail.findViewById(R.id.showphone_View).findViewById(R.id.recyc_View);
        return rows.getChildAt(row).findViewById(R.id.tv_Phone);
    }

    /** The rows answer a finger lifted on them (a touch listener, not a click). */
    private static void tap(Activity_ThemeMinute detail, int row) {
        // The touch listener is on the row item, which is the parent of tv_Phone, so events go
        // there.
        View item = (View) phoneRow(detail, row).getParent();
        // A down followed by an up at (1,1) inside the item makes one complete lift, which is what
        // the listener acts on.
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private int gold() {
        synchronized (BackendServer.lock()) {
            return me.gold;
        }
    }

    @Test
    public void goldRevealsTheNumberThenCallCopyAndPrivateMessageWork() {
        synchronized (BackendServer.lock()) {
            // One gold is exactly the price named in the offer dialog of the other test, so one
            // purchase leaves 0.
            me.gold = 1;
        }
        Activity_ThemeMinute detail = detail();
        // Before buying, the row shows the poster's number masked as its first four and last three
        // digits, e.g. 13912345678 becomes 1391****678.
        assertEquals("1391****678", phoneRow(detail, 0).getText().toString());
        assertEquals(View.VISIBLE, ((View) phoneRow(detail, 0).getParent()).findViewById(R.id.tv_Hint).getVisibility());
        assertEquals("私信联系", phoneRow(detail, 1).getText().toString());

        tap(detail, 0);
        // The purchase goes through the backend, so the test polls until the row shows the full
        // number.
        await("number bought", () -> "13912345678".equals(phoneRow(detail, 0).getText().toString()));
        assertEquals(0, gold());
        assertEquals("OK", AppData.ReadData(detail, "Buy_" + ID));
        // After buying, a popup with call and copy actions is shown.
        PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(dialog.isShowing());
        // Copy puts the full number on the clipboard, shows a toast and closes the popup, as
        // checked next.
        dialog.getContentView().findViewById(R.id.tv_Cope).performClick();
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13912345678", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("信息复制成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // paid once: the next tap opens the dialog without charging again
        tap(detail, 0);
        // The second tap reopens the same kind of popup, this time to use its call action.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_Call).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // Call opens the dialer with a tel: URI rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());
        // The call count is kept on the backend post and updated asynchronously, so it is polled.
        await("call recorded", () -> post(ID).calls == 1);
        // Still 0 gold: the second tap and the call did not charge again.
        assertEquals(0, gold());

        tap(detail, 1);
        assertEquals(Activity_Chat.class.getName(), started(detail));
        // The chat target is stored by Chat_Obj and must be the poster's user id as a string.
        assertEquals(String.valueOf(post(ID).userId), Chat_Obj.read_chat_objc(detail).user_id);
    }

    @Test
    public void withoutGoldOrVipTheNumberStaysMaskedAndVipOrAnAdIsOffered() {
        BackendServer.settings().put("audit", true);   // server audit mode: no private-message row
        Activity_ThemeMinute detail = detail();
        // With 0 gold the number is masked just as in the paid case.
        assertEquals("1391****678", phoneRow(detail, 0).getText().toString());
        tap(detail, 0);
        // The offer dialog appears only after the backend answers, so the test waits for it.
        await("offer", () -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("金币不足，查看联系方式需要1金币，开通VIP可免费查看",
                ((TextView) offer.findViewById(R.id.tv_hint_msg)).getText().toString());
        assertEquals("开启VIP", ((TextView) offer.findViewById(R.id.bt_ensure)).getText().toString());
        offer.findViewById(R.id.bt_ensure).performClick();
        assertEquals(Activity_VIP.class.getName(), started(detail));

        tap(detail, 0);
        // A second tap builds a new dialog, so the wait is for one that is not the first offer.
        await("offer again", () -> ShadowDialog.getLatestDialog() != offer);
        View ad = ShadowDialog.getLatestDialog().findViewById(R.id.bt_look_AD);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        // Loading the ad fails in this environment; String.valueOf turns a missing toast text into
        // "null" so the check does not throw before any toast exists.
        await("ad answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("加载广告失败"));
        // After the failed ad the number stays masked and the backend records no bought phone.
        assertEquals("1391****678", phoneRow(detail, 0).getText().toString());
        synchronized (BackendServer.lock()) {
            assertTrue(me.boughtPhones.isEmpty());
        }
    }
}
