/*
 * Base class for anything placed in the maze: an integer id plus a Coord position, both
 * replaceable. The Coord is held by reference, so changing its fields moves the object.
 */
package com.ixvara.maze.commons;

public class MazeObject{

    private MazeMap.Coord mMazeCoord;
    private int mId;

    public MazeObject(int id, MazeMap.Coord coord) {
        this.mMazeCoord = coord;
        this.mId = id;
    }

    public MazeMap.Coord getMazeCoord() {
        return this.mMazeCoord;
    }

    public void setMazeCoord(MazeMap.Coord coord) {
        this.mMazeCoord = coord;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }
}
