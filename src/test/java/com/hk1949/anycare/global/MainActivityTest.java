/*
 * Drives the launcher activity under Robolectric. The first test checks the application class,
 * resolves the package's launch intent and builds the activity through its lifecycle, then checks
 * which page fragment is shown before and after tapping the mine tab. The second builds the
 * activity with a key_launch_page value of 4 and expects the home page. Both start the app harness
 * server first, and the page helper looks up fragments by type.
 */
package com.hk1949.anycare.global;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.hk1949.anycare.AppHarness;
import com.hk1949.anycare.AppTestRunner;
import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseApplication;
import com.hk1949.anycare.fragment.HomeFragment;
import com.hk1949.anycare.fragment.MineFragment;
import com.hk1949.anycare.global.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/** The app starts with its Application and the launcher, which hosts the home and mine pages. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the first fragment in the support fragment manager that is an instance of the given
     * class, so subclasses match too. If none is attached, the test fails with the class's simple
     * name instead of a later null pointer.
     */
    private static Fragment page(MainActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void launcherHostsBothPagesAndSwitches() {
        AppHarness.startServer();
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        // Building from the package manager's launch intent goes through the manifest's launcher
        // entry, not a bare intent naming the class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.hk1949.anycare");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(page(activity, HomeFragment.class).isVisible());
        assertTrue(page(activity, MineFragment.class).isHidden());

        activity.findViewById(R.id.tab_mine).performClick();
        // The tab click's fragment change is posted, so the main looper is drained before
        // visibility is read.
        ShadowLooper.idleMainLooper();
        assertTrue(page(activity, MineFragment.class).isVisible());
        assertTrue(page(activity, HomeFragment.class).isHidden());
    }

    @Test
    public void launchPageThatDoesNotExistOpensTheFirst() {
        AppHarness.startServer();
        // Index 4 is passed as the launch page; the activity is expected to fall back to the home
        // page for it.
        MainActivity missing = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("key_launch_page", 4)).setup().get();
        assertTrue(page(missing, HomeFragment.class).isVisible());
    }
}
