/*
 * Mutable, chainable collector of item traits read by the ItemType constructor: each setter
 * records one trait and returns the same builder, and the constructor then reads everything back
 * through the getters. Fields never set keep Java defaults (false or null), except the tribute
 * list, which starts empty. The builder performs no checks between traits, so any combination can
 * be chained.
 */
package com.ixvara.maze.commons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ItemTypeBuilder {

    private boolean mCanPickup;
    private boolean mInZoom;
    private boolean mNPC;
    private boolean mWeapon;
    private String mPlayerLookCode;
    /**
     * Starts empty and is handed over through getNPCTribute as this same instance, not a copy.
     */
    private List<NPCTribute> mNPCTribute = new ArrayList<>();
    private boolean mKickToStart;
    private boolean mUndeadNPC;
    private AnimalType mFromAnimalType;
    private BuffType mBuffType;
    private Set<GroundType> mSupportedGrounds;
    private DecorationItemOption mDecorationItemOption;
    private WisdomBook mCraftBook;
    private boolean mPassingNPC;

    public ItemTypeBuilder pickup() {
        this.mCanPickup = true;
        return this;
    }

    public ItemTypeBuilder buff(BuffType buff) {
        this.mBuffType = buff;
        return this;
    }

    public ItemTypeBuilder zoom() {
        this.mInZoom = true;
        return this;
    }

    public ItemTypeBuilder npc() {
        this.mNPC = true;
        return this;
    }

    public ItemTypeBuilder undead() {
        this.mUndeadNPC = true;
        return this;
    }

    public ItemTypeBuilder passingNPC() {
        this.mPassingNPC = true;
        return this;
    }

    public ItemTypeBuilder fromAnimal(AnimalType animalType) {
        this.mFromAnimalType = animalType;
        return this;
    }

    /**
     * Shorthand that records the tribute with a needProcent of 100.
     */
    public ItemTypeBuilder tribute(ItemType type) {
        return tribute(type, 100);
    }

    /**
     * Appends without checking range or duplicates, so naming the same type twice yields two
     * entries.
     */
    public ItemTypeBuilder tribute(ItemType type, int needProcent) {
        this.mNPCTribute.add(new NPCTribute(type, needProcent));
        return this;
    }

    public ItemTypeBuilder weapon(String code) {
        this.mWeapon = true;
        this.mPlayerLookCode = code;
        return this;
    }

    public ItemTypeBuilder kickToStart() {
        this.mKickToStart = true;
        return this;
    }

    /**
     * Replaces any set from an earlier ground() call, and repeated arguments collapse in the set.
     * Calling it with no arguments leaves an empty set, which makes isSupport false for every
     * ground, unlike never calling it, which leaves null.
     */
    public ItemTypeBuilder ground(GroundType... supportedGround) {
        mSupportedGrounds = new HashSet<GroundType>(Arrays.asList(supportedGround));
        return this;
    }

    public ItemTypeBuilder decoration(DecorationItemOption option)  {
        mDecorationItemOption = option;
        return this;
    }

    public ItemTypeBuilder craft(WisdomBook wisdomBook) {
        mCraftBook = wisdomBook;
        return this;
    }

    public boolean isCanPickup() {
        return mCanPickup;
    }

    public boolean isInZoom() {
        return mInZoom;
    }

    public boolean isNPC() {
        return mNPC;
    }

    public String getPlayerLookCode() {
        return mPlayerLookCode;
    }

    public boolean isWeapon() {
        return mWeapon;
    }

    public List<NPCTribute> getNPCTribute() { return mNPCTribute; }

    public boolean isKickToStart() {
        return mKickToStart;
    }

    public boolean isUndeadNPC() {
        return mUndeadNPC;
    }

    public AnimalType getFromAnimalType() {
        return mFromAnimalType;
    }

    public BuffType getBuffType() {
        return mBuffType;
    }

    public Set<GroundType> getSupportedGrounds() {
        return mSupportedGrounds;
    }

    public DecorationItemOption getDecorationItemOption() {
        return mDecorationItemOption;
    }

    public WisdomBook getCraftBook() {
        return mCraftBook;
    }

    public boolean isPassingNPC() {
        return mPassingNPC;
    }

    /**
     * One tribute entry with public mutable fields; the private constructor means entries are
     * created through tribute() in the builder.
     */
    public static class NPCTribute {
        public ItemType mType;
        public int mNeedProcent;

        private NPCTribute(ItemType type, int needProcent) {
            mType = type;
            mNeedProcent = needProcent;
        }
    }

}
