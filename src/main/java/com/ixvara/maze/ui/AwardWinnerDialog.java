/*
 * One-line dialog card showing the race prize (a book plus the gem count from the hall message)
 * and the race duration, with a title header above it. Clicking the card opens a message dialog
 * that explains the award, placed just below the card.
 */
package com.ixvara.maze.ui;

import android.text.format.DateUtils;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixvara.maze.Assets;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.protocol.MazeProtocol;

public class AwardWinnerDialog extends OneLineDialogBase
{
    public AwardWinnerDialog(MazeProtocol.MazeHallMessage message)
    {
        // Both "1" texts are overwritten by updateGamePrizesInfo before the constructor returns.
        super("1", "1", Assets.INSTANCE.mUISkin.getRegion("cup"));

        Image headerBackground = new Image(Assets.INSTANCE.mUISkin.getRegion("window_header"));
        headerBackground.setSize(297, 48);
        // The header is centred horizontally; its bottom is 20 px under the card's top, so its 48
        // px height sticks out 28 px above it.
        headerBackground.setPosition((getWidth() - headerBackground.getWidth()) / 2, getHeight() - 20);
        addActor(headerBackground);

        Label label = UIUtils.createLabel(LanguagesManager.string("award_winner_dialog_title"), "comic-brown-medium");

        label.setSize(headerBackground.getWidth(), headerBackground.getHeight());
        label.setPosition(headerBackground.getX(), headerBackground.getY());
        label.setAlignment(Align.center);
        addActor(label);

        updateGamePrizesInfo(message);

        setClickListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // The explanation dialog's y is the card's y minus half its height minus 15, which
                // places it under the card.
                new MessageDialog(LanguagesManager.string("award_winner_text")+ "\n"+LanguagesManager.string("hall_speech_about_award_1"), "comic-white")
                        .show(getStage())
                        .setY(getY() - getHeight() / 2 - 15);
            }
        });
    }

    public void updateGamePrizesInfo(MazeProtocol.MazeHallMessage message)
    {
        // formatElapsedTime turns seconds into a clock string, for example 125 → "02:05".
        getSubtitleLabel().setText(LanguagesManager.string("race_duration") + " " + DateUtils.formatElapsedTime(message.getGameDurationSec()));

        // Can be called again with a later message to refresh both lines.
        getTitleLabel().setText(LanguagesManager.string("award_winner_unknown_book") + " + "+message.getGameAwardGemsCount()+ " " + LanguagesManager.string("award_winner_unknown_gems"));
    }

    @Override
    protected Label createSubtitleLabel(String subtitle)
    {
        return UIUtils.createLabel(subtitle, "comic-white");
    }
}
