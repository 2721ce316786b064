/*
 * Six control kinds, identified only by constant name and ordinal.
 */
package com.norlerix.camera;

public enum ControlType
{
    ctMonopod,
    ctTimer,
    ctTimeline,
    ctScreen,
    ctCaptureButton,
    ctSound
}
