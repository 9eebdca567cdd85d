/*
 * Starts the app as the launcher would and follows its activity hand-offs to the first real
 * screen. The loop waits until the current screen finishes or asks for another activity, then
 * builds each requested activity in turn. It stops at the first one that is not a BSMainActivity,
 * or when nothing more was started. That screen is drawn to a PNG and its visible texts are
 * written out. The test requires a new user to land on the terms screen.
 */
package com.calrerix.BigSchedules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a start: the replacement server, the launcher activity built by Robolectric (which creates
 * BSApplication from the manifest), the routing followed to the first screen, and that screen written to
 * target/launch/screen.png with its visible texts in target/launch/texts.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {

    @Test
    public void startsAndRoutesANewUserToTheTerms() throws Exception {
        TestServer.start();
        Activity screen = Robolectric.buildActivity(BSMainActivity.class).setup().get();
        Intent next;
        while (true) {
            Activity current = screen;
            // The screen is copied into the final local `current` because a lambda cannot capture
            // a variable that the loop reassigns.
            TestServer.waitFor("the routing", () -> current.isFinishing()
                    || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            // One second of looper time runs posted and delayed work before the started intent is
            // taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Unlike peekNextStartedActivity in the wait, getNextStartedActivity removes the
            // intent from the queue. Null means the screen finished without starting anything.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) break;
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            // Another BSMainActivity means routing continues, so the loop waits on that instance
            // in turn.
            if (!(screen instanceof BSMainActivity)) break;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        write(screen);
        assertEquals(TOUFirstStartActivity.class, screen.getClass());
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's explicit component. An intent without one makes
        // getComponent() return null, and this line then throws.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    static void write(Activity screen) throws Exception {
        File dir = new File("target/launch");
        dir.mkdirs();
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the pixel size of the laid-out window, which the w360dp-h640dp
        // qualifiers set. Drawing real pixels relies on the NATIVE graphics mode on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, "texts.txt"), "UTF-8")) {
            // The first line names the screen's class, and the visible texts follow in depth-first
            // view order.
            out.println(screen.getClass().getSimpleName());
            texts(root, out);
        }
    }

    static void texts(View view, PrintWriter out) {
        // A view that is not shown stops the walk, so none of its children are visited either.
        // Empty texts are skipped, but group views are still searched.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
