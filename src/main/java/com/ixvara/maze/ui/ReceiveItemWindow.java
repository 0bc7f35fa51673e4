/*
 * Shows a small panel with a received item's icon and title. The panel slides in from the right,
 * plays a sound, fades away on its own after six seconds, and opens the item's description dialog
 * when tapped.
 */
package com.ixvara.maze.ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.ixvara.maze.Assets;
import com.ixvara.maze.SoundManager;
import com.ixvara.maze.background.MazeItemMapObject;
import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.protocol.MazeProtocol;

public class ReceiveItemWindow extends Group {
    public ReceiveItemWindow(MazeProtocol.UserItemProto item) {
        setSize(250, 66);
        // The origin is centred so the entry scale grows from the middle of the panel.
        setOrigin(getWidth() / 2, getHeight() / 2);

        Image background = new Image(Assets.INSTANCE.findRegion("receive_item_window2", false));
        background.setFillParent(true);
        addActor(background);

        final ItemType type = ItemType.valueOf(item.getType());

        String textureName = MazeItemMapObject.getItemTextureNameForUI(type);
        Image icon = new Image(Assets.INSTANCE.mTextureAtlas.findRegion(textureName));
        // On a 66-pixel panel the icon is 42 by 42, inset 12 pixels from the corner.
        icon.setSize(getHeight() - 24, getHeight() - 24);
        icon.setScaling(Scaling.fit);
        icon.setPosition(12, 12);
        addActor(icon);

        Label label = UIUtils.createLabel(MazeItemMapObject.getItemTitle(type), "comic-dark");
        label.setWrap(true);
        label.setAlignment(Align.top | Align.left);

        // The label starts 12 pixels right of the icon, at x 66, and gets the rest of the width:
        // 250 - 24 - 42 - 12 = 172.
        label.setPosition(icon.getX() + icon.getWidth() + 12, 5);
        label.setSize(getWidth() - 24 - icon.getWidth() - 12, getHeight() - 10);
        addActor(label);

        // Auto-hide: after 6 seconds the panel fades out over 0.35 seconds while moving up 200
        // pixels, then removes itself.
        addHideAction(6);

        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clears the pending auto-hide and the entry animation so only the immediate hide
                // runs. Touch is disabled so a second tap cannot open another dialog. getStage is
                // still set here because removal happens only when the hide action ends.
                clearActions();
                addHideAction(0);
                setTouchable(Touchable.disabled);
                new ItemDescriptionDialog(type).show(getStage());
            }
        });

        // Instantly shifts the panel 270 pixels right, makes it transparent and scales it to 0.3.
        // After half a second it animates back to its place at full size and opacity over 0.25
        // seconds.
        addAction(sequence(
                parallel(moveBy(getWidth() + 20, 0), alpha(0), scaleTo(0.3f, 0.3f)),
                delay(0.5f),
                parallel(alpha(1, 0.25f), scaleTo(1, 1, 0.25f), moveBy(-getWidth() - 20, 0, 0.25f))));

        // The sound is delayed to match the half-second wait before the panel slides in.
        addAction(sequence(delay(0.5f), SoundManager.playAction(SoundManager.SoundItem.RECEIVE_ITEM)));
    }

    private void addHideAction(float delay) {
        addAction(sequence(delay(delay),
                parallel(alpha(0, 0.35f), moveBy(0, 200, 0.35f)), Actions.removeActor()));
    }
}
