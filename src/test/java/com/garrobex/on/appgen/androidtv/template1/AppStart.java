/*
 * Launches the app the way a TV home screen would, through the leanback launch intent, running
 * against the local server with the socket service on. It waits for the main screen's pages and
 * for the rows of the first page. It then prints every page header and each row's card titles, and
 * draws the window into a PNG file. It makes no assertions: its output is the printed text and the
 * image.
 */
package com.garrobex.on.appgen.androidtv.template1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.garrobex.on.appgen.androidtv.template1.model.AolOnPlaylistItem;
import com.garrobex.on.appgen.androidtv.template1.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way a TV does, against the stand-ins: the README's start command runs this
 * (it is no test of the suite). It prints what the main screen shows and writes a screenshot to
 * target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Starting the server first yields the base URL to print and has it serving before the app
        // fetches anything.
        System.out.println("stand-in server: " + TvHost.startServer().baseUrl());
        // Both host settings are made before the launch, so the app finds them in place when it
        // starts.
        TvHost.wifiOnLoopback();
        TvHost.runSocketService = true;

        // The manifest's leanback launcher entry, as the TV's home screen starts it.
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's splash activity; loading its class by name keeps
        // this code independent of which activity that is.
        Intent launch = app.getPackageManager().getLeanbackLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Robolectric only records the intent the splash screen starts, so that intent is used
        // here to build and set up the main activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        // Waits for more than three pages; the first key of the fragment map is then taken as the
        // first page.
        TvHost.await("the page list", () -> main.getFragmentsMap().size() > 3);
        String firstPage = main.getFragmentsMap().keySet().iterator().next();
        RowsFragment rows = (RowsFragment) main.getFragmentsMap().get(firstPage);
        TvHost.await("the rows of the first page", () -> rows.getAdapter() != null && rows.getAdapter().size() > 0);
        // Cards load their images on background threads.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        StringBuilder screen = new StringBuilder("headers:");
        for (String id : main.getFragmentsMap().keySet()) {
            screen.append("\n  ").append(main.getPageIdNameMap().get(id));
        }
        screen.append("\nrows of ").append(main.getPageIdNameMap().get(firstPage)).append(':');
        ObjectAdapter adapter = rows.getAdapter();
        // Each row is printed as its header name, then its card titles, comma-separated.
        for (int i = 0; i < adapter.size(); i++) {
            ListRow row = (ListRow) adapter.get(i);
            screen.append("\n  ").append(row.getHeaderItem().getName()).append(':');
            for (int j = 0; j < row.getAdapter().size(); j++) {
                screen.append(j == 0 ? " " : ", ").append(((AolOnPlaylistItem) row.getAdapter().get(j)).title);
            }
        }
        System.out.println(screen);

        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the 960x540 dp landscape
        // qualifier sets.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The directory comes from the screenshot.dir system property and falls back to target.
        File png = new File(System.getProperty("screenshot.dir", "target"), "app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }
}
