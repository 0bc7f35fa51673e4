/*
 * Formats millisecond durations as mm:ss; 125000 ms gives 02:05.
 */
package com.ixvara.maze;

public class Utils {

    public static String getDurationShort(long time) {
        long seconds = time / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
