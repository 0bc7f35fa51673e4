package com.ixvara.maze;

public class Utils {

    public static String getDurationShort(long time) {
        long s = time / 1000;
        time = s;
        s = time % 60;
        time = (time - s)/60;
        long m = time;
        return String.format("%02d:%02d", m,s);
    }
}
