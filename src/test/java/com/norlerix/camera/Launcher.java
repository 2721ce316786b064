/*
 * Builds an intent for the launcher activity or for the screen named by a system property and
 * starts that activity through setup(). Two seconds of main-looper time then let animations settle
 * before the window is drawn. It prints the text of each visible TextView and can write the drawn
 * window to a PNG.
 */
package com.norlerix.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlerix.camera.stubs.CameraDevice;
import com.norlerix.camera.stubs.RatingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: its name matches none of surefire's default includes, so `mvn test` skips it.
 * `mvn test -Dtest=Launcher` starts the app's launcher screen on the camera stand-in, on a
 * landscape 1280x720 screen; -Dscreen=NAME starts another screen instead, and -Dshot=FILE.png
 * saves what it shows. The rating screen gets the rating service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
    @Test
    public void launch() throws Exception
    {
        // The cameras must exist before the activity is built, because a screen may open one
        // during setup().
        CameraDevice.install();
        String screen = System.getProperty("screen", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);

        // With no screen given, the intent has only the launcher category and this package, so the
        // activity is resolved below.
        if (screen.isEmpty())
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        else
            intent.setClassName(RuntimeEnvironment.getApplication(), "com.norlerix.camera." + screen);

        // The server starts before the activity does, so its proxy properties are already set when
        // the screen sends.
        if (screen.equals("CameraRating"))
            System.out.println("LAUNCHER rating service stand-in on port " + new RatingServer().start().port());

        String name = screen.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name
                : intent.getComponent().getClassName();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // The resolved class name is set on the intent too, so the launched activity gets an
        // explicit component either way.
        Activity a = Robolectric.buildActivity(cls, intent.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
        Bitmap shot = Frames.finishAnimations(a);

        System.out.println("LAUNCHER started " + name);
        printTexts(a.getWindow().getDecorView(), "  ");

        String file = System.getProperty("shot", "");
        if (!file.isEmpty())
            try (FileOutputStream out = new FileOutputStream(file))
            {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
    }

    /**
     * Walks the views depth first, printing every line with the same indent. A view that is not
     * VISIBLE is skipped together with all its children.
     */
    private static void printTexts(View v, String indent)
    {
        if (v.getVisibility() != View.VISIBLE)
            return;

        // A TextView with empty text prints nothing.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());

        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i), indent);
    }
}
