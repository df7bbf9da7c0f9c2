/*
 * Launches the app as a launcher would, follows it to the screen it settles on, prints that
 * screen's class and visible texts, and saves a PNG of it. The picture is made by drawing the
 * window's decor view into a bitmap of the same size, which is why the class runs with native
 * graphics.
 */
package com.app.kolloki;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The app's start under Robolectric: prints the screen it reaches with its texts and saves a picture of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity screen = AppHost.launch();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println(AppHost.texts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path comes from the app.picture system property and defaults to target/screen.png;
        // getAbsoluteFile makes the printed path show exactly where the file was written.
        File picture = new File(System.getProperty("app.picture", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + picture);
    }
}
