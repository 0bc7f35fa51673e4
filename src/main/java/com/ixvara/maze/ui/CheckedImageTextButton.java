/*
 * Skinned button that stacks a 64×64 image above a centred, ellipsised text label and carries an
 * enum value saying what it stands for. While checked it draws a selector texture over its
 * top-left area, using the offsets from a ButtonChecker, and every click plays the select-item
 * sound.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.ixvara.maze.Assets;
import com.ixvara.maze.SoundManager;

public class CheckedImageTextButton extends Button
{
    /**
     * Holds the selector's region name and its offsets from the button's left and top edges.
     */
    public static class ButtonChecker
    {
        private String mTextureName;
        private float mPadLeft;
        private float mPadTop;

        public ButtonChecker(String textureName, float padLeft, float padTop)
        {
            this.mTextureName = textureName;
            this.mPadLeft = padLeft;
            this.mPadTop = padTop;
        }
    }

    private Label mTextLabel;
    private Image mImage;
    private Enum<?> mType;

    private TextureRegion mSelectorTexture;
    private float mSelectorPadLeft;
    private float mSelectorPadTop;

    public CheckedImageTextButton(String text, Drawable drawable, Enum<?> type, String styleName, ButtonChecker selector, float width, float height)
    {
        super(Assets.INSTANCE.mUISkin, styleName);

        setSize(width, height);

        // Looked up once here; it is drawn only while the button is checked.
        mSelectorTexture = Assets.INSTANCE.findRegion(selector.mTextureName, false);
        mSelectorPadLeft = selector.mPadLeft;
        mSelectorPadTop = selector.mPadTop;

        mImage = new Image(drawable, Scaling.none, Align.center);

        // The image cell is fixed at 64×64 with a 5 px top pad, and row() puts the label on the
        // next row.
        add(mImage).padTop(5).height(64).width(64);
        row();

        // createTextLabel adds its own cell, so an override decides where the label goes; it runs
        // after the image row, so by default the label sits underneath.
        mTextLabel = createTextLabel(text);

        mType = type;

        addListener(new SoundClickListener(SoundManager.SoundItem.SELECT_ITEM));
    }

    protected Label createTextLabel(String text)
    {
        Label label = UIUtils.createLabel(text, "comic-white");
        label.setEllipse(true);
        label.setAlignment(Align.center);
        // Width is the button width minus 30 to match the 15 px side pads; a 120 px button gives a
        // 90 px label, and longer text is cut with an ellipsis.
        add(label).center().padLeft(15).padRight(15).width(getWidth() - 30);

        return label;
    }

    public Label getTextLabel()
    {
        return mTextLabel;
    }

    public void setDrawable(Drawable drawable)
    {
        mImage.setDrawable(drawable);
    }

    public Enum<?> getType()
    {
        return mType;
    }

    public Image getImage()
    {
        return mImage;
    }

    @Override
    public void draw (SpriteBatch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);
        if (isChecked())
        {
            // The selector's top edge sits mSelectorPadTop below the button's top: y = top −
            // region height − padTop.
            batch.draw(mSelectorTexture, getX() + mSelectorPadLeft, getY() + getHeight() - mSelectorTexture.getRegionHeight() - mSelectorPadTop);
        }
    }
}
