/*
 * Lists six ground kinds, each with a decoration modifier that defaults to 1 (WATERGRASS uses 2).
 * next() steps through them in declaration order and wraps WATERGRASS back to LAVA.
 */
package com.ixvara.maze.commons;

public enum GroundType {
    LAVA,
    COLDWATER,
    SAND,
    DIRTY,
    DIRTYHOLE,
    WATERGRASS(2);
    
    private int mDecorationMod;

    GroundType(int decorationMod) {
        mDecorationMod = decorationMod;
    }

    GroundType() {
        this(1);
    }

    public int getDecorationMod() {
        return mDecorationMod;
    }

    public static GroundType next(GroundType type) {
        return (type.ordinal() < values().length - 1) ? values()[type.ordinal() + 1] : values()[0];
    }

}
