/*
 * Imitates the game-services interface with local behaviour. signinGoogle starts a thread that
 * sleeps a second and then sets the volatile flags from the maze.signin.fail system property. The
 * user id and rank come from system properties, the server token is built from the user id only
 * while signed in, and the other calls only log.
 */
package com.ixvara.maze.stubs;

import android.util.Log;

import com.ixvara.maze.IGoogleGameActionResolver;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.client.events.GoogleGameRankEvent;
import com.ixvara.maze.protocol.MazeProtocol;

import java.util.List;

/**
 * Stand-in for the platform's sign-in, leaderboard, achievement, store and analytics services,
 * which can't be had here. Sign-in takes a moment and then succeeds as the local user that the
 * setting maze.user names (or fails when maze.signin.fail is true); the server token is one the
 * server stand-in accepts; the rank comes from the setting maze.rank. Everything else is logged.
 */
public class LocalGameServices implements IGoogleGameActionResolver {
    private static final String TAG = "LocalGameServices";
    private static final long SIGN_IN_MILLIS = 1000;

    private MazeGame mGame;
    private volatile boolean mSignedIn;
    private volatile boolean mConnecting;
    private volatile boolean mSignInFailure;

    public void setGame(MazeGame game) {
        mGame = game;
    }

    @Override
    public void signinGoogle() {
        mConnecting = true;
        mSignInFailure = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(SIGN_IN_MILLIS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                mSignInFailure = Boolean.getBoolean("maze.signin.fail");
                mSignedIn = !mSignInFailure;
                mConnecting = false;
                Log.d(TAG, "sign-in of " + getUserId_2() + (mSignedIn ? " succeeded" : " failed"));
            }
        }).start();
    }

    @Override
    public void signoutGoogle() {
        mSignedIn = false;
        Log.d(TAG, "signed out");
    }

    @Override
    public boolean getSignedInGoogle() {
        return mSignedIn;
    }

    @Override
    public boolean isCurrentyConnecting() {
        return mConnecting;
    }

    @Override
    public String getUserId_2() {
        return System.getProperty("maze.user", "local-player");
    }

    @Override
    public void showGoogleLeaderboard() {
        Log.d(TAG, "leaderboard shown");
    }

    @Override
    public void doGetUserRating() {
        mGame.getEventBus().post(new GoogleGameRankEvent(Long.getLong("maze.rank", 1)));
    }

    @Override
    public void openUpdateGameDistantion() {
        Log.d(TAG, "store page opened");
    }

    @Override
    public void addAchivments(List<MazeProtocol.AchivmentItemProto> achivments) {
        for (MazeProtocol.AchivmentItemProto achivment : achivments) {
            Log.d(TAG, "achievement unlocked: " + achivment.getId());
        }
    }

    @Override
    public void showGoogleAchievements() {
        Log.d(TAG, "achievements shown");
    }

    @Override
    public void setAnalyticsDimension(int index, String dimension) {
        Log.d(TAG, "analytics dimension " + index + " = " + dimension);
    }

    @Override
    public void sendAnalyticsEvent(String category, String action, String label, Long value) {
        Log.d(TAG, "analytics event " + category + "/" + action + (label != null ? "/" + label : ""));
    }

    @Override
    public void resetAllAchivments() {
        Log.d(TAG, "achievements reset");
    }

    @Override
    public boolean isSignInFailure() {
        return mSignInFailure;
    }

    @Override
    public String getServerToken(boolean fetch) {
        return mSignedIn ? "local-token-" + getUserId_2() : null;
    }
}
