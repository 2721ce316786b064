package com.norlerix.camera.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.CamcorderProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the camera device under Robolectric: a back and a front camera, each with its own
 * supported lists. Like a real device, a camera starts from its defaults every time it is
 * opened, refuses a second open while it is held, hands out copies of its parameters, refuses a
 * focus mode it does not list, and a picture is a real JPEG of the current picture size.
 * Registered as the Camera shadow in robolectric.properties; install() adds the cameras.
 */
@Implements(Camera.class)
public class CameraDevice extends ShadowCamera
{
    static final String[] DEFAULTS = {
        // back camera
        "picture-size-values=2048x1536,1600x1200,1920x1080,1280x960,1280x720,640x480;picture-size=1280x960;"
            + "preview-size-values=1440x1080,1920x1080,1280x960,1280x720,960x720,640x480;preview-size=640x480;"
            + "video-size-values=1920x1080,1280x720,640x480;preferred-preview-size-for-video=1280x720;"
            + "flash-mode-values=auto,on,off,red-eye,torch;flash-mode=auto;"
            + "scene-mode-values=auto,action,portrait,landscape,night,sunset,hdr;scene-mode=auto;"
            + "effect-values=none,mono,negative,sepia,aqua;effect=none;"
            + "whitebalance-values=auto,incandescent,fluorescent,daylight,cloudy-daylight;whitebalance=auto;"
            + "iso-values=auto,100,200,400,800;iso=auto;"
            + "focus-mode-values=auto,continuous-picture,continuous-video,infinity;focus-mode=auto;"
            + "max-num-focus-areas=1;max-num-metering-areas=1;max-num-detected-faces-hw=5;"
            + "zoom-supported=true;smooth-zoom-supported=false;max-zoom=30;zoom=0;"
            + "auto-exposure-lock-supported=true;auto-exposure-lock=false;"
            + "auto-whitebalance-lock-supported=true;auto-whitebalance-lock=false;"
            + "min-exposure-compensation=-4;max-exposure-compensation=4;exposure-compensation=0;exposure-compensation-step=0.5;"
            + "preview-fps-range-values=(15000,15000),(15000,30000),(7000,30000);preview-fps-range=15000,30000;"
            + "horizontal-view-angle=62.5;vertical-view-angle=48.7;focal-length=4.2;"
            + "video-snapshot-supported=true;video-stabilization-supported=true;"
            + "picture-format=jpeg;preview-format=yuv420sp",
        // front camera
        "picture-size-values=1600x1200,1280x960,640x480;picture-size=640x480;"
            + "preview-size-values=1280x960,1280x720,640x480;preview-size=640x480;"
            + "video-size-values=1280x720,640x480;"
            + "flash-mode-values=off;flash-mode=off;"
            + "scene-mode-values=auto,portrait,night;scene-mode=auto;"
            + "effect-values=none,mono,sepia;effect=none;"
            + "whitebalance-values=auto,daylight,incandescent;whitebalance=auto;"
            + "iso-values=auto,100,200,400;iso=auto;"
            + "focus-mode-values=fixed;focus-mode=fixed;max-num-focus-areas=0;"
            + "zoom-supported=false;"
            + "auto-exposure-lock-supported=false;auto-whitebalance-lock-supported=false;"
            + "min-exposure-compensation=-2;max-exposure-compensation=2;exposure-compensation=0;exposure-compensation-step=1;"
            + "preview-fps-range-values=(15000,30000);preview-fps-range=15000,30000;"
            + "horizontal-view-angle=70.0;vertical-view-angle=55.0;focal-length=2.8;"
            + "video-snapshot-supported=false;video-stabilization-supported=false;"
            + "picture-format=jpeg;preview-format=yuv420sp"
    };

    /**
     * What each camera starts from when opened; install() sets the defaults, a test may change
     * them after.
     */
    public static String[] cameraParams;

    // recording profiles per camera: quality, width, height
    static final int[][][] PROFILES = {
        {{CamcorderProfile.QUALITY_1080P, 1920, 1080}, {CamcorderProfile.QUALITY_720P, 1280, 720}, {CamcorderProfile.QUALITY_480P, 720, 480}},
        {{CamcorderProfile.QUALITY_720P, 1280, 720}}
    };

    // the camera last opened of each id, busy until released
    static final Map<Integer, Camera> held = new HashMap<>();

    @RealObject
    private Camera camera;

    /**
     * Adds the back (0) and the front (1) camera with their recording profiles.
     */
    public static void install()
    {
        ShadowCamera.clearCameraInfo();
        held.clear();
        cameraParams = DEFAULTS.clone();

        for (int id = 0; id < DEFAULTS.length; id++)
        {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.canDisableShutterSound = true;
            ShadowCamera.addCameraInfo(id, info);

            for (int[] p : PROFILES[id])
                ShadowCamcorderProfile.addProfile(id, p[0],
                        ShadowCamcorderProfile.createProfile(0, p[0], 2, 2, 8000000, 30, p[1], p[2], 3, 96000, 48000, 2));
        }
    }

    @Implementation
    protected static Camera open(int cameraId)
    {
        Camera busy = held.get(cameraId);
        if (busy != null && !((ShadowCamera) Shadow.extract(busy)).isReleased())
            throw new RuntimeException("Fail to connect to camera service");

        Camera c = ShadowCamera.open(cameraId);
        Camera.Parameters p = c.getParameters();
        p.unflatten(cameraParams[cameraId]);
        c.setParameters(p);
        held.put(cameraId, c);
        return c;
    }

    @Implementation
    protected Camera.Parameters getParameters()
    {
        Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ReflectionHelpers.ClassParameter.from(Camera.class, camera));
        copy.unflatten(super.getParameters().flatten());
        return copy;
    }

    @Implementation
    protected void setParameters(Camera.Parameters p)
    {
        List<String> focusModes = p.getSupportedFocusModes();
        if (focusModes != null && !focusModes.contains(p.getFocusMode()))
            throw new RuntimeException("setParameters failed");

        super.setParameters(p);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
    {
        if (shutter != null)
            shutter.onShutter();

        if (jpeg != null)
            jpeg.onPictureTaken(jpegOfPictureSize(), camera);
    }

    /**
     * A picture of the current picture size: a sky and a ground with a sun, as JPEG.
     */
    private byte[] jpegOfPictureSize()
    {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        canvas.drawColor(Color.rgb(110, 170, 230));
        paint.setColor(Color.rgb(70, 140, 60));
        canvas.drawRect(0, size.height * 0.6f, size.width, size.height, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawCircle(size.width * 0.75f, size.height * 0.25f, size.height * 0.1f, paint);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
