/*
 * Tracks a moving maze object: its facing and queued directions, speed, the tick at which its
 * current move began, a pending kick with its author, and the cell it left on its last move.
 * moveTo records the tick and shifts the current cell into mPrevCoord before overwriting it, and
 * isHaveCrossing compares both cells of two objects to catch a meeting on one cell as well as two
 * objects passing through each other. The nested DIRECTION enum supplies unit steps and helpers
 * for turning coordinate pairs into directions.
 */
package com.ixvara.maze.commons;

public class MazeDynamicObject extends MazeObject {

    /**
     * The field below is initialised from this one, so both start as LEFT; this order of the two
     * declarations is required. mCurrentDirection stays null until set.
     */
    private DIRECTION mNextDirection = DIRECTION.LEFT;
    private DIRECTION mPrevDirection = mNextDirection;

    private DIRECTION mCurrentDirection;
    private int mSpeed;
    private long mStartMoveTick;
    private boolean mKickAss;
    private String mKickAuthor;

    //previous coord, needed to detect crossing with another object
    private MazeMap.Coord mPrevCoord;

    public MazeDynamicObject(int id, MazeMap.Coord mazeCoord, int defaultSpeed) {
        super(id, mazeCoord);
        mSpeed = defaultSpeed;
        // Stays -1 until the first moveTo stores a real tick.
        mStartMoveTick = -1;
        mPrevCoord = mazeCoord.cpy();
    }

    public DIRECTION getNextDirection() {
        return mNextDirection;
    }

    public void setNextDirection(DIRECTION direction) {
        mNextDirection = direction;
    }

    public DIRECTION getPrevDirection() {
        return mPrevDirection;
    }

    public void setPrevDirection(DIRECTION lastDirection) {
        mPrevDirection = lastDirection;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    public long getStartMoveTick() {
        return mStartMoveTick;
    }

    public void setStartMoveTick(long startMoveTick) {
        mStartMoveTick = startMoveTick;
    }

    public DIRECTION getCurrentDirection() {
        return mCurrentDirection;
    }

    public void setCurrentDirection(DIRECTION currentDirection) {
        mCurrentDirection = currentDirection;
    }

    public boolean isKickAss() {
        return mKickAss;
    }

    /**
     * Flag and author are stored together, and onStartNextMoving clears both at once.
     */
    public void setKickAss(boolean kickAss, String kickAuthor) {
        mKickAss = kickAss;
        mKickAuthor = kickAuthor;
    }

    public void onStartNextMoving() {
        mKickAss = false;
        mKickAuthor = null;
    }

    /**
     * The old cell must be saved into mPrevCoord before the current one is overwritten; in the
     * reverse order both would hold the new cell and swap detection would fail. Both coordinates
     * are written in place with cpyFrom rather than replaced.
     */
    public void moveTo(MazeMap.Coord coord, long tick) {
        setStartMoveTick(tick);
        mPrevCoord.cpyFrom(getMazeCoord());
        getMazeCoord().cpyFrom(coord);
    }

    /**
     * Example: A moves from (2,3) to (3,3) while B moves from (3,3) to (2,3); they never share a
     * cell, but the swapped-cell test still reports a crossing.
     */
    public boolean isHaveCrossing(MazeDynamicObject obj) {
        return getMazeCoord().equals(obj.getMazeCoord()) ||
                (mPrevCoord.equals(obj.getMazeCoord()) && getMazeCoord().equals(obj.mPrevCoord));
    }

    @Override
    public String toString() {
        return "MazeDynamicObject [mNextDirection=" + mNextDirection
                + ", mPrevDirection=" + mPrevDirection + ", mCurrentDirection="
                + mCurrentDirection + ", mSpeed=" + mSpeed + ", mStartMoveTick="
                + mStartMoveTick + "]";
    }

    /**
     * Copies only the three directions; speed, coordinates, move tick and kick state are left
     * untouched.
     */
    public void copyDirectionFrom(MazeDynamicObject obj) {
        mCurrentDirection = obj.getCurrentDirection();
        mNextDirection = obj.getNextDirection();
        mPrevDirection = obj.getPrevDirection();
    }

    public String getKickAuthor() {
        return mKickAuthor;
    }

    /**
     * Screen-style steps where y grows downward, so TOP is dy -1 and BOTTOM is dy +1.
     */
    public enum DIRECTION {
        RIGHT(1, 0, 180),
        BOTTOM(0, 1, 270),
        LEFT(-1, 0, 0),
        TOP(0, -1, 90);

        public int dx, dy, rotation;

        private DIRECTION(int dx, int dy, int rotation) {
            this.dx = dx;
            this.dy = dy;
            this.rotation = rotation;
        }

        public MazeMap.Coord getCoord() {
            return new MazeMap.Coord(dx, dy);
        }

        /**
         * True when the deltas cancel: RIGHT with LEFT gives 1 + -1 = 0 and 0 + 0 = 0; a direction
         * with itself is never backward.
         */
        public boolean isBackward(DIRECTION direction) {
            return dx + direction.dx == 0 && dy + direction.dy == 0;
        }

        public int getRotation() {
            return rotation;
        }


        /**
         * The x difference is checked first, so a diagonal such as (0,0) to (1,1) yields RIGHT;
         * equal coordinates yield null.
         */
        public static DIRECTION obtainOneDirection(MazeMap.Coord from, MazeMap.Coord to) {
            return from.x < to.x ? RIGHT :
                    from.x > to.x ? LEFT :
                            from.y > to.y ? TOP :
                                    from.y < to.y ? BOTTOM : null;
        }

        public static DIRECTION back(DIRECTION d) {
            return d == RIGHT ? LEFT :
                    d == LEFT ? RIGHT :
                            d == TOP ? BOTTOM :
                                    d == BOTTOM ? TOP : null;
        }

        /**
         * Indexes by declaration order (RIGHT 0, BOTTOM 1, LEFT 2, TOP 3); a negative or too-large
         * number raises an exception that is caught, and null is returned.
         */
        public static DIRECTION getByNumberSafe(int number) {
            DIRECTION direction = null;
            try {
                direction = DIRECTION.values()[number];
            }catch (Exception ignore){}
            return direction;
        }
    }

}
