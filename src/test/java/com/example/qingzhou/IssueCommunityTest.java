/*
 * Tests publishing a community post from Activity_Issue_SQ, with helpers that stand in for the
 * media and place pickers by delivering their results. file writes a small media file into the
 * cache's DCIM folder. pickMedia taps the grid's add tile and returns a JSON list of
 * Camere_Media_Msg. onlyPost reads the data of the single stored post, and bucket maps a storage
 * key to its file under the backend store. The first test covers the empty-text warning, clearing
 * a pick, images and a place, upload progress, the stored fields, the uploaded image and the new
 * post at the top of the feed. The second covers a video clip's size and its stored URL.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.example.qingzhou.Activity.Activity_Issue_SQ;
import com.example.qingzhou.Activity.Activity_UpLoading_OK;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Custom_View.Image_List_View;
import com.example.qingzhou.Data_Model.Camere_Media_Msg;
import com.example.qingzhou.Data_Model.Select_POI;
import com.example.qingzhou.Fragment.Fragment_Find;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class IssueCommunityTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    private static File file(String name) throws Exception {
        // The bytes are just "media " + name, not real image or video data.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), ("media " + name).getBytes());
        return f;
    }

    /** Taps the grid's add tile and answers as Activity_Sele_Pic does: code 10 with the picked items. */
    private static void pickMedia(Activity_Issue_SQ issue, int isVideo, File... files) {
        Image_List_View grid = issue.findViewById(R.id.img_list_view);
        // Idling first lets the grid build its cells before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cells = grid.findViewById(R.id.list_view);
        HomeFeedTest.layout(cells);
        // Position 0 is the add tile, which starts the picker for a result.
        cells.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(issue).getNextStartedActivityForResult();
        List<Camere_Media_Msg> picked = new ArrayList<>();
        for (File f : files) {
            Camere_Media_Msg m = new Camere_Media_Msg();
            m.setPath(f.getPath());
            // isVideo is 1 for clips and 0 for images, and each item is marked selected.
            m.setIsVideo(isVideo);
            m.setIsSelected(1);
            picked.add(m);
        }
        // Result code 10 with the picks as a JSON array under "Sele_Media", matching what the
        // picker returns.
        shadowOf(issue).receiveResult(picker.intent, 10, new Intent().putExtra("Sele_Media", JSON.toJSONString(picked)));
    }

    private static JSONObject onlyPost() {
        synchronized (BackendServer.lock()) {
            // Exactly one post must exist, so a duplicate publish fails the test.
            assertEquals(1, BackendServer.state().posts.size());
            return BackendServer.state().posts.values().iterator().next().data;
        }
    }

    private static Path bucket(String key) {
        // "qingzhou" is the bucket folder under the store root, and the key follows it.
        return Paths.get(System.getProperty("cos.bucket.root"), "qingzhou", key);
    }

    @Test
    public void publishWithImagesAndPlaceUploadsThenTopsTheFeed() throws Exception {
        TestSupport.login(RuntimeEnvironment.getApplication(), "13800000001");
        Fragment_Find find = CommunityTest.openFind();
        RecyclerView feed = find.getView().findViewById(R.id.list_view);
        HomeFeedTest.layout(feed);
        // An empty Find feed shows only the no-more-data row at position 0.
        await("empty feed", () -> "没有更多数据了...".equals(((TextView) HomeFeedTest.row(feed, 0)
                .findViewById(R.id.tv_hint)).getText().toString()));

        find.getView().findViewById(R.id.bt_issue).performClick();
        // The intent from the Find screen is reused to build the issue screen, so it gets the same
        // extras.
        Intent open = shadowOf(find.getActivity()).getNextStartedActivity();
        Activity_Issue_SQ issue = Robolectric.buildActivity(Activity_Issue_SQ.class, open).setup().get();

        issue.findViewById(R.id.bt_issue).performClick();   // no text yet
        // Publishing with no text is refused with a hint dialog.
        assertEquals("请输入要发布的内容信息",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint_msg)).getText().toString());

        // a pick, then an empty one: the grid keeps only its add tile
        pickMedia(issue, 0, file("c.jpg"));
        // onActivityResult is called directly with an empty array "[]", and the grid is expected
        // to drop the earlier pick.
        issue.onActivityResult(10, 10, new Intent().putExtra("Sele_Media", "[]"));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cells = issue.findViewById(R.id.img_list_view).findViewById(R.id.list_view);
        // A count of 1 means only the add tile is left.
        assertEquals(1, cells.getAdapter().getItemCount());

        pickMedia(issue, 0, file("a.jpg"), file("b.jpg"));
        issue.findViewById(R.id.bt_sele_locaton).performClick();
        ShadowActivity.IntentForResult place = shadowOf(issue).getNextStartedActivityForResult();
        Select_POI poi = new Select_POI();
        poi.setTitle("梧桐山");
        poi.setCityName("深圳市");
        poi.setProvinceName("广东省");
        poi.setAdName("罗湖区");
        poi.setLatitude(22.58);
        poi.setLongitude(114.2);
        // Result code 2 with "sele" true and the POI as JSON sets the place.
        shadowOf(issue).receiveResult(place.intent, 2,
                new Intent().putExtra("sele", true).putExtra("SelectedPOI", JSON.toJSONString(poi)));
        assertEquals("梧桐山", ((TextView) issue.findViewById(R.id.tv_Location_Name)).getText().toString());

        ((EditText) issue.findViewById(R.id.et_content)).setText("周末一起爬山");
        issue.findViewById(R.id.bt_issue).performClick();
        // The screen finishes only after the upload and the post are done.
        await("published", issue::isFinishing);
        // The progress label ends at 100%.
        assertEquals("上传中...100%", ((TextView) issue.findViewById(R.id.tv_pross)).getText().toString());
        Intent ok = shadowOf(issue).getNextStartedActivity();
        assertEquals(Activity_UpLoading_OK.class.getName(), ok.getComponent().getClassName());
        assertEquals("发布成功", ok.getStringExtra("hintMsg"));

        JSONObject post = onlyPost();
        String id = post.getString("themeID");
        assertEquals("周末一起爬山", post.getString("content"));
        assertEquals("社区", post.getString("messageForm"));
        // Two pictures were picked after the empty pick, so imageCount is 2, not 3.
        assertEquals(2, post.getIntValue("imageCount"));
        assertEquals("梧桐山", post.getString("locationName"));
        assertEquals(1, post.getIntValue("isLocation"));
        // Images are stored under QingZhou/ThemeImage/<id>_<n>.jpg, with _1 for the first.
        assertTrue(Files.isRegularFile(bucket("QingZhou/ThemeImage/" + id + "_1.jpg")));

        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs the feed update, which puts the new post first.
        assertEquals(id, find.theme_msg.get(0).getThemeID());
        View card = HomeFeedTest.row(feed, 0);
        assertEquals("周末一起爬山", ((TextView) card.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(MyAppliction.user_msg.getName(), ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        Image_List_View images = card.findViewById(R.id.img_list_view);
        assertEquals(View.VISIBLE, images.getVisibility());
        // The card keeps the first image as its storage key, with no site in front.
        assertEquals("QingZhou/ThemeImage/" + id + "_1.jpg", images.image_uri[1]);
    }

    @Test
    public void videoPostReadsTheClipSizeFromTheLocalFileAndStoresThePlayableUrl() throws Exception {
        TestSupport.login(RuntimeEnvironment.getApplication(), "13800000001");
        File clip = file("clip.mp4");
        // The file holds no real video, so Robolectric's metadata shadow is given 640x360 for this
        // path.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        TestSupport.home();   // the start loads the settings (bucket, saveSite)
        // Built without an intent, unlike the first test, which opened it from the Find screen.
        Activity_Issue_SQ issue = Robolectric.buildActivity(Activity_Issue_SQ.class).setup().get();
        pickMedia(issue, 1, clip);
        ((EditText) issue.findViewById(R.id.et_content)).setText("看看这段视频");
        issue.findViewById(R.id.bt_issue).performClick();
        await("published", issue::isFinishing);

        JSONObject post = onlyPost();
        String url = post.getString("videoPath");
        String site = MyAppliction.serVer_ini_data.getSaveSite();
        // The URL is saveSite + "QingZhou/ThemeVideo/" + some id + "_clip.mp4".
        assertTrue(url, url.startsWith(site + "QingZhou/ThemeVideo/") && url.endsWith("_clip.mp4"));
        // Removing the site prefix gives the key, and that key's file must exist in the bucket.
        assertTrue(Files.isRegularFile(bucket(url.substring(site.length()))));
        assertEquals(1, post.getIntValue("isVideo"));
        assertEquals(640, post.getIntValue("video_width"));
        // The height is stored under the field name "video_hight".
        assertEquals(360, post.getIntValue("video_hight"));
    }
}
