/*
 * Checks that PlaneMarkerView turns its marker_gif child to the angle given to setIconAngle for
 * types 1 and 3, while type 0 stays at 0. Each case builds a new view inside a MainActivity
 * reached by logging in as pilot against a started StubServer, under Robolectric with the MapHost
 * shadows.
 */
package com.pelnolio.views;

import static org.junit.Assert.assertEquals;

import com.amap.api.maps.model.LatLng;
import com.pelnolio.AppFlows;
import com.pelnolio.MainActivity;
import com.pelnolio.MapHost;
import com.pelnolio.R;
import com.pelnolio.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An aircraft drawn as a view over the map: its icon turns with the heading, the unknown one never. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapHost.class, MapHost.Scale.class}, instrumentedPackages = "com.amap.api.maps")
public class PlaneMarkerViewTest {

    private static float turnedTo(MainActivity main, int type, float heading) {
        PlaneMarkerView view = new PlaneMarkerView(main, type, "B-7801", 30, 0, 0, 1200, 50, new LatLng(40.0, 116.4), 0);
        view.setIconAngle(heading);
        // The rotation is read from the marker_gif child, so the assertions are about the icon,
        // not the whole marker view.
        return view.findViewById(R.id.marker_gif).getRotation();
    }

    @Test
    public void headingTurnsTheIconButNotTheUnknownOne() throws Exception {
        StubServer server = StubServer.start();
        MainActivity main = AppFlows.loginToMain("pilot", "123456");
        assertEquals(90f, turnedTo(main, 1, 90), 0);
        assertEquals(90f, turnedTo(main, 3, 90), 0);
        // With type 0 the same heading of 90 leaves the icon at 0.
        assertEquals(0f, turnedTo(main, 0, 90), 0);
        server.stop();
    }
}
