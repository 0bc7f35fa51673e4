package android.text.format;

/**
 * Stand-in for Android's android.text.format.DateUtils on the desktop: formats elapsed
 * seconds as MM:SS, or H:MM:SS from an hour on.
 */
public class DateUtils {

    public static String formatElapsedTime(long elapsedSeconds) {
        long hours = elapsedSeconds / 3600;
        long minutes = elapsedSeconds % 3600 / 60;
        long seconds = elapsedSeconds % 60;
        if (hours > 0) return String.format("%d:%02d:%02d", hours, minutes, seconds);
        return String.format("%02d:%02d", minutes, seconds);
    }
}
