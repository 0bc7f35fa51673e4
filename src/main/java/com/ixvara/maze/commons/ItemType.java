/*
 * Defines every kind of maze item as a fixed enum constant whose traits are set once, when the
 * enum class is initialised, by passing a chained ItemTypeBuilder into the private constructor,
 * which copies each builder field into the constant. Constants declared without a builder
 * (WATCHTOWER, RING_INITIATION) use the empty constructor and keep the field defaults: false
 * flags, a null buff, craft book, animal and decoration, an empty tribute list and no ground
 * restriction. The getters expose these traits, while isAutoBuff, isSupport and isGems derive
 * their answers from them instead of storing flags.
 */
package com.ixvara.maze.commons;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public enum ItemType {

    /**
     * Each chained call sets a flag or overwrites one value, so a repeated call later in the chain
     * replaces the earlier value; only tribute() appends.
     */
    SILVER_KEY(ItemType.builder().pickup()),
    GOLD_KEY(ItemType.builder().pickup()),

    /**
     * no objects type
     */
    WATCHTOWER,

    PATH_POINT(ItemType.builder().zoom()),

    EXIT_DOOR(ItemType.builder().zoom()),
    EXIT_DOOR_SILVER(ItemType.builder().zoom()),
    EXIT_DOOR_GOLD(ItemType.builder().zoom()),
    EXIT_DOOR_INITIATION(ItemType.builder().zoom()),
    BOOK_ALTAR(ItemType.builder().zoom()),

    /**
     * weapon() both marks the type as a weapon and stores this look code string, which
     * getPlayerLookCode returns unchanged.
     */
    PLAYER_SHIELD(ItemType.builder().pickup().weapon("WEAPON_shield_cutout_body_male")),
    TORCH(ItemType.builder().pickup().buff(BuffType.LIGHT)),

    /**
     * This tribute is set with fromAnimal and has no pickup(), so isCanPickup is false for it,
     * unlike the three tributes below.
     */
    DRAGON_TRIBUTE(ItemType.builder().fromAnimal(AnimalType.SHEEP)),
    MINOTAUR_TRIBUTE(ItemType.builder().pickup()),
    COW_TRIBUTE(ItemType.builder().pickup()),
    FIRE_TRIBUTE(ItemType.builder().pickup()),

    /**
     * Tribute targets must be declared above the NPC that names them, because enum constants are
     * created in declaration order. Each tribute() call appends one entry: here DRAGON_TRIBUTE
     * with the default needProcent of 100, then PLAYER_SHIELD with 25, giving a two-entry list.
     */
    NPC_DRAGON(ItemType.builder().npc().tribute(DRAGON_TRIBUTE).tribute(PLAYER_SHIELD, 25).undead()),
    NPC_MINOTAUR(ItemType.builder().npc().tribute(MINOTAUR_TRIBUTE).tribute(PLAYER_SHIELD, 25).kickToStart().undead()),
    NPC_COW(ItemType.builder().npc().tribute(COW_TRIBUTE).undead()),
    NPC_FIRE(ItemType.builder().npc().tribute(FIRE_TRIBUTE)),
    /**
     * No tribute() is chained here, so getNPCTribute returns an empty list for this NPC.
     */
    NPC_CHEST(ItemType.builder().npc().undead().passingNPC()),
    NPC_MASTER_INITIATION(ItemType.builder().npc().undead().passingNPC()),


    //super ingredients
    SUPER_INGREDIENT_BLUE(ItemType.builder().craft(WisdomBook.POWER)),
    SUPER_INGREDIENT_RED(ItemType.builder().craft(WisdomBook.POWER)),
    GEMS_POWER(ItemType.builder().craft(WisdomBook.POWER)),


    /**
     * curses potions: CURSE, POTION
     */
    CURSE_SLOWDOWN(ItemType.builder().buff(BuffType.SLOWDOWN)),
    CURSE_FROZEN(ItemType.builder().buff(BuffType.FROZEN)),
    CURSE_SHEEPED(ItemType.builder().buff(BuffType.SHEEPED)),

    CURSE_KICK_TO_START(ItemType.builder().buff(BuffType.KICK_TO_START)),
    CURSE_SPIDER(ItemType.builder().buff(BuffType.SPIDER)),

    /**
     * Combining buff() and craft() makes isAutoBuff true and getCraftBook return POWER for the
     * same constant.
     */
    CURSE_SNATCH(ItemType.builder().buff(BuffType.SNATCH).craft(WisdomBook.POWER)),

    POTION_BOOST(ItemType.builder().buff(BuffType.BOOST)),
    POTION_INVISIBILITY(ItemType.builder().buff(BuffType.INVISIBILITY)),
    POTION_GOLEM(ItemType.builder().buff(BuffType.GOLEM)),
    POTION_TELEPORT_TO_START(ItemType.builder().buff(BuffType.TELEPORT_TO_START)),
    POTION_TELEPORT_TO_FINISH(ItemType.builder().buff(BuffType.TELEPORT_TO_FINISH).craft(WisdomBook.POWER)),
    POTION_MAGIC_SHIELD(ItemType.builder().buff(BuffType.MAGIC_SHIELD)),
    POTION_REFLECT_SHIELD(ItemType.builder().buff(BuffType.REFLECT_SHIELD).craft(WisdomBook.POWER)),
    POTION_RAVEN(ItemType.builder().buff(BuffType.RAVEN)),
    POTION_LUCKY(ItemType.builder().buff(BuffType.LUCKY)),
    POTION_MAGIC_LIGHT(ItemType.builder().buff(BuffType.MAGIC_LIGHT)),


    /**
     * ground(GroundType.WATERGRASS) limits isSupport to WATERGRASS, so this decoration reports
     * false for SAND, while types without ground() accept any ground.
     */
    GRASS_DECORATION(ItemType.builder().decoration(new DecorationItemOption(6)).ground(GroundType.WATERGRASS)),
    BIG_GRASS_DECORATION(ItemType.builder().decoration(new DecorationItemOption(3,
            DecorationItemOption.positionBuilder().allCornes())).ground(GroundType.WATERGRASS)),
    GRASS_TREE_DECORATION(ItemType.builder().decoration(new DecorationItemOption(2,
            DecorationItemOption.positionBuilder().defaultTree())).ground(GroundType.WATERGRASS)),
    BIG_GRASS_TREE_DECORATION(ItemType.builder().decoration(new DecorationItemOption(2,
            DecorationItemOption.positionBuilder().defaultBigTree())).ground(GroundType.WATERGRASS)),
    GRASS_OTHER_DECORATION(ItemType.builder().decoration(new DecorationItemOption(1,
            DecorationItemOption.positionBuilder().topLeft().topRight())).ground(GroundType.WATERGRASS)),


    SAND_DECORATION(ItemType.builder().decoration(new DecorationItemOption(1)).ground(GroundType.SAND)),
    BIG_SAND_DECORATION(ItemType.builder().decoration(new DecorationItemOption(4,
            DecorationItemOption.positionBuilder().allCornes())).ground(GroundType.SAND)),
    SAND_TREE_DECORATION(ItemType.builder().decoration(new DecorationItemOption(1,
            DecorationItemOption.positionBuilder().defaultTree())).ground(GroundType.SAND)),


    BIG_WINTER_DECORATION(ItemType.builder().decoration(new DecorationItemOption(3,
            DecorationItemOption.positionBuilder().allCornes())).ground(GroundType.COLDWATER)),
    WINTER_TREE_DECORATION(ItemType.builder().decoration(new DecorationItemOption(2,
            DecorationItemOption.positionBuilder().defaultTree())).ground(GroundType.COLDWATER)),


    /**
     * Passing two grounds puts both in the supported set, so isSupport is true for DIRTY and for
     * DIRTYHOLE.
     */
    BIG_DIRTY_DECORATION(ItemType.builder().decoration(new DecorationItemOption(1,
            DecorationItemOption.positionBuilder().allCornes())).ground(GroundType.DIRTY, GroundType.DIRTYHOLE)),
    DIRTY_TREE_DECORATION(ItemType.builder().decoration(new DecorationItemOption(1,
            DecorationItemOption.positionBuilder().defaultTree())).ground(GroundType.DIRTY, GroundType.DIRTYHOLE)),
    BIG_DIRTY_TREE_DECORATION(ItemType.builder().decoration(new DecorationItemOption(1,
            DecorationItemOption.positionBuilder().defaultBigTree())).ground(GroundType.DIRTY, GroundType.DIRTYHOLE)),


    /**
     * GEMS
     */
    GEMS_YELLOW(ItemType.builder().pickup().zoom().craft(WisdomBook.SAND)),
    GEMS_BLUE(ItemType.builder().pickup().zoom().craft(WisdomBook.WATER)),
    GEMS_GREEN(ItemType.builder().pickup().zoom().craft(WisdomBook.GREEN)),
    GEMS_RED(ItemType.builder().pickup().zoom().craft(WisdomBook.FIRE)),

    /**
     * ingredients
     */
    INGREDIENT_YELLOW(ItemType.builder().craft(WisdomBook.SAND)),
    INGREDIENT_BLUE(ItemType.builder().craft(WisdomBook.WATER)),
    INGREDIENT_GREEN(ItemType.builder().craft(WisdomBook.GREEN)),
    INGREDIENT_RED(ItemType.builder().craft(WisdomBook.FIRE)),

    /**
     * COMPASS
     */
    POTION_GREEN_COMPASS(ItemType.builder().buff(BuffType.GREEN_COMPASS).craft(WisdomBook.GREEN)),
    POTION_BLUE_COMPASS(ItemType.builder().buff(BuffType.BLUE_COMPASS).craft(WisdomBook.WATER)),
    POTION_RED_COMPASS(ItemType.builder().buff(BuffType.RED_COMPASS).craft(WisdomBook.FIRE)),
    POTION_YELLOW_COMPASS(ItemType.builder().buff(BuffType.YELLOW_COMPASS).craft(WisdomBook.SAND)),

    /**
     * Special
     */
    RING_INITIATION,;

    /**
     * Constants built with the empty constructor keep this empty list, while the builder
     * constructor replaces it with the builder's own list instance, without copying it.
     */
    private List<ItemTypeBuilder.NPCTribute> mNPCTribute = new ArrayList<>();

    private boolean mCanPickup;
    private boolean mInZoom;
    private boolean mNPC;
    private boolean mWeapon;
    private String mPlayerLookCode;
    private boolean mKickToStart;
    private boolean mUndeadNPC;
    private AnimalType mFromAnimalType;
    private BuffType mBuffType;
    /**
     * Null means the type has no ground restriction; isSupport treats it as accepting every
     * ground.
     */
    private Set<GroundType> mSupportedGrounds;
    private DecorationItemOption mDecorationItemOption;
    private WisdomBook mCraftBook;
    private boolean mPassingNPC;

    private ItemType() {}

    /**
     * Copies each builder field one by one; a new trait added to ItemTypeBuilder must also be
     * copied here and given a getter, or it is lost.
     */
    private ItemType(ItemTypeBuilder builder) {
        this.mCanPickup = builder.isCanPickup();
        this.mInZoom = builder.isInZoom();
        this.mNPC = builder.isNPC();
        this.mWeapon = builder.isWeapon();
        this.mPlayerLookCode = builder.getPlayerLookCode();
        this.mNPCTribute = builder.getNPCTribute();
        this.mKickToStart = builder.isKickToStart();
        this.mUndeadNPC = builder.isUndeadNPC();
        this.mFromAnimalType = builder.getFromAnimalType();
        this.mBuffType = builder.getBuffType();
        this.mSupportedGrounds = builder.getSupportedGrounds();
        this.mDecorationItemOption = builder.getDecorationItemOption();
        this.mCraftBook = builder.getCraftBook();
        this.mPassingNPC = builder.isPassingNPC();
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

    public boolean isWeapon() {
        return mWeapon;
    }

    public String getPlayerLookCode() {
        return mPlayerLookCode;
    }

    public static ItemTypeBuilder builder() {
        return new ItemTypeBuilder();
    }

    /**
     * Returns the same list instance the constant holds, so any change made through it is seen by
     * every later caller of this constant.
     */
    public List<ItemTypeBuilder.NPCTribute> getNPCTribute() {
        return mNPCTribute;
    }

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

    /**
     * True for any type built with buff(), so TORCH (LIGHT) counts, as well as every curse and
     * potion.
     */
    public boolean isAutoBuff() {
        return mBuffType != null;
    }

    /**
     * With no ground set, the result is true for any argument; otherwise it is plain membership,
     * e.g. BIG_DIRTY_DECORATION gives true for DIRTY and DIRTYHOLE and false for SAND.
     */
    public boolean isSupport(GroundType ground) {
        return mSupportedGrounds != null ? mSupportedGrounds.contains(ground) : true;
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
     * Identity checks on four constants only; GEMS_POWER, despite its name, returns false.
     */
    public boolean isGems() {
        return this == GEMS_YELLOW || this == GEMS_GREEN || this == GEMS_BLUE || this == GEMS_RED;
    }

}
