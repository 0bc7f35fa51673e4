/*
 * Integration tests of the hall, books and craft flow over loopback. Each test starts a MazeServer
 * and builds a MazeGame pointed at its gateway port, with LocalGameServices joined both ways. The
 * client's events are read through GdxTestSupport.unhandledEvents, because no screen subscribes to
 * them. enterHall registers an anonymous user, stores the credentials, connects to the world, logs
 * in and creates the look, leaving the client in the hall. The system properties maze.server.books
 * and maze.rank, set before entering, change what the server and services report, and they are
 * cleared afterwards.
 */
package com.ixvara.maze.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvara.maze.CredentialsManager;
import com.ixvara.maze.GdxTestSupport;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.client.events.AnonUserCredentialsMessageEvent;
import com.ixvara.maze.client.events.ConnectionEvent;
import com.ixvara.maze.client.events.CraftSourceMessageEvent;
import com.ixvara.maze.client.events.GoogleGameRankEvent;
import com.ixvara.maze.client.events.MazeEnterMessageEvent;
import com.ixvara.maze.client.events.MazeHallMessageEvent;
import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.commons.PlayerLook;
import com.ixvara.maze.commons.PlayerRace;
import com.ixvara.maze.commons.PlayerSex;
import com.ixvara.maze.protocol.MazeProtocol;
import com.ixvara.maze.screens.EditedPlayerLook;
import com.ixvara.maze.screens.HelpMazeItemTypeScreen;
import com.ixvara.maze.stubs.LocalGameServices;
import com.ixvara.maze.stubs.server.MazeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The hall, books and craft screens against the server stand-in over loopback: the client joined to the game's
 * bus and the platform services as the launcher joins them, sending what the hall, books and
 * craft screens send.
 */
public class HallTest {
    /**
     * A fixed female elf look; tests compare equipment codes against it.
     */
    private static final PlayerLook LOOK = PlayerLook.PlayerLookBuilder.create(PlayerSex.FEMALE, PlayerRace.ELF)
            .equimpent(PlayerLook.EQUIPMENT_TYPE.HAIR, "HAIR_long_black_female")
            .equimpent(PlayerLook.EQUIPMENT_TYPE.TORSO, "TORSO_leather_female").bulid();

    private MazeServer server;
    private MazeGame game;
    private MazeClient client;
    private BlockingQueue<Object> events;

    @Before
    public void setUp() throws Exception {
        GdxTestSupport.install();
        server = new MazeServer(0, 0, 100, 3);
        server.start();
        LocalGameServices services = new LocalGameServices();
        game = new MazeGame(services, "127.0.0.1", server.getGatewayPort());
        services.setGame(game);
        client = game.getClient();
        // The listener is registered before any request is sent, so no early event is missed.
        events = GdxTestSupport.unhandledEvents(game.getEventBus());
    }

    @After
    public void tearDown() {
        // The client is closed before the server is stopped.
        client.close();
        server.stop();
        // It is cleared after every test, since only some tests set it.
        System.clearProperty("maze.server.books");
    }

    /** The next event of the type, passing over the hall messages the server pushes to the hall. */
    private <T> T next(Class<T> type) throws InterruptedException {
        while (true) {
            Object event = events.poll(5, TimeUnit.SECONDS);
            // A hall message the server pushes in between is skipped; any other event fails the
            // test.
            if (type.isInstance(event)) return type.cast(event);
            // A poll that finds nothing within 5 s returns null, which is not a hall message, so a
            // silent server also fails here.
            if (!(event instanceof MazeHallMessageEvent)) throw new AssertionError("expected " + type.getSimpleName() + ", got " + event);
        }
    }

    /** Registers an anonymous player, logs in with the stored credentials and creates the look. */
    private MazeProtocol.MazeHallMessage enterHall() throws Exception {
        client.sendRequestRegisterAnonUser();
        AnonUserCredentialsMessageEvent anon = next(AnonUserCredentialsMessageEvent.class);
        // Storing the credentials and choosing ANON makes the credentials source used in login
        // give the anonymous login.
        CredentialsManager.INSTANCE.saveAnonCredentials(anon.getAnonLogin(), anon.getAnonToken());
        CredentialsManager.INSTANCE.setCredentialsType(CredentialsManager.CredentialsType.ANON);
        return login();
    }

