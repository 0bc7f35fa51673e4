/*
 * Runs one anonymous sign-in end to end against a MazeServer started in-process on loopback.
 * Registration returns a login and token, the gateway reply names the default world, and the
 * client connects and logs in to that world. Each client call is followed by waiting for its reply
 * event in the queue that GdxTestSupport.unhandledEvents fills from the game's event bus, so the
 * calls run in the order the server answers them.
 */
package com.ixvara.maze.client;

import static com.ixvara.maze.GdxTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixvara.maze.GdxTestSupport;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.client.events.AnonUserCredentialsMessageEvent;
import com.ixvara.maze.client.events.ConnectionEvent;
import com.ixvara.maze.client.events.GatewayConnectEvent;
import com.ixvara.maze.client.events.LoginErrorMessageEvent;
import com.ixvara.maze.client.events.MazeHallMessageEvent;
import com.ixvara.maze.commons.PlayerLook;
import com.ixvara.maze.commons.PlayerRace;
import com.ixvara.maze.commons.PlayerSex;
import com.ixvara.maze.stubs.LocalGameServices;
import com.ixvara.maze.stubs.server.MazeServer;

import java.util.concurrent.BlockingQueue;

import org.junit.Test;

/**
 * The client, joined to the bus as the game joins them, registers, finds the world, logs in and
 * creates a player against the server stand-in over loopback.
 */
public class MazeClientServerTest {
    @Test(timeout = 30000)
    public void anonymousPlayerLogsInAndReachesTheHall() throws Exception {
        GdxTestSupport.install();
        MazeServer server = new MazeServer(0, 0, 100, 3);
        server.start();
        MazeGame game = new MazeGame(new LocalGameServices(), "127.0.0.1", server.getGatewayPort());
        MazeClient client = game.getClient();
        // The queue is subscribed before any request is sent, so a fast reply cannot be missed.
        BlockingQueue<Object> events = GdxTestSupport.unhandledEvents(game.getEventBus());
        try {
            client.sendRequestRegisterAnonUser();
            AnonUserCredentialsMessageEvent anon = next(events, AnonUserCredentialsMessageEvent.class);
            client.sendRequestToGatewayServer();
            GatewayConnectEvent.WorldServer world = next(events, GatewayConnectEvent.class).getDefaultWorldServer();
            assertEquals("ok", world.getStatus());

            client.connectToMazeServer(world);
            next(events, ConnectionEvent.class);
            // A wrong token only yields a login error: the next login runs on the same connection
            // without reconnecting.
            client.login(anon.getAnonLogin(), "wrong", "anon");
            next(events, LoginErrorMessageEvent.class);
            client.login(anon.getAnonLogin(), anon.getAnonToken(), "anon");
            // A freshly registered user has no player yet, which is why createPlayer follows.
            assertFalse(next(events, MazeHallMessageEvent.class).getMessage().hasPlayer());

            client.createPlayer(new PlayerLook(PlayerSex.FEMALE, PlayerRace.ELF));
            MazeHallMessageEvent hall = next(events, MazeHallMessageEvent.class);
            // The message carries the race as an int, so it is compared with the enum's ordinal.
            assertEquals(PlayerRace.ELF.ordinal(), hall.getMessage().getPlayer().getRace());
            assertEquals(MazeServer.MAZE_COUNT, hall.getMessage().getLabyrinthCount());
        } finally {
            // Runs even when an assertion fails or the timeout hits, so the server's ports are
            // freed.
            client.close();
            server.stop();
        }
    }
}
