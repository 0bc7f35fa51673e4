/*
 * A race choice button that fixes the style, checker and size arguments of CheckedImageTextButton,
 * so callers supply only the text, drawable and type.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class RaceSelectButton extends CheckedImageTextButton {
    public RaceSelectButton(String text, Drawable drawable, Enum<?> type) {
        super(text,
                drawable,
                type,
                "race_select_button",
                new ButtonChecker("race_button_selector", 13, 16),
                114, 131);
    }
}
