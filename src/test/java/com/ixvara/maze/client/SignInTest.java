/*
 * Checks the sign-in flows against a MazeServer started anew for each test, with
 * CredentialsManager.INSTANCE supplying the login, token and provider as the sign-in, main menu
 * and loading screens do. setUp starts the server through start, which retries binding; newGame
 * builds games whose clients tearDown closes; enter connects to the gateway's default world and
 * logs in with the stored credentials. The tests cover a one-place world filling up, a rejected
 * token, a second Google device, achievements, an outdated client and a stopped server.
 */
package com.ixvara.maze.client;

import static com.ixvara.maze.GdxTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvara.maze.CredentialsManager;
import com.ixvara.maze.GdxTestSupport;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.client.events.AnonUserCredentialsMessageEvent;
import com.ixvara.maze.client.events.ConnectionEvent;
import com.ixvara.maze.client.events.DisonnectReasonMessageEvent;
import com.ixvara.maze.client.events.GatewayConnectEvent;
import com.ixvara.maze.client.events.LoginErrorMessageEvent;
import com.ixvara.maze.client.events.MazeHallMessageEvent;
import com.ixvara.maze.client.events.NeedUpdateClientEvent;
import com.ixvara.maze.client.events.ServerUnavaliableEvent;
import com.ixvara.maze.protocol.MazeProtocol;
import com.ixvara.maze.stubs.LocalGameServices;
import com.ixvara.maze.stubs.server.MazeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Sign-in against the server stand-in over loopback: the client and the credentials
 * joined as the sign-in, main menu and loading screens join them.
 */
public class SignInTest {
    private final CredentialsManager credentials = CredentialsManager.INSTANCE;
    /**
     * Every game made by newGame is kept here so tearDown can close its client.
     */
    private final List<MazeGame> games = new ArrayList<>();
    private MazeServer server;

    @Before
    public void setUp() throws Exception {
        GdxTestSupport.install();
        // The third argument of 1 leaves the world one place, which the first test sees as "full"
        // after one player enters.
        server = start(new MazeServer(0, 0, 1, 3));
    }

    @After
    public void tearDown() {
        for (MazeGame game : games) game.getClient().close();
        server.stop();
    }

    /** A restart on the ports just freed may find them still held for a moment: it tries again. */
    private static MazeServer start(MazeServer server) throws Exception {
        // Up to 20 tries 100 ms apart, about two seconds in all, before the BindException is
        // thrown on.
        for (int tries = 1; ; tries++) {
            try {
                server.start();
                return server;
            } catch (java.net.BindException e) {
                if (tries == 20) throw e;
                Thread.sleep(100);
            }
        }
    }

    private BlockingQueue<Object> newGame(LocalGameServices services) {
        MazeGame game = new MazeGame(services, "127.0.0.1", server.getGatewayPort());
        // Links the services back to the game they serve, both built from each other.
        services.setGame(game);
        games.add(game);
        return GdxTestSupport.unhandledEvents(game.getEventBus());
    }

    private GatewayConnectEvent.WorldServer world(MazeGame game, BlockingQueue<Object> events) throws Exception {
        game.getClient().sendRequestToGatewayServer();
        return next(events, GatewayConnectEvent.class).getDefaultWorldServer();
    }

    /** What MainMenuScreen's Enter and LoadingScreen do: connect, then log in with the stored credentials. */
    private void enter(MazeGame game, BlockingQueue<Object> events, boolean refreshToken) throws Exception {
        game.getClient().connectToMazeServer(world(game, events));
        next(events, ConnectionEvent.class);
        login(game, refreshToken);
    }

    private void login(MazeGame game, boolean refreshToken) {
        // The source follows the credentials type set for this game; refreshToken asks it for a
        // renewed token, as a retry does.
        CredentialsManager.ICredentialsSource source = credentials.getCredentialsSource(game);
        game.getClient().login(source.getLogin(), source.getToken(refreshToken), source.getProvider());
    }

    @Test(timeout = 30000)
    public void anonymousPlayerRegistersOnceAndEntersTheWorldWhichThenCountsAndFills() throws Exception {
        BlockingQueue<Object> events = newGame(new LocalGameServices());
        MazeGame game = games.get(0);
        assertFalse(credentials.isHaveAnonCredetials());
        game.getClient().sendRequestRegisterAnonUser();
        AnonUserCredentialsMessageEvent anon = next(events, AnonUserCredentialsMessageEvent.class);
        // Saving the registered pair is what lets the later login use it.
        credentials.saveAnonCredentials(anon.getAnonLogin(), anon.getAnonToken());
        assertTrue("the next anonymous choice reuses it", credentials.isHaveAnonCredetials());
        assertFalse(credentials.isNeedSignIn(game));

        GatewayConnectEvent.WorldServer before = world(game, events);
        // The world counts 0 players before entering and 1 after; with one place, that makes its
        // status "full".
        assertEquals(0, before.getPlayers());
        assertEquals("ok", before.getStatus());
        enter(game, events, false);
        assertFalse("a new player is created first", next(events, MazeHallMessageEvent.class).getMessage().hasPlayer());

        GatewayConnectEvent.WorldServer after = world(game, events);
        assertEquals(1, after.getPlayers());
        assertEquals("the only place is taken", "full", after.getStatus());
    }

