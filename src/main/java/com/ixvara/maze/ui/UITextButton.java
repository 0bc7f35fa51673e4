/*
 * Skinned text button with a caller-given size whose label is centered vertically by hand: its y
 * is half the space left free by the label's preferred height.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.ixvara.maze.Assets;

public class UITextButton extends TextButton {

    public UITextButton(String text, float width, float height) {
        super(text, Assets.INSTANCE.mUISkin, "default");
        setSize(width, height);
        getLabel().setAlignment(Align.top, Align.center);
        getLabel().setY((getHeight() - getLabel().getPrefHeight()) / 2);
    }
}
