/*
 * Runs the app once end to end: starts the app's server, launches the launcher activity through
 * the driver and lets it run for six seconds. Then it prints the current screen's class and texts
 * and saves a drawing of that screen's window as a PNG.
 */
package com.jt.heydo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.AppServer;

/**
 * The start command (README): runs the app's server, then the app from its launcher activity;
 * prints what the screen shows and writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer.start();
        AppDriver driver = new AppDriver();
        driver.launch();
        driver.run(6000);
        Activity screen = driver.current();
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Shows: " + driver.texts());
        View root = screen.getWindow().getDecorView();
        // The decor view must already be laid out by now, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/app-start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/app-start.png");
        driver.finishAll();
    }
}
