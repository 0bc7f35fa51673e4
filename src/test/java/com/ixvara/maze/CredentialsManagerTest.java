/*
 * Checks, through the shared CredentialsManager singleton, when a sign-in screen is needed and
 * what resetting the credentials type keeps. setUp installs the test libGDX services, including a
 * fresh preferences folder, and joins the game and LocalGameServices both ways.
 */
package com.ixvara.maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvara.maze.CredentialsManager.CredentialsType;
import com.ixvara.maze.stubs.LocalGameServices;

import org.junit.Before;
import org.junit.Test;

/** Which start screen the stored credentials choose, and what signing out keeps. */
public class CredentialsManagerTest {
    private final CredentialsManager credentials = CredentialsManager.INSTANCE;
    private LocalGameServices services;
    private MazeGame game;

    @Before
    public void setUp() {
        GdxTestSupport.install();
        services = new LocalGameServices();
        game = new MazeGame(services, "127.0.0.1", 1);
        services.setGame(game);
    }

    @Test
    public void signInIsNeededUntilATypeIsChosenAndGoogleOnlyWhileSignedOut() throws Exception {
        assertTrue("first start", credentials.isNeedSignIn(game));

        credentials.setCredentialsType(CredentialsType.GOOGLE);
        assertTrue("Google chosen, not signed in yet", credentials.isNeedSignIn(game));
        // Google sign-in completes in the background, so the loop polls every 50 ms until
        // connecting ends.
        services.signinGoogle();
        while (services.isCurrentyConnecting()) Thread.sleep(50);
        assertFalse("Google signed in", credentials.isNeedSignIn(game));
        assertFalse(game.isAnonymous());

        credentials.setCredentialsType(CredentialsType.ANON);
        // ANON is chosen before signing out, so no sign-in is asked for even with Google signed
        // out.
        services.signoutGoogle();
        assertFalse("anonymous never signs in", credentials.isNeedSignIn(game));
        assertTrue(game.isAnonymous());
    }

    @Test
    public void signingOutClearsTheTypeButKeepsTheAnonymousAccount() {
        // Saving anonymous credentials also sets the type to ANON, as the next assertion shows.
        credentials.saveAnonCredentials("anon-7", "secret");
        assertEquals(CredentialsType.ANON, credentials.getCredentialsType());

        // The reset clears only the type; the anonymous login is kept.
        credentials.resetCredentialsType();
        assertNull(credentials.getCredentialsType());
        assertTrue(credentials.isNeedSignIn(game));
        assertTrue(credentials.isHaveAnonCredetials());
    }
}
