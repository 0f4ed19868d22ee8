package com.example.qingzhou;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Custom_View.XCDropDownListView;
import com.example.qingzhou.Data_Model.Chat_Obj;
import com.example.qingzhou.Data_Model.SerVer_Ini_Data;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.DB_Handle;
import com.example.qingzhou.Tool.ResultListener;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;

/** Shared by the tests and the start: the backend replacement on the app's port, and waiting for replies. */
public final class TestSupport {

    public static final int PORT = 18080;

    private TestSupport() {}

    /** Starts (or resets) the backend and clears the app's process-wide state, as a new process has it. */
    public static void freshApp() {
        if (System.getProperty("cos.bucket.root") == null) System.setProperty("cos.bucket.root", "target/cos");
        BackendServer.start(PORT);
        BackendServer.reset();
        MyAppliction.user_msg = new UserMessage();
        MyAppliction.serVer_ini_data = new SerVer_Ini_Data();
        MyAppliction.location_msg = null;
        MyAppliction.phone_msg = null;
        MyAppliction.CachePath = null;
        MyAppliction.ShareImage = null;
        MyAppliction.appUri.init_ask_port();
        DB_Handle.db_handle = null;   // a new process opens the chat database afresh
        Chat_Obj.chat_obj = null;
        // the device has a notification sound, which the tab bar plays for a new message
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Runs the main looper until cond holds (replies arrive from OkHttp's threads), or fails after 15 s. */
    public static void await(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The test's own channel on the local broker, with the app's exchange declared; close its connection when done. */
    public static Channel broker() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("localhost");
        Channel channel = factory.newConnection().createChannel();
        channel.exchangeDeclare("qingzhou", BuiltinExchangeType.DIRECT, true);
        return channel;
    }

    /** How many consumers the queue has, -1 when it does not exist (a failed passive declare closes its channel, so it gets its own). */
    public static int consumers(Channel broker, String queue) {
        try (Channel c = broker.getConnection().createChannel()) {
            return c.queueDeclarePassive(queue).getConsumerCount();
        } catch (Exception e) {
            return -1;
        }
    }

    /** Logs phone in the way the app does: an SMS code from getnote (read from the server's SMS log), then user_longin. */
    public static UserMessage login(Context context, String phone) {
        Map<String, Object> map = new HashMap<>();
        map.put("PhoneNumber", phone);
        boolean[] sent = {false};
        new ApiClient().requestNetHandle(context, MyAppliction.appUri.getnote, map, new ResultListener() {
            @Override
            public void onSuccess(Object data, String message) { sent[0] = true; }

            @Override
            public void onFailure(int code, String message) { fail(message); }
        });
        await("SMS code", () -> sent[0]);
        MyAppliction.user_msg.user_longin(context, phone, BackendServer.lastSms(phone));
        await("login", () -> MyAppliction.user_msg.getId() > 0);
        return MyAppliction.user_msg;
    }

    /** Opens home as the app does on a later run: MainActivity loads the settings, logs in with the stored token if any, then starts the tab bar. */
    public static Activity_MainTabBar home() {
        AppData.SaveData(RuntimeEnvironment.getApplication(), "isOne", "OK");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("home screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(Activity_MainTabBar.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Lays a list out tall enough for all its rows and returns the row at position. */
    public static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the item of a drop-down menu (XCDropDownListView) that reads item. */
    public static void pick(XCDropDownListView menu, String item) {
        ListView list = menu.popupWindow.getContentView().findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (item.equals(text(v, R.id.tv_TradeSelect))) {
                v.performClick();
                return;
            }
        }
        fail("no menu item " + item);
    }
}
