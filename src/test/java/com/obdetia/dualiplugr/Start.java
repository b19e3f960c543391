package com.obdetia.dualiplugr;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obdetia.dualiplugr.headunit.AndroidHost;
import com.obdetia.dualiplugr.headunit.HeadUnit;
import com.obdetia.dualiplugr.headunit.HeadUnitBluetooth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Starts the app as a phone would, against the head-unit stand-in: Bluetooth on, the unit set up
 * and advertising, SplashActivity launched. Prints each screen reached and the frames both ways,
 * (Robolectric's line for each broadcast, on stderr, is dropped), and writes target/last-screen.png. Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -DquietTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeadUnitBluetooth.class)
@GraphicsMode(NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Silences stderr for the rest of the JVM, which also hides any other stderr output, not
        // just Robolectric's broadcast lines.
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        HeadUnit unit = new HeadUnit();
        HeadUnitBluetooth.start(unit, true);
        AndroidHost host = new AndroidHost(true);
        host.launch(SplashActivity.class);
        host.run(3000);
        for (String line : unit.log) System.out.println(line);
        System.out.println("screens reached: " + host.screens);
        Activity last = host.top();
        View decor = last.getWindow().getDecorView();
        // A decor view that was never laid out has size 0, and createBitmap rejects 0, so each
        // side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream fails if target does not
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last screen: " + last.getClass().getSimpleName() + ", written to target/last-screen.png");
    }
}
