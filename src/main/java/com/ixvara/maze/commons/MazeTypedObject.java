/*
 * Adds a replaceable enum type to MazeObject's id and position, so objects can be tagged with any
 * enum.
 */
package com.ixvara.maze.commons;

public class MazeTypedObject <T extends Enum<?>> extends MazeObject {

    private T mType;

    public MazeTypedObject(int id , MazeMap.Coord coord, T type) {
        super(id, coord);
        this.mType = type;
    }

    public T getType() {
        return mType;
    }

    public void setType(T type) {
        this.mType = type;
    }
}
