/*
 * Robolectric tests of MainActivity on the shadowed cameras, where id 0 is the back camera and id
 * 1 the front. Before each test, setUp installs the cameras afresh and builds the activity through
 * resume, so the back camera is open and previewing. The tests press buttons, pick panel rows,
 * send keys, pause and resume, and then check the camera's parameter strings, the button texts and
 * the saved files. choose() opens a button's panel, taps the row with a matching title and runs
 * the looper until the panel has closed.
 */
package com.norlerix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlerix.camera.stubs.CameraDevice;
import com.norlerix.camera.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest
{
    /**
     * The controller is kept so tests can pause and resume this same activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp()
    {
        CameraDevice.install();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    Camera camera()
    {
        // Each open yields a new Camera, so tests call this again after a switch or reopen rather
        // than keeping the old object.
        return activity.cameraList.getCurrentCamera().camera;
    }

    String param(String key)
    {
        // Reads one raw key of the flattened parameters: "picture-size" gives a string such as
        // "2048x1536".
        return camera().getParameters().get(key);
    }

    String text(int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id)
    {
        activity.findViewById(id).performClick();
    }

    /**
     * Opens the panel of the button, taps the row titled rowTitle and lets the panel go.
     */
    void choose(int buttonId, String rowTitle)
    {
        click(buttonId);
        LinearLayout rows = activity.findViewById(R.id.panel_items);

        // Rows are matched by the exact text of prop_title and the first match is tapped; if no
        // row matches, the loop ends in an AssertionError.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.prop_title)).getText().toString().equals(rowTitle))
            {
                rows.getChildAt(i).performClick();
                // Without the extra looper time the panel's closing animation would not finish,
                // and the overlay would not yet be GONE.
                Frames.finishAnimations(activity);
                return;
            }

        throw new AssertionError("no row " + rowTitle);
    }

    @Test
    public void opensBackCameraWithPreviewAndReleasesItOnPause()
    {
        ShadowCamera back = shadowOf(camera());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(back.isPreviewing());
        // the largest picture size, and the tallest 4:3 preview size as that one is no preview size
        assertEquals("2048x1536", param("picture-size"));
        assertEquals("1440x1080", param("preview-size"));
        // A single focus area in the Camera API's -1000 to 1000 coordinates, 750 units to each
        // side of the centre and full height, with weight 900.
        assertEquals("(-750,-1000,750,1000,900)", param("focus-areas"));

        // Pausing must release the camera and stop its preview so that another app can open it.
        controller.pause();
        assertTrue(back.isReleased());
        assertFalse(back.isPreviewing());

        controller.resume();
        assertTrue(shadowOf(camera()).isPreviewing());

        // another app holds the back camera: the open fails and says so
        controller.pause();
        // This open succeeds only because the pause released the camera. Holding it makes the
        // activity's own open fail on resume without an exception escaping.
        Camera other = Camera.open(0);
        controller.resume();
        assertFalse(activity.cameraList.backCamera.cameraOpened);
        other.release();
    }

    @Test
    public void panelsApplyTheTappedItemAndClose()
    {
        View overlay = activity.findViewById(R.id.panel_overlay);

        click(R.id.btn_flash);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // One row for each of the five flash modes the back camera lists.
        assertEquals(5, ((LinearLayout) activity.findViewById(R.id.panel_items)).getChildCount());
        // Tapping the overlay outside the rows closes the panel and leaves flash at auto.
        activity.findViewById(R.id.panel_overlay).performClick();
        Frames.finishAnimations(activity);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("auto", param("flash-mode"));

        choose(R.id.btn_flash, "Torch");
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("torch", param("flash-mode"));
        assertEquals(activity.getString(R.string.ICON_FLASH_TORCH), text(R.id.btn_flash));

        choose(R.id.btn_scene, "Night");
        assertEquals("night", param("scene-mode"));
        assertEquals(activity.getString(R.string.ICON_SCENE_MODE_NIGHT), text(R.id.btn_scene));
        choose(R.id.btn_effect, "Sepia");
        assertEquals("sepia", param("effect"));
        choose(R.id.btn_white_balance, "Cloudy");
        assertEquals("cloudy-daylight", param("whitebalance"));
        choose(R.id.btn_iso, "ISO-400");
        assertEquals("400", param("iso"));

        // The label is rounded megapixels: 1920 x 1080 = 2,073,600, about 2.1 MP. The preview
        // follows to the same 16:9 size.
        choose(R.id.btn_picture_size, "2.1 MP (16:9)");
        assertEquals("1920x1080", param("picture-size"));
        assertEquals("1920x1080", param("preview-size"));

        // Choosing a video size changes only the preview size; the picture size and the other
        // choices stay as they were.
        choose(R.id.btn_video_size, "HD 16:9");
        assertEquals("1280x720", param("preview-size"));
        // the earlier choices stay
        assertEquals("torch", param("flash-mode"));
        assertEquals("1920x1080", param("picture-size"));
    }

    @Test
    public void isoListedUnderAVendorKeyIsOfferedAndSet()
    {
        // The ISO values are moved under a vendor key. Pause and resume reopen the camera, and
        // each open starts from cameraParams, so the change takes effect.
        CameraDevice.cameraParams[0] = CameraDevice.cameraParams[0].replace("iso-values=auto,100,200,400,800;iso=auto",
                "nv-picture-iso-values=auto,100,200;nv-picture-iso=auto");
        controller.pause().resume();

        choose(R.id.btn_iso, "ISO-200");
        assertEquals("200", param("nv-picture-iso"));
    }

    @Test
    public void reopenedCameraGetsTheStoredChoicesBack()
    {
        choose(R.id.btn_flash, "Torch");
        choose(R.id.btn_scene, "Night");
        choose(R.id.btn_effect, "Sepia");
        choose(R.id.btn_white_balance, "Daylight");
        // 1600 x 1200 = 1,920,000 pixels, shown as 1.9 MP.
        choose(R.id.btn_picture_size, "1.9 MP (4:3)");
        choose(R.id.btn_iso, "ISO-400");

        // A reopened camera starts from its defaults, so every value checked below must have been
        // stored by the app and applied again.
        controller.pause().resume();

        assertEquals("torch", param("flash-mode"));
        assertEquals("night", param("scene-mode"));
        assertEquals("sepia", param("effect"));
        assertEquals("daylight", param("whitebalance"));
        assertEquals("1600x1200", param("picture-size"));
        assertEquals("400", param("iso"));
        assertEquals(activity.getString(R.string.ICON_FLASH_TORCH), text(R.id.btn_flash));
    }

    @Test
    public void zoomButtonsStepTheZoomAndShowIt()
    {
        click(R.id.btn_zoom_in);
        click(R.id.btn_zoom_in);
        // The label shows the current step over max-zoom, which is 30 on the back camera.
        assertEquals("2/30", text(R.id.txt_zoom));
        assertEquals("2", param("zoom"));

        click(R.id.btn_zoom_out);
        click(R.id.btn_zoom_out);
        // The third step out stays at 0: zoom never goes below zero.
        click(R.id.btn_zoom_out);
        assertEquals("0/30", text(R.id.txt_zoom));
        assertEquals("0", param("zoom"));
    }

    @Test
    public void switchReleasesOneCameraAndOpensTheOther()
    {
        ShadowCamera back = shadowOf(camera());

        click(R.id.btn_switch);
        assertTrue(back.isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        // The front camera opens at 640x480, and the app picks its largest listed size, 1600x1200.
        assertEquals("1600x1200", param("picture-size"));
        assertEquals("Zoom not supported.", text(R.id.txt_zoom));
        // the front camera has no continuous focus, so it keeps its fixed one
        activity.cameraList.getCurrentCamera().setFocusMode(false);
        assertEquals("fixed", param("focus-mode"));

        click(R.id.btn_switch);
        // A second switch releases the front camera and opens the back one again.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void captureSavesThePhotoAndItsCropSheet() throws Exception
    {
        click(R.id.btn_capture);

        // Sorting by name puts the photo first, because '.' sorts before '_' in "x.jpg" and
        // "x_crop.jpg".
        File[] files = new File(FileUtils.getStoragePath(false, "")).listFiles();
        Arrays.sort(files);
        assertEquals(2, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        assertTrue(files[1].getName().endsWith("_crop.jpg"));

        BitmapFactory.Options photo = new BitmapFactory.Options();
        // Only the dimensions are decoded, and they match the picture size chosen when the camera
        // opened.
        photo.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(files[0].getPath(), photo);
        assertEquals(2048, photo.outWidth);
        assertEquals(1536, photo.outHeight);

        BitmapFactory.Options sheet = new BitmapFactory.Options();
        sheet.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(files[1].getPath(), sheet);
        assertEquals(1280, sheet.outWidth);
        // Taking the picture must leave the preview running again afterwards.
        assertTrue(shadowOf(camera()).isPreviewing());

        // a file that is no picture gets no sheet
        File text = new File(files[0].getParent(), "note.jpg");
        Files.write(text.toPath(), "no picture".getBytes("UTF-8"));
        // A file that does not decode as an image makes processPhoto return false.
        assertFalse(new PhotoCropMaker(activity, 1280).processPhoto(text.getPath(), text.getPath() + "_crop.jpg"));
    }

    @Test
    public void photoVideoToggleChangesFocusAndRecordingHint()
    {
        // Video mode sets continuous-video focus and the recording hint; a second tap restores
        // auto focus and turns the hint off.
        click(R.id.btn_mode);
        assertEquals("continuous-video", param("focus-mode"));
        assertEquals("true", param("recording-hint"));
        assertEquals(activity.getString(R.string.ICON_VIDEO_CAMERA), text(R.id.btn_mode));
        assertTrue(shadowOf(camera()).isPreviewing());

        click(R.id.btn_mode);
        assertEquals("auto", param("focus-mode"));
        assertEquals("false", param("recording-hint"));
        assertEquals(activity.getString(R.string.ICON_PHOTO), text(R.id.btn_mode));
    }

    @Test
    public void lockToggleLocksExposureAndWhiteBalance()
    {
        click(R.id.btn_lock);
        // One toggle sets both locks, and the next one clears both.
        assertEquals("true", param("auto-exposure-lock"));
        assertEquals("true", param("auto-whitebalance-lock"));

        click(R.id.btn_lock);
        assertEquals("false", param("auto-exposure-lock"));
        assertEquals("false", param("auto-whitebalance-lock"));
    }

    @Test
    public void mappedKeysRunTheirActionsAndOthersKeepTheirMeaning()
    {
        // Key 24 is volume up, 27 camera, 85 play/pause, 80 focus and 25 volume down. The write is
        // committed, then the activity is paused and resumed so it picks up the new mapping.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(ButtonsManagerActivity.KEY_MAPPING, "kk=24,ka=5;kk=27,ka=1;kk=85,ka=7;kk=80,ka=4;kk=25,ka=0").commit();
        controller.pause().resume();

        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals("1/30", text(R.id.txt_zoom));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
        // Capture writes two files, the photo and its crop sheet.
        assertEquals(2, new File(FileUtils.getStoragePath(false, "")).listFiles().length);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        assertEquals("continuous-video", param("focus-mode"));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // Action 0 consumes volume down, but the camera id stays 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS)));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // An unmapped key is not consumed, so the system keeps its usual meaning.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void menuOpensTheOtherScreens()
    {
        Class[] screens = {CameraRating.class, ButtonsManagerActivity.class, WizardConnectMonopod.class, FortuneActivity.class};

        for (int i = 0; i < screens.length; i++)
        {
            // RoboMenuItem(i) has item id i, and ids 0 to 3 start the screens in the order listed.
            activity.onOptionsItemSelected(new RoboMenuItem(i));
            // Each call takes the started intent off the queue, so every round sees only the start
            // caused by its own item.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
