/*
 * Base for movable, non-modal skinned dialogs of 352×286 with a close button at the top-right
 * corner and a scroll pane filling the body. Subclasses put their rows into getScrollableTable,
 * whose cells default to 3 px padding and left alignment.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixvara.maze.Assets;

public abstract class DialogBase extends Dialog
{
    private static final float SCROLLABLE_TABLE_X = 30.0f;
    private Table mScrollableTable;
    private ScrollPane mScrollPane;

    public DialogBase(String title)
    {
        super(title, Assets.INSTANCE.mUISkin, "dialog-base");

        setSize(352, 286);
        // The 50 px top pad leaves room for the title and is subtracted again in the scroll pane's
        // height.
        padTop(50);

        setMovable(true);
        setModal(false);
        setClip(false);

        // Must come after setSize, because the close button is placed from the dialog's width and
        // height.
        createCloseButton();

        mScrollableTable = new Table();
        mScrollableTable.left().top().defaults().pad(3f).left();

        mScrollPane = new ScrollPane(mScrollableTable);
        mScrollPane.setPosition(SCROLLABLE_TABLE_X, SCROLLABLE_TABLE_X - 8);
        // The pane sits at (30, 22) and is 352 − 60 = 292 wide and 286 − 30 − 50 = 206 tall.
        mScrollPane.setSize(getWidth() - 2 * SCROLLABLE_TABLE_X, getHeight() - 30 - getPadTop());

        addActor(mScrollPane);
    }

    protected void createCloseButton()
    {
        Group closeButton = UIUtils.createSquareButtonPushed("close_button", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                hide();
            }
        });
        // The button sticks out 10 px past the dialog's top and right edges.
        closeButton.setPosition(getWidth() - closeButton.getWidth() + 10,
                getHeight() - closeButton.getHeight() + 10);
        addActor(closeButton);
    }

    protected Table getScrollableTable()
    {
        return mScrollableTable;
    }

    protected ScrollPane getScrollPane()
    {
        return mScrollPane;
    }
}
