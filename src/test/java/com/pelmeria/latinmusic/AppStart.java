/*
 * Reaches the home screen through the base class's launch, runs 500 ms more, then draws the decor
 * view into an ARGB_8888 bitmap of the window's laid-out size and writes it as PNG. NATIVE
 * graphics mode is what lets the drawing produce real pixels.
 */
package com.pelmeria.latinmusic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: runs the app against the stand-in server until the home screen shows,
 * then saves the window to target/screenshot.png. Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHost {

    @Test
    public void start() throws Exception {
        View window = launch().getWindow().getDecorView();
        run(500);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream cannot be opened and the method
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to target/screenshot.png");
    }
}