    private MazeProtocol.MazeHallMessage login() throws Exception {
        client.connectToMazeServer("local", server.getWorldPort());
        // Login waits for the ConnectionEvent, so it is only sent after the connection has opened.
        next(ConnectionEvent.class);
        CredentialsManager.ICredentialsSource source = CredentialsManager.INSTANCE.getCredentialsSource(game);
        client.login(source.getLogin(), source.getToken(false), source.getProvider());
        // The first hall message after login has no player; creating the look brings a second one
        // that has it.
        assertFalse(next(MazeHallMessageEvent.class).getMessage().hasPlayer());
        client.createPlayer(LOOK);
        return next(MazeHallMessageEvent.class).getMessage();
    }

    // The hall shows the race, the player's card and the maze's item types from what it receives.
    @Test(timeout = 30000)
    public void hallShowsTheRaceAndThePlayersCard() throws Exception {
        MazeProtocol.MazeHallMessage hall = enterHall();
        // A new player starts at labyrinth 0 of MAZE_COUNT, with no initiation and no score.
        assertEquals(0, hall.getLabyrinthIndex());
        assertEquals(MazeServer.MAZE_COUNT, hall.getLabyrinthCount());
        assertFalse(hall.hasInitiationCandidate());
        assertFalse(hall.getReadyForInitiation());
        assertTrue(hall.getGameAwardGemsCount() > 0);
        assertEquals(LOOK.getCodes(), PlayerLook.fromMessage(hall.getPlayer()).getCodes());
        assertTrue(hall.getPlayer().getName().startsWith("guest"));
        assertEquals(0, hall.getPlayerScores());
        List<ItemType> types = new ArrayList<ItemType>();
        for (String type : hall.getMazeItemsList()) types.add(ItemType.valueOf(type));
        // At least one item type of the maze must have a help description.
        assertFalse(HelpMazeItemTypeScreen.filterItemTypesByDescription(types).isEmpty());
    }

    // Start sends the look edited in the hall; the queue position comes, then the maze,
    // where the player wears that look.
    @Test(timeout = 30000)
    public void readyQueuesThenEntersTheMazeInTheEditedLook() throws Exception {
        enterHall();
        PlayerLook edited = LOOK.copy();
        // The HEAD item is added to a copy, so LOOK stays the same for the other tests.
        edited.setEquipment(PlayerLook.EQUIPMENT_TYPE.HEAD, "HEAD_flower_crown_female");
        EditedPlayerLook.INSTANCE.setPlayerLook(edited);

        // Taking the look out of EditedPlayerLook mirrors what the hall does on Ready; the second
        // argument is false here and true in the initiation test.
        client.ready(EditedPlayerLook.INSTANCE.getAndRemovePlayerLook(), false);
        MazeProtocol.MazeHallMessage queued;
        // Hall messages that arrive before the one with a queue position are passed over.
        do {
            queued = next(MazeHallMessageEvent.class).getMessage();
        } while (!queued.hasQueuePosition());
        // This player is the only one queued, so the position is 1.
        assertEquals(1, queued.getQueuePosition());
        MazeProtocol.MazeEnterMessage enter = next(MazeEnterMessageEvent.class).getMessage();
        // The maze entry carries the edited codes, which shows the edit reached the server.
        assertEquals(edited.getCodes(), PlayerLook.fromMessage(enter.getUser().getPlayer()).getCodes());
    }

