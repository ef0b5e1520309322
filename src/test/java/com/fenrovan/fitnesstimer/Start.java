/*
 * Runs MainActivity once under Robolectric against a local UpApiServer, prints the title and the
 * work, rest and lap values, and renders the whole window into a PNG. main drives the single test
 * through JUnitCore so that the Robolectric runner sets up the Android environment. It then exits
 * with a code for success or failure.
 */
package com.fenrovan.fitnesstimer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.fenrovan.fitnesstimer.model.UpConnector;
import com.fenrovan.fitnesstimer.presenter.MainActivity;
import com.jawbone.upplatform.server.UpApiServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the app in Robolectric, its host here, prints what the screen shows and saves
 * it as target/screen.png. Not a surefire test (the name doesn't end in Test).
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.fenrovan.fitnesstimer.Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        boolean ok = JUnitCore.runClasses(Start.class).wasSuccessful();
        // Robolectric leaves a non-daemon main thread behind
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        UpApiServer server = new UpApiServer();
        // Points UpConnector at the local server before the activity is built.
        System.setProperty(UpConnector.API_BASE_PROPERTY, server.getAddress());
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        System.out.println("toolbar: " + activity.getActionBar().getTitle());
        System.out.println("work:    " + text(activity, R.id.minutes) + ":" + text(activity, R.id.seconds));
        System.out.println("rest:    " + text(activity, R.id.minutes2) + ":" + text(activity, R.id.seconds2));
        System.out.println("laps:    " + text(activity, R.id.laps));

        View root = activity.getWindow().getDecorView().getRootView();
        // The bitmap takes the size of the laid-out root view; NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen:  " + out);
        server.stop();
    }

    /**
     * Start does not extend AppTestBase, so it needs its own text helper.
     */
    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
