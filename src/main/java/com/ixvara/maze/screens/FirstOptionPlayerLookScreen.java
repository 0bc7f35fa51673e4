/*
 * Lets a newly created player choose a look before entering the hall. OK hides the dialog, shows a
 * progress image, and asks the client to create the player. The screen then waits for a hall
 * message that carries a player and switches to HallScreen. Cancel and the back key both return to
 * CreatePlayerScreen.
 */
package com.ixvara.maze.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.client.events.MazeHallMessageEvent;
import com.ixvara.maze.commons.PlayerLook;
import com.ixvara.maze.protocol.MazeProtocol;
import com.ixvara.maze.ui.PlayerLookDialog;
import com.ixvara.maze.ui.UIUtils;
import com.squareup.otto.Subscribe;

public class FirstOptionPlayerLookScreen extends ScreenWithBackground {

    private Image mProgress;

    public FirstOptionPlayerLookScreen(MazeGame game, PlayerLook look) {
        super(game);

        setTitle(LanguagesManager.string("first_option_player_look_title"));

        mProgress = UIUtils.createProgress(getHUDStage(), false);
        getHUDStage().addActor(mProgress);

        PlayerLookDialog playerLookDialog = new PlayerLookDialog(look, false) {
            @Override
            protected void onCancel() {
                returnToCreatePlayerScreen();
            }

            @Override
            protected void onOk(PlayerLook look) {
                hide();
                mProgress.setVisible(true);
                getGame().getClient().createPlayer(look);
            }

            @Override
            protected boolean isCloseDialogByBack() {
                return false;
            }
        };
        playerLookDialog.show(getHUDStage());
    }

    @Override
    protected boolean onBackKey() {
        returnToCreatePlayerScreen();
        return true;
    }

    private void returnToCreatePlayerScreen() {
        getGame().setScreen(new CreatePlayerScreen(getGame()));
    }

    @Subscribe
    public void onMazeHallMessageEvent(final MazeHallMessageEvent event) {
        // The screen switch is posted to the libGDX render thread instead of running inside the
        // event callback.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MazeProtocol.MazeHallMessage msg = event.getMessage();
                // Hall messages without a player are ignored, so the progress image stays visible.
                if (msg.hasPlayer()) {
                    getGame().setScreen(new HallScreen(getGame(), msg));
                }
            }
        });
    }
}
