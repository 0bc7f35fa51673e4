/*
 * Modal, fixed-size dialog that shows a wrapped text message in a vertical scroll pane with a
 * button below it. The constructor calls createButton before building the content, so subclasses
 * replace the button row by overriding that method.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixvara.maze.Assets;
import com.ixvara.maze.LanguagesManager;

public class MessageDialog extends Dialog {

    private ScrollPane mScrollPane;
    private Table mScrollableTable;

    public MessageDialog(String contentText) {
        this(contentText, "comic-white-medium");
    }

    public MessageDialog(String contentText, String contentLabelStyle) {
        super("", Assets.INSTANCE.mUISkin, "message-dialog");
        setSize(312, 256);
        setMovable(false);
        setModal(true);
        setClip(false);

        // Runs during this constructor, so an override executes before any subclass field is
        // initialised.
        createButton();

        mScrollableTable = new Table();
        mScrollableTable.left().top().defaults().pad(7).left();
        mScrollPane = new ScrollPane(mScrollableTable);
        mScrollPane.setPosition(30,23);
        // The pane is inset 30 pixels on each side: 312 - 60 = 252 wide and 256 - 46 = 210 high.
        mScrollPane.setSize(getWidth() - mScrollPane.getX() * 2, getHeight() - 46);
        mScrollPane.setScrollingDisabled(true, false);
        addActor(mScrollPane);

        Label messageLabel = UIUtils.createLabel(contentText, contentLabelStyle);
        messageLabel.setWrap(true);
        // Subtracting 14 leaves room for the 7-pixel cell padding on each side, so the wrapped
        // label never needs to scroll sideways.
        mScrollableTable.add(messageLabel).width(mScrollPane.getWidth() - 14);
    }

    protected void createButton() {
        Group closeButton = UIUtils.createTextButtonPushed(LanguagesManager.string("close"), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });

        // Centred, with its top at y = 15, so the button hangs below the dialog's bottom edge;
        // setClip(false) lets it draw outside the bounds.
        closeButton.setPosition((getWidth() - closeButton.getWidth()) / 2, 15 - closeButton.getHeight());
        addActor(closeButton);
    }
}
