package android.graphics;

/**
 * Stand-in for Android's android.graphics.RectF on the desktop: the game only declares a
 * field of this type.
 */
public class RectF {
}
