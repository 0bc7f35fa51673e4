/*
 * Defines buff kinds, each configured by a short builder chain that sets flags and optional sets.
 * curse(), potion() and trap() switch on boolean flags, clear() records other buff kinds, and
 * grounds() limits the buff to given GroundType values. The enum constructor reads the builder's
 * fields once, so each constant's settings are fixed after class initialisation. LIGHT sets no
 * flag, so it is neither a curse nor a potion.
 */
package com.ixvara.maze.commons;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Различные типы бафов в игре
 */
public enum BuffType {
    LIGHT(BuffType.builder()), //рядом с тобой
    SLOWDOWN(BuffType.builder().curse()),
    BOOST(BuffType.builder().potion()),
    INVISIBILITY(BuffType.builder().potion()), // невидимость после поднятия
    FROZEN(BuffType.builder().curse()), // нельзя двигать камни
    GOLEM(BuffType.builder().potion()), // вы можете двигать камни
    GREEN_COMPASS(BuffType.builder().potion().grounds(GroundType.WATERGRASS)),
    RED_COMPASS(BuffType.builder().potion().grounds(GroundType.LAVA)),
    BLUE_COMPASS(BuffType.builder().potion().grounds(GroundType.COLDWATER)),
    YELLOW_COMPASS(BuffType.builder().potion().grounds(GroundType.SAND)),
    /**
     * GOLEM and BOOST are declared above this constant, so they are already built when clear()
     * captures them. SHEEPED is the only constant with a clear set, so getClearBuffs returns null
     * for every other constant.
     */
    SHEEPED(BuffType.builder().curse().clear(GOLEM, BOOST)),
    TELEPORT_TO_START(BuffType.builder().potion()),
    TELEPORT_TO_FINISH(BuffType.builder().potion()),
    KICK_TO_START(BuffType.builder().curse()),
    MAGIC_SHIELD(BuffType.builder().potion()),
    SPIDER(BuffType.builder().curse().trap()),
    REFLECT_SHIELD(BuffType.builder().potion()),
    SNATCH(BuffType.builder().curse()),
    RAVEN(BuffType.builder().potion()),
    LUCKY(BuffType.builder().potion()),
    MAGIC_LIGHT(BuffType.builder().potion());

    private boolean mCurse;
    private boolean mPotion;
    private Set<BuffType> mClearBuffs;
    private Set<GroundType> mGrounds;
    private boolean mTrapCurse;


    BuffType(BuffTypeBuilder builder) {
        mCurse = builder.mCurse;
        mPotion = builder.mPotion;
        // The sets are taken by reference from a builder that is then discarded. Where clear() or
        // grounds() was never called, the set stays null.
        mClearBuffs = builder.mClearBuffs;
        mGrounds = builder.mGrounds;
        mTrapCurse = builder.mTrapCurse;
    }

    public boolean isCurse() {
        return mCurse;
    }

    public boolean isPotion() {
        return mPotion;
    }


    public boolean isTrapCurse() {
        return mTrapCurse;
    }

    public Set<BuffType> getClearBuffs() {
        return mClearBuffs;
    }

    public boolean isBuffInGround(GroundType type) {
        // A null grounds set means the buff applies on every ground. For example,
        // RED_COMPASS.isBuffInGround(LAVA) is true and isBuffInGround(SAND) is false, while BOOST
        // accepts all grounds.
        return (mGrounds != null) ? mGrounds.contains(type) : true;
    }


    public Set<GroundType> getGrounds() {
        return mGrounds;
    }

    private static BuffTypeBuilder builder() {
        return new BuffTypeBuilder();
    }

    public static class BuffTypeBuilder {
        private Set<BuffType> mClearBuffs;
        private boolean mCurse;
        private boolean mPotion;
        private Set<GroundType> mGrounds;
        private boolean mTrapCurse;

        public BuffTypeBuilder potion() {
            mPotion = true;
            return this;
        }

        public BuffTypeBuilder trap() {
            mTrapCurse = true;
            return this;
        }

        public BuffTypeBuilder curse() {
            mCurse = true;
            return this;
        }

        public BuffTypeBuilder clear(BuffType ... clearBuffTypes) {
            // Each call replaces any earlier set instead of adding to it; grounds() behaves the
            // same way.
            mClearBuffs = new HashSet<BuffType>(Arrays.asList(clearBuffTypes));
            return this;
        }

        public BuffTypeBuilder grounds(GroundType ... groundTypes) {
            mGrounds = new HashSet<GroundType>(Arrays.asList(groundTypes));
            return this;
        }
    }
}
