/*
 * Shows the player's wisdom books and opens a crafting screen for the selected book. On show it
 * asks the server for craft data and shows a progress indicator. The reply arrives as a
 * CraftSourceMessageEvent and the book buttons are built from it: owned books are enabled, missing
 * ones use a disabled image and show a message when clicked. Clicking an owned book filters the
 * server's recipes and the player's item counts down to that book's item types. It then wraps each
 * type in a CraftedItem and hands the array to CraftScreen.
 */
package com.ixvara.maze.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.ixvara.maze.Assets;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.SoundManager;
import com.ixvara.maze.background.MazeItemMapObject;
import com.ixvara.maze.client.events.CraftSourceMessageEvent;
import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.commons.WisdomBook;
import com.ixvara.maze.protocol.MazeProtocol;
import com.ixvara.maze.ui.AnimatedBackground;
import com.ixvara.maze.ui.MessageDialog;
import com.ixvara.maze.ui.SoundClickListener;
import com.ixvara.maze.ui.UIUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BooksScreen extends InHallScreenBase {

    /**
     * One craftable item type shown in the crafting list. It carries that type's recipe entries
     * and how many of it the player owns. Each recipe entry names one ingredient type and the
     * amount it needs.
     */
    public static class CraftedItem extends ListItemsScreen.ListItem {

        private List<MazeProtocol.CraftSourceProto> mTypeReceipts;
        private ItemType mType;
        private int mCount;

        public CraftedItem(ItemType type, int order, List<MazeProtocol.CraftSourceProto> typeReceipts, int count) {
            super(new TextureRegionDrawable(MazeItemMapObject.getItemTextureRegionForUI(type)),
                    MazeItemMapObject.getItemTitle(type),
                    MazeItemMapObject.getItemDesc(type), false, order);
            mTypeReceipts = typeReceipts;
            mType = type;
            mCount = count;
        }

        public ItemType getType() {
            return mType;
        }

        public List<MazeProtocol.CraftSourceProto> getTypeReceipts() {
            return mTypeReceipts;
        }

        public int getCount() {
            return mCount;
        }

        public void setCount(int count) {
            mCount = count;
        }

        /**
         * True when the server sent at least one recipe entry for this type; CraftScreen hides the
         * craft button otherwise.
         */
        public boolean isCanCrafted() {
            return mTypeReceipts.size() > 0;
        }
    }

    private Image mProgress;
    private VerticalGroup mBooksGroup;

    public BooksScreen(MazeGame game) {
        super(game);

        setTitle(LanguagesManager.string("books_screen_title"));
        getTitleLabel().setY(getHUDStage().getHeight() - 145);

        // Stays visible until the craft data arrives and the book buttons replace it.
        mProgress = UIUtils.createProgress(getHUDStage(), true);
        getHUDStage().addActor(mProgress);

        mBooksGroup = new VerticalGroup();
        mBooksGroup.setSpacing(5);
        getHUDStage().addActor(mBooksGroup);
        mBooksGroup.setWidth(getHUDStage().getWidth());
        mBooksGroup.setY(getTitleLabel().getY() - 30);

        Group backButton = UIUtils.createBackScreenButton(getHUDStage(), new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBackKey();
            }
        });
        getHUDStage().addActor(backButton);
    }

    @Override
    public void show() {
        super.show();
        // The reply is handled by OnCraftSourceMessageEvent, which the base class registers in
        // show.
        getGame().getClient().requestCraftSources();
        // The craft sounds stay loaded while CraftScreen is open and are released only when this
        // screen's back action runs.
        SoundManager.INSTANCE.load(SoundManager.SoundCategory.CRAFT);
    }

    @Override
    protected AnimatedBackground.GROUND_POSITION getBackgroundPosition() {
        return AnimatedBackground.GROUND_POSITION.DOWN;
    }

    /**
     * Rebuilding clears earlier buttons, so a repeated server reply does not duplicate rows. The
     * books are laid out as three in the first row and two in the second. Each cell is a third of
     * the stage width minus 20; a 480-wide stage gives 140.
     */
    private void createBooksButtons(Set<WisdomBook> userBooks, List<MazeProtocol.CraftSourceProto> receipts, List<MazeProtocol.UserCraftItemProto> userItems) {

        mBooksGroup.clearChildren();

        Table line1Table = new Table();
        line1Table.defaults().pad(10).center().width(getHUDStage().getWidth() / 3 - 20);

        line1Table.add(createBookButtonGroup(WisdomBook.GREEN, userBooks, receipts, userItems));
        line1Table.add(createBookButtonGroup(WisdomBook.WATER, userBooks, receipts, userItems));
        line1Table.add(createBookButtonGroup(WisdomBook.FIRE, userBooks, receipts, userItems));

        mBooksGroup.addActor(line1Table);

        Table line2Table = new Table();
        line2Table.defaults().pad(10).center().width(getHUDStage().getWidth() / 3 - 20);

        line2Table.add(createBookButtonGroup(WisdomBook.SAND, userBooks, receipts, userItems));
        line2Table.add(createBookButtonGroup(WisdomBook.POWER, userBooks, receipts, userItems));

        mBooksGroup.addActor(line2Table);
    }

    @Subscribe
    public void OnCraftSourceMessageEvent(final CraftSourceMessageEvent event) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MazeProtocol.UserCraftSourceMessage message = event.getMessage();
                Set<WisdomBook> userBooks = new HashSet<WisdomBook>();
                for (String type : message.getWisdomBooksList()) {
                    // Book names must match WisdomBook constants exactly; valueOf throws for any
                    // other string.
                    userBooks.add(WisdomBook.valueOf(type));
                }
                mProgress.setVisible(false);
                createBooksButtons(userBooks, message.getRecipesList(), message.getUserItemsList());
            }
        });
    }

    private Group createBookButtonGroup(final WisdomBook type, Set<WisdomBook> userBooks, final List<MazeProtocol.CraftSourceProto> receipts, final List<MazeProtocol.UserCraftItemProto> userItems) {

        // Captured when the button is built, so the click outcome reflects the server reply that
        // built it.
        final boolean haveThisBook = userBooks.contains(type);

        // The drawable name comes from the book's constant. FIRE, for example, uses "fire_book"
        // when owned and "fire_book_disabled" when not.
        Button bookButton = new Button(Assets.INSTANCE.mUISkin.getDrawable(type.name().toLowerCase() + "_book" + (haveThisBook ? "" : "_disabled")));
        VerticalGroup buttonGroup = new VerticalGroup();
        buttonGroup.addActor(UIUtils.addButtonDownEffect(bookButton));
        buttonGroup.setSpacing(10);

        Label bookTitleLabel = UIUtils.createLabel(LanguagesManager.string("book_title_" + type.name().toLowerCase()) + "\n" + LanguagesManager.string("book"), "comic-white-medium");
        bookTitleLabel.setWrap(true);
        bookTitleLabel.setAlignment(Align.center);
        buttonGroup.addActor(bookTitleLabel);

        bookButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (haveThisBook) {
                    openCraftScreen(type, receipts, userItems);
                }
                else {
                    new MessageDialog(LanguagesManager.string("dont_have_book_message"), "comic-white").show(getHUDStage());
                }
            }
        });
        // The book-open sound plays on every click, including clicks on books the player does not
        // own.
        bookButton.addListener(new SoundClickListener(SoundManager.SoundItem.BOOK_OPEN));

        return buttonGroup;
    }

    private void openCraftScreen(WisdomBook type, List<MazeProtocol.CraftSourceProto> receipts, List<MazeProtocol.UserCraftItemProto> userItems) {
        CraftScreen craftScreen = new CraftScreen(getGame(), type, listCraftedItemByBook(type, receipts, userItems), userItems);
        getGame().setScreen(craftScreen);
    }

    /**
     * Items keep ItemType declaration order, and each item's order is its index in the result (0,
     * 1, 2, ...). Types with no craft book are never included.
     */
    private CraftedItem[] listCraftedItemByBook(WisdomBook book, List<MazeProtocol.CraftSourceProto> receipts, List<MazeProtocol.UserCraftItemProto> userItems) {

        List<CraftedItem> result = new ArrayList<CraftedItem>();
        for (ItemType item : ItemType.values()) {
            if (item.getCraftBook() == null) {
                continue;
            }
            if (item.getCraftBook() == book) {
                result.add(new CraftedItem(item, result.size(), filterReceiptsByType(receipts, item), getCountUserItems(item, userItems)));
            }
        }
        return result.toArray(new CraftedItem[result.size()]);
    }

    /**
     * Uses the first entry whose type name matches; a type missing from the list counts as 0.
     */
    private int getCountUserItems(ItemType item, List<MazeProtocol.UserCraftItemProto> userItems) {
        for(MazeProtocol.UserCraftItemProto itemProto : userItems) {
            if (itemProto.getType().equals(item.name())) {
                return itemProto.getCount();
            }
        }
        return 0;
    }

    /**
     * Several entries can share one destination type, one per ingredient, and all of them are
     * kept.
     */
    private List<MazeProtocol.CraftSourceProto> filterReceiptsByType(List<MazeProtocol.CraftSourceProto> receipts, ItemType item) {

        List<MazeProtocol.CraftSourceProto> result = new ArrayList<MazeProtocol.CraftSourceProto>();
        for (MazeProtocol.CraftSourceProto craftSource : receipts) {
            if (craftSource.getDestType().equals(item.name())) {
                result.add(craftSource);
            }
        }
        return result;
    }

    @Override
    protected boolean onBackKey() {
        getGame().setScreen(new LoadingScreen(getGame(), false));
        SoundManager.INSTANCE.dispose(SoundManager.SoundCategory.CRAFT);
        return true;
    }
}
