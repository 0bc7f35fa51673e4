package android.util;

/**
 * Stand-in for Android's android.util.Log on the desktop: the framework's class needs its
 * natives. Prints each line to the standard streams.
 */
public final class Log {

    public static int d(String tag, String msg) {
        System.out.println("D/" + tag + ": " + msg);
        return 0;
    }

    public static int w(String tag, String msg) {
        System.err.println("W/" + tag + ": " + msg);
        return 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        System.err.println("E/" + tag + ": " + msg);
        if (tr != null) tr.printStackTrace();
        return 0;
    }
}
