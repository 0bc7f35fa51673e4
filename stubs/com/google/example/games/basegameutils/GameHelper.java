package com.google.example.games.basegameutils;

/**
 * Stand-in for Google's games sign-in helper, which can't be had here: only the type
 * that GoogleSignInStatusEvent carries.
 */
public class GameHelper {

    public static class SignInFailureReason {
    }
}
