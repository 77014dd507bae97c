/*
 * Checks that MainActivity finishes at once on launch. It starts LoginActivity when nobody is
 * signed in, and MapsActivity once Host.signIn has set up a driver with tenant norte and taxi 101.
 */
package com.ixvidex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainActivity routes the driver to the screen that fits. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void signedOutDriverIsSentToLogin() {
        Activity main = Host.launch(MainActivity.class, null);
        // Reads the intent MainActivity started during its own launch.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signedInDriverIsSentToMaps() {
        Host.signIn("start1", "norte", "101");
        Activity main = Host.launch(MainActivity.class, null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
    }
}
