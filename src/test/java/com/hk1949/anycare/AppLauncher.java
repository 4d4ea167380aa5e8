/*
 * Runs as a single JUnit method under AppTestRunner, so the app lives in a Robolectric sandbox at
 * 360×640 dp and xhdpi. It starts AppServer, builds the chosen activity, and lets the main looper
 * run for three seconds so asynchronous replies can land. Then it lays out the window at a fixed
 * pixel size, prints every visible text depth-first, and draws the window into a PNG.
 */
package com.hk1949.anycare;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.anycare.global.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import appserver.AppServer;

/**
 * The app's start on this machine (not a test: run it by name, see README). Brings up the server stand-in, launches the
 * launcher or the screen named by -Dscreen with the string extras of -Dextras (k=v,k=v), prints the texts on screen and
 * writes target/screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // AppServer is started before the activity, since startServer also points the app's base
        // URL at it.
        AppServer server = AppHarness.startServer();
        System.out.println("server stand-in at " + server.getBaseUrl());
        // the user allows the location the home page asks for, so -Damap.city is located
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent();
        // Without -Dscreen, the app's MainActivity is launched.
        intent.setClassName("com.hk1949.anycare", System.getProperty("screen", MainActivity.class.getName()));
        // Each pair is split at its first '=': "a=1,b=x=y" gives a="1" and b="x=y". Pieces with no
        // '=', including the single empty piece from an unset property, are skipped.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        // The class must be on the test classpath and extend Activity, or this throws and the run
        // ends.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The looper is idled for a fixed three seconds rather than until a condition, so whatever
        // has arrived by then is what gets shown.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // The 720×1280 pixels match 360×640 dp at the 2× density of xhdpi in @Config.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("== " + screen.getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot", "target/screen.png"));
        // The absolute form is needed because the default relative path's parent is resolved
        // against the working directory.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view hides its whole subtree, so none of its texts are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
