/*
 * Fixed table of creature kinds. Each kind pairs an integer speed, an AnimalMovingType, a fishing
 * flag and an optional set of allowed GroundType values. Kinds built with the three-argument
 * constructor leave that set null, and isSupport reads null as allowing every ground. The nested
 * AnimalMovingType lists the four movement modes, and each constant picks one of them.
 */
package com.ixvara.maze.commons;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public enum AnimalType {
    DOG(2,  AnimalMovingType.PATH, false),
    WHITEDOG(2, AnimalMovingType.BY_PLAYER, false),
    DARKDOG(2, AnimalMovingType.RANDOM, false),
    SHEEP(4, AnimalMovingType.RANDOM, true),
    PINGUIN(4,  AnimalMovingType.BY_PLAYER, false, Arrays.asList(GroundType.COLDWATER, GroundType.SAND, GroundType.WATERGRASS, GroundType.DIRTY)),
    WOLF(2,  AnimalMovingType.RANDOM, false),
    LAMA(4,  AnimalMovingType.BY_PLAYER, false, Arrays.asList(GroundType.WATERGRASS, GroundType.DIRTY)),
    BLUESPIDER(2,  AnimalMovingType.PATH, false),
    REDSPIDER(2,  AnimalMovingType.BY_PLAYER, false, Arrays.asList(GroundType.DIRTY, GroundType.DIRTYHOLE, GroundType.SAND, GroundType.LAVA)),
    CURSE_MONSTER(1,  AnimalMovingType.DIRECT, false),
    GOLEM(1,  AnimalMovingType.DIRECT, false);

    private int  mSpeed;
    private AnimalMovingType mMovingType;
    private boolean mFishing;
    private Set<GroundType> mSupportedGrounds;

    AnimalType(int speed, AnimalMovingType movingType, boolean fishing, Collection<GroundType> supportedGrounds) {
        mSpeed = speed;
        mMovingType = movingType;
        mFishing = fishing;
        // Copies the given grounds into a new HashSet so that checks are simple set lookups; a
        // null collection stays null, meaning no restriction.
        mSupportedGrounds = (supportedGrounds != null) ? new HashSet<GroundType>(supportedGrounds) : null;
    }

    AnimalType(int speed, AnimalMovingType movingType, boolean fishing) {
        this(speed, movingType, fishing, null);
    }

    public boolean isSupport(GroundType ground) {
        // A null set accepts any ground. For example, LAMA.isSupport(LAVA) is false,
        // LAMA.isSupport(DIRTY) is true, and WOLF accepts every ground.
        return (mSupportedGrounds != null) ? mSupportedGrounds.contains(ground) : true;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public AnimalMovingType getMovingType() {
        return mMovingType;
    }

    public boolean isFishing() {
        return mFishing;
    }


    /**
     * Указывает каким образом передвигается ткущая живность
     */
    public static enum AnimalMovingType {
        PATH, // по готовому путю
        BY_PLAYER, // охота на игрока
        RANDOM,  // случайное
        DIRECT  // напрямую за игроком
    }
}
