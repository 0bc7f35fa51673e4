/*
 * Checks how GatewayConnectEvent reads the gateway's JSON list of worlds and how MazeClient reacts
 * to replies that are not JSON. The second test runs a JDK HttpServer on a free loopback port that
 * answers every path with plain text. It watches the game's bus for events that no subscriber
 * takes.
 */
package com.ixvara.maze.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvara.maze.GdxTestSupport;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.client.events.GatewayConnectEvent;
import com.ixvara.maze.client.events.ServerUnavaliableEvent;
import com.ixvara.maze.stubs.LocalGameServices;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The gateway's answer: the first world is the default, a world without its fields is refused. */
public class GatewayResponseTest {

    @Test
    public void theFirstWorldIsTheDefaultAndAnIncompleteOneIsRefused() throws Exception {
        // The first world is full with 12 players and the second is ok, yet the first is still the
        // default.
        GatewayConnectEvent event = new GatewayConnectEvent(new JSONObject(
                "{\"worlds\":[{\"ip\":\"local\",\"port\":8086,\"status\":\"full\",\"players\":12},"
                        + "{\"ip\":\"10.0.0.2\",\"port\":1,\"status\":\"ok\",\"players\":0}]}"));
        GatewayConnectEvent.WorldServer world = event.getDefaultWorldServer();
        assertEquals("local", world.getServerHost());
        assertEquals(8086, world.getServerPort());
        assertEquals("full", world.getStatus());
        assertEquals(12, world.getPlayers());

        // An empty list gives null rather than an exception.
        assertNull(new GatewayConnectEvent(new JSONObject("{\"worlds\":[]}")).getDefaultWorldServer());
        try {
            // A world without the players field makes construction throw, so worlds are parsed
            // when the event is built.
            new GatewayConnectEvent(new JSONObject("{\"worlds\":[{\"ip\":\"local\",\"port\":8086,\"status\":\"ok\"}]}"));
            fail("a world without players");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void garbledGatewayAndAnonymousRepliesMeanOffline() throws Exception {
        GdxTestSupport.install();
        // Port 0 lets the system choose a free port, which is read back when the game is built.
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] body = "no json, no colon".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        gateway.start();
        try {
            MazeGame game = new MazeGame(new LocalGameServices(), "127.0.0.1", gateway.getAddress().getPort());
            BlockingQueue<Object> events = GdxTestSupport.unhandledEvents(game.getEventBus());

            // Both requests reach the same server and both get the garbled reply.
            game.getClient().sendRequestToGatewayServer();
            game.getClient().sendRequestRegisterAnonUser();
            // Each garbled reply is reported as a ServerUnavaliableEvent.
            assertTrue(events.poll(5, TimeUnit.SECONDS) instanceof ServerUnavaliableEvent);
            assertTrue(events.poll(5, TimeUnit.SECONDS) instanceof ServerUnavaliableEvent);
            // Nothing arrives within the further half second, so each failure posts exactly one
            // event.
            assertNull(events.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave the port
            // bound.
            gateway.stop(0);
        }
    }
}
