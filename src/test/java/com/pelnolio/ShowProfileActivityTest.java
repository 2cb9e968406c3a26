/*
 * Robolectric test of the picture viewer, run with native graphics so that bitmaps Glide decodes
 * have real pixels whose colours can be compared. A StubServer started and stopped around each
 * test serves the login, airport data and picture files. The test opens two airport cards from the
 * main screen, follows the thumbnail to the picture list and the profile-map control to the
 * profile map, checks the extras each tap sends, then builds ShowProfileActivity from those
 * intents and compares the colour of each loaded picture.
 */
package com.pelnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.pelnolio.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowProfileActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The colour in the middle of the picture Glide put into the view, once it has arrived. */
    private static int loadedColor(ImageView view) {
        // The view holds a TransitionDrawable only once a picture has arrived; its layer 1 is the
        // loaded image.
        AppFlows.await(() -> view.getDrawable() instanceof TransitionDrawable);
        Drawable loaded = ((TransitionDrawable) view.getDrawable()).getDrawable(1);
        Bitmap bitmap = ((GlideBitmapDrawable) loaded).getBitmap();
        // Only the centre pixel is compared, so the test does not depend on picture sizes.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void picturesAndProfileMapLoadFromTheFileHost() throws Exception {
        MainActivity main = AppFlows.loginToMain("pilot", "123456");
        AirportActivity general = AirportActivityTest.card(main, "1001");
        ImageView thumbnail = general.findViewById(R.id.tyjc_pic);
        // 0xff0000ff is opaque blue in ARGB, the colour expected for the first 1001 picture.
        assertEquals(0xff0000ff, loadedColor(thumbnail));
        thumbnail.performClick();
        Intent pictures = AppFlows.awaitStarted(ShowProfileActivity.class);
        // flag true asks for the list of pictures named in "pics"; the profile map below sends
        // false with an airport id instead.
        assertTrue(pictures.getBooleanExtra("flag", false));
        assertEquals(Arrays.asList("airport_1001_a.png", "airport_1001_b.png"), pictures.getStringArrayListExtra("pics"));
        ShowProfileActivity viewer = Robolectric.buildActivity(ShowProfileActivity.class, pictures).setup().get();
        assertEquals("机场图片", AirportActivityTest.text(viewer, R.id.show_profile_title));
        LinearLayout content = viewer.findViewById(R.id.show_profile_content);
        // One image view is added for each picture name, in the order sent.
        assertEquals(2, content.getChildCount());
        assertEquals(0xff0000ff, loadedColor((ImageView) content.getChildAt(0)));
        assertEquals(0xff00ff00, loadedColor((ImageView) content.getChildAt(1)));
        viewer.findViewById(R.id.show_profile_back).performClick();
        assertTrue(viewer.isFinishing());

        AirportActivity transport = AirportActivityTest.card(main, "1002");
        transport.findViewById(R.id.profile_map).performClick();
        Intent profile = AppFlows.awaitStarted(ShowProfileActivity.class);
        // The default of true makes a missing extra fail this check instead of passing it.
        assertFalse(profile.getBooleanExtra("flag", true));
        assertEquals(1002, profile.getIntExtra("airportId", 0));
        ShowProfileActivity map = Robolectric.buildActivity(ShowProfileActivity.class, profile).setup().get();
        assertEquals("轮廓图", AirportActivityTest.text(map, R.id.show_profile_title));
        assertEquals(0xffff00ff, loadedColor((ImageView) ((LinearLayout) map.findViewById(R.id.show_profile_content)).getChildAt(0)));
    }
}
