package com.elvario.playing11;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (tools/start.sh, README): runs the launcher under Robolectric against the
 * database file and account of the stand-ins' settings, follows it to the screen it opens and
 * saves that screen as target/start.png. Not part of the test run (pom excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Null here means the launcher started nothing, as happens without an account.
        Intent next = TestApp.launch(new Intent());
        assertNotNull("the launcher did not go on (is an account set?)", next);
        Class<? extends Activity> screen =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        // Lets posted work finish, so the saved image shows loaded data.
        TestApp.idle();
        View root = activity.getWindow().getDecorView();
        // The decor view's size after setup sets the bitmap size; NATIVE graphics mode makes draw
        // give real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + screen.getSimpleName() + "; screen saved to target/start.png");
    }
}
