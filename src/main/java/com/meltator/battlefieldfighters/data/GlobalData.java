/*
 * Keeps one process-wide bearing float that threads set and read through static methods.
 */
package com.meltator.battlefieldfighters.data;

public abstract class GlobalData {
    //Left-right angle
    private static float bearing = 0.0f;
    /**
     * Both accessors synchronize on this private object, so a write becomes visible to later
     * reads.
     */
    private static final Object lock = new Object();

    public static void setBearing(float bearing) {
        synchronized (lock) {
            GlobalData.bearing = bearing;
        }
    }

    public static float getBearing() {
        synchronized (lock) {
            return GlobalData.bearing;
        }
    }
}
