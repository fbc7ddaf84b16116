package com.talrenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talrenix.ui.splash.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The README's start command: runs the app under Robolectric from its launcher, with the real TalrenixApp, against
 * the stub server (started here unless -Dtalrenix.server names one), prints the screen it reached and saves a PNG of it
 * (-Dstart.png, default target/start.png). Not part of the test suite: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static StubServer server;

    @BeforeClass
    public static void pointAtServer() throws Exception {
        // A server named by -Dtalrenix.server is used as it is. Only a server started here is
        // stopped afterwards.
        if (System.getProperty("talrenix.server") == null) {
            server = StubServer.start(0);
            System.setProperty("talrenix.server", server.baseUrl());
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the splash through create, start and resume, so it gets to start its next
        // screen.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Advances the main looper's clock by one second and runs what falls due, including a
        // delayed start of the next screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Robolectric records a started activity without running it, so the next screen is built
        // by hand from the recorded intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        // Built with the intent, so the screen receives the extras the splash put in it.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Screen reached: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // In NATIVE graphics mode, draw renders real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory of the test run.
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, and the quality argument of 100 is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved: " + png.getAbsolutePath());
    }
}
