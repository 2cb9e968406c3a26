/*
 * Checks how the shared broadcast manager routes actions. Two listeners are registered for
 * different actions, broadcasts are sent by action name and by Intent, and removing one action
 * must leave the other listener working. Each listener records the actions it receives, so the
 * assertions read the order of arrival.
 */
package com.pelnolio.Manger;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Two screens' actions on the shared receiver: each reaches its own listener, and one screen leaving keeps the other's. */
@RunWith(RobolectricTestRunner.class)
public class BRManagerTest {
    @Test
    public void eachActionReachesItsOwnListenerAndUnregisteringOneKeepsTheOther() {
        List<String> login = new ArrayList<>();
        List<String> map = new ArrayList<>();
        BRManager.getInstance().registerAction(intent -> login.add(intent.getAction()), BRManager.LOGIN_SUCCESS);
        BRManager.getInstance().registerAction(intent -> map.add(intent.getAction()), BRManager.RUN_NOTIFY, BRManager.AREA);

        BRManager.sendBroadcast(BRManager.LOGIN_SUCCESS);
        BRManager.sendBroadcast(new Intent(BRManager.AREA));
        // Broadcasts are delivered through the main looper, so nothing reaches the lists until the
        // looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals("[login_success]", login.toString());
        assertEquals("[area]", map.toString());

        // Unregistering by action removes the login listener, so the later LOGIN_SUCCESS is not
        // recorded, while RUN_NOTIFY, whose action string is run_notiry, still reaches the map
        // listener after area.
        BRManager.getInstance().unregisterAction(BRManager.LOGIN_SUCCESS);
        BRManager.sendBroadcast(BRManager.LOGIN_SUCCESS);
        BRManager.sendBroadcast(BRManager.RUN_NOTIFY);
        ShadowLooper.idleMainLooper();
        assertEquals("[login_success]", login.toString());
        assertEquals("[area, run_notiry]", map.toString());
    }
}
