/*
 * Shows a one-time tutorial hint: a 350x116 panel with localized text and an optional icon. show
 * slides it in from the left, and a tap slides it out and removes it. The constructor itself
 * stores the hint's enum name as true in the "game_hints2" preferences and flushes, so a hint
 * counts as seen once it is built, even if show is never called. getHintPref returns that same
 * preference store.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.ixvara.maze.Assets;
import com.ixvara.maze.LanguagesManager;

public class HintWindow extends Group {

    public static Preferences getHintPref() {
        return Gdx.app.getPreferences("game_hints2");
    }

    /**
     * Each constant pairs a text key with a skin region name. All current constants use the same
     * string for both, and name() becomes the preference key.
     */
    public enum HintItem {
        FINGER("hint_finger", "hint_finger"),
        TAP("hint_tap", "hint_tap"),
        MONSTERS("hint_monsters", "hint_monsters"),
        SPELL_DESC("hint_spell_desc", "hint_spell_desc"),
        TOWER("hint_tower", "hint_tower"),
        DRAGON("hint_dragon", "hint_dragon"),
        EXIT("hint_exit_door", "hint_exit_door");

        private String mTextCode;
        private String mIconCode;

        HintItem(String textCode, String iconCode) {
            mTextCode = textCode;
            mIconCode = iconCode;
        }
    }

    public HintWindow(HintItem hint) {
        setSize(350, 116);
        Image image = new Image(Assets.INSTANCE.mUISkin.getRegion("hint_window"));
        image.setFillParent(true);
        addActor(image);
        setTouchable(Touchable.enabled);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Turning touch off on the first tap stops further taps from starting another exit
                // during the 0.35 s slide-out.
                setTouchable(Touchable.disabled);
                hide();
            }
        });

        // With an icon, the text box narrows from 295 to 240 px to leave room for it.
        if (hint.mIconCode != null) {
            Image iconImage = new Image(Assets.INSTANCE.mUISkin.getRegion(hint.mIconCode));
            iconImage.setScaling(Scaling.fit);
            iconImage.setSize(40, 40);
            // The 40 px icon sits at x = 286 and is centred vertically: (116 - 40) / 2 = 38.
            iconImage.setPosition(286, (getHeight() - iconImage.getHeight()) / 2);
            addActor(iconImage);
        }

        Label hintTextLabel = UIUtils.createLabel(LanguagesManager.string(hint.mTextCode), "text");
        hintTextLabel.setWrap(true);
        hintTextLabel.setAlignment(Align.top | Align.left);
        hintTextLabel.setSize(hint.mIconCode != null ? 240 : 295, 88);
        hintTextLabel.setPosition(42, 20);
        addActor(hintTextLabel);

        Preferences hintsPref = getHintPref();
        // The key is the constant's name, for example "TAP".
        hintsPref.putBoolean(hint.name(), true);
        hintsPref.flush();
    }

    public void show(float x, float y) {
        // Starts off-screen at -x - width; show(20, 100) starts at x = -370, waits 1 s, then moves
        // to 20 and fades in over 0.25 s.
        setPosition(-x - getWidth(), y);
        getColor().a = 0.0f;
        addAction(Actions.sequence(
                Actions.delay(1.0f),
                Actions.parallel(
                        Actions.moveTo(x, y, 0.25f),
                        Actions.alpha(1.0f, 0.25f))
        ));
    }

    private void hide() {
        addAction(Actions.sequence(
                Actions.parallel(
                        Actions.alpha(0.0f, 0.35f),
                        Actions.moveBy(-getWidth() - getX(), 0, 0.35f)),
                Actions.removeActor()));
    }
}
