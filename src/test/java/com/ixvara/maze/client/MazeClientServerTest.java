package com.ixvara.maze.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import com.squareup.otto.Subscribe;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The client, joined to the bus as the game joins them, registers, finds the world, logs in and
 * creates a player against the server stand-in over loopback.
 */
public class MazeClientServerTest {
    private final BlockingQueue<Object> mEvents = new LinkedBlockingQueue<>();

    @Subscribe public void on(AnonUserCredentialsMessageEvent e) { mEvents.add(e); }
    @Subscribe public void on(GatewayConnectEvent e) { mEvents.add(e); }
    @Subscribe public void on(ConnectionEvent e) { mEvents.add(e); }
    @Subscribe public void on(LoginErrorMessageEvent e) { mEvents.add(e); }
    @Subscribe public void on(MazeHallMessageEvent e) { mEvents.add(e); }

    @SuppressWarnings("unchecked")
    private <T> T next(Class<T> type) throws InterruptedException {
        Object event = mEvents.poll(5, TimeUnit.SECONDS);
        assertTrue("expected " + type.getSimpleName() + ", got " + event, type.isInstance(event));
        return (T) event;
    }

    @Test(timeout = 30000)
    public void anonymousPlayerLogsInAndReachesTheHall() throws Exception {
        GdxTestSupport.install();
        MazeServer server = new MazeServer(0, 0, 100, 3);
        server.start();
        MazeGame game = new MazeGame(new LocalGameServices(), "127.0.0.1", server.getGatewayPort());
        MazeClient client = game.getClient();
        game.getEventBus().register(this);
        try {
            client.sendRequestRegisterAnonUser();
            AnonUserCredentialsMessageEvent anon = next(AnonUserCredentialsMessageEvent.class);
            client.sendRequestToGatewayServer();
            GatewayConnectEvent.WorldServer world = next(GatewayConnectEvent.class).getDefaultWorldServer();
            assertEquals("ok", world.getStatus());

            client.connectToMazeServer(world);
            next(ConnectionEvent.class);
            client.login(anon.getAnonLogin(), "wrong", "anon");
            next(LoginErrorMessageEvent.class);
            client.login(anon.getAnonLogin(), anon.getAnonToken(), "anon");
            assertFalse(next(MazeHallMessageEvent.class).getMessage().hasPlayer());

            client.createPlayer(new PlayerLook(PlayerSex.FEMALE, PlayerRace.ELF));
            MazeHallMessageEvent hall = next(MazeHallMessageEvent.class);
            assertEquals(PlayerRace.ELF.ordinal(), hall.getMessage().getPlayer().getRace());
            assertEquals(MazeServer.MAZE_COUNT, hall.getMessage().getLabyrinthCount());
        } finally {
            client.close();
            server.stop();
        }
    }
}
