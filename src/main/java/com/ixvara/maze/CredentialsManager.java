/*
 * Persists the chosen sign-in method and the anonymous login and token in the
 * "server_auth_options" preferences. It turns the stored method into an ICredentialsSource that
 * supplies a login, token and provider name. The Google source asks the resolver again on each
 * call, while the anonymous source returns the values read from preferences when it was created.
 */
package com.ixvara.maze;

import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public enum  CredentialsManager{
    INSTANCE;

    public enum CredentialsType{
        GOOGLE,
        ANON;
    }

    public Preferences getAuthPref(){
        return Gdx.app.getPreferences("server_auth_options");
    }

    public CredentialsType getCredentialsType(){
        Preferences pref = getAuthPref();
        String typeName = pref.getString("credentials_type", "");
        // An empty or missing value means no method is chosen, which makes isNeedSignIn return
        // true.
        if (TextUtils.isEmpty(typeName)) return null;
        // A stored name that matches no constant makes valueOf throw IllegalArgumentException.
        return CredentialsType.valueOf(typeName);
    }

    public void setCredentialsType(CredentialsType type){
        Preferences pref = getAuthPref();
        pref.putString("credentials_type", type.name());
        pref.flush();
    }

    public void saveAnonCredentials(String login, String token){
        Preferences pref = getAuthPref();
        pref.putString("anon_login", login);
        pref.putString("anon_token", token);
        pref.flush();
        // The credentials are written and flushed before the type switches to ANON, so ANON is
        // only recorded once a login and token are stored.
        setCredentialsType(CredentialsType.ANON);
    }

    public void resetCredentialsType(){
        Preferences pref = getAuthPref();
        // Blanks the type rather than removing it; the anonymous login and token stay stored and
        // are still reported by isHaveAnonCredetials.
        pref.putString("credentials_type", "");
        pref.flush();
    }

    /**
     * Returns null when no method is stored. The Google source needs game.getGoogleGame() to be
     * available.
     */
    public ICredentialsSource getCredentialsSource(MazeGame game){
        CredentialsType type = getCredentialsType();
        if (type == CredentialsType.GOOGLE){
            return new GoogleCredentialsSource(game.getGoogleGame());
        }else if (type == CredentialsType.ANON){
            Preferences pref = getAuthPref();
            return new AnonCredentialsSource(pref.getString("anon_login", ""), pref.getString("anon_token", ""));
        }
        return null;
    }

    public boolean isHaveAnonCredetials(){
        Preferences pref = getAuthPref();
        return pref.contains("anon_login") && pref.contains("anon_token");
    }

    /**
     * Anonymous credentials never require sign-in; Google requires it again whenever the resolver
     * reports that it is signed out.
     */
    public boolean isNeedSignIn(MazeGame game){
        CredentialsType type = getCredentialsType();
        return type == null
                || (type == CredentialsType.GOOGLE && !game.getGoogleGame().getSignedInGoogle());
    }

    public static interface ICredentialsSource{
        String getLogin();
        String getToken(boolean reshresh);
        String getProvider();
    }

    public static class GoogleCredentialsSource implements ICredentialsSource{
        private IGoogleGameActionResolver mGameActionResolver;

        public GoogleCredentialsSource(IGoogleGameActionResolver gameActionResolver){
            mGameActionResolver = gameActionResolver;
        }

        @Override
        public String getLogin() {
            return mGameActionResolver.getUserId_2();
        }

        @Override
        public String getToken(boolean reshresh) {
            return mGameActionResolver.getServerToken(reshresh);
        }

        @Override
        public String getProvider() {
            return "google";
        }
    }

    public static class AnonCredentialsSource implements ICredentialsSource{
        private String mLogin;
        private String mToken;

        public AnonCredentialsSource(String login, String token){
            mLogin = login;
            mToken = token;
        }

        @Override
        public String getLogin() {
            return mLogin;
        }

        @Override
        public String getToken(boolean reshresh) {
            return mToken;
        }

        @Override
        public String getProvider() {
            return "anon";
        }
    }
}
