/*
 * Labeled on/off control: a skinned check box fills the whole 278 by 52 group, and a title label
 * is drawn over it 20 pixels from the left, centered vertically. The checked state lives only in
 * the check box, which the two accessors read and write.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ixvara.maze.Assets;

public class Switcher extends Group {

    private CheckBox mCheckBox;
    private Label mTitle;

    public Switcher(String title) {
        setSize(278, 52);

        mCheckBox = new CheckBox("", Assets.INSTANCE.mUISkin, "switcher");
        mCheckBox.setSize(getWidth(), getHeight());
        addActor(mCheckBox);

        mTitle = UIUtils.createLabel(title, "comic-white-medium");
        mTitle.setPosition(20, (mCheckBox.getHeight() - mTitle.getPrefHeight()) / 2);
        addActor(mTitle);
    }

    public void setChecked(boolean checked) { mCheckBox.setChecked(checked); }

    public boolean isChecked() { return mCheckBox.isChecked(); }
}
