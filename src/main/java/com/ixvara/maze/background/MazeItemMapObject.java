/*
 * Builds the map sprite for one maze item and places it in pixel space from the item's maze cell.
 * Static tables map each item type either to an atlas region name or to an Assets animation
 * creator, with a second table for the look shown while the player is near; instance code and the
 * static UI helpers branch on which kind of value they get. The constructor must set the texture
 * before positioning, because the offsets are taken from the region's size. act() moves the
 * animation inherited from AnimTextureMapObject forward and drives the fade-in blink that
 * setVisible(true) starts.
 */
package com.ixvara.maze.background;

import android.util.Log;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ixvara.maze.Assets;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.commons.DecorationItemOption;
import com.ixvara.maze.commons.GroundType;
import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.commons.MazeItemObject;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.screens.MazeRenderer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MazeItemMapObject extends AnimTextureMapObject {
    /**
     * Each value is either a String region name or an Assets.IAnimationCreater, and every reader
     * picks its path with instanceof; types missing here get no drawable at all.
     */
    private static Map<ItemType, Object> mStandartItemDrawable = new HashMap<ItemType, Object>();
    /**
     * Near-player looks, looked up only for types present here; every other type keeps its
     * standard look whatever the near flag is.
     */
    private static Map<ItemType, Object> mPlayerNearItemDrawable;
    /**
     * Types whose region name gets "_" plus the lowercased ground name added to it, e.g.
     * "watchtower_" followed by that name.
     */
    private static Set<ItemType> mGroundSpecificItem;
    /**
     * Length of the blink, counted down by the act() delta.
     */
    private static final float VISIBLE_BLINK_TIME = 2.5f;

    static {
        mStandartItemDrawable.put(ItemType.GOLD_KEY, "gold_key");
        mStandartItemDrawable.put(ItemType.SILVER_KEY, "silver_key");
        mStandartItemDrawable.put(ItemType.WATCHTOWER, "watchtower");
        mStandartItemDrawable.put(ItemType.EXIT_DOOR, "exit_door");
        mStandartItemDrawable.put(ItemType.EXIT_DOOR_SILVER, "exit_door_silver");
        mStandartItemDrawable.put(ItemType.EXIT_DOOR_GOLD, "exit_door_gold");
        mStandartItemDrawable.put(ItemType.EXIT_DOOR_INITIATION, "exit_door_initiation");
        mStandartItemDrawable.put(ItemType.NPC_DRAGON, new Assets.AnimatedSplitedTexture("terrex",94, 77, 0.18f, 0, Animation.LOOP));
        mStandartItemDrawable.put(ItemType.PLAYER_SHIELD, "shield_round");
        mStandartItemDrawable.put(ItemType.DRAGON_TRIBUTE, "dragon_tribute");
        mStandartItemDrawable.put(ItemType.MINOTAUR_TRIBUTE, "minotaur_tribute");
        mStandartItemDrawable.put(ItemType.PATH_POINT, "path_point");
        mStandartItemDrawable.put(ItemType.NPC_MINOTAUR, new Assets.AnimatedTextures("minotaur_axe",3, 0.2f));
        mStandartItemDrawable.put(ItemType.NPC_COW, new Assets.AnimatedTextures("npc_cow",4, 0.3f));
        mStandartItemDrawable.put(ItemType.COW_TRIBUTE, "cow_tribute");
        mStandartItemDrawable.put(ItemType.NPC_FIRE, new Assets.AnimatedSplitedTexture("fire_wall",64, 65, 0.18f, 0, Animation.LOOP));
        mStandartItemDrawable.put(ItemType.NPC_CHEST, new Assets.AnimatedSplitedTexture("chest",32, 29, 0.25f, 0, Animation.NORMAL));
        mStandartItemDrawable.put(ItemType.BOOK_ALTAR, new Assets.AnimatedSplitedTexture("chest_final",32, 32, 0.25f, 0, Animation.NORMAL));
        mStandartItemDrawable.put(ItemType.NPC_MASTER_INITIATION, "master_initiation");
        mStandartItemDrawable.put(ItemType.FIRE_TRIBUTE, "water_bottle");
        mStandartItemDrawable.put(ItemType.TORCH, "torch");

        mStandartItemDrawable.put(ItemType.GRASS_DECORATION, "grass_decoration");
        mStandartItemDrawable.put(ItemType.BIG_GRASS_DECORATION, "big_grass_decoration");
        mStandartItemDrawable.put(ItemType.GRASS_TREE_DECORATION, "grass_tree_decoration");
        mStandartItemDrawable.put(ItemType.BIG_GRASS_TREE_DECORATION, "big_grass_tree_decoration");
        mStandartItemDrawable.put(ItemType.GRASS_OTHER_DECORATION, "grass_other_decoration");

        mStandartItemDrawable.put(ItemType.SAND_DECORATION, "sand_decoration");
        mStandartItemDrawable.put(ItemType.BIG_SAND_DECORATION, "big_sand_decoration");
        mStandartItemDrawable.put(ItemType.SAND_TREE_DECORATION, "sand_tree_decoration");

        mStandartItemDrawable.put(ItemType.BIG_WINTER_DECORATION, "big_winter_decoration");
        mStandartItemDrawable.put(ItemType.WINTER_TREE_DECORATION, "winter_tree_decoration");

        mStandartItemDrawable.put(ItemType.BIG_DIRTY_DECORATION, "big_dirty_decoration");
        mStandartItemDrawable.put(ItemType.BIG_DIRTY_TREE_DECORATION, "big_dirty_tree_decoration");
        mStandartItemDrawable.put(ItemType.DIRTY_TREE_DECORATION, "dirty_tree_decoration");


        mStandartItemDrawable.put(ItemType.GEMS_BLUE, "gems_blue");
        mStandartItemDrawable.put(ItemType.GEMS_YELLOW, "gems_yellow");
        mStandartItemDrawable.put(ItemType.GEMS_GREEN, "gems_green");
        mStandartItemDrawable.put(ItemType.GEMS_RED, "gems_red");
        mStandartItemDrawable.put(ItemType.INGREDIENT_BLUE, "ingredient_blue");
        mStandartItemDrawable.put(ItemType.INGREDIENT_YELLOW, "ingredient_yellow");
        mStandartItemDrawable.put(ItemType.INGREDIENT_GREEN, "ingredient_green");
        mStandartItemDrawable.put(ItemType.INGREDIENT_RED, "ingredient_red");
        mStandartItemDrawable.put(ItemType.SUPER_INGREDIENT_BLUE, "super_ingredient_blue");
        mStandartItemDrawable.put(ItemType.SUPER_INGREDIENT_RED, "super_ingredient_red");
        mStandartItemDrawable.put(ItemType.GEMS_POWER, "gems_power");
        mStandartItemDrawable.put(ItemType.RING_INITIATION, "ring_initiation");


        mPlayerNearItemDrawable = new HashMap<ItemType, Object>();
        // Same sheet and frame size as the standard dragon entry, differing only in the argument 1
        // in place of 0.
        mPlayerNearItemDrawable.put(ItemType.NPC_DRAGON, new Assets.AnimatedSplitedTexture("terrex",94, 77, 0.18f, 1, Animation.LOOP));
        // NORMAL mode plays once and then holds its last frame, so the opened chest stays open.
        mPlayerNearItemDrawable.put(ItemType.NPC_CHEST, new Assets.AnimatedSplitedTexture("chest_open",32, 32, 0.25f, 0, Animation.NORMAL));
        mPlayerNearItemDrawable.put(ItemType.BOOK_ALTAR, new Assets.AnimatedSplitedTexture("chest_final_open",32, 32, 0.25f, 0, Animation.NORMAL));
        mPlayerNearItemDrawable.put(ItemType.NPC_MASTER_INITIATION, new Assets.AnimatedIndexTextures("master_initiation", Animation.NORMAL, 0.18f));

        mGroundSpecificItem = new HashSet<ItemType>(Arrays.asList(
                ItemType.WATCHTOWER
        ));
    }

    /**
     * False for types that only have a buff icon, even though getItemTextureRegionForUI can still
     * return an icon for them.
     */
    public static boolean isHaveDrawable(ItemType type) {
        return mStandartItemDrawable.containsKey(type);
    }

    private MazeItemObject mItem;
    private GroundType mGroundType;
    /**
     * Seconds of blinking left; 0 means not blinking.
     */
    private float mVisibleBlinkSec = 0;
    /**
     * Records the flag last passed to setItemTexture, even when the type has no near-player look.
     */
    private boolean mPlayerNear;

    public MazeItemMapObject(MazeItemObject item, GroundType ground) {
        mItem = item;
        mGroundType = ground;
        // Must come before optionPosition, which reads the region's width and height.
        setItemTexture(false);

        if (mItem.getType().getDecorationItemOption() != null) {
            optionPosition(item.getMazeCoord(), mItem.getType().getDecorationItemOption(), mItem.getCustomData());
        }
        else {
            optionPosition(item.getMazeCoord());
        }
    }

    /**
     * Moves a decoration to a 32-pixel slot inside the cell; e.g. slot x 0 gives an offset of
     * (0+1)*32 = 32. With no unpacked position the offset stays 0.
     */
    private void optionPosition(MazeMap.Coord coord, DecorationItemOption decoration, int customData) {
        int positionX = 0;
        int positionY = 0;


        DecorationItemOption.DECORATION_POSITION position = DecorationItemOption.unpackPosition(customData);

        if (position != null) {
            positionX = ((position.getCellPositionX() + 1) * 32);
            positionY = ((position.getCellPositionY() + 1) * 32);
        }


        // A region taller than 32 is shifted down by the extra height, e.g. height 48 moves it by
        // 16; the vertical centering term below is then 0.
        if (getTextureRegion().getRegionHeight() > 32) {
            positionY -= (getTextureRegion().getRegionHeight() - 32);
        }
        // Integer division centers the sprite in its 32-pixel slot: width 20 gives +6, and width
        // 41 gives (32-41)/2 = -4, so a wide sprite spills over evenly.
        setX(coord.x * MazeRenderer.MAZE_CELL_SIZE + positionX + (32 - getTextureRegion().getRegionWidth()) / 2);
        setY(coord.y * MazeRenderer.MAZE_CELL_SIZE + positionY + (32 - Math.min(getTextureRegion().getRegionHeight(), 32)) / 2);
    }

    /**
     * Centers the region in the maze cell, except that a region taller than 64 sits on the cell's
     * bottom edge so it grows upward.
     */
    private void optionPosition(MazeMap.Coord coord) {
        setX(coord.x * MazeRenderer.MAZE_CELL_SIZE + (MazeRenderer.MAZE_CELL_SIZE - getTextureRegion().getRegionWidth()) / 2);
        if (getTextureRegion().getRegionHeight() > 64) {
            setY(coord.y * MazeRenderer.MAZE_CELL_SIZE);
        }
        else {
            setY(coord.y * MazeRenderer.MAZE_CELL_SIZE + (MazeRenderer.MAZE_CELL_SIZE - getTextureRegion().getRegionHeight()) / 2);
        }
    }

    public static String getItemTitle(ItemType type){
        // The key is built from the enum name, e.g. GOLD_KEY gives "item_title_gold_key".
        return LanguagesManager.string("item_title_" + type.name().toLowerCase());
    }

    public static String getItemDesc(ItemType type){
        return LanguagesManager.string("item_desc_" + type.name().toLowerCase());
    }

    /**
     * The buff icon and not-found fallbacks are reached only when the type has no standard entry.
     */
    public static TextureRegion getItemTextureRegionForUI(ItemType type){
        Object textureObj = mStandartItemDrawable.get(type);
        if (textureObj != null) {
            if (textureObj instanceof String) {
                if (mGroundSpecificItem.contains(type)) {
                    // The UI has no ground, so ground-specific types always show their WATERGRASS
                    // variant.
                    return Assets.INSTANCE.findRegion((String) textureObj + "_" + GroundType.WATERGRASS.name().toLowerCase(), false);
                }
                return Assets.INSTANCE.findRegion((String) textureObj, false);
            }
            if (textureObj instanceof Assets.IAnimationCreater) {
                // Builds a new animation just to take its frame at time 0 and undoes a vertical
                // flip so the icon shows upright.
                TextureRegion firstFrame = ((Assets.IAnimationCreater) textureObj).create().getKeyFrame(0);
                if (firstFrame.isFlipY()) {
                    firstFrame.flip(false, true);
                }
                return firstFrame;
            }
        }

        if (type.getBuffType() != null) {
            TextureRegion buffIcon = Assets.INSTANCE.findRegion("buff_icon_" + type.getBuffType().name().toLowerCase(), false);
            if (buffIcon != null) {
                return buffIcon;
            }
        }
        return Assets.INSTANCE.findRegion("texture_not_found", false);
    }

    /**
     * Unlike the region lookup, this checks the buff type first, returns names without any ground
     * suffix, and gives "texture_not_found" for animated types.
     */
    public static String getItemTextureNameForUI(ItemType type){
        if (type.getBuffType() != null) {
            return  "buff_icon_" + type.getBuffType().name().toLowerCase();
        }
        else {
            Object textureObj = mStandartItemDrawable.get(type);
            if (textureObj != null) {
                if (textureObj instanceof String) {
                    return (String) textureObj;
                }
            }
        }
        return "texture_not_found";
    }


    /**
     * Picks the near-player drawable only when that table has the type. For an animated type that
     * already has an animation, setAnimation only queues the new one, so it shows at the next
     * first or last frame during act().
     */
    public void setItemTexture(boolean nearPlayer) {
        Object drawableObj;
        if (nearPlayer && isHaveNearAnimation())
        {
            drawableObj = mPlayerNearItemDrawable.get(mItem.getType());
        }
        else {
            drawableObj = mStandartItemDrawable.get(mItem.getType());
        }

        setItemDrawableObject(drawableObj);
        mPlayerNear = nearPlayer;
        Log.d("@@@@", "item texture for " + mItem.getType() + " " + nearPlayer + " " + drawableObj);

        // Covers a type with no entry in either table, which leaves the region unset at
        // construction.
        if (getTextureRegion() == null) {
            setTextureRegion(Assets.INSTANCE.notFoundTexture());
        }
    }

    /**
     * A null drawable changes nothing and keeps the current region and animation.
     */
    private void setItemDrawableObject(Object drawableObject) {
        if (drawableObject != null) {
            if (drawableObject instanceof Assets.IAnimationCreater) {
                Assets.IAnimationCreater animationCreater = (Assets.IAnimationCreater) drawableObject;
                setAnimation(animationCreater.create());
            }
            else {
                String textureName = (String) drawableObject;

                if (mItem.getType().getDecorationItemOption() != null) {
                    // The texture suffix decoded from the custom data is appended with no
                    // separator, before any ground suffix.
                    textureName += DecorationItemOption.unpackTextureType(mItem.getCustomData());
                }

                if (mGroundSpecificItem.contains(mItem.getType())) {
                    textureName += "_" + mGroundType.name().toLowerCase();
                }
                // Stops any running animation; otherwise act() would keep putting animation frames
                // over this still region.
                setAnimation(null);
                setTextureRegion(Assets.INSTANCE.findRegion(textureName, true));
            }
        }
    }


    public boolean isHaveNearAnimation() {
        return mPlayerNearItemDrawable.containsKey(mItem.getType());
    }

    public MazeItemObject getItem() {
        return mItem;
    }


    /**
     * During a blink the item shows while floor(seconds*5) is even, so it toggles every 0.2 s: 2.5
     * s left gives 12 (shown), 2.35 s gives 11 (hidden).
     */
    @Override
    public boolean isVisible() {
        boolean v = super.isVisible();
        if (v) {
            if (mVisibleBlinkSec > 0) {
                v = (int)(mVisibleBlinkSec * 5) % 2 == 0;
            }
        }
        return v;
    }

    @Override
    public void setVisible(boolean visible) {
        // Starts the blink only on a change from hidden to shown, checked with super.isVisible()
        // so the blink phase itself cannot restart it. Hiding cancels any blink.
        if (visible && super.isVisible() != visible) {
            mVisibleBlinkSec = VISIBLE_BLINK_TIME;
            setOpacity(0.75f);
        }
        else if (!visible){
            mVisibleBlinkSec = 0;
        }
        super.setVisible(visible);

    }

    @Override
    public void act(float d) {
        // Moves the inherited animation forward and applies any queued switch before the blink is
        // updated.
        super.act(d);

        if (mVisibleBlinkSec > 0) {
            mVisibleBlinkSec -= d;
            if (mVisibleBlinkSec <= 0) {
                mVisibleBlinkSec = 0;
                setOpacity(1f);
            }
            else {
                // Opacity rises linearly from 0.25 to 1, e.g. 1.25 s left gives 0.25 + 0.75*0.5 =
                // 0.625; this replaces the 0.75 set by setVisible on the first act() call.
                setOpacity(0.25f + 0.75f * (VISIBLE_BLINK_TIME - mVisibleBlinkSec) / VISIBLE_BLINK_TIME);
            }
        }
    }

    public boolean isPlayerNear() {
        return mPlayerNear;
    }
}
