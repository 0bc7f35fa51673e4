/*
 * Shows a horizontally scrolling dock of buff items, one widget per item type with a count badge,
 * over a 40-pixel background strip. addUserItem and removeUserItem keep at most one
 * UserDockItemWidget per type inside mItemsGroup, raising or lowering its count. They animate
 * insertions and removals with temporary spacer actors that ChangeWidthSpaceActorAction shrinks to
 * zero before the spacers are removed. Subclasses receive a short tap on a widget through
 * onClicked and a long press through onShowSpellInfo.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.SizeToAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixvara.maze.Assets;
import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.protocol.MazeProtocol;

public abstract class ItemsContainerLayout extends Group {

    public static final float BOTTOM_DOCK_HEIGHT = 40;
    private HorizontalGroup mItemsGroup;


    public ItemsContainerLayout(final float width) {
        // The height of 105 covers the 40-pixel dock strip plus the room the item cells need above
        // it; the scroll pane below uses the full height.
        setSize(width, 105);

        Image bottomDockBack = new Image(Assets.INSTANCE.mTextureAtlas.findRegion("small_bottom_dock3"));
        bottomDockBack.setSize(getWidth(), BOTTOM_DOCK_HEIGHT);
        bottomDockBack.setPosition(0, 0);
        addActor(bottomDockBack);

        mItemsGroup = new HorizontalGroup();
        mItemsGroup.setSpacing(5);
        // Two 15-pixel spacers pad the row; new item widgets are inserted before the last child,
        // so they land between these spacers.
        mItemsGroup.addActor(UIUtils.createSpaceWidth(15));
        mItemsGroup.addActor(UIUtils.createSpaceWidth(15));

        // A style with all drawables null draws no background or scroll bars; scrolling is then
        // disabled on the vertical axis only, so the row scrolls sideways.
        ScrollPane scrollPane = new ScrollPane(mItemsGroup, new ScrollPane.ScrollPaneStyle(null, null, null, null, null));
        scrollPane.setSize(getWidth(), getHeight());
        scrollPane.setPosition(0, 1);
        scrollPane.setScrollingDisabled(false, true);

        addActor(scrollPane);
    }

    public boolean addUserItem(MazeProtocol.UserItemProto userItem, boolean changeWidthAnimate) {
        ItemType itemType = ItemType.valueOf(userItem.getType());
        boolean append = false;

        if (isPlaceToContainer(itemType)) { // only buff items go to the dock
            UserDockItemWidget userItemWidget = findByType(itemType);
            if (userItemWidget == null) {
                // The last child is the trailing spacer: every insertion in this class goes before
                // an existing child, so that spacer stays last.
                Actor afterWidget = mItemsGroup.getChildren().get(mItemsGroup.getChildren().size - 1);
                userItemWidget = new UserDockItemWidget(ItemType.valueOf(userItem.getType()), 1);
                mItemsGroup.addActorBefore(afterWidget, userItemWidget);

                if (changeWidthAnimate) {
                    // animate dock pad
                    Actor spaceActor = UIUtils.createSpaceWidth(300);
                    mItemsGroup.addActorBefore(userItemWidget, spaceActor);
                    spaceActor.addAction(Actions.sequence(new ChangeWidthSpaceActorAction(0.5f), new RemoveActorAction()));
                }

                // True only when a new widget was created; a repeated type or a non-buff item
                // returns false.
                append = true;
            } else {
                userItemWidget.setCount(userItemWidget.getCount() + 1);
            }
        }

        return append;
    }

    public void removeUserItem(ItemType itemType) {
        UserDockItemWidget itemWidget = findByType(itemType);
        if (itemWidget != null) {
            // A widget holding several items only loses one from its count; the last one is
            // swapped for a spacer of the same width that shrinks over 0.25 s, so the neighbours
            // close the gap smoothly.
            if (itemWidget.getCount() > 1) {
                itemWidget.setCount(itemWidget.getCount() - 1);
            } else {
                Actor spaceActor = UIUtils.createSpaceWidth(itemWidget.getWidth());
                mItemsGroup.addActorBefore(itemWidget, spaceActor);
                mItemsGroup.removeActor(itemWidget);

                // animate dock pad
                spaceActor.addAction(Actions.sequence(new ChangeWidthSpaceActorAction(0.25f), new RemoveActorAction()));
            }
        }
    }

    /**
     * Counts item widgets only and skips spacer actors, so the result is the number of distinct
     * buff types shown.
     */
    public int getCountItems() {
        int count_items = 0;
        for (Actor actor : mItemsGroup.getChildren().items) {
            if (actor instanceof UserDockItemWidget) {
                count_items++;
            }
        }

        return count_items;
    }

    protected abstract void onShowSpellInfo(ItemType itemType);

    /**
     * Shrinks a spacer from whatever size it has when the action starts down to 0 by 0 over the
     * given duration; laying out mItemsGroup again on every step makes the neighbouring widgets
     * follow the shrinking width.
     */
    private class ChangeWidthSpaceActorAction extends SizeToAction {

        private ChangeWidthSpaceActorAction(float time) {
            setSize(0, 0);
            setDuration(time);
        }

        @Override
        protected void update(float percent) {
            super.update(percent);

            mItemsGroup.layout();
        }
    }

    /**
     * Linear scan of the row that returns the first widget of that type, or null, which callers
     * treat as the type not being in the dock yet.
     */
    private UserDockItemWidget findByType(ItemType itemType) {
        for (Actor actor : mItemsGroup.getChildren().items) {
            if (actor instanceof UserDockItemWidget) {
                if (((UserDockItemWidget)actor).getType() == itemType)
                    return (UserDockItemWidget)actor;
            }
        }

        return null;
    }

    /**
     * Dock cell: a short tap calls onClicked and a press of 0.4 s or more calls onShowSpellInfo,
     * both with the widget's item type.
     */
    private class UserDockItemWidget extends UserItemWidgetBase {

        private UserDockItemWidget(ItemType type, int count) {
            super(type, count, 96, 64, "big_item_cell2", "big_item_cell_selector2", "item-count", 14);
        }

        @Override
        protected ClickListener createClickListener() {
            return new LongClickListener() {
                @Override
                protected void oneClick() {
                    onClicked(getType());
                }

                @Override
                protected void longClick() {
                    onShowSpellInfo(getType());
                }
            };
        }

        @Override
        protected String getTextureIconNameByType(ItemType itemType) {
            // Buff items use the icon of their buff, named "buff_icon_" plus the lower-cased buff
            // name; other types use their own lower-cased name.
            return itemType.getBuffType() != null ? "buff_icon_" + itemType.getBuffType().name().toLowerCase() : itemType.name().toLowerCase();
        }
    }

    protected abstract void onClicked(ItemType itemType);

    /**
     * Only types with a buff type belong in the dock; ItemsWindow lists the others.
     */
    private boolean isPlaceToContainer(ItemType itemType) {
        return itemType.getBuffType() != null;
    }
}
