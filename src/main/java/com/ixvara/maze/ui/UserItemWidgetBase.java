/*
 * Square item tile that shows an icon for an item type, a count label and a pressed-state
 * selector, stacked bottom to top as background, icon, count and selector. Subclasses supply the
 * click listener and the icon region name. On each frame, act shows the selector only while that
 * listener reports a press, and setCount keeps the stored count and the label in step.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.ixvara.maze.Assets;
import com.ixvara.maze.SoundManager;
import com.ixvara.maze.commons.ItemType;

public abstract class UserItemWidgetBase extends Group {

    private int mCount;
    private ItemType mType;
    private ClickListener mClickListener;
    private Image mSelector;
    private Label mCountLabel;

    /**
     * The two abstract methods are called from this constructor before any subclass field
     * initializers have run, so their implementations must not rely on subclass fields.
     */
    public UserItemWidgetBase(ItemType type, int count, float size, float iconSize, String backgroundTextureID,
                              String selectorTextureID, String countLabelStyle, float countLabelXY) {
        setSize(size, size);
        mType = type;
        mCount = count;

        final Image bg = new Image(Assets.INSTANCE.findRegion(backgroundTextureID, false));
        bg.setFillParent(true);
        addActor(bg);

        Image icon = new Image(Assets.INSTANCE.findRegion(getTextureIconNameByType(type), false));
        icon.setScaling(Scaling.fit);
        icon.setSize(iconSize, iconSize);
        icon.setPosition((getWidth() - icon.getWidth()) / 2, (getHeight() - icon.getHeight()) / 2);
        addActor(icon);

        mCountLabel = UIUtils.createLabel(String.valueOf(count), countLabelStyle);
        // The label is inset by countLabelXY from the left and bottom, and its width subtracts
        // that inset twice so right alignment leaves the same gap at the right edge.
        mCountLabel.setPosition(countLabelXY, countLabelXY);
        mCountLabel.setWidth(getWidth() - mCountLabel.getX() * 2);
        mCountLabel.setAlignment(Align.right);
        // The count is shown only above 1: a count of 1 hides it and 2 shows "2".
        mCountLabel.setVisible(count > 1);
        addActor(mCountLabel);

        setTouchable(Touchable.enabled);
        mClickListener = createClickListener();
        addListener(mClickListener);

        // Added last so it draws over the other children; its visibility is set on the next act.
        mSelector = new Image(Assets.INSTANCE.findRegion(selectorTextureID, false));
        mSelector.setFillParent(true);
        addActor(mSelector);
        addListener(new SoundClickListener(SoundManager.SoundItem.SELECT_ITEM));
    }

    public Label getCountLabel() { return mCountLabel; }

    public void setCount(int count) {
        mCount = count;
        mCountLabel.setText(String.valueOf(count));
        mCountLabel.setVisible(count > 1);
    }

    public int getCount() { return mCount;  }

    public ItemType getType() {
        return mType;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        mSelector.setVisible(mClickListener.isPressed());
    }

    protected abstract ClickListener createClickListener();

    protected abstract String getTextureIconNameByType(ItemType type);
}
