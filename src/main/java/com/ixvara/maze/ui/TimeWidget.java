/*
 * Fixed-size time display: a background pad fills the group, an icon chosen by region name sits at
 * the left, and a centered white label to its right shows text that setTime replaces.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.ixvara.maze.Assets;

public class TimeWidget extends Group {
    private Label mTimeLabel;

    public TimeWidget(String iconRegionName, String defaultTimeText) {
        setSize(136,41);

        Image bg = new Image(Assets.INSTANCE.mTextureAtlas.findRegion("time_pad"));
        bg.setFillParent(true);
        bg.setPosition(0, 0);
        addActor(bg);

        Image icon = new Image(Assets.INSTANCE.mTextureAtlas.findRegion(iconRegionName));
        icon.setSize(40, 40);
        icon.setPosition(7, 1);
        addActor(icon);

        mTimeLabel = UIUtils.createLabel(defaultTimeText, "time");
        mTimeLabel.setAlignment(Align.center);
        mTimeLabel.setColor(Color.WHITE);
        // The height is fixed from the initial text's preferred height, and later text from
        // setTime does not resize it.
        mTimeLabel.setSize(80, mTimeLabel.getPrefHeight());
        // The label begins right after the icon at x = 7 + 40 = 47 and, being 80 wide, ends at
        // 127, inside the 136-pixel width.
        mTimeLabel.setPosition(icon.getX() + icon.getWidth(), 8);
        addActor(mTimeLabel);
    }

    public void setTime(String text) { mTimeLabel.setText(text); }
}