    @Test(timeout = 30000)
    public void aRejectedLoginIsRetriedOnceThenTheTypeIsResetForSignIn() throws Exception {
        BlockingQueue<Object> events = newGame(new LocalGameServices());
        MazeGame game = games.get(0);
        game.getClient().sendRequestRegisterAnonUser();
        // The login is real but the token is not, so the server rejects it.
        credentials.saveAnonCredentials(next(events, AnonUserCredentialsMessageEvent.class).getAnonLogin(), "stale");

        enter(game, events, false);
        next(events, LoginErrorMessageEvent.class);
        // The retry with a refreshed token is rejected too, after which resetting the type sends
        // the player to sign-in.
        login(game, true);
        next(events, LoginErrorMessageEvent.class);
        credentials.resetCredentialsType();
        assertTrue(credentials.isNeedSignIn(game));
    }

    @Test(timeout = 30000)
    public void aSecondDeviceOfTheSameGooglePlayerDisconnectsTheFirst() throws Exception {
        LocalGameServices first = new LocalGameServices();
        LocalGameServices second = new LocalGameServices();
        BlockingQueue<Object> firstEvents = newGame(first);
        BlockingQueue<Object> secondEvents = newGame(second);
        first.signinGoogle();
        second.signinGoogle();
        while (first.isCurrentyConnecting() || second.isCurrentyConnecting()) Thread.sleep(50);
        credentials.setCredentialsType(CredentialsManager.CredentialsType.GOOGLE);
        assertFalse(credentials.isNeedSignIn(games.get(0)));

        enter(games.get(0), firstEvents, false);
        next(firstEvents, MazeHallMessageEvent.class);
        enter(games.get(1), secondEvents, false);
        next(secondEvents, MazeHallMessageEvent.class);

        // The first device is told it was replaced by another device and then loses the server.
        MazeProtocol.DisconnectReasonMessage reason = next(firstEvents, DisonnectReasonMessageEvent.class).getMessage();
        assertEquals("other-device text", MazeProtocol.DisconnectReasonMessage.Reason.CONNECT_OTHER_DEVICE, reason.getReason());
        next(firstEvents, ServerUnavaliableEvent.class);
    }

    @Test
    public void achievementsTheServerGrantsReachThePlatform() throws Exception {
        final List<String> granted = new ArrayList<>();
        MazeGame game = new MazeGame(new LocalGameServices() {
            @Override
            public void addAchivments(List<MazeProtocol.AchivmentItemProto> achivments) {
                for (MazeProtocol.AchivmentItemProto achivment : achivments) granted.add(achivment.getId());
            }
        }, "127.0.0.1", 1);
        new MazeClientHandler(game).messageReceived(null, MazeProtocol.ProtocolMessage.newBuilder()
                .setType(MazeProtocol.ProtocolMessage.Type.ADD_ACHIVMENT_MESSAGE)
                .setAddAchivmentMessage(MazeProtocol.AddAchivmentMessage.newBuilder()
                        .addAchivments(MazeProtocol.AchivmentItemProto.newBuilder().setId("first_finish"))).build());
        assertEquals(Arrays.asList("first_finish"), granted);
    }

    @Test(timeout = 30000)
    public void anOldClientIsToldToUpdateAndAStoppedServerIsOfflineUntilItIsBack() throws Exception {
        BlockingQueue<Object> events = newGame(new LocalGameServices());
        MazeGame game = games.get(0);
        int gatewayPort = server.getGatewayPort();
        // The ports are kept so a restarted server listens where the client already points.
        int worldPort = server.getWorldPort();
        server.stop();
        // With 4 as the last argument instead of 3, both the gateway request and registration
        // answer that the client needs an update.
        server = start(new MazeServer(gatewayPort, worldPort, 100, 4));
        game.getClient().sendRequestToGatewayServer();
        next(events, NeedUpdateClientEvent.class);
        game.getClient().sendRequestRegisterAnonUser();
        next(events, NeedUpdateClientEvent.class);

        server.stop();
        server = start(new MazeServer(gatewayPort, worldPort, 100, 3));
        // Credentials the server does not know, so the login below is rejected.
        credentials.saveAnonCredentials("nobody", "none");
        enter(game, events, false);
        next(events, LoginErrorMessageEvent.class);
        server.stop();
        // Stopping the server while connected reports it unavailable, and a gateway request then
        // does the same.
        next(events, ServerUnavaliableEvent.class);
        game.getClient().sendRequestToGatewayServer();
        next(events, ServerUnavaliableEvent.class);

        server = start(new MazeServer(gatewayPort, worldPort, 100, 3));
        game.getClient().close();
        // After close, enter connects again to the restarted server, and the queue must then hold
        // no further event.
        enter(game, events, false);
        next(events, LoginErrorMessageEvent.class);
        assertNull(events.poll());
    }
}
