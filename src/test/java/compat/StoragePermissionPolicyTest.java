/*
 * Checks that the three answers of StoragePermissionPolicy.INSTANCE turn on one at a time as the
 * SDK level rises. None holds at 28, the first holds from 29, the second from 33, and all three
 * hold at 34.
 */
package compat;

import static org.junit.Assert.assertArrayEquals;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoragePermissionPolicyTest {

    private boolean[] answersAt(int sdk) {
        // SDK_INT is set by reflection before any answer is read, so each answer must reflect the
        // level set here and not the level the runner started with.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        StoragePermissionPolicy policy = StoragePermissionPolicy.INSTANCE;
        return new boolean[]{policy.needsNoWritePermission(), policy.usesMediaImagesPermission(), policy.needsNoPermission()};
    }

    @Test
    public void answersFollowTheSdkLevel() {
        assertArrayEquals(new boolean[]{false, false, false}, answersAt(28));
        assertArrayEquals(new boolean[]{true, false, false}, answersAt(29));
        assertArrayEquals(new boolean[]{true, true, false}, answersAt(33));
        assertArrayEquals(new boolean[]{true, true, true}, answersAt(34));
    }
}
