/*
 * Holds a start time and an end time as longs, both zero by default.
 */
package com.norlerix.camera;

class TimeRange
{
    public long startTime = 0;
    public long endTime = 0;
}
