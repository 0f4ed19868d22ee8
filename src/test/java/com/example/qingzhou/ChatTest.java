/*
 * Drives Activity_Chat against a real message broker, with the test playing the chat peer. setUp
 * declares, binds and purges the peer's durable queue on the "qingzhou" exchange. openChat logs
 * in, waits until the app consumes its own user_<id> queue, stores the peer as a chat object and
 * builds the chat screen. atPeer pulls and parses what the app published, and fromPeer publishes
 * JSON into the app's queue as the peer would. Tests then check bubbles through Adapter_Chat,
 * uploaded files through cos, and stored history, while tearDown clears the user, reinitialises
 * the app's broker client, deletes both queues and closes the test's connection.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.row;
import static com.example.qingzhou.TestSupport.text;
import static com.example.qingzhou.TestSupport.pick;
import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Activity.Activity_Chat;
import com.example.qingzhou.Activity.Activity_GdMap;
import com.example.qingzhou.Activity.Activity_Sele_Locatin;
import com.example.qingzhou.Activity.Activity_Sele_Pic;
import com.example.qingzhou.Activity.Activity_VideoPlay;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Adapter.Adapter_Chat;
import com.example.qingzhou.Custom_View.XCDropDownListView;
import com.example.qingzhou.Data_Model.Camere_Media_Msg;
import com.example.qingzhou.Data_Model.Chat_Obj;
import com.example.qingzhou.Data_Model.MqMessage;
import com.example.qingzhou.Data_Model.Select_POI;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.Tool.DB_Handle;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Window.Msg_Hint_Wind;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.GetResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

import javax.imageio.ImageIO;

/** Chat with a peer over the real broker: the test is the peer, reading queue user_7001 and publishing to user_<me>. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The peer's user id: it forms the queue name the app publishes to, the from_id of injected
     * messages and the stored chat object's user_id.
     */
    private static final String PEER = "7001";
    /**
     * Prefix of every media URL the app stores; cos cuts exactly this many characters off a URL to
     * find the bucket key.
     */
    private static final String SITE = "http://www.appserver.example:18080/cos/";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The test's own broker channel, opened in setUp; its connection is closed in tearDown.
     */
    private Channel peer;
    /**
     * Set only by openChat; if a test never calls it, tearDown deletes "user_0".
     */
    private int me;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        peer = TestSupport.broker();
        // Durable, not exclusive, not auto-deleted, and bound with a routing key equal to its
        // name, so app messages routed to user_7001 land here.
        peer.queueDeclare("user_" + PEER, true, false, false, null);
        peer.queueBind("user_" + PEER, "qingzhou", "user_" + PEER);
        // Purging drops messages left from earlier runs, so atPeer reads only what this test
        // caused.
        peer.queuePurge("user_" + PEER);
    }

    @After
    public void tearDown() throws Exception {
        // The user is cleared before init so that init finds no logged-in user; swapping the two
        // lines would reconnect as the old user.
        MyAppliction.user_msg = new UserMessage();
        MyAppliction.rabbitMQ.init(app);   // no user: the app's connection is closed
        // Both queues go, so the next test starts with no leftover messages or consumers.
        peer.queueDelete("user_" + PEER);
        peer.queueDelete("user_" + me);
        peer.getConnection().close();
    }

    /** Logs in, starts the app (which connects to the broker) and opens the chat with the peer. */
    private Activity_Chat openChat(String phone) {
        // The logged-in user's id is the suffix of the app's own queue.
        me = TestSupport.login(app, phone).getId();
        try {
            peer.queueDelete("user_" + me);   // also drops consumers an earlier test left behind
        } catch (IOException e) {
            // Wrapped unchecked so openChat need not declare IOException.
            throw new UncheckedIOException(e);
        }
        TestSupport.home();
        // Waiting for exactly one consumer ensures messages sent by fromPeer are read by the app
        // rather than left waiting in the queue.
        await("app consuming its queue", () -> TestSupport.consumers(peer, "user_" + me) == 1);
        Chat_Obj bob = new Chat_Obj();
        bob.user_id = PEER;
        bob.user_name = "Bob";
        // Stored before the activity is built; the activity gets no intent extras.
        Chat_Obj.save_chat_objc(app, bob);
        return Robolectric.buildActivity(Activity_Chat.class).setup().get();
    }

    private MqMessage atPeer() {
        // One-element array so the lambda can hand out the response; await keeps retrying until
        // basicGet returns a message.
        GetResponse[] got = {null};
        await("message at the peer", () -> {
            try {
                // autoAck is true, so each call removes the message it returns; two atPeer calls
                // in a row read two messages in queue order.
                got[0] = peer.basicGet("user_" + PEER, true);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return got[0] != null;
        });
        // The body is UTF-8 JSON parsed into MqMessage.
        return JSON.parseObject(new String(got[0].getBody(), StandardCharsets.UTF_8), MqMessage.class);
    }

    private void fromPeer(String fields) throws IOException {
        // fields is a JSON fragment without braces; e.g. "\"msg_id\":\"p1\",\"msgType\":0" becomes
        // {"msg_id":"p1","msgType":0,"from_id":"7001","from_name":...,"createTime":<now>}.
        String json = "{" + fields + ",\"from_id\":\"" + PEER + "\",\"from_name\":\"Bob\",\"createTime\":"
                + System.currentTimeMillis() + "}";
        // Routing key user_<me> delivers it to the queue the app consumes.
        peer.basicPublish("qingzhou", "user_" + me, null, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Taps a button of the media panel ("相册", "拍摄", "位置"). */
    private static void media(Activity_Chat chat, int index) {
        RecyclerView panel = chat.findViewById(R.id.recyc_Media);
        // The toggle is clicked only when the panel is hidden, so a second call does not close it
        // again.
        if (panel.getVisibility() != View.VISIBLE) chat.findViewById(R.id.img_sele_mt).performClick();
        row(panel, index).performClick();
    }

    private static void touch(View v, int action) {
        // Event with down and event time 0 at (10,10); idling the main looper then runs anything
        // the handler posted before the caller asserts.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File picture(File dir, String name, int w, int h) throws IOException {
        File f = new File(dir, name);
        // An all-black w×h JPEG; its width and height are what later asserts compare against (e.g.
        // 40 and 64).
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** The bucket file behind a URL the app stores (saveSite + key). */
    private static File cos(String url) {
        // E.g. SITE + "QingZhou/Chat/voice/x.aac" maps to
        // <cos.bucket.root>/qingzhou/QingZhou/Chat/voice/x.aac; the url must start with SITE.
        return new File(System.getProperty("cos.bucket.root"), "qingzhou/" + url.substring(SITE.length()));
    }

    @Test
    public void textAndEmojiGoBothWaysCopyDeleteAndStayInHistory() throws Exception {
        Activity_Chat chat = openChat("13811110001");
        EditText input = chat.findViewById(R.id.et_input_msg);
        input.setText("你好");
        // The emoji is inserted at the cursor, so the cursor is placed after the two typed
        // characters.
        input.setSelection(2);   // the cursor after what was typed
        chat.findViewById(R.id.img_cut_emoji).performClick();
        // The first emoji cell inserts the token [emoji_1].
        row(chat.findViewById(R.id.recyc_Emoji), 0).performClick();
        assertEquals("你好[emoji_1]", input.getText().toString());
        chat.findViewById(R.id.bt_send).performClick();

        MqMessage sent = atPeer();
        assertEquals("你好[emoji_1]", sent.getContent());
        assertEquals("" + me, sent.getFrom_id());
        RecyclerView list = chat.findViewById(R.id.recyc_view);
        Adapter_Chat adapter = (Adapter_Chat) list.getAdapter();
        // State 3 is the sent state; once reached, the row's progress spinner is hidden.
        await("sent state", () -> adapter.all_msg.get(0).getState() == 3);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.progress).getVisibility());

        fromPeer("\"msg_id\":\"p1\",\"msgType\":0,\"content\":\"收到[emoji_2]\"");
        // The reply arrives through the app's consumer, making two rows.
        await("reply shown", () -> adapter.getItemCount() == 2);
        assertEquals("收到[emoji_2]", text(row(list, 1), R.id.tv_Content));
        assertEquals("Bob", text(row(list, 1), R.id.tv_name));

        XCDropDownListView menu = chat.findViewById(R.id.xcd_msg_handle);
        row(list, 0).findViewById(R.id.layout_msg_bck).performLongClick();
        // The copy entry puts the own message's text on the system clipboard.
        pick(menu, "复制");
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("你好[emoji_1]", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        row(list, 1).findViewById(R.id.layout_msg_bck).performLongClick();
        // Deleting the peer's reply leaves one row.
        pick(menu, "删除");
        assertEquals(1, adapter.getItemCount());

        chat.findViewById(R.id.img_exit).performClick();
        // A fresh screen reloads history from storage: only the own message remains, still in
        // state 3, so the delete and the state were saved.
        Activity_Chat again = Robolectric.buildActivity(Activity_Chat.class).setup().get();
        Adapter_Chat history = (Adapter_Chat) ((RecyclerView) again.findViewById(R.id.recyc_view)).getAdapter();
        assertEquals(1, history.getItemCount());
        assertEquals("你好[emoji_1]", history.all_msg.get(0).getContent());
        assertEquals(3, history.all_msg.get(0).getState());
        // a message time from this day a year ago shows the date, not today
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        // The expected string uses the default locale and time zone, like stringForTime_2 is
        // expected to.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yearAgo.getTime()), Function_Gather.stringForTime_2(yearAgo.getTimeInMillis()));
    }

    @Test
    public void voiceIsRecordedAfterAskingSentWithItsLengthAndPlayed() throws Exception {
        Activity_Chat chat = openChat("13811110002");
        chat.findViewById(R.id.img_cut_voice).performClick();
        View talk = chat.findViewById(R.id.bt_talk);

        // without the microphone permission the app explains, asks under 1001, and a refusal gets a prompt
        touch(talk, MotionEvent.ACTION_DOWN);
        // The permission explanation is shown as a fragment tagged "dd"; its ensure button
        // triggers the request.
        Msg_Hint_Wind hint = (Msg_Hint_Wind) chat.getSupportFragmentManager().findFragmentByTag("dd");
        hint.getView().findViewById(R.id.bt_ensure).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        assertEquals(1001, asked.requestCode);
        // Refusal is simulated by calling the result callback directly with the same request code
        // and permissions.
        chat.onRequestPermissionsResult(1001, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("程序申请权限", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        // Releasing after the refusal must not send anything.
        touch(talk, MotionEvent.ACTION_UP);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_CANCEL);   // a parent took the gesture: the recording ends, unsent
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.relayout_record).getVisibility());
        touch(talk, MotionEvent.ACTION_DOWN);
        // The recorder's output path is read by reflection; the test writes the bytes into it
        // itself, and the upload carries those bytes.
        String recording = ReflectionHelpers.getField(chat, "filePath");
        Files.write(new File(recording).toPath(), "aac-frames".getBytes());   // what the microphone captured
        Thread.sleep(3100);   // the button is held for three seconds (the app times it by the wall clock)
        shadowOf(Looper.getMainLooper()).idle();
        touch(talk, MotionEvent.ACTION_UP);

        MqMessage voice = atPeer();
        assertEquals(1, voice.getMsgType());
        int seconds = voice.getVoice_leng();
        // Three seconds of sleep plus looper and message overhead may round to either 3 or 4.
        assertTrue("length " + seconds, seconds == 3 || seconds == 4);
        // Voice URLs are built from the message id under the voice folder with an .aac suffix.
        assertEquals(SITE + "QingZhou/Chat/voice/" + voice.getMsg_id() + ".aac", voice.getVoice_path());
        // The bucket file holds exactly the bytes written, so the upload copied the recording.
        assertEquals("aac-frames", new String(Files.readAllBytes(cos(voice.getVoice_path()).toPath())));
        RecyclerView list = chat.findViewById(R.id.recyc_view);
        // The bubble shows the length followed by two single quotes, e.g. 3''.
        assertTrue(text(row(list, 0), R.id.tv_Content).endsWith(seconds + "''"));

        // Every MediaPlayer source reports a 2000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        row(list, 0).findViewById(R.id.layout_msg_bck).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AnimationDrawable playing = (AnimationDrawable) row(list, 0).findViewById(R.id.img_voice).getBackground();
        assertTrue(playing.isRunning());
        // Three seconds of simulated time pass the 2 s clip end, so the completion handler stops
        // the animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse("stopped when the clip ends", playing.isRunning());
        // Kept to check, after the next clip starts, that this player was released.
        MediaPlayer first = ReflectionHelpers.getField(list.getAdapter(), "mediaPlayer");

        // the peer's voice is fetched from the bucket into the cache when played
        File theirs = cos(SITE + "QingZhou/Chat/voice/pv1.aac");
        // The bucket file is created at the key the peer message will point to, before the message
        // arrives.
        theirs.getParentFile().mkdirs();
        Files.write(theirs.toPath(), "peer-voice".getBytes());
        fromPeer("\"msg_id\":\"pv1\",\"msgType\":1,\"voice_leng\":5,\"voice_path\":\"" + SITE + "QingZhou/Chat/voice/pv1.aac\"");
        await("voice shown", () -> list.getAdapter().getItemCount() == 2);
        assertTrue(text(row(list, 1), R.id.tv_Content).startsWith("5''"));
        row(list, 1).findViewById(R.id.layout_msg_bck).performClick();
        // The cached file is named after the URL's last segment.
        await("voice cached", () -> new File(chat.getCacheDir(), "pv1.aac").isFile());
        assertEquals("the earlier player is released", ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void imagesVideoAndLocationAreSentAndOpened() throws Exception {
        Activity_Chat chat = openChat("13811110003");
        RecyclerView list = chat.findViewById(R.id.recyc_view);

        // Index 0 of the media panel opens the picture picker.
        media(chat, 0);
        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertEquals(Activity_Sele_Pic.class.getName(), picker.getComponent().getClassName());
        Camere_Media_Msg photo = new Camere_Media_Msg();
        photo.setPath(picture(chat.getFilesDir(), "album.jpg", 40, 30).getPath());
        // Result code 10 with "Sele_Media" as a JSON list of Camere_Media_Msg, the shape the chat
        // screen reads.
        shadowOf(chat).receiveResult(picker, 10,
                new Intent().putExtra("Sele_Media", JSON.toJSONString(Collections.singletonList(photo))));
        // a text sent while the image uploads: both bubbles leave the sending state, whichever status comes first
        ((EditText) chat.findViewById(R.id.et_input_msg)).setText("看图");
        chat.findViewById(R.id.bt_send).performClick();
        row(list, 1);
        // Image and text may reach the peer in either order, so the image is chosen by msgType 2.
        MqMessage first = atPeer(), second = atPeer();
        MqMessage image = first.getMsgType() == 2 ? first : second;
        Adapter_Chat adapter = (Adapter_Chat) list.getAdapter();
        await("both sent", () -> adapter.all_msg.get(0).getState() == 3 && adapter.all_msg.get(1).getState() == 3);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.progress).getVisibility());
        assertEquals(2, image.getMsgType());
        // Image URLs follow the same pattern as voice: folder, message id, .jpg.
        assertEquals(SITE + "QingZhou/Chat/image/" + image.getMsg_id() + ".jpg", image.getImage_url());
        assertEquals(40, image.getImg_width());
        // The uploaded image exists in the bucket.
        assertTrue(cos(image.getImage_url()).isFile());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers an activity for image-capture intents so the app's capture intent has a
        // target.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        media(chat, 1);
        Intent capture = shadowOf(chat).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File shot = picture(chat.getFilesDir(), "shot.jpg", 64, 48);
        // The result carries the file URI of a 64×48 shot, hence the expected width 64.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        MqMessage taken = atPeer();
        assertEquals(64, taken.getImg_width());
        assertTrue(cos(taken.getImage_url()).isFile());

        File clip = new File(chat.getFilesDir(), "clip.mp4");
        Files.write(clip.toPath(), "mp4".getBytes());
        // The metadata shadow reports 640×360 for this path, hence the expected height 360.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        media(chat, 0);
        Camere_Media_Msg video = new Camere_Media_Msg();
        video.setPath(clip.getPath());
        // 1 marks the picked item as a video.
        video.setIsVideo(1);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), 10,
                new Intent().putExtra("Sele_Media", JSON.toJSONString(Collections.singletonList(video))));
        MqMessage sentVideo = atPeer();
        assertEquals(SITE + "QingZhou/Chat/video/" + sentVideo.getMsg_id() + ".mp4", sentVideo.getVideo_path());
        assertEquals(360, sentVideo.getImg_height());
        // Row 3 is the video: rows 0 and 1 are the image and text, row 2 the camera photo.
        row(list, 3).findViewById(R.id.layout_msg_bck).performClick();
        Intent player = shadowOf(chat).getNextStartedActivity();
        assertEquals(Activity_VideoPlay.class.getName(), player.getComponent().getClassName());
        // The player receives the local file path, not the bucket URL.
        assertEquals(clip.getPath(), player.getStringExtra("video_uri"));

        media(chat, 2);
        Intent where = shadowOf(chat).getNextStartedActivity();
        assertEquals(Activity_Sele_Locatin.class.getName(), where.getComponent().getClassName());
        Select_POI poi = new Select_POI();
        poi.setTitle("天府广场");
        poi.setAdName("青羊区");
        poi.setSnippet("人民南路一段");
        poi.setLatitude(30.657);
        poi.setLongitude(104.066);
        // Result code 2 with "SelectedPOI" as the POI's JSON.
        shadowOf(chat).receiveResult(where, 2, new Intent().putExtra("SelectedPOI", JSON.toJSONString(poi)));
        MqMessage place = atPeer();
        assertEquals(4, place.getMsgType());
        // The address joins ad name and snippet with a dot.
        assertEquals("青羊区.人民南路一段", place.getLocation_adds());
        assertEquals(104.066, place.getLongitude(), 1e-9);
        row(list, 4).findViewById(R.id.layout_msg_bck).performClick();
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals(Activity_GdMap.class.getName(), map.getComponent().getClassName());
        // Building the map screen from the started intent shows the POI title.
        Activity_GdMap shown = Robolectric.buildActivity(Activity_GdMap.class, map).setup().get();
        assertEquals("天府广场", ((TextView) shown.findViewById(R.id.bt_Map_Title)).getText().toString());
    }

    @Test
    public void sendWithoutBrokerIsMarkedFailed() throws Exception {
        Activity_Chat chat = openChat("13811110004");
        int closed;
        // Port 0 binds a free port; closing the socket leaves that port with no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        MyAppliction.serVer_ini_data.getRabbitMQ_ini_msg().setRabbitMQ_port(closed);
        MyAppliction.rabbitMQ.init(chat);   // as after a login: reconnects with the settings now held

        ((EditText) chat.findViewById(R.id.et_input_msg)).setText("在吗");
        chat.findViewById(R.id.bt_send).performClick();
        RecyclerView list = chat.findViewById(R.id.recyc_view);
        Adapter_Chat adapter = (Adapter_Chat) list.getAdapter();
        // State 4 is failed: a toast, the failure icon on the row, and the same state in the
        // database row for the peer.
        await("failure", () -> adapter.all_msg.get(0).getState() == 4);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("发送失败"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_send_failing).getVisibility());
        assertEquals(4, DB_Handle.get(chat).read_user_chat_msg(PEER).get(0).getState());
    }
}
