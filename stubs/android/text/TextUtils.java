package android.text;

/**
 * Stand-in for Android's android.text.TextUtils on the desktop.
 */
public class TextUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
