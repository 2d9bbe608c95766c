package host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): launches the manifest's launcher activity under Robolectric with the
 * MediaStore stand-in registered and the content server started, follows each activity the app
 * starts, saves a screenshot of each to target/screens/ and prints the activities reached. On a
 * first run it taps through the language and onboarding pages as a new user does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartAppTest.TaskStackStarts.class)
public class StartAppTest {

    /** Robolectric records single starts only; the splash starts a task stack, so record each of its intents too. */
    @Implements(Instrumentation.class)
    public static class TaskStackStarts extends ShadowInstrumentation {
        /**
         * Passes the whole intent array to the recording execStartActivities, so each intent of
         * the task stack shows up among the application's started activities. It returns 0 as the
         * start result.
         */
        @Implementation
        protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
                                                Intent[] intents, Bundle options, int userId) {
            execStartActivities(who, contextThread, token, target, intents, options);
            return 0;
        }
    }

    /**
     * Simple names of the shown activities, in order. Its size also numbers the screenshot files.
     */
    private final List<String> reached = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ContentServer.start();
    }

    @After
    public void stopHost() {
        ContentServer.stop();
    }

    @Test
    public void launcherShowsTheHomeScreenWithThePaywallOnTop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Labels are matched in this order against the splash's current views. A missing label
        // makes find return null, and the click then fails with a NullPointerException. Idling
        // after each tap lets the next page appear before its label is searched for.
        for (String label : new String[]{"English", "Next", "Next", "Start"}) {
            find(splash.getWindow().getDecorView(), label).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric hands the started intents back newest first; follow them in the order they were started.
        List<Intent> started = new ArrayList<>();
        // Each call removes one recorded intent, and the loop stops at null when none are left.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        for (Intent next : started) {
            show(next);
        }
        System.out.println("Activities reached: " + reached);
        assertEquals(List.of("SplashActivity", "MainActivity", "ProPurchaseActivity"), reached);
    }

    private Activity show(Intent intent) throws Exception {
        // Only explicit intents work here: the class is loaded from the component name and must be
        // an Activity, or asSubclass throws.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        reached.add(screen.getSimpleName());
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which visible() gives it. Native
        // graphics mode lets draw produce real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The name is added to reached before the file is named, so the first screen is saved as
        // 1_SplashActivity.png and the second as 2_MainActivity.png.
        try (FileOutputStream out = new FileOutputStream(new File(dir, reached.size() + "_" + screen.getSimpleName() + ".png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text equals the
     * label exactly. It returns null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
