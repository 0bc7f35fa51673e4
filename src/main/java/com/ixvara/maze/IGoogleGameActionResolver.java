/*
 * Contract for the platform's Google services: sign-in state, user id, server token, leaderboards,
 * achievements and analytics. CredentialsManager relies on getSignedInGoogle, getUserId_2 and
 * getServerToken.
 */
package com.ixvara.maze;

import com.ixvara.maze.protocol.MazeProtocol;

import java.util.List;

public interface IGoogleGameActionResolver {

    void signinGoogle();
    void signoutGoogle();

    boolean getSignedInGoogle();
    boolean isCurrentyConnecting();

    String getUserId_2();

    void showGoogleLeaderboard();
    void doGetUserRating();

    void openUpdateGameDistantion();
    void addAchivments(List<MazeProtocol.AchivmentItemProto> achivments);
    void showGoogleAchievements();

    void setAnalyticsDimension(int index, String dimension);
    void sendAnalyticsEvent(String category, String action, String label, Long value);

    void resetAllAchivments();

    boolean isSignInFailure();
    /**
     * Receives the refresh flag passed to GoogleCredentialsSource.getToken.
     */
    String getServerToken(boolean fetch);

    public static enum GoogleSignInFailure {
        CANCELED, FAILURE
    }
}
