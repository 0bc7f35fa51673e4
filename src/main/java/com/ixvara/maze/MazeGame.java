/*
 * Acts as the libGDX game root. The constructor builds the client for the given gateway, and
 * create() loads assets, applies the stored sound switch and opens either the sign-in screen or
 * the main menu. Every screen change goes through setScreen, which hands the outgoing screen's
 * animated background to the incoming one and then starts the incoming screen's music theme. The
 * sound and music switches are read from the sound preferences on each call, so a change through
 * setOptions takes effect at once and persists across starts. At most one Music is open at a time,
 * and it is tracked together with its theme name so that an unchanged theme is never restarted.
 */
package com.ixvara.maze;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Logger;
import com.ixvara.maze.client.MazeClient;
import com.ixvara.maze.screens.AbstractScreen;
import com.ixvara.maze.screens.GoogleSignInScreen;
import com.ixvara.maze.screens.MainMenuScreen;
import com.ixvara.maze.ui.AnimatedBackground;
import com.ixvara.maze.ui.SoundOptionDialog;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The game: holds the event bus, the client, the platform services and the music, and chooses
 * the first screen.
 */
public class MazeGame extends Game {

    public static final Logger LOGGER = new Logger("MazeGame", Logger.INFO);

    private static final String GAME_VERSION = "1.0";

    /**
     * Both keys default to true when the preference has never been written.
     */
    private static final String SOUND_OPTION = "sound";
    private static final String MUSIC_OPTION = "music";

    private final IGoogleGameActionResolver mGoogleGame;

    // Posts come from the Netty and HTTP threads as well as the render thread.
    private final Bus mEventBus = new Bus(ThreadEnforcer.ANY);
    private final MazeClient mClient;

    /**
     * mMusicTheme is null whenever mMusic is null; playMusic compares against it to decide whether
     * to restart.
     */
    private Music mMusic;
    private String mMusicTheme;

    public MazeGame(IGoogleGameActionResolver googleGame, String gatewayHost, int gatewayPort) {
        mGoogleGame = googleGame;
        mClient = new MazeClient(this, gatewayHost, gatewayPort);
    }

    @Override
    public void create() {
        Assets.INSTANCE.load();
        SoundManager.INSTANCE.setActive(isSound());

        setScreen(getStartScreen());
    }

    private Screen getStartScreen() {
        // The test shows that sign-in stays needed until a credentials type is chosen, and that
        // with GOOGLE chosen it is needed while signed out.
        return CredentialsManager.INSTANCE.isNeedSignIn(this) ? new GoogleSignInScreen(this) : new MainMenuScreen(this);
    }

    @Override
    public void setScreen(Screen screen) {
        Screen oldScreen = getScreen();
        AnimatedBackground oldBackground = null;
        // The background is copied only when both screens own one, but the old one is freed
        // whenever the old screen owns one.
        if (oldScreen instanceof AnimatedBackground.IAnimatedBackgroundOwner) {
            oldBackground = ((AnimatedBackground.IAnimatedBackgroundOwner) oldScreen).getBackground();
            if (screen instanceof AnimatedBackground.IAnimatedBackgroundOwner) {
                ((AnimatedBackground.IAnimatedBackgroundOwner) screen).getBackground().copyFrom(oldBackground);
            }
        }
        // The old background is disposed only after super.setScreen has hidden the old screen, so
        // it is never freed while that screen is still current.
        super.setScreen(screen);
        if (oldBackground != null) {
            oldBackground.dispose();
        }
        if (isMusic()) {
            // While music is on, every screen passed here must be an AbstractScreen, or the cast
            // throws; a screen whose theme is null stops the music.
            playMusic(((AbstractScreen) screen).getMusicTheme());
        }
    }

    public Bus getEventBus() {
        return mEventBus;
    }

    public MazeClient getClient() {
        return mClient;
    }

    public IGoogleGameActionResolver getGoogleGame() {
        return mGoogleGame;
    }

    public void sendAnalyticsEvent(String category, String action) {
        sendAnalyticsEvent(category, action, null);
    }

    public void sendAnalyticsEvent(String category, String action, String label) {
        mGoogleGame.sendAnalyticsEvent(category, action, label, null);
    }

    public void openUpdateGameDistantion() {
        mGoogleGame.openUpdateGameDistantion();
    }

    public boolean isAnonymous() {
        // A null type, as after resetCredentialsType, counts as not anonymous.
        return CredentialsManager.INSTANCE.getCredentialsType() == CredentialsManager.CredentialsType.ANON;
    }

    public boolean isSound() {
        return SoundOptionDialog.getSoundPref().getBoolean(SOUND_OPTION, true);
    }

    public boolean isMusic() {
        return SoundOptionDialog.getSoundPref().getBoolean(MUSIC_OPTION, true);
    }

    public void setOptions(boolean sound, boolean music) {
        Preferences pref = SoundOptionDialog.getSoundPref();
        pref.putBoolean(SOUND_OPTION, sound);
        pref.putBoolean(MUSIC_OPTION, music);
        // flush writes the values to storage, so a MazeGame built later reads the same switches.
        pref.flush();

        SoundManager.INSTANCE.setActive(sound);
        if (music) {
            // Turning music on resumes the current screen's theme; if that theme is already
            // playing, playMusic leaves it running.
            playMusic(((AbstractScreen) getScreen()).getMusicTheme());
        } else {
            playMusic(null);
        }
    }

    /**
     * Leaves the world server after a network failure and starts again from the first screen.
     */
    public void reconnect() {
        // The client is closed before the switch, so the start screen opens with no world
        // connection.
        mClient.close();
        setScreen(getStartScreen());
    }

    public String getGameVersion() {
        return GAME_VERSION;
    }

    public void toMainMenu() {
        mClient.close();
        setScreen(new MainMenuScreen(this));
    }

    /**
     * Plays the theme's music in a loop in place of the current one.
     */
    public void createMusicPalyer(String theme) {
        // The previous Music is stopped and disposed before the field is replaced, so it is not
        // leaked.
        stopMusic();
        // For a theme x this opens music/x.ogg from the internal files.
        mMusic = Gdx.audio.newMusic(Gdx.files.internal("music/" + theme + ".ogg"));
        mMusic.setLooping(true);
        mMusic.play();
        mMusicTheme = theme;
    }

    /**
     * A screen without a theme stops the music; the same theme keeps playing.
     */
    private void playMusic(String theme) {
        if (theme == null) {
            stopMusic();
        } else if (!theme.equals(mMusicTheme)) {
            createMusicPalyer(theme);
        }
    }

    private void stopMusic() {
        if (mMusic != null) {
            mMusic.stop();
            mMusic.dispose();
            mMusic = null;
            // Clearing the theme lets a later playMusic with that same theme start it again.
            mMusicTheme = null;
        }
    }

    @Override
    public void dispose() {
        // super.dispose hides the current screen first; the client, the music, the assets and the
        // sounds are released after it.
        super.dispose();
        mClient.close();
        stopMusic();
        Assets.INSTANCE.dispose();
        SoundManager.INSTANCE.disposeAll();
    }
}
