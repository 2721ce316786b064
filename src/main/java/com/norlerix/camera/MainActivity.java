/*
 * Runs the camera screen. onCreate wires the shared setting buttons and the capture, switch, mode,
 * zoom and lock buttons. onResume reloads the key mapping and opens the selected camera, and
 * onPause releases it. Screen buttons and mapped keys both go through runAction, so a key and its
 * button act the same. Setting buttons fill an overlay panel from the current camera's lists, and
 * applyProperty writes the picked item back; openCamera always releases first, and restartPreview
 * and capture do nothing while no camera is open.
 */
package com.norlerix.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlerix.camera.util.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The camera screen: preview of the open camera, its setting buttons, capture, zoom, switch,
 * photo/video mode and lock, and the remote keys mapped in the buttons manager.
 */
public class MainActivity extends Activity
{
    private final String logTag = "SAS-MainActivity";

    // property panels, in the order of the buttons that open them
    static final int PANEL_FLASH = 0, PANEL_SCENE = 1, PANEL_EFFECT = 2, PANEL_WHITE_BALANCE = 3,
            PANEL_PICTURE_SIZE = 4, PANEL_ISO = 5, PANEL_VIDEO_SIZE = 6;
    /**
     * Index i is the button for panel kind i. The listeners set in onCreate pass the index as the
     * kind, and showPropertyPanel and applyProperty read it the same way, so this order must match
     * the PANEL_ constants.
     */
    static final int[] PANEL_BUTTONS = {R.id.btn_flash, R.id.btn_scene, R.id.btn_effect,
            R.id.btn_white_balance, R.id.btn_picture_size, R.id.btn_iso, R.id.btn_video_size};

    // KeyManager action ids, also run by the screen's own buttons
    static final int ACTION_CAPTURE = 1, ACTION_SWITCH = 2, ACTION_BACK = 3, ACTION_FRONT = 4,
            ACTION_ZOOM_IN = 5, ACTION_ZOOM_OUT = 6, ACTION_PHOTO_VIDEO = 7;

    // screens of the options menu
    static final Class[] MENU_SCREENS = {CameraRating.class, ButtonsManagerActivity.class,
            WizardConnectMonopod.class, FortuneActivity.class};
    /**
     * Parallel to MENU_SCREENS: each menu item's id is its index here, and onOptionsItemSelected
     * uses it to pick the screen.
     */
    static final int[] MENU_TITLES = {R.string.title_camera_rating, R.string.title_buttons_manager,
            R.string.title_wizard_monopod, R.string.title_fortune};

    CameraList cameraList;
    CameraPreview preview;
    OverlayPanel panel;
    KeyManager keyManager;
    Button modeButton;
    Button lockButton;
    TextView zoomText;
    ImageButton isoButton;
    ImageButton videoSizeButton;
    /**
     * Both flags describe the open camera and are reset to photo mode and unlocked each time
     * openCamera gets a camera.
     */
    boolean videoMode = false;
    boolean locked = false;
    /**
     * Display size in pixels, read once in onCreate; used for the centre focus area and passed to
     * PhotoCropMaker.
     */
    int screenWidth;
    int screenHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The static defaults are assigned before the CameraPreview below is constructed.
        CameraPreview.defaultWidth = screenWidth;
        CameraPreview.defaultHeight = screenHeight;

        preview = new CameraPreview(this, findViewById(R.id.camera_surface));
        panel = new OverlayPanel(this);
        modeButton = findViewById(R.id.btn_mode);
        lockButton = findViewById(R.id.btn_lock);
        zoomText = findViewById(R.id.txt_zoom);
        isoButton = findViewById(R.id.btn_iso);
        videoSizeButton = findViewById(R.id.btn_video_size);

        cameraList = new CameraList(this);
        // Both cameras get the same button views, so a label set while one camera is current stays
        // on screen after switching until it is set again.
        for (CameraProperties cp : new CameraProperties[] {cameraList.backCamera, cameraList.frontCamera})
        {
            cp.flashButton = findViewById(R.id.btn_flash);
            cp.sceneButton = findViewById(R.id.btn_scene);
            cp.effectButton = findViewById(R.id.btn_effect);
            cp.whiteBalanceButton = findViewById(R.id.btn_white_balance);
            cp.pictureSizeButton = findViewById(R.id.btn_picture_size);
        }

        // image buttons show a word until a size or ISO is chosen
        cameraList.backCamera.pictureSizeButton.setImageBitmap(LabelBitmapFactory.createLabelBitmap(this, 42, 42, getString(R.string.ICON_PHOTO), "", false));
        // The ISO and video size buttons are activity fields, not per camera; each starts as a 42
        // by 42 text bitmap.
        isoButton.setImageBitmap(LabelBitmapFactory.createLabelBitmap(this, 42, 42, "ISO", "", false));
        videoSizeButton.setImageBitmap(LabelBitmapFactory.createLabelBitmap(this, 42, 42, getString(R.string.ICON_VIDEO_CAMERA), "", false));

