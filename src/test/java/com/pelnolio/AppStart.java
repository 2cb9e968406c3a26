/*
 * Starts StubServer, builds LoginActivity through Robolectric with native graphics, lets the main
 * looper run, and then writes what the screen shows into the target directory. writeScreen forces
 * the window to a fixed 1080x1920 size, draws it into a bitmap saved as a PNG, and passes the same
 * view tree to texts. texts walks that tree depth-first and writes one line for each visible
 * TextView that has text or a hint. The server is stopped in a finally block, so it also stops
 * when building the activity or writing the files throws.
 */
package com.pelnolio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnolio.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The README's start command: it starts the server stand-in, then Robolectric creates the real GDApp from the manifest and launches
 * LoginActivity; what the screen shows goes to target/screen.png and target/screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Runs the tasks that creating the activity posted to the main looper, so the screen
            // is drawn after they have run.
            ShadowLooper.idleMainLooper();
            writeScreen(activity, new File("target"));
        } finally {
            server.stop();
        }
    }

    /** Draws the activity's window into target/screen.png and lists its visible texts in screen.txt. */
    static void writeScreen(Activity activity, File dir) throws Exception {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs give the decor view the same size as the bitmap below; without measure and
        // layout it could keep a zero size and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The result is ignored: it is false both when the directory already exists and when it
        // cannot be made, and in the second case the streams below throw.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            texts(root, out);
        }
    }

    private static void texts(View view, PrintWriter out) {
        // isShown is false if this view or any ancestor is not visible, so a hidden container
        // skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so an empty login input is listed by its
            // hint; with no hint (null or empty), nothing is written.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.println(shown);
            }
        }
        // Children are visited in index order after their parent, so a container's own text comes
        // before the texts inside it.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
