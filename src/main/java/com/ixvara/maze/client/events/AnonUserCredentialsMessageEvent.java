/*
 * Read-only holder for an anonymous login and token pair; both strings are stored exactly as
 * passed to the constructor.
 */
package com.ixvara.maze.client.events;

public class AnonUserCredentialsMessageEvent {
    private String mAnonLogin;
    private String mAnonToken;

    public AnonUserCredentialsMessageEvent(String anonLogin, String anonToken) {
        mAnonLogin = anonLogin;
        mAnonToken = anonToken;
    }

    public String getAnonLogin() {
        return mAnonLogin;
    }

    public String getAnonToken() {
        return mAnonToken;
    }
}
