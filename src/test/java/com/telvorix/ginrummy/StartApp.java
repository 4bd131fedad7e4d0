/*
 * Boots the app the way a device launch would: Robolectric creates the application, the launcher
 * activity is looked up from the launch intent, taken through setup, and the main looper is
 * drained. The settled decor view is then walked for visible texts and drawn into a PNG.
 */
package com.telvorix.ginrummy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as the manifest declares it: GinRummyApp, then the launcher
 * activity. Prints the main menu's visible texts and writes target/screenshots/main-menu.png.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity is marked as launcher, and the
        // next line would then throw.
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible, so the
        // decor view has a size before it is drawn.
        final Activity menu = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the tasks posted while the activity started, so the texts and the screenshot show
        // the settled menu.
        ShadowLooper.idleMainLooper();

        final View root = menu.getWindow().getDecorView();
        System.out.println("Started " + app.getClass().getName() + " / " + launcher.getName());
        printTexts(root);
        final Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        final File file = new File("target/screenshots/main-menu.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first, each parent before its children; a view that is not VISIBLE is skipped with its
     * whole subtree, and empty TextViews print nothing.
     */
    private static void printTexts(final View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                printTexts(group.getChildAt(i));
        }
    }
}
