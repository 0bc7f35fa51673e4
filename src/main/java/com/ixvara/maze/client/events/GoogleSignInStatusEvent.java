/*
 * Reports a sign-in outcome as a connected flag plus a GameHelper.SignInFailureReason. Both are
 * stored exactly as passed, and nothing here checks that the reason agrees with the flag.
 */
package com.ixvara.maze.client.events;

import com.google.example.games.basegameutils.GameHelper;

public class GoogleSignInStatusEvent {
    private boolean mConnected;
    private GameHelper.SignInFailureReason mFailureReason;

    public GoogleSignInStatusEvent(boolean connected, GameHelper.SignInFailureReason failureReason) {
        mConnected = connected;
        mFailureReason = failureReason;
    }

    public GameHelper.SignInFailureReason getFailureReason() {
        return mFailureReason;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
