package android.graphics;

/**
 * Stand-in for Android's android.graphics.PointF on the desktop: two float coordinates.
 */
public class PointF {
    public float x;
    public float y;

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
