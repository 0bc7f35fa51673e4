/*
 * Lays out a vertical, scrollable column of selectable item buttons on the left and a window that
 * shows the selected item's title and text. Items are sorted so that those flagged as new bundles
 * come first, then by their order value. A ButtonGroup holds the selection. Change events from the
 * buttons bubble up to the list group, which refreshes the description. Subclasses can replace the
 * button factory, add rows between title and text, and override how the description is filled.
 */
package com.ixvara.maze.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.ixvara.maze.Assets;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.ui.CheckedImageTextButton;
import com.ixvara.maze.ui.UIUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Custom screen, with list additional description
 */
public class ListItemsScreen extends InHallScreenBase {

    private VerticalGroup mItemsGroup;
    private ScrollPane mItemsGroupScrollPane;
    private ButtonGroup mItemsButtonGroup;
    private Table mItemDescriptionContentTable;
    private Label mItemTitleLabel;
    private Label mItemDescriptionLabel;
    private Table mItemDescriptionTable;

    public ListItemsScreen(MazeGame game, String title, ListItem ... items) {
        super(game);

        setTitle(title);

        // The title wraps in the space from x = 170 to 20 px short of the stage's right edge.
        getTitleLabel().setWrap(true);
        getTitleLabel().setAlignment(Align.left);
        getTitleLabel().setPosition(170, getHUDStage().getHeight() - 150);
        getTitleLabel().setWidth(getHUDStage().getWidth() - getTitleLabel().getX() - 20);

        mItemsGroup = new VerticalGroup();
        mItemsGroup.setSpacing(5);
        // Top spacer, so the first button starts below the title area.
        mItemsGroup.addActor(UIUtils.createSpaceHeight(getTopListPad()));

        // A style made of nulls draws no background or scroll bars, and only vertical scrolling is
        // enabled.
        mItemsGroupScrollPane = new ScrollPane(mItemsGroup, new ScrollPane.ScrollPaneStyle(null, null, null, null, null));
        mItemsGroupScrollPane.setSize(120, getHUDStage().getHeight());
        mItemsGroupScrollPane.setPosition(25, 0);
        mItemsGroupScrollPane.setScrollingDisabled(true, false);
        getHUDStage().addActor(mItemsGroupScrollPane);

        mItemsButtonGroup = new ButtonGroup();
        // Arrays.asList is backed by the varargs array, so sorting also reorders the caller's
        // array.
        List<ListItem> helpItemList = Arrays.asList(items);
        Collections.sort(helpItemList, mHelpItemComparator);

        for (ListItem item : helpItemList) {
            CheckedImageTextButton listItemButton = createListItemButton(item);
            mItemsButtonGroup.add(listItemButton);
            mItemsGroup.addActor(UIUtils.addButtonDownEffect(listItemButton));
        }
        // Bottom spacer of 40 px, so the last button can scroll clear of the bottom edge.
        mItemsGroup.addActor(UIUtils.createSpaceHeight(40));

        mItemDescriptionTable = new Table(Assets.INSTANCE.mUISkin);
        mItemDescriptionTable.setBackground("help_content_window");
        mItemDescriptionTable.pad(30).top();
        mItemDescriptionTable.setSize(312, 256);
        mItemDescriptionTable.setPosition(156, 280);
        getHUDStage().addActor(mItemDescriptionTable);

        mItemDescriptionContentTable = new Table();
        ScrollPane scrollPane = new ScrollPane(mItemDescriptionContentTable);
        scrollPane.setScrollingDisabled(true, false);
        mItemDescriptionTable.add(scrollPane).top();

        // The "1" placeholders are replaced by updateItemDescription. The title is cut with an
        // ellipsis at 230 px, while the description wraps at that width.
        mItemTitleLabel = UIUtils.createLabel("1", "comic-white-medium");
        mItemTitleLabel.setEllipse(true);
        mItemDescriptionContentTable.add(mItemTitleLabel).left().width(230);
        mItemDescriptionContentTable.row();

        // Subclass rows go between the title row and the description. A hook that adds cells
        // should end its row, or the description lands on that row.
        onCreateDescriptionTableAfterTitle(mItemDescriptionContentTable);

        mItemDescriptionLabel = UIUtils.createLabel("1", "comic-white");
        mItemDescriptionLabel.setWrap(true);
        mItemDescriptionContentTable.add(mItemDescriptionLabel).left().width(230);

        updateItemDescription();

        // Only buttons that implement IListItemWrapper trigger a refresh; change events from other
        // actors in the list are ignored.
        mItemsGroup.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (actor instanceof IListItemWrapper) {
                    updateItemDescription();
                }
            }
        });

        Group backButton = UIUtils.createBackScreenButton(getHUDStage(), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBackKey();
            }
        });
        getHUDStage().addActor(backButton);
    }

    protected void onCreateDescriptionTableAfterTitle(Table itemDescriptionContentTable) {

    }

    public Actor getItemDescriptionWindow() {
        return mItemDescriptionTable;
    }

    protected float getTopListPad() {
        return 140;
    }

    protected CheckedImageTextButton createListItemButton(ListItem item) {
        return new HelpItemButton(item);
    }

    /**
     * Does nothing while no button is checked. Otherwise it fills the labels and re-lays out the
     * content table so the new text sizes take effect.
     */
    protected void updateItemDescription() {
        ListItem listItem = getSelectedListItem();
        if (listItem != null) {
            updateItemDescription(listItem);

            mItemDescriptionContentTable.layout();
        }
    }

    /**
     * Assumes every button in the group implements IListItemWrapper. A createListItemButton
     * override that returns another kind of button would fail this cast.
     */
    protected ListItem getSelectedListItem() {
        return mItemsButtonGroup.getChecked() == null ? null : ((IListItemWrapper)mItemsButtonGroup.getChecked()).getItem();
    }

    protected void updateItemDescription(ListItem listItem) {
        mItemTitleLabel.setText(listItem.mTitle);
        mItemDescriptionLabel.setText(listItem.mText);
    }

    public ButtonGroup getItemsButtonGroup() {
        return mItemsButtonGroup;
    }

    /**
     * New-bundle items rank 0 and the others rank 1. Equal ranks fall back to ascending mOrder.
     * For example, A(new, 5), B(old, 1) and C(new, 2) sort as C, A, B.
     */
    private static Comparator<ListItem> mHelpItemComparator = new Comparator<ListItem>() {
        @Override
        public int compare(ListItem lhs, ListItem rhs) {
            int lhs_pos = lhs.mNewBundle ? 0 : 1;
            int rhs_pos = rhs.mNewBundle ? 0 : 1;
            return lhs_pos == rhs_pos ? lhs.mOrder - rhs.mOrder : lhs_pos - rhs_pos;
        }
    };

    /**
     * Plain data for one entry: icon, title, description text, new-bundle flag and sort order.
     */
    public static class ListItem {
        private Drawable mHelpItemIcon;
        private String mTitle;
        private String mText;
        private boolean mNewBundle;
        private int mOrder;

        public ListItem(Drawable helpItemIcon, String title, String text, boolean newBundle, int order) {
            mHelpItemIcon = helpItemIcon;
            mTitle = title;
            mText = text;
            mNewBundle = newBundle;
            mOrder = order;
        }

        public Drawable getListItemIcon() {
            return mHelpItemIcon;
        }
    }

    /**
     * Links a list button back to its item; getSelectedListItem depends on it.
     */
    public interface IListItemWrapper {
        ListItem getItem();
    }

    /**
     * The default list button: a checkable image and text button, with an extra "new_line" badge
     * at (70, 78) for new-bundle items.
     */
    public static class HelpItemButton extends CheckedImageTextButton implements IListItemWrapper {

        private ListItem mHelpItem;

        public HelpItemButton(ListItem helpItem) {
            super(UIUtils.wrapText(helpItem.mTitle, 9), helpItem.mHelpItemIcon, null, "race_select_button",
                  new CheckedImageTextButton.ButtonChecker("race_button_selector", 13, 16), 114, 131);

            // Icons smaller than 64 in both dimensions are drawn at natural size, so 48x48 is not
            // scaled. Anything larger in either dimension, such as 48x80, is fitted to the button.
            if ((helpItem.mHelpItemIcon.getMinWidth() < 64) && (helpItem.mHelpItemIcon.getMinHeight() < 64)) {
                getImage().setScaling(Scaling.none);
            } else {
                getImage().setScaling(Scaling.fit);
            }
            getImage().layout();

            mHelpItem = helpItem;

            if (helpItem.mNewBundle) {
                Image newBundle = new Image(Assets.INSTANCE.mUISkin.getRegion("new_line"));
                newBundle.setPosition(70, 78);
                addActor(newBundle);
            }
        }

        @Override
        public ListItem getItem() {
            return mHelpItem;
        }
    }

}
