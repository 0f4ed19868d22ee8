/*
 * Tests Activity_Sele_Pic against a fake media store. MediaProvider is registered under
 * MediaStore.AUTHORITY and backed by in-memory SQLite tables named images and video. setUp inserts
 * three JPEGs and two videos with falling modification times, each backed by a real 16-byte file.
 * One test checks the album listing, the selection limits, the rule against mixing video and
 * images, and the JSON returned in the result. The other checks the consent dialog and the hint
 * shown when permission is refused.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Activity.Activity_Sele_Pic;
import com.example.qingzhou.Custom_View.Image_List_View;
import com.example.qingzhou.Data_Model.Camere_Media_Msg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickMediaTest {

    /** The device's media store: an SQLite table per collection (images, video), as MediaStore keeps them. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The database lives only in memory, since create(null) gives an unnamed database, and it
         * is lost with the provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String t : new String[]{"images", "video"}) {
                // Both tables get the same columns that add writes, so queries on either
                // collection return the same shape.
                db.execSQL("create table " + t + " (_id integer primary key, _data text, _size integer,"
                        + " _display_name text, title text, mime_type text, duration integer, date_modified integer)");
            }
            return true;
        }

        private static String table(Uri uri) {
            // Segment 1 is the collection name. A URI with an id appended still resolves to the
            // same table.
            return uri.getPathSegments().get(1);   // external/images/media, external/video/media
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The caller's projection, selection, arguments and order are passed straight to
            // SQLite, with no grouping.
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the collection URI, as the platform's media store
            // does.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        // Registered under the MediaStore authority, so the app's content resolver queries reach
        // this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Modification times fall from 40 to 5, so newest first gives a.jpg, b.jpg, c.jpg, d.mp4,
        // e.3gp.
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", "image/jpeg", 40);
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.jpg", "image/jpeg", 30);
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c.jpg", "image/jpeg", 20);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "d.mp4", "video/mp4", 10);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "e.3gp", "video/3gpp", 5);
    }

    /**
     * A real file of 16 zero bytes is written so that the stored _data path exists. Every entry
     * gets a duration of 125000 ms.
     */
    private void add(Uri collection, String name, String mime, long modified) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), new byte[16]);
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, file.getPath());
        v.put(MediaStore.MediaColumns.SIZE, 16);
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.TITLE, name);
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        v.put(MediaStore.MediaColumns.DURATION, 125000);
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        app.getContentResolver().insert(collection, v);
    }

    private static void tap(RecyclerView grid, int pos) {
        // The grid is measured and laid out first. Otherwise findViewHolderForAdapterPosition
        // finds no holder for the position.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    @Test
    public void picksUpToMaxImagesWithoutMixingVideoAndReturnsThem() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);   // read access alone, as on newer Android
        // max_sele_count caps how many images can be picked, here 2.
        Intent intent = new Intent().putExtra("max_sele_count", 2);
        Activity_Sele_Pic pick = Robolectric.buildActivity(Activity_Sele_Pic.class, intent).setup().get();
        Image_List_View view = pick.findViewById(R.id.img_view);
        // three images and the mp4, newest first; the 3gp video is not offered
        await("album", () -> view.adapter != null && view.adapter.getItemCount() == 4);
        // The mp4 is at position 3 because its time of 10 is older than all three images.
        assertEquals("d.mp4", view.arr_Media.get(3).getName());
        RecyclerView grid = view.findViewById(R.id.list_view);

        tap(grid, 0);
        // Image 0 is picked, then the video, which is refused with "cannot pick video and images
        // together".
        tap(grid, 3);
        assertEquals("不能同时选择视频和图片", ShadowToast.getTextOfLatestToast());
        tap(grid, 1);
        // Images 0 and 1 fill the cap of 2, so the third image gets the "at most 2 images" toast.
        tap(grid, 2);
        assertEquals("最多只能选择2张图片！", ShadowToast.getTextOfLatestToast());

        // Confirming returns result code 10 with the picked items as JSON in Sele_Media, in the
        // order they were picked.
        pick.findViewById(R.id.bt_ensure).performClick();
        assertEquals(10, shadowOf(pick).getResultCode());
        List<Camere_Media_Msg> picked = JSON.parseArray(
                shadowOf(pick).getResultIntent().getStringExtra("Sele_Media"), Camere_Media_Msg.class);
        assertEquals(2, picked.size());
        assertEquals("a.jpg", picked.get(0).getName());
        assertEquals("b.jpg", picked.get(1).getName());
        // An image has getIsVideo 0, and its path points to the file written in add.
        assertEquals(0, picked.get(1).getIsVideo());
        assertTrue(new File(picked.get(1).getPath()).isFile());

        // one pick only: a second image replaces the first, clearing it leaves nothing, then the video may be picked
        Activity_Sele_Pic one = Robolectric.buildActivity(Activity_Sele_Pic.class,
                new Intent().putExtra("max_sele_count", 1)).setup().get();
        Image_List_View single = one.findViewById(R.id.img_view);
        await("album", () -> single.adapter != null && single.adapter.getItemCount() == 4);
        RecyclerView cells = single.findViewById(R.id.list_view);
        tap(cells, 0);
        // With a cap of 1, a tap on image 1 replaces image 0. A second tap on image 1 clears it.
        tap(cells, 1);
        tap(cells, 1);
        // With nothing picked, the video is accepted.
        tap(cells, 3);
        one.findViewById(R.id.bt_ensure).performClick();
        picked = JSON.parseArray(shadowOf(one).getResultIntent().getStringExtra("Sele_Media"), Camere_Media_Msg.class);
        assertEquals(1, picked.size());
        assertEquals("d.mp4", picked.get(0).getName());
    }

    @Test
    public void refusedPermissionShowsTheHint() {
        // No permission is granted, so the screen shows its hint layout and a consent dialog.
        Activity_Sele_Pic pick = Robolectric.buildActivity(Activity_Sele_Pic.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pick.findViewById(R.id.layout_hint).getVisibility());
        // The dialog's bt_ensure button is labelled "agree", and tapping it requests
        // READ_EXTERNAL_STORAGE.
        TextView agree = ShadowDialog.getLatestDialog().findViewById(R.id.bt_ensure);
        assertEquals("同意", agree.getText().toString());
        agree.performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(pick).getLastRequestedPermission().requestedPermissions[0]);
        // A denial is simulated by calling the result callback directly, with request code 0.
        pick.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        TextView hint = ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint_msg);
        // After the denial, the new dialog's message says the app has not been granted album
        // access.
        assertTrue(hint.getText().toString().startsWith("程序未获得相册访问权限"));
    }
}
