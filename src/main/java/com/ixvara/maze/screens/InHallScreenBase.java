/*
 * Base for hall screens that shows the winner dialog with a close button. Closing the dialog hides
 * it and then calls onCloseHaveWinnerDialog, which does nothing by default so subclasses such as
 * HallScreen choose where to go next.
 */
package com.ixvara.maze.screens;

import com.ixvara.maze.MazeGame;
import com.ixvara.maze.protocol.MazeProtocol;
import com.ixvara.maze.ui.HaveWinnerDialog;

public class InHallScreenBase extends ScreenWithBackground {
    public InHallScreenBase(MazeGame game) {
        super(game);
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    protected void onHaveWinnerMessage(MazeProtocol.MazeHaveWinnerMessage message) {
        new HaveWinnerDialog(message) {
            @Override
            protected void onNext() {
                hide();
                onCloseHaveWinnerDialog();
            }

            @Override
            protected String getNextButtonTitleCode() {
                return "close";
            }
        }.show(getHUDStage());
    }

    /**
     * Called after the winner dialog is hidden; empty by default.
     */
    protected void onCloseHaveWinnerDialog() {

    }
}
