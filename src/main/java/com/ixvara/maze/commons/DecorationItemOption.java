/*
 * Describes one decoration kind: how many texture variants it has and which cell quadrant it may
 * occupy for a given wall layout. The layout key is the cell value masked with
 * MazeMap.WALL_AROUND, looked up in a map filled by DecorationItemPositionBuilder. An empty map
 * means any layout and all four quadrants. Static helpers pack a quadrant and a texture number
 * into one int and unpack them again.
 */
package com.ixvara.maze.commons;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Информация о декоративных обектах и их расположении
 */
public class DecorationItemOption {


    /**
     * При какой конфигурации стен ячейки в какой позиции доступно размещение декоратвиного обьекта
     */
    private Map<Integer, DECORATION_POSITION> mSupportPositionMap;

    /**
     * Количество текстур сколько их может быть в этом типе
     */
    private int mCountTextureTypes;


    public DecorationItemOption(int countTextureTypes) {
        this(countTextureTypes, positionBuilder());
    }

    public DecorationItemOption(int countTextureTypes, DecorationItemPositionBuilder positionBuilder) {
        mCountTextureTypes = countTextureTypes;
        // Keeps the builder's own map rather than a copy, so the builder must be fully configured
        // before it is passed in; later calls on it would change this option.
        mSupportPositionMap = positionBuilder.mSupportPositionMap;
    }

    public boolean isSupportWallConfig(int mapCell) {
        return (mSupportPositionMap.size() == 0) ? true : mSupportPositionMap.containsKey(mapCell & MazeMap.WALL_AROUND);
    }

    public List<DECORATION_POSITION> getSupportPositions(int mapCell) {
        // For a mapped layout this returns a single position. For an unmapped key, get yields null
        // and the list holds that one null, so check isSupportWallConfig for the same cell first.
        return  (mSupportPositionMap.size() == 0) ? Arrays.asList(DECORATION_POSITION.values()) : Arrays.asList(mSupportPositionMap.get(mapCell & MazeMap.WALL_AROUND));
    }

    public int getCountTextureTypes() {
        return mCountTextureTypes;
    }


    public static int pack(DECORATION_POSITION position, int textureType) {
        // The ordinal goes in the low 8 bits and the texture number above them. For example,
        // BOTTOM_RIGHT (ordinal 3) with texture 5 gives 3 | 1280 = 1283.
        return position.ordinal() | (textureType << 8);
    }

    // распаковать данные о паковке
    public static DECORATION_POSITION unpackPosition(int packed) {
        // Masks the low 8 bits back to an ordinal; for example, 1283 & 255 = 3 gives BOTTOM_RIGHT.
        return DECORATION_POSITION.values()[packed & 255];
    }
    public static int unpackTextureType(int packed) {
        // Shifts the position bits away; for example, 1283 >> 8 = 5.
        return packed >> 8;
    }


    /**
     * Указывает в каком квадрите ячейки размещается декорация
     * 0,0 - top left
     * 0,1 - bottom left
     * 1,0 - top right
     * 1,1 - bottom right
     */
    public static enum DECORATION_POSITION {
        /**
         * Packed ints store the ordinal, so reordering these constants changes what existing
         * packed values decode to.
         */
        TOP_LEFT(0,0),
        BOTTOM_LEFT(0,1),
        TOP_RIGHT(1,0),
        BOTTOM_RIGHT(1,1);

        private int mCellPositionX, mCellPositionY;

        DECORATION_POSITION(int cellPositionX, int cellPositionY) {
            mCellPositionX = cellPositionX;
            mCellPositionY = cellPositionY;
        }

        public int getCellPositionX() {
            return mCellPositionX;
        }

        public int getCellPositionY() {
            return mCellPositionY;
        }

        public static List<DECORATION_POSITION> allPositions() {
            return Arrays.asList(DECORATION_POSITION.values());
        }


    }

    public static DecorationItemPositionBuilder positionBuilder() {
        return new DecorationItemPositionBuilder();
    }



    public static class DecorationItemPositionBuilder {
        private Map<Integer, DECORATION_POSITION> mSupportPositionMap = new HashMap<Integer, DECORATION_POSITION>();

        public DecorationItemPositionBuilder position(int walls, DECORATION_POSITION position) {
            // A later call with the same walls key replaces the earlier position, because each key
            // maps to exactly one position.
            mSupportPositionMap.put(walls, position);
            return this;
        }

        public DecorationItemPositionBuilder topLeft() {
            return position(9, DECORATION_POSITION.TOP_LEFT);
        }

        public DecorationItemPositionBuilder topRight() {
            return position(3, DECORATION_POSITION.TOP_RIGHT);
        }

        public DecorationItemPositionBuilder bottomRight() {
            return position(6, DECORATION_POSITION.BOTTOM_RIGHT);
        }

        public DecorationItemPositionBuilder bottomLeft() {
            return position(12, DECORATION_POSITION.BOTTOM_LEFT);
        }


        public DecorationItemPositionBuilder allCornes() {
            return topLeft().topRight().bottomRight().bottomLeft();
        }

        public DecorationItemPositionBuilder defaultBigTree() {
            // Registers five layout keys: 9 and 3 from the corner helpers, plus 13, 7 and 11.
            return topLeft().topRight().position(13, DECORATION_POSITION.TOP_LEFT).position(7, DECORATION_POSITION.TOP_RIGHT).position(11, DECORATION_POSITION.TOP_RIGHT);
        }

        public DecorationItemPositionBuilder defaultTree() {
            // Adds keys 5 and 1 to the big-tree keys, giving seven supported layouts.
            return defaultBigTree().position(5, DECORATION_POSITION.TOP_LEFT).position(1, DECORATION_POSITION.TOP_RIGHT);
        }
    }
}
