/*
 * Robolectric test of AppPrefs on a fresh application: the flag starts off and the install time
 * starts at 0. It then checks that setEnabled round-trips and that setFirstTimeIfUnset keeps its
 * first value.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Test
    public void premiumFlagAndInstallTimeRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(AppPrefs.isEnabled(context));
        AppPrefs.setEnabled(context, true);
        assertTrue(AppPrefs.isEnabled(context));

        assertEquals(0, AppPrefs.getFirstTime(context));
        // 1000 is stored first; the 2000 call is ignored because a time is already set, so
        // getFirstTime reads 1000.
        AppPrefs.setFirstTimeIfUnset(context, 1000L);
        AppPrefs.setFirstTimeIfUnset(context, 2000L);
        assertEquals(1000L, AppPrefs.getFirstTime(context));
    }
}
