/*
 * Launches the app from a fresh install, agrees to the privacy panel, and visits the home, Find
 * and Messages tabs. Before and between steps it waits for server replies. At each step show
 * prints the visible texts and draws the window into a PNG.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): Robolectric launches the manifest's LAUNCHER activity with the backend
 * replacement in-process, agrees to the privacy panel as a first-run user does, opens the home tab
 * and the Find and Messages tabs, and prints each screen's visible texts; PNGs go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        TestSupport.freshApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The privacy panel becomes visible only once the server's settings have arrived, so this
        // waits for that reply.
        await("settings from the server", () -> main.findViewById(R.id.privacy_View).isShown());
        show("launch", main);

        main.findViewById(R.id.bt_Privacy_YES).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The class to build is taken from the intent's component name, so the test follows
        // whatever screen the privacy button starts.
        Activity home = Robolectric.buildActivity(classOf(next), next).setup().get();
        settle();
        show("home", home);
        home.findViewById(R.id.btn_dh_find).performClick();
        settle();
        show("find", home);
        home.findViewById(R.id.btn_dh_xiaoxi).performClick();
        settle();
        show("messages", home);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The unchecked cast assumes the started component is an Activity subclass; a name
            // that cannot be loaded becomes an IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the screen's requests come back (two seconds of main-looper time). */
    private static void settle() {
        // await keeps polling until two seconds of wall-clock time have passed, which gives
        // pending requests room to return.
        long end = System.currentTimeMillis() + 2000;
        await("replies", () -> System.currentTimeMillis() > end);
    }

    private static void show(String name, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== screen " + name + " (" + activity.getClass().getSimpleName() + "): " + String.join(" | ", texts));
        // Measured and laid out at a fixed 1080×1920 so every PNG has the same size as the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Drawing real pixels depends on the NATIVE graphics mode set on the class.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views are skipped together with their whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank ones are left out of the printed line.
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