    // After a won race the hall allows initiation, and Start with initiation enters its maze.
    @Test(timeout = 30000)
    public void initiationEntersTheInitiationMaze() throws Exception {
        System.setProperty("maze.server.books", "GREEN");
        MazeProtocol.MazeHallMessage hall = enterHall();
        // With the GREEN book owned, the hall reports ready for initiation with no candidate.
        assertTrue(!hall.hasInitiationCandidate() && hall.getReadyForInitiation());

        // A null look sends no edit, only the initiation request.
        client.ready(null, true);
        List<String> items = new ArrayList<String>();
        for (MazeProtocol.MazeItemObjectProto item : next(MazeEnterMessageEvent.class).getMessage().getMaze().getItemsList()) {
            items.add(item.getType());
        }
        // The initiation maze is recognised by its EXIT_DOOR_INITIATION item, and the item list is
        // printed if the check fails.
        assertTrue(items.toString(), items.contains(ItemType.EXIT_DOOR_INITIATION.name()));
    }

    // A Google player's hall asks the platform for the rank, which comes back on the bus.
    @Test(timeout = 30000)
    public void googlePlayerGetsTheRank() throws Exception {
        // The expected rank of 7 is set here and checked on the rank event later.
        System.setProperty("maze.rank", "7");
        try {
            game.getGoogleGame().signinGoogle();
            while (!game.getGoogleGame().getSignedInGoogle()) Thread.sleep(50);
            // The type must be GOOGLE before login, so the credentials source is the Google one.
            CredentialsManager.INSTANCE.setCredentialsType(CredentialsManager.CredentialsType.GOOGLE);
            login();
            assertFalse(game.isAnonymous());
            // The rank request goes through the platform services and comes back on the game's
            // bus.
            game.getGoogleGame().doGetUserRating();
            assertEquals(7, next(GoogleGameRankEvent.class).getGlobalRank());
        } finally {
            System.clearProperty("maze.rank");
        }
    }

    // The books screen's request brings the owned books, the recipes and the counts;
    // crafting with enough sources makes the item, without them (or without the book) changes nothing.
    @Test(timeout = 30000)
    public void craftMakesTheItemOnlyFromEnoughSources() throws Exception {
        System.setProperty("maze.server.books", "GREEN");
        enterHall();
        client.requestCraftSources();
        MazeProtocol.UserCraftSourceMessage craft = next(CraftSourceMessageEvent.class).getMessage();
        assertEquals(Arrays.asList("GREEN"), craft.getWisdomBooksList());
        List<String> sources = new ArrayList<String>();
        for (MazeProtocol.CraftSourceProto recipe : craft.getRecipesList()) {
            if (recipe.getDestType().equals("POTION_GREEN_COMPASS")) sources.add(recipe.getSourceType() + "x" + recipe.getSourceCount());
        }
        // One GEMS_GREEN and one INGREDIENT_GREEN make one POTION_GREEN_COMPASS.
        assertEquals(Arrays.asList("GEMS_GREENx1", "INGREDIENT_GREENx1"), sources);
        assertEquals("{GEMS_GREEN=1, INGREDIENT_GREEN=1}", counts(craft).toString());

        // The first craft uses up both sources, which no longer appear in the counts.
        client.doCraft(ItemType.POTION_GREEN_COMPASS);
        assertEquals("{POTION_GREEN_COMPASS=1}", counts(next(CraftSourceMessageEvent.class).getMessage()).toString());
        // Without sources, the second craft changes nothing, but a craft message still arrives.
        client.doCraft(ItemType.POTION_GREEN_COMPASS);
        assertEquals("{POTION_GREEN_COMPASS=1}", counts(next(CraftSourceMessageEvent.class).getMessage()).toString());
        // The red compass needs a book this player does not own, so the counts stay the same.
        client.doCraft(ItemType.POTION_RED_COMPASS);
        assertEquals("{POTION_GREEN_COMPASS=1}", counts(next(CraftSourceMessageEvent.class).getMessage()).toString());
    }

    /**
     * A TreeMap orders the keys, so its string form compares equal whatever order the message
     * lists the items in.
     */
    private static Map<String, Integer> counts(MazeProtocol.UserCraftSourceMessage craft) {
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        for (MazeProtocol.UserCraftItemProto item : craft.getUserItemsList()) counts.put(item.getType(), item.getCount());
        return counts;
    }
}
