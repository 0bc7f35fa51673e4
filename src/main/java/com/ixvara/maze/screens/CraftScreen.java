/*
 * Crafting list for one wisdom book, built on the list screen with one CraftItemButton per
 * CraftedItem. It keeps a map of the player's owned count for each item type. The map is filled
 * from the data passed in and refreshed whenever a CraftSourceMessageEvent arrives, and each
 * button's count label is updated to match. Selecting an item lists its ingredients and shows a
 * craft button. The button sends a craft request only if the map covers every ingredient amount.
 */
package com.ixvara.maze.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.SoundManager;
import com.ixvara.maze.background.MazeItemMapObject;
import com.ixvara.maze.client.events.CraftSourceMessageEvent;
import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.commons.WisdomBook;
import com.ixvara.maze.protocol.MazeProtocol;
import com.ixvara.maze.ui.AnimatedBackground;
import com.ixvara.maze.ui.CheckedImageTextButton;
import com.ixvara.maze.ui.MessageDialog;
import com.ixvara.maze.ui.UIUtils;
import com.squareup.otto.Subscribe;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CraftScreen extends ListItemsScreen {

    private WisdomBook mWisdomBook;
    /**
     * Owned count for each item type, replaced as a whole on each server update. Types the player
     * has none of are simply absent.
     */
    private Map<ItemType, Integer> mUserItems = new LinkedHashMap<ItemType, Integer>();
    private Table mItemReceiptTable;
    private Group mCraftButton;

    public CraftScreen(MazeGame game, final WisdomBook book, ListItem[] listItems, List<MazeProtocol.UserCraftItemProto> userItems) {
        super(game, LanguagesManager.string("book_title_" + book.name().toLowerCase()) + " " + LanguagesManager.string("book"), listItems);
        mWisdomBook = book;

        // Places the description window below the list's top pad of 200, with a 5-pixel gap.
        getItemDescriptionWindow().setY(getHUDStage().getHeight() - getTopListPad() - getItemDescriptionWindow().getHeight() - 5);
        fullUserItemMap(userItems);
    }


    @Override
    protected AnimatedBackground.GROUND_POSITION getBackgroundPosition() {
        return AnimatedBackground.GROUND_POSITION.DOWN;
    }

    @Override
    public void show() {
        super.show();
    }

    private void fullUserItemMap(List<MazeProtocol.UserCraftItemProto> userItems) {
        for (MazeProtocol.UserCraftItemProto userItem : userItems) {
            // Type names must match ItemType constants exactly; valueOf throws for any other
            // string.
            ItemType itemType = ItemType.valueOf(userItem.getType());
            mUserItems.put(itemType, userItem.getCount());
        }
    }

    /**
     * Every recipe entry must be covered; one shortfall returns false. For example, an entry
     * needing 3 of a type the player holds 2 of fails, and a type with no map entry fails. An item
     * with no entries passes, but its craft button is hidden anyway.
     */
    private boolean isHaveIngredientsFor(BooksScreen.CraftedItem selectedListItem) {

        for (MazeProtocol.CraftSourceProto craftSource : selectedListItem.getTypeReceipts()) {
            ItemType sourceType = ItemType.valueOf(craftSource.getSourceType());
            if (!mUserItems.containsKey(sourceType) || craftSource.getSourceCount() > mUserItems.get(sourceType)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The check uses the counts known on this screen; the counts change only when a later
     * CraftSourceMessageEvent is processed.
     */
    protected void doCraft(BooksScreen.CraftedItem selectedListItem) {

        if (!isHaveIngredientsFor(selectedListItem)) {
            new MessageDialog(LanguagesManager.string("cant_craft_message")).show(getHUDStage());
        }
        else {
            getGame().getClient().doCraft(selectedListItem.getType());
            // The sound plays as soon as the request is sent, without waiting for the server.
            SoundManager.play(SoundManager.SoundItem.CRAFT);
        }
    }

    @Subscribe
    public void OnCraftSourceMessageEvent(final CraftSourceMessageEvent event) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                updateUserItemCounts(event.getMessage().getUserItemsList());
            }
        });
    }

    /**
     * Every button is a CraftItemButton because createListItemButton creates only that type, so
     * the cast holds. Items missing from the new list are reset to 0 rather than keeping their old
     * count.
     */
    protected void updateUserItemCounts(List<MazeProtocol.UserCraftItemProto> userItemsList) {

        mUserItems.clear();
        fullUserItemMap(userItemsList);
        for(Button button : getItemsButtonGroup().getButtons()) {
            BooksScreen.CraftedItem craftItem = ((CraftItemButton) button).mCraftItem;
            craftItem.setCount(mUserItems.containsKey(craftItem.getType()) ? mUserItems.get(craftItem.getType()) : 0);
            ((CraftItemButton) button).getTextLabel().setText(String.valueOf(craftItem.getCount()));
        }
    }

    @Override
    protected float getTopListPad() {
        return 200f;
    }

    @Override
    protected boolean onBackKey() {
        // A new BooksScreen is needed because hide disposes this one's stage. Its show requests
        // fresh craft data.
        BooksScreen booksScreen = new BooksScreen(getGame());
        getGame().setScreen(booksScreen);
        return true;
    }

    @Override
    protected CheckedImageTextButton createListItemButton(ListItem item) {
        return new CraftItemButton((BooksScreen.CraftedItem)item);
    }

    public static class CraftItemButton extends CheckedImageTextButton implements IListItemWrapper  {

        private BooksScreen.CraftedItem mCraftItem;
        /**
         * The button's text is the owned count, not the item title.
         */
        public CraftItemButton(BooksScreen.CraftedItem listItem) {
            super(String.valueOf(listItem.getCount()), listItem.getListItemIcon(), null, "craft_item_select_button",
                    new ButtonChecker("race_button_selector", 13, 16), 96, 109);
            // Scaling.none draws the item icon at its natural size inside the button.
            getImage().setScaling(Scaling.none);
            getImage().layout();
            mCraftItem = listItem;
        }

        @Override
        protected Label createTextLabel(String text) {
            Label label = UIUtils.createLabel(text, "comic-brown-medium");
            // The label is inset 15 pixels on each side and right-aligned, so the count sits at
            // the lower-right corner of the button.
            label.setWidth(getWidth() - 30);
            label.setPosition(15, 10);
            label.setAlignment(Align.right);
            addActor(label);
            return label;
        }

        @Override
        public ListItem getItem() {
            return mCraftItem;
        }
    }

    @Override
    protected void updateItemDescription(ListItemsScreen.ListItem listItem) {
        super.updateItemDescription(listItem);

        // Clearing first stops ingredients from a previously selected item from building up.
        mItemReceiptTable.clearChildren();

        BooksScreen.CraftedItem craftedItem = (BooksScreen.CraftedItem)listItem;
        mCraftButton.setVisible(craftedItem.isCanCrafted());

        if (craftedItem.isCanCrafted()) {
            List<MazeProtocol.CraftSourceProto> receipts = craftedItem.getTypeReceipts();
            for (MazeProtocol.CraftSourceProto craftReceipt : receipts) {

                ItemType sourceType = ItemType.valueOf(craftReceipt.getSourceType());
                TextureRegionDrawable sourceDrawable = new TextureRegionDrawable(
                        MazeItemMapObject.getItemTextureRegionForUI(sourceType)
                );
                Image sourceImage = new Image(sourceDrawable);
                sourceImage.setScaling(Scaling.fit);
                mItemReceiptTable.add(sourceImage).width(32).height(32).padRight(5);

                // Each ingredient is shown as a 32x32 icon followed by its amount, for example
                // "x3".
                mItemReceiptTable.add(UIUtils.createLabel("x" + craftReceipt.getSourceCount(), "comic-white")).padRight(6);
            }
        }
    }

    @Override
    protected void onCreateDescriptionTableAfterTitle(Table itemDescriptionTable) {
        // updateItemDescription writes into this table and toggles the craft button, so both must
        // exist before any item is selected.
        mItemReceiptTable = new Table();
        itemDescriptionTable.add(mItemReceiptTable).left();
        itemDescriptionTable.row();

        mCraftButton = UIUtils.createTextButtonPushed(LanguagesManager.string("create"), new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                doCraft((BooksScreen.CraftedItem)getSelectedListItem());
            }
        });
        // The button is added to the stage rather than to the window. It is centred horizontally
        // on the description window and placed 15 pixels above its bottom edge, using the window's
        // position at this moment.
        mCraftButton.setPosition(getItemDescriptionWindow().getX() + (getItemDescriptionWindow().getWidth() - mCraftButton.getWidth()) / 2,
                getItemDescriptionWindow().getY() + 15);
        getHUDStage().addActor(mCraftButton);
    }
}
