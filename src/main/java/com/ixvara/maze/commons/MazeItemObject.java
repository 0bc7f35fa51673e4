/*
 * Map item of an ItemType carrying an int custom value and a respawn countdown, with conversion to
 * and from its protocol message. createProtoBuilder encodes a nonzero countdown as the picked-up
 * flag, and fromProtoList rebuilds objects from id, coordinates, type name and custom data.
 */
package com.ixvara.maze.commons;

import com.ixvara.maze.protocol.MazeProtocol;

import java.util.ArrayList;
import java.util.List;

public class MazeItemObject extends MazeTypedObject<ItemType> {
    private int mRespaunTicks;
    private int mCustomData;

    public MazeItemObject(int id, MazeMap.Coord mazeCoord, ItemType type, int customData) {
        super(id, mazeCoord, type);
        mCustomData = customData;
    }

    public int getRespaunTicks() {
        return mRespaunTicks;
    }

    public void setRespaunTicks(int respaunTicks) {
        mRespaunTicks = respaunTicks;
    }

    /**
     * Counts down one step per call and reports true once it reaches zero: starting at 2, the
     * first call gives 1 and false, the second gives 0 and true, and any later call stays true.
     */
    public boolean respaun() {
        if(mRespaunTicks > 0) --mRespaunTicks;
        return mRespaunTicks == 0;
    }

    public MazeProtocol.MazeItemObjectProto.Builder createProtoBuilder () {
        return MazeProtocol.MazeItemObjectProto.newBuilder()
                .setBase(MazeProtocol.MazeObjectProto.newBuilder()
                        .setId(getId())
                        .setX(getMazeCoord().x)
                        .setY(getMazeCoord().y))
                .setPickUpped(mRespaunTicks > 0)
                .setCustomData(mCustomData)
                .setType(getType().name());
    }

    /**
     * ItemType.valueOf throws IllegalArgumentException for a type name that no constant matches,
     * which aborts the whole list conversion.
     */
    public static List<MazeItemObject> fromProtoList(List<MazeProtocol.MazeItemObjectProto> items) {
        List<MazeItemObject> result = new ArrayList<> ();
        for(MazeProtocol.MazeItemObjectProto o : items) {
            result.add(new MazeItemObject(o.getBase().getId(), new MazeMap.Coord(o.getBase().getX(), o.getBase().getY()),
                    ItemType.valueOf(o.getType()), o.getCustomData()));
        }
        return result;
    }

    /**
     * Joins the maze id and this object's id with a dot, e.g. "M" and 7 give "M.7".
     */
    public String getUniqueId(String mazeUniqueId) {
        return mazeUniqueId + "." + getId();
    }

    public int getCustomData() {
        return mCustomData;
    }

    public void setCustomData(int customData) {
        mCustomData = customData;
    }
}