        for (int i = 0; i < PANEL_BUTTONS.length; i++)
        {
            // A final copy per iteration gives each lambda its own panel kind.
            final int kind = i;
            findViewById(PANEL_BUTTONS[i]).setOnClickListener(v -> showPropertyPanel(kind));
        }

        findViewById(R.id.btn_capture).setOnClickListener(v -> runAction(ACTION_CAPTURE));
        findViewById(R.id.btn_switch).setOnClickListener(v -> runAction(ACTION_SWITCH));
        findViewById(R.id.btn_mode).setOnClickListener(v -> runAction(ACTION_PHOTO_VIDEO));
        findViewById(R.id.btn_zoom_in).setOnClickListener(v -> runAction(ACTION_ZOOM_IN));
        findViewById(R.id.btn_zoom_out).setOnClickListener(v -> runAction(ACTION_ZOOM_OUT));
        lockButton.setOnClickListener(v -> toggleLock());
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // the mapping may have changed in the buttons manager meanwhile
        keyManager = ButtonsManagerActivity.loadKeyManager(this);

        // backSelected carries the last choice across pause and resume: true opens index 0, false
        // index 1.
        openCamera(cameraList.backSelected ? 0 : 1);
    }

    @Override
    protected void onPause()
    {
        // The camera is released before super.onPause, and onResume opens it again.
        releaseCamera();
        super.onPause();
    }

    /**
     * Releases the open camera and opens the one of the given index (0 back, 1 front).
     */
    void openCamera(int index)
    {
        // releaseCamera acts on getCurrentCamera, so it must run before selectCamera changes which
        // camera that is; otherwise the old camera would stay open.
        releaseCamera();
        cameraList.selectCamera(index);

        CameraProperties cp = cameraList.getCurrentCamera();
        // With no camera object the method stops here, leaving the preview detached and the mode,
        // lock and zoom texts as they were.
        if (cp.camera == null)
            return;

        // -1 means this camera has no picture size chosen yet, so restorePictureSize runs before
        // the preview is sized; a later reopen keeps the chosen size.
        if (cp.pictureSizeIndex == -1)
            cp.restorePictureSize();

        preview.setCamera(cp.camera);
        // restartPreview reads the current camera, so it has to follow selectCamera and setCamera.
        restartPreview();
        // the focus area follows the preview's size on the screen
        ViewGroup.LayoutParams surface = preview.surfaceView.getLayoutParams();
        cp.setCenterFocus(surface.width, surface.height, screenWidth, screenHeight);
        zoomText.setText(cp.getZoomText());
        videoMode = false;
        locked = false;
        modeButton.setText(R.string.ICON_PHOTO);
        lockButton.setText(R.string.btn_lock);
    }

    void releaseCamera()
    {
        CameraProperties cp = cameraList.getCurrentCamera();

        if (cp.camera != null)
        {
            cp.camera.stopPreview();
            cp.camera.release();
            // Clearing the field makes a later releaseCamera, capture or restartPreview see no
            // camera instead of a released one.
            cp.camera = null;
        }

        preview.setCamera(null);
    }

    /**
     * Stops the preview, fits the preview size to the chosen picture size and starts it again.
     */
    public void restartPreview()
    {
        Camera camera = cameraList.getCurrentCamera().camera;
        if (camera == null)
            return;

        try
        {
            // The camera expects its preview stopped before the preview size changes, so the steps
            // run in this order.
            camera.stopPreview();
            preview.refreshSurface(false);
            Camera.Parameters params = camera.getParameters();
            params.setPreviewSize(preview.previewWidth, preview.previewHeight);
            camera.setParameters(params);
            camera.setPreviewDisplay(preview.surfaceHolder);
            camera.startPreview();
        }
        catch (IOException e)
        {
            // Only setPreviewDisplay throws IOException here; on failure the preview stays stopped
            // and only a log entry remains.
            Log.e(logTag, "Can not restart preview", e);
        }
    }

    void runAction(int action)
    {
        CameraProperties cp = cameraList.getCurrentCamera();

        switch (action)
        {
            case ACTION_CAPTURE:
                capture();
                break;
            case ACTION_SWITCH:
                // Opens the other camera: with the back one selected it opens index 1, the front.
                openCamera(cameraList.backSelected ? 1 : 0);
                break;
            case ACTION_BACK:
                openCamera(0);
                break;
            case ACTION_FRONT:
                openCamera(1);
                break;
            case ACTION_ZOOM_IN:
                cp.zoomIn();
                zoomText.setText(cp.getZoomText());
                break;
            case ACTION_ZOOM_OUT:
                cp.zoomOut();
                zoomText.setText(cp.getZoomText());
                break;
            case ACTION_PHOTO_VIDEO:
                // Turning video on calls prepareVideoFocus(true), and going back to photo calls
                // restoreFocus(true, true).
                videoMode = !videoMode;
                if (videoMode)
                    cp.prepareVideoFocus(true);
                else
                    cp.restoreFocus(true, true);
                modeButton.setText(videoMode ? R.string.ICON_VIDEO_CAMERA : R.string.ICON_PHOTO);
                break;
        }
    }

    void toggleLock()
    {
        // The flag and the label flip only when setCameraLock returns true, so a refused lock
        // leaves both unchanged.
        if (cameraList.setCameraLock(cameraList.getCurrentCamera().camera, !locked))
        {
            locked = !locked;
            lockButton.setText(locked ? R.string.btn_unlock : R.string.btn_lock);
        }
    }

    void capture()
    {
        Camera camera = cameraList.getCurrentCamera().camera;
        if (camera == null)
            return;

        // The JPEG callback saves the shot and restarts the preview, because the camera leaves its
        // preview stopped after takePicture.
        camera.takePicture(null, null, (data, c) -> {
            savePhoto(data);
            restartPreview();
        });
    }

    /**
     * Writes the JPEG under the storage path, then its crop sheet beside it.
     */
    void savePhoto(byte[] data)
    {
        // One base name per shot, IMG_ plus the millisecond clock, so the photo and its crop are
        // saved as base.jpg and base_crop.jpg.
        String path = FileUtils.getStoragePath(true, "") + "IMG_" + System.currentTimeMillis();

        try (FileOutputStream out = new FileOutputStream(path + ".jpg"))
        {
            out.write(data);
        }
        catch (IOException e)
        {
            Log.e(logTag, "Can not save photo " + path, e);
            // Returning here skips the crop, which would read the .jpg that was not written.
            return;
        }

        new PhotoCropMaker(this, screenWidth).processPhoto(path + ".jpg", path + "_crop.jpg");
    }

    /**
     * Fills the overlay panel with one row per item of the chosen list and shows it.
     */
    void showPropertyPanel(final int kind)
    {
        CameraProperties cp = cameraList.getCurrentCamera();
        // Listed in PANEL_ order, so kind selects the matching list.
        List[] lists = {cp.flashModes, cp.sceneModes, cp.effectModes, cp.whiteBalances,
                cp.pictureSizes, cp.isoOptions, cp.videoSizes};
        List items = lists[kind];

        panel.setContent(R.layout.panel_list);
        LinearLayout rows = findViewById(R.id.panel_items);

        for (int i = 0; i < items.size(); i++)
        {
            final PropertyItem item = (PropertyItem) items.get(i);
            // Inflating with the parent but attachToRoot false gives the row LinearLayout params;
            // addView attaches it later.
            View row = getLayoutInflater().inflate(R.layout.item_property, rows, false);

            ImageView thumb = row.findViewById(R.id.prop_thumb);
            thumb.setImageBitmap(item.thumbnail);
            // A row without a thumbnail hides the image with GONE, so the texts take its space.
            thumb.setVisibility(item.thumbnail == null ? View.GONE : View.VISIBLE);
            ((TextView) row.findViewById(R.id.prop_title)).setText(item.value);
            ((TextView) row.findViewById(R.id.prop_descr)).setText(item.unit);

            // A tap applies the item to the current camera, then closes the panel.
            row.setOnClickListener(v -> {
                applyProperty(kind, item);
                panel.hide();
            });
            rows.addView(row);
        }

        panel.show(kind);
    }

    void applyProperty(int kind, PropertyItem item)
    {
        CameraProperties cp = cameraList.getCurrentCamera();

        switch (kind)
        {
            case PANEL_FLASH:
                cp.setFlashMode(item.name);
                cp.flashButton.setText(item.label);
                break;
            case PANEL_SCENE:
                cp.setScene(item.name);
                cp.sceneButton.setText(item.label);
                break;
            case PANEL_EFFECT:
                cp.setEffect(item.name);
                cp.effectButton.setText(item.label);
                break;
            case PANEL_WHITE_BALANCE:
                cp.setWhiteBalance(item.name);
                cp.whiteBalanceButton.setText(item.label);
                break;
            case PANEL_PICTURE_SIZE:
                cp.setPictureSize(item.width, item.height);
                cp.pictureSizeButton.setImageBitmap(item.thumbnail);
                // A new picture size changes the fitting preview size, so the preview is
                // restarted.
                restartPreview();
                break;
            case PANEL_ISO:
                cp.setIso(item.name);
                isoButton.setImageBitmap(item.thumbnail);
                break;
            case PANEL_VIDEO_SIZE:
                cp.setVideoPreviewSize(item.width, item.height);
                videoSizeButton.setImageBitmap(item.thumbnail);
                break;
        }
    }

    /**
     * A key mapped in the buttons manager runs its action; other keys keep their usual meaning.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A negative result means the key has no mapping; such keys go to the default handling, so
        // Back keeps working.
        int action = keyManager.getActionForKey(keyCode);

        if (action < 0)
            return super.onKeyDown(keyCode, event);

        runAction(action);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        for (int i = 0; i < MENU_SCREENS.length; i++)
            menu.add(Menu.NONE, i, i, MENU_TITLES[i]);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        startActivity(new Intent(this, MENU_SCREENS[item.getItemId()]));
        return true;
    }
}
