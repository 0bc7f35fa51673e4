/*
 * Dialog that lists the user's non-buff items as a three-column grid, one cell per item type with
 * its count. setUserItems rebuilds the grid from the full item collection via groupItemsByType.
 * Tapping a cell opens an ItemDescriptionDialog for that type beside the window.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.background.MazeItemMapObject;
import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.protocol.MazeProtocol;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ItemsWindow extends DialogBase {

    private final static int ITEMS_COLS = 3;

    public ItemsWindow() {
        super(LanguagesManager.string("items_window_title"));

        UIUtils.addCloseDialogByBack(this);
    }

    public void setUserItems(Collection<MazeProtocol.UserItemProto> userItems) {
        Table scrollableTabe = getScrollableTable();

        // Each call replaces the whole grid, with a 5-pixel empty row at the top.
        scrollableTabe.clearChildren();
        scrollableTabe.row();
        scrollableTabe.add().height(5);
        scrollableTabe.row();

        int col = 0;
        Map<ItemType, Integer> groupedUserItems = groupItemsByType(userItems);
        for (ItemType itemType : groupedUserItems.keySet()) {
            // col counts the cells in the current row; the fourth cell starts a new row, so 7
            // types give rows of 3, 3 and 1.
            col++;
            if (col > ITEMS_COLS) {
                scrollableTabe.row();
                col = 1;
            }

            scrollableTabe.add(new UserSmallItemWidget(itemType, groupedUserItems.get(itemType)));
        }

        // Invalidating the scroll pane makes it measure the rebuilt table again.
        getScrollPane().invalidate();
    }

    private Map<ItemType, Integer> groupItemsByType(Collection<MazeProtocol.UserItemProto> userItems) {
        // LinkedHashMap keeps the types in order of first appearance, so the cells follow the
        // input order.
        Map<ItemType, Integer> itemTypesGroupedCount = new LinkedHashMap<ItemType, Integer>();

        for (MazeProtocol.UserItemProto userItemProto : userItems) {
            ItemType itemType = ItemType.valueOf(userItemProto.getType());

            // Buff items are shown in the dock instead.
            if (itemType.getBuffType() != null) { // skip buffs
                continue;
            }

            if (itemTypesGroupedCount.containsKey(itemType)) {
                itemTypesGroupedCount.put(itemType, itemTypesGroupedCount.get(itemType) + 1);
            } else {
                itemTypesGroupedCount.put(itemType, 1);
            }
        }
        return itemTypesGroupedCount;
    }

    private void onClicked(ItemType itemType) {
        ItemDescriptionDialog itemDescDialog = new ItemDescriptionDialog(itemType);
        itemDescDialog.show(getStage());
        // Set after show, so the description dialog ends up 25 pixels right of and above the
        // window's origin.
        itemDescDialog.setPosition(getX() + 25, getY() + 25);
    }

    private class UserSmallItemWidget extends UserItemWidgetBase {

        private UserSmallItemWidget(ItemType type, int count) {
            super(type, count, 80, 50, "small_item_cell", "small_item_cell_selector", "item-count-white", 5);
        }

        @Override
        protected String getTextureIconNameByType(ItemType itemType) {
            return MazeItemMapObject.getItemTextureNameForUI(itemType);
        }

        @Override
        protected ClickListener createClickListener() {
            return new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onClicked(getType());
                }
            };
        }
    }
}
