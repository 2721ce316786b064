/*
 * Records what the device offers for its back and front cameras. The constructor reads
 * `Camera.CameraInfo` for each hardware index and fills one of two `CameraProperties` records: it
 * marks the camera through `cameraOpened` and stores its `canDisableShutterSound` capability.
 * `backSelected` decides which record `getCurrentCamera` returns, and `selectCamera` and
 * `setBackSelected` change it. `setCameraLock` turns auto-exposure and auto-white-balance locking
 * on or off for an already opened `Camera`, on devices that support it.
 */
package com.norlerix.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

public class CameraList
{
    private final String logTag = "SAS-CameraList";

    // Camera properties
    CameraProperties backCamera;
    CameraProperties frontCamera;
    /**
     * Defaults to true, so `getCurrentCamera` returns the back record until `selectCamera(1)` or
     * `setBackSelected(false)` is called.
     */
    Boolean backSelected = true;


    private Activity activity;


    public CameraList(Activity a)
    {
        activity = a;

        // Both records are created before any camera is found, so `getCurrentCamera` returns a
        // non-null object even on a device without cameras.
        backCamera = new CameraProperties(activity);

        frontCamera = new CameraProperties(activity);

        int cameras = Camera.getNumberOfCameras();

        if (cameras > 0)
        {
            if(AppConfig.debugEnabled)
                Log.d(logTag, "found " + String.valueOf(cameras) + " camera(s).");

            // collect information about cameras
            Camera.CameraInfo camInfo = new Camera.CameraInfo();

            // One `CameraInfo` is reused, and `getCameraInfo` overwrites its fields for each
            // index. Two cameras facing the same way set the same record's flags in turn.
            for(int a1=0; a1 < cameras; a1++)
            {
                Camera.getCameraInfo(a1, camInfo);

                if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                {
                    if(AppConfig.debugEnabled)
                        Log.d(logTag, "Found BACK camera..");

                    backCamera.cameraOpened = true;


                    // check camera abilities
                    if (AppConfig.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        // The `canDisableShutterSound` field exists only from `JELLY_BEAN_MR1` on.
                        // The version check and the catch both fall back to false.
                        try{
                            // is android.hardware.Camera_CameraInfo.canDisableShutterSound
                            backCamera.canDisableShutterSound = camInfo.canDisableShutterSound;
                        }catch (Exception e1){
                            backCamera.canDisableShutterSound = false;
                        }
                    }
                    else
                    {
                        backCamera.canDisableShutterSound = false;
                    }
                }
                else if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                {
                    if(AppConfig.debugEnabled)
                        Log.d(logTag, "Found FRONT camera.");

                    frontCamera.cameraOpened = true;


                    // check camera abilities
                    if (AppConfig.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        try{
                            // is android.hardware.Camera_CameraInfo.canDisableShutterSound
                            frontCamera.canDisableShutterSound = camInfo.canDisableShutterSound;
                        }catch (Exception e1){
                            frontCamera.canDisableShutterSound = false;
                        }
                    }
                    else
                    {
                        frontCamera.canDisableShutterSound = false;
                    }
                }
            }
        }
        else if(AppConfig.debugEnabled)
            Log.d(logTag, "No cameras found...");
    }


    /**
     * Returns the back record when `backSelected` is true, otherwise the front record.
     */
    public CameraProperties getCurrentCamera()
    {
        return backSelected ? backCamera : frontCamera;
    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public Boolean setCameraLock(Camera c, Boolean setLock)
    {
        // A null camera returns false and leaves everything unchanged. This is the only path that
        // returns false.
        if (c == null)
            return false;


        // Auto-exposure and white-balance lock methods need `ICE_CREAM_SANDWICH`. On older builds
        // the parameters are never read or written.
        if(AppConfig.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH))
        {
            // disable exposure and WB Lock/Unlock
            Camera.Parameters camParameters = c.getParameters();


            // Each lock is set only when the camera reports support for it, so an unsupported lock
            // is left as it was.
            if (setLock)
            {
                if (camParameters.isAutoExposureLockSupported())
                {
                    camParameters.setAutoExposureLock(true);
                }


                if (camParameters.isAutoWhiteBalanceLockSupported())
                {
                    camParameters.setAutoWhiteBalanceLock(true);
                }


                if(AppConfig.debugEnabled)
                    Log.d(logTag, "Lock camera properties...");
            }
            else
            {
                if (camParameters.isAutoExposureLockSupported())
                {
                    camParameters.setAutoExposureLock(false);
                }


                if (camParameters.isAutoWhiteBalanceLockSupported())
                {
                    camParameters.setAutoWhiteBalanceLock(false);
                }


                if(AppConfig.debugEnabled)
                    Log.d(logTag, "Unlock camera properties...");
            }


            // assign parameters with new flags
            c.setParameters(camParameters);
        }
        else
        {
            if(AppConfig.debugEnabled)
                Log.d(logTag, "AE and WB Lock not supporteds");
        }

        // Returns true for any non-null camera, including older builds where nothing changed.
        return true;
    }


    /**
     * An index of 0 initializes the back record and 1 the front record. Any other value leaves
     * both records and `backSelected` unchanged.
     */
    public void selectCamera(int ci)
    {
        if (ci == 0)
        {
            backCamera.initByIndex(ci);
            backSelected = true;
        }


        if (ci == 1)
        {
            frontCamera.initByIndex(ci);
            backSelected = false;
        }
    }


    /**
     * Passing null throws `NullPointerException` when `v` is unboxed.
     */
    public void setBackSelected(Boolean v)
    {
        if (v)
        {
            backSelected = true;
        }
        else
        {
            backSelected = false;
        }
    }
}
