package com.norlerix.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

/**
 * Draws an activity's window as the screen would, so that view animations run: a frame starts
 * them, the clock moves on, and the next frame ends them.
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
        draw(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return draw(a);
    }
}
