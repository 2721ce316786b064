/*
 * Robolectric test that FortuneActivity keeps its close button hidden and the fortune text empty
 * until the animation ends. It then checks that a fortune from the array is shown and that the
 * close button finishes the screen.
 */
package com.norlerix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FortuneActivityTest
{
    @Test
    public void fortuneAndCloseButtonShowOnlyAfterTheAnimation()
    {
        // not yet on screen: no frame has run the animation
        ActivityController<FortuneActivity> controller = Robolectric.buildActivity(FortuneActivity.class).create().start().resume();
        FortuneActivity a = controller.get();
        Button close = a.findViewById(R.id.btn_close);

        assertEquals(View.GONE, close.getVisibility());
        assertEquals("", a.fortuneView.getText().toString());

        // visible() attaches the window, and Frames.finishAnimations is called to run the
        // animation to its end.
        controller.visible();
        Frames.finishAnimations(a);
        assertEquals(View.VISIBLE, close.getVisibility());
        // The close button text is compared with the wiz_txt_close string.
        assertEquals(a.getString(R.string.wiz_txt_close), close.getText().toString());
        assertTrue(Arrays.asList(a.getResources().getStringArray(R.array.fortunes))
                .contains(a.fortuneView.getText().toString()));

        close.performClick();
        // isFinishing confirms that close called finish.
        assertTrue(a.isFinishing());
    }
}
