/*
 * Robolectric test that ElectricityActivity, once built and set up on its own, shows an empty list
 * and is closed by its back control.
 */
package com.pelnolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.pelnolio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 77: nothing starts the screen, so it is started directly; it has no data source. */
@RunWith(RobolectricTestRunner.class)
public class ElectricityActivityTest {

    @Test
    public void opensWithAnEmptyListAndItsBackIconClosesIt() {
        ElectricityActivity electricity = Robolectric.buildActivity(ElectricityActivity.class).setup().get();
        // With no data source the list count is zero straight after setup.
        assertEquals(0, ((ListView) electricity.findViewById(R.id.listview)).getCount());
        assertFalse(electricity.isFinishing());
        electricity.findViewById(R.id.back).performClick();
        assertTrue(electricity.isFinishing());
    }
}
