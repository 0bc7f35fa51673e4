package android.graphics;

/**
 * Stand-in for Android's android.graphics.Point on the desktop: two int coordinates.
 */
public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
