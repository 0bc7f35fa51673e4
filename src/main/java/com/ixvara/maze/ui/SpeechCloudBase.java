/*
 * Builds a fixed-width speech bubble. The wrapped text label is measured first, the group height
 * is derived from that measurement, and then a nine-patch background is stretched over the whole
 * group behind the text. Subclasses can swap the label style and the background through the two
 * protected factory methods.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.ixvara.maze.Assets;

public class SpeechCloudBase extends WidgetGroup {
	private Label mText;
    private Image mBackground;

	public SpeechCloudBase(String text, boolean right) {
		setWidth(220);

		mText = createTextLabel(text);
		mText.setWrap(true);
		mText.setPosition(17, 10);
		// Leaves a 17-pixel inset on both sides, so the text wraps within 186 of the 220 pixels.
		mText.setWidth(getWidth() - 34);
		mText.invalidate();
        mText.setHeight(mText.getPrefHeight() + 2);

        // Adds 55 pixels to the label height, so a 40-pixel label gives a 95-pixel bubble.
        float height = mText.getHeight() + 55;
		setHeight(height);

		NinePatchDrawable cloudDrawable = new NinePatchDrawable(createBackgroundNinePatch(right));
		mBackground = new Image(cloudDrawable);
		mBackground.setSize(getWidth(), getHeight());
        mBackground.getColor().a = 0.8f;

		addActor(mBackground);
		addActor(mText);
	}

    public Label getTextLabel() { return mText;  }

	protected Label createTextLabel(String text) {
		return new Label(text, new Label.LabelStyle(Assets.INSTANCE.mSpeechFont, Color.DARK_GRAY));
	}

	/**
	 * The 35-pixel fixed margin sits on the left when right is true and on the right otherwise.
	 */
	protected NinePatch createBackgroundNinePatch(boolean right) {
		if (right) {
			return new NinePatch(Assets.INSTANCE.findRegion("speech_cloud2", false), 35, 10, 30, 10);
		} else {
			return new NinePatch(Assets.INSTANCE.findRegion("speech_cloud", false), 10, 35, 30, 10);
		}
	}
}
