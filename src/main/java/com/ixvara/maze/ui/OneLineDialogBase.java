/*
 * Non-modal banner dialog of fixed size with an icon on the left and a title over a subtitle on
 * the right. Label creation goes through overridable factory methods called from the constructor,
 * and the getters let callers change the image and texts after construction.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.ixvara.maze.Assets;

public class OneLineDialogBase extends Dialog {

    private Label mTitleLabel;
    private Label mSubtitleLabel;
    private Image mImage;

    public OneLineDialogBase(String title, String subtitle, TextureRegion textureRegion) {
        super("", Assets.INSTANCE.mUISkin, "one-line-dialog");
        setSize(372, 121);
        setMovable(false);
        setModal(false);
        setClip(false);

        // Negative top padding pulls the content 12 pixels higher.
        padTop(-12);

        getContentTable().defaults().left().width(220);
        getContentTable().left();
        // The 105-pixel left pad keeps the 220-wide text column clear of the icon, which spans x
        // 28 to 82.
        getContentTable().padLeft(105);

        mTitleLabel = createTitleLabel(title);
        getContentTable().add(mTitleLabel).padTop(15);
        getContentTable().row();
        mSubtitleLabel = createSubtitleLabel(subtitle);
        getContentTable().add(mSubtitleLabel).padTop(-12);

        mImage = new Image();
        // A null region leaves the image empty until a caller sets a drawable through getImage.
        if (textureRegion != null) {
            mImage.setDrawable(new TextureRegionDrawable(textureRegion));
        }
        mImage.setSize(54, 54);
        mImage.setScaling(Scaling.fit);
        // Centred vertically: (121 - 54) / 2 = 33.5.
        mImage.setPosition(28, (getHeight() - mImage.getHeight()) / 2);
        addActor(mImage);
    }

    protected Label createTitleLabel(String text) {
        return UIUtils.createLabel(text, "comic-white");
    }

    protected Label createSubtitleLabel(String text) {
        return UIUtils.createLabel(UIUtils.wrapText(text, 14), "comic-white-medium");
    }

    public void setClickListener(ClickListener listener) {
        // The listener sits on the content table, while the image is a child of the dialog itself,
        // so touches on the image do not reach it.
        getContentTable().addListener(listener);
    }

    public Image getImage() {
        return mImage;
    }

    public Label getSubtitleLabel() {
        return mSubtitleLabel;
    }

    public Label getTitleLabel() {
        return mTitleLabel;
    }
}
