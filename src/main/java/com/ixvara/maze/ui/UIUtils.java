/*
 * Static helpers that build skinned labels, buttons, spacers and a progress spinner, and that
 * attach shared behaviour such as press scaling, click sounds, closing dialogs on the back key and
 * a fade-in. The pushed-button builders create a button, add the caller's listener and a push
 * sound, then pass the button to addButtonDownEffect, which wraps it in a scalable Stack. Callers
 * must add and position the returned wrapper, not the button.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.ixvara.maze.Assets;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.SoundManager;

public class UIUtils {

    /**
     * Returns an empty actor with only its width set, so its height stays zero; it serves as
     * horizontal spacing in layouts.
     */
    public static Actor createSpaceWidth(float w) {
        Actor actor = new Actor();
        actor.setWidth(w);
        return actor;
    }

    public static Actor createSpaceHeight(float h) {
        Actor actor = new Actor();
        actor.setHeight(h);
        return actor;
    }

    /**
     * Cuts text longer than maxSymbolCount and appends "..", so the result can be two characters
     * longer than the limit; for example, "abcdef" with 4 gives "abcd..". A null text throws.
     */
    public static String wrapText(String text, int maxSymbolCount) {
        if (text.length() > maxSymbolCount)
            return text.substring(0, maxSymbolCount) + "..";
        return text;
    }

    /**
     * Spans the stage width minus 50 pixels on each side and sits 166 pixels below the top;
     * wrapping keeps long titles within that width.
     */
    public static Label createScreenTitleLabel(Stage stage, CharSequence text) {
        Label titleText = createLabel(text, "big-title-white");
        titleText.setPosition(50, stage.getHeight() - 166);
        titleText.setAlignment(Align.center);
        titleText.setWidth(stage.getWidth() - 100);
        titleText.setWrap(true);
        return titleText;
    }

    public static Label createLabel(CharSequence text, String style) {
        return new Label(text, Assets.INSTANCE.mUISkin, style);
    }

    public static Button createSquareButton(String style, EventListener listener) {
        Button sqButton = new Button(Assets.INSTANCE.mUISkin, style);
        sqButton.setSize(70,70);
        sqButton.addListener(listener);
        return sqButton;
    }

    /**
     * The push-sound listener goes on the inner button, which also receives the press-scale
     * listener; the returned wrapper is what must be added to the stage.
     */
    public static Group createSquareButtonPushed(String style, EventListener listener) {
        Button button = createSquareButton(style, listener);
        button.addListener(new SoundClickListener(SoundManager.SoundItem.PUSH_BUTTON));

        Group buttonWrapper = addButtonDownEffect(button);
        buttonWrapper.setSize(button.getWidth(), button.getHeight());
        return buttonWrapper;
    }

    public static Group createSignInButton(String text, EventListener listener) {
        TextButton button = new TextButton(text, Assets.INSTANCE.mUISkin, "sign-in-button");
        button.addListener(listener);
        button.addListener(new SoundClickListener(SoundManager.SoundItem.PUSH_BUTTON));

        Group buttonWrapper = addButtonDownEffect(button);
        return buttonWrapper;
    }

    public static Group createTextButtonPushed(String text, EventListener listener) {
        TextButton button = new TextButton(text, Assets.INSTANCE.mUISkin, "horizontal-button");
        button.addListener(listener);
        button.addListener(new SoundClickListener(SoundManager.SoundItem.PUSH_BUTTON));

        Group buttonWrapper = addButtonDownEffect(button);
        return buttonWrapper;
    }

    public static Group createTextButtonLongPushed(String text, EventListener listener) {
        TextButton button = new TextButton(text, Assets.INSTANCE.mUISkin, "horizontal-button2");
        button.addListener(listener);
        button.addListener(new SoundClickListener(SoundManager.SoundItem.PUSH_BUTTON));

        Group buttonWrapper = addButtonDownEffect(button);
        return buttonWrapper;
    }

    public static AnimatedImage createProgress(Stage stage, boolean visible) {
        // Splits the "progress" region into 64 by 64 frames and keeps only the first row, showing
        // each frame for 0.08 seconds, then centers the spinner on the stage by its preferred
        // size.
        TextureRegion[] regions = Assets.INSTANCE.mUISkin.getRegion("progress").split(64, 64)[0];
        AnimatedImage progress = new AnimatedImage(0.08f, regions);
        progress.setVisible(visible);
        progress.setPosition((stage.getWidth() - progress.getPrefWidth()) / 2, (stage.getHeight() - progress.getPrefHeight()) / 2);
        return progress;
    }

    /**
     * Wraps the button in a transformed Stack whose origin is the button's center, so the scale
     * actions shrink it to 85% on touch down and restore it on touch up, each over 0.2 seconds.
     * The wrapper takes the button's size at call time, so the button must already be sized.
     */
    public static Group addButtonDownEffect(Button buttonActor) {

        final Stack buttonWrapper = new Stack();
        buttonWrapper.setTransform(true);
        buttonWrapper.setOrigin(buttonActor.getWidth()/2, buttonActor.getHeight()/2);
        buttonWrapper.addActor(buttonActor);
        buttonWrapper.setSize(buttonActor.getWidth(), buttonActor.getHeight());
        buttonActor.addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                buttonWrapper.addAction(Actions.scaleTo(0.85f, 0.85f, 0.2f));
                // Returning the superclass result keeps ClickListener's press tracking, which
                // decides whether touchUp is later delivered to this listener.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                buttonWrapper.addAction(Actions.scaleTo(1.0f, 1.0f, 0.2f));
                super.touchUp(event, x, y, pointer, button);
            }
        });

        return buttonWrapper;
    }

    public static Group createBackScreenButton(Stage stage, ClickListener listener) {
        final Group backButton = createTextButtonPushed(LanguagesManager.string("back"), listener);
        backButton.setPosition(stage.getWidth() - backButton.getWidth() - 20, 20);
        return backButton;
    }

    /**
     * Hides the dialog when the back key reaches it and consumes that event; any other key falls
     * through to the default handling.
     */
    public static void addCloseDialogByBack(final Dialog dialog) {
        //обработчик кнопки BACK
        dialog.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode == Input.Keys.BACK) {
                    dialog.hide();
                    return true;
                }
                return super.keyDown(event, keycode);
            }
        });
    }

    /**
     * Starts the actor fully transparent at 70% scale around its center, then fades it in and
     * grows it to full size in parallel over durationSec.
     */
    public static void addAnimatedShowAction(Actor actor, float durationSec) {
        actor.getColor().a = 0;
        actor.setScaleX(0.7f);
        actor.setScaleY(0.7f);
        actor.setOrigin(actor.getWidth()/2, actor.getHeight()/2);
        actor.addAction(Actions.parallel(Actions.alpha(1, durationSec), Actions.scaleTo(1, 1, durationSec, Interpolation.sineOut)));
    }

    /**
     * Joins the localized strings stored under the keys cellCode plus 0 to rowCount-1, one per
     * line; for example, "tip" with 3 reads tip0, tip1 and tip2. Missing keys are skipped. A
     * newline follows each found string except the one at the last index, so when that last key is
     * missing the text ends with a newline.
     */
    public static String joinText(String cellCode, int rowCount) {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < rowCount; ++i) {
            String key = cellCode+i;
            if (LanguagesManager.getInstance().isHaveKey(key)) {
                stringBuilder.append(LanguagesManager.string(key));
                //Добавляем символ переноса строки, если не последний
                if (i < rowCount - 1)
                    stringBuilder.append("\n");
            }
        }

        return stringBuilder.toString();
    }
}
