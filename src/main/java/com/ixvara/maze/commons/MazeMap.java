/*
 * Holds a grid maze in which each cell is an int: the four low bits mark closed walls, and the
 * bits from 8 upward carry the id of an item in that cell, which is looked up in an id-keyed map.
 * Wall queries, movement checks and item lookups all read this one matrix, indexed [x][y].
 * getNextCoord builds on isCanMove to step a moving object and stores its heading on the object
 * between calls. The matrix can be flattened to bytes and rebuilt through the byte constructor.
 */
package com.ixvara.maze.commons;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MazeMap {

    /**
     * Each wall is a single bit, so one cell can combine several; WALL_AROUND is 15, a fully
     * closed cell.
     */
    public static final int WALL_TOP = 1;
    public static final int WALL_RIGHT = 2;
    public static final int WALL_BOTTOM = 4;
    public static final int WALL_LEFT = 8;
    public static final int WALL_AROUND = WALL_BOTTOM | WALL_RIGHT | WALL_TOP | WALL_LEFT;

    /**
     * The first index is x. A cell value of 0x305 means top and bottom walls (5) and item id 3.
     */
    private int[][] mMatrix;
    private Coord mStart;
    private Coord mFinish;
    private int mWidth;
    private int mHeight;
    private GroundType mGroundCode;
    /**
     * Stays true when the matrix constructor is used, because that constructor never assigns it.
     */
    private boolean mNight = true;
    private Map<Integer, MazeItemObject> mItemObjects = new HashMap<Integer, MazeItemObject>();
    private static Map<MazeDynamicObject.DIRECTION, MazeDynamicObject.DIRECTION[]> mDirectionSortMap = new HashMap<MazeDynamicObject.DIRECTION, MazeDynamicObject.DIRECTION[]>();

    static {
        mDirectionSortMap.put(MazeDynamicObject.DIRECTION.TOP, new MazeDynamicObject.DIRECTION[]{MazeDynamicObject.DIRECTION.RIGHT, MazeDynamicObject.DIRECTION.LEFT});
        mDirectionSortMap.put(MazeDynamicObject.DIRECTION.BOTTOM, new MazeDynamicObject.DIRECTION[]{MazeDynamicObject.DIRECTION.LEFT, MazeDynamicObject.DIRECTION.RIGHT});
        mDirectionSortMap.put(MazeDynamicObject.DIRECTION.RIGHT, new MazeDynamicObject.DIRECTION[]{MazeDynamicObject.DIRECTION.BOTTOM, MazeDynamicObject.DIRECTION.TOP});
    }

    /**
     * A mutable position. equals compares x and y, and hashCode is x + y, so (1,2) and (2,1) share
     * a hash while still being unequal.
     */
    public static class Coord {
        public int x , y;

        public Coord(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean equals(Object o){
            Coord c = (Coord)o;

            return c.x == x && c.y == y;
        }

        @Override
        public int hashCode() {
            return x + y;
        }

        @Override
        public String toString() {
            return "Coord [x=" + x + ", y=" + y + "]";
        }

        public JSONObject toJSON() throws JSONException{
            JSONObject json = new JSONObject();
            json.put("x", x);
            json.put("y", y);
            return json;
        }

        public static Coord fromJSON(JSONObject obj) throws JSONException{
            return new Coord(obj.getInt("x"), obj.getInt("y"));
        }

        public Coord cpy(){
            return new Coord(x, y);
        }

        public void cpyFrom(Coord from) {
            this.x = from.x;
            this.y = from.y;
        }

        /**
         * Euclidean distance truncated toward zero: dx 3 and dy 4 give 5, and a diagonal neighbour
         * (1,1) gives 1 instead of 1.41.
         */
        public int distance(Coord coord) {
            int dx = coord.x - x;
            int dy = coord.y - y;
            return (int)Math.sqrt((dx * dx) + (dy * dy));
        }

        /**
         * True for the eight surrounding cells and for the cell itself, diagonals included; walls
         * are not checked.
         */
        public boolean isAround(Coord coord) {
            return Math.abs(coord.x - x) <= 1 &&  Math.abs(coord.y - y) <= 1;
        }
    }

    /**
     * Every cell starts closed on all four sides, no items are present, and the finish is fixed at
     * the corner (width-1, height-1).
     */
    public MazeMap(Coord start, int width, int height, GroundType groundCode, boolean night){
        mStart = start;
        mWidth = width;
        mHeight = height;
        mFinish = new Coord(width - 1, height - 1);
        mMatrix = new int[width][height];
        for(int[]  m : mMatrix){
            Arrays.fill(m, WALL_AROUND);
        }
        this.mGroundCode = groundCode;
        this.mNight = night;
    }

    /**
     * The bytes must follow the layout getMartixBytes writes: width*height big-endian ints, with x
     * as the outer loop.
     */
    public MazeMap(byte[] bytes, Coord start, Coord finish, int width, int height, GroundType groundCode, Collection<MazeItemObject> items, boolean night) {
        this.mMatrix = bytesToMatrix(bytes, width, height);
        this.mStart = start;
        this.mFinish = finish;
        this.mWidth = width;
        this.mHeight = height;
        this.mGroundCode = groundCode;
        this.mNight = night;
        setMazeItemObjects(items);
    }

    public MazeMap(int[][] matrix, Coord start, Coord finish, int width, int height, GroundType groundCode, Collection<MazeItemObject> items) {
        this.mMatrix = matrix;
        this.mStart = start;
        this.mFinish = finish;
        this.mWidth = width;
        this.mHeight = height;
        this.mGroundCode = groundCode;
        setMazeItemObjects(items);
    }

    public int[][] getMatrix() {
        return mMatrix;
    }

    public Coord getStart() {
        return mStart;
    }

    public Coord getFinish() {
        return mFinish;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Integer mean of the two sides, so a 5 by 8 maze gives 6.
     */
    public int getSize(){
        return (mWidth + mHeight) / 2;
    }

    public int getComplexity() {
        return Math.max(mWidth , mHeight);
    }

    public boolean isFinish(Coord coord) {
        return mFinish.equals(coord);
    }

    private void setMazeItemObjects(Collection<MazeItemObject> items) {
        for (MazeItemObject i : items)
            mItemObjects.put(i.getId(), i);
    }

    /**
     * The wall tests return false for cells outside the grid instead of throwing, so callers can
     * probe neighbours freely.
     */
    public boolean leftWall(int x, int y) {
        return x >= 0 && y >= 0 && x < mWidth && y < mHeight && (mMatrix[x][y] & WALL_LEFT) != 0;
    }

    public boolean rightWall(int x, int y) {
        return x >= 0 && y >= 0 && x < mWidth && y < mHeight && (mMatrix[x][y] & WALL_RIGHT) != 0;
    }

    public boolean topWall(int x, int y) {
        return x >= 0 && y >= 0 && x < mWidth && y < mHeight && (mMatrix[x][y] & WALL_TOP) != 0;
    }

    public boolean bottomWall(int x, int y) {
        return x >= 0 && y >= 0 && x < mWidth && y < mHeight && (mMatrix[x][y] & WALL_BOTTOM) != 0;
    }

    /**
     * Unlike the wall tests, this reads the matrix directly, so x and y must lie inside the grid.
     */
    public int getWallCount(int x, int y) {
        int c = 0;
        if ((mMatrix[x][y] & WALL_BOTTOM) != 0)
            c++;
        if ((mMatrix[x][y] & WALL_TOP) != 0)
            c++;
        if ((mMatrix[x][y] & WALL_RIGHT) != 0)
            c++;
        if ((mMatrix[x][y] & WALL_LEFT) != 0)
            c++;

        return c;
    }

    /**
     * Writes each cell as a 4-byte int in ByteBuffer's default big-endian order, x outer and y
     * inner, so a 3 by 2 maze yields 24 bytes; item ids in the high bits travel with the walls.
     */
    public byte[] getMartixBytes() {
        int cells = 0;
        for(int[] column : mMatrix){
            cells += column.length;
        }
        ByteBuffer buffer = ByteBuffer.allocate(cells * 4);
        for(int i = 0 ; i < mMatrix.length ; i++){
            for(int j = 0 ; j < mMatrix[i].length ; j++){
                buffer.putInt(mMatrix[i][j]);
            }
        }
        return buffer.array();
    }

    /**
     * Reads in the same x-outer order; fewer than width*height*4 bytes makes getInt throw
     * BufferUnderflowException.
     */
    private int[][] bytesToMatrix(byte[] bytes, int width, int height) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        int[][] result = new int[width][height];
        for(int i = 0 ; i < result.length ; i++){
            for(int j = 0 ; j < result[i].length ; j++){
                result[i][j] = byteBuffer.getInt();
            }
        }
        return result;
    }

    /**
     * Rejects a target outside the grid, then reads only the source cell's wall bit for that
     * direction; the neighbour's facing wall is not consulted. A direction other than the four
     * tested gives false.
     */
    public boolean isCanMove(Coord from, MazeDynamicObject.DIRECTION direction) {
        boolean result = false;
        int cell = mMatrix[from.x][from.y];
        int nx = from.x + direction.dx;
        int ny = from.y + direction.dy;
        //out of board;
        if(nx < 0 || ny < 0 || nx >= mWidth || ny >= mHeight) {
            return false;
        }

        if(direction == MazeDynamicObject.DIRECTION.RIGHT) {
            result = (cell & WALL_RIGHT) == 0;
        } else if(direction == MazeDynamicObject.DIRECTION.LEFT) {
            result = (cell & WALL_LEFT) == 0;
        }else if(direction == MazeDynamicObject.DIRECTION.BOTTOM){
            result = (cell & WALL_BOTTOM) == 0;
        }else if(direction == MazeDynamicObject.DIRECTION.TOP) {
            result = (cell & WALL_TOP) == 0;
        }
        return result;
    }

    /**
     * Tries the object's requested direction first, then its previous heading, then the first four
     * DIRECTION values in declaration order. The requested direction and that final scan both
     * refuse a move that reverses the previous heading. The chosen direction becomes the new
     * previous heading. If nothing qualifies, as at a dead end, the method returns null and leaves
     * the heading unchanged.
     */
    public Coord getNextCoord(Coord from, MazeDynamicObject object) {
        MazeDynamicObject.DIRECTION prevDirection = object.getPrevDirection();
        MazeDynamicObject.DIRECTION direction = null;

        if(isCanMove(from, object.getNextDirection(), prevDirection)) {
            direction = object.getNextDirection();
        }else {
            if(prevDirection != null && isCanMove(from, prevDirection)) {
                direction = prevDirection;
            }else {
                for(int i = 0 ; i < 4 ; i ++) {
                    if(isCanMove(from, MazeDynamicObject.DIRECTION.values()[i], prevDirection)) {
                        direction = MazeDynamicObject.DIRECTION.values()[i];
                        break;
                    }
                }
            }
        }

        Coord coord = null;
        if(direction != null){
            object.setPrevDirection(direction);
            coord = new Coord(from.x + direction.dx, from.y + direction.dy);
        }

        return coord;
    }

    private boolean isCanMove(Coord from, MazeDynamicObject.DIRECTION direction, MazeDynamicObject.DIRECTION prevDirection) {
        if(prevDirection != null && prevDirection.isBackward(direction))
            return false;

        return isCanMove(from, direction);
    }

    public GroundType getGroundCode() {
        return mGroundCode;
    }

    public Map<Integer, MazeItemObject> getItemObjects() {
        return mItemObjects;
    }

    /**
     * An id of 0 means the cell holds nothing; an id missing from the map also gives null.
     */
    public MazeItemObject findItem(Coord coord){
        int id = mMatrix[coord.x][coord.y] >> 8;
        return id > 0 ? mItemObjects.get(id) : null;
    }

    /**
     * An NPC counts as alive only while its respawn tick counter is zero.
     */
    public MazeItemObject findAliveNPC(Coord coord) {
        MazeItemObject item = findItem(coord);
        if(item != null && item.getType().isNPC() && item.getRespaunTicks() == 0)
            return item;
        else
            return null;
    }

    /**
     * A gold exit door needs the gold key and a silver exit door needs the silver key; any other
     * type, or null, gives null.
     */
    public static ItemType getNeedKeyForExit(ItemType doorType) {
        ItemType keyType = null;
        if(doorType != null) {
            if(doorType == ItemType.EXIT_DOOR_GOLD)
                keyType = ItemType.GOLD_KEY;
            else if(doorType == ItemType.EXIT_DOOR_SILVER)
                keyType = ItemType.SILVER_KEY;
        }

        return keyType;
    }

    public ItemType getExitDoorType() {
        MazeItemObject item = findItem(mFinish);
        return item != null ? item.getType() : null;
    }

    /**
     * Iterates a HashMap, so when several items share the type, which one is returned is
     * unspecified.
     */
    public MazeItemObject findItemByType(ItemType type) {
        for(MazeItemObject i : mItemObjects.values()) {
            if(i.getType() == type)
                return i;
        }

        return null;
    }

    /**
     * True when the target is the hero's own cell, or is within one cell and reachable by one open
     * move in the direction obtainOneDirection gives for the pair.
     */
    public boolean isAround(Coord hero, Coord targetCoord) {
        return hero.isAround(targetCoord) && (hero.equals(targetCoord) || isCanMove(hero, MazeDynamicObject.DIRECTION.obtainOneDirection(hero, targetCoord)));
    }

    public boolean isNight() {
        return mNight;
    }

    /**
     * Checks bounds only; it says nothing about walls.
     */
    public boolean isGround(Coord coord) {
        return coord.x >= 0 && coord.x < mWidth && coord.y >= 0 && coord.y < mHeight;
    }
}
