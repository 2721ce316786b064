package com.norlerix.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

/**
 * Lets the main looper draw frames for two seconds, so that view animations run to their end,
 * and draws the activity's window as the screen shows it.
 */
class Frames
{
    static Bitmap draw(Activity a)
    {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    static Bitmap finishAnimations(Activity a)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return draw(a);
    }
}
