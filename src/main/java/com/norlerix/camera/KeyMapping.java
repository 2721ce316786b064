/*
 * One key binding: key code and action ID default to -1, flags to zero.
 */
package com.norlerix.camera;

public class KeyMapping
{
    public String label = "";
    public int keyCode = -1;
    public int action = -1;
    public int flags = 0;
}
