/*
 * Plays one maze end to end as GameScreen would, keeping a local model of the player's cell, held
 * items, buffs and seen players that handle updates from each event. until drains the event queue
 * through handle until a condition holds, so every wait both advances that model and checks each
 * step against the map's walls; await, walkTo and pickUp are built on it. The test joins, enters,
 * watches a second game's player come and go, swipes, collects NPC tributes and the exit key, uses
 * a spell, then walks to the exit and checks the finish and the next hall. enterMaze resets the
 * per-maze state, and it is called again when the swipe already reaches the exit.
 */
package com.ixvara.maze.client;

import static com.ixvara.maze.GdxTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixvara.maze.GdxTestSupport;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.client.events.AnonUserCredentialsMessageEvent;
import com.ixvara.maze.client.events.ConnectionEvent;
import com.ixvara.maze.client.events.FinishMessageEvent;
import com.ixvara.maze.client.events.GameTickMessageEvent;
import com.ixvara.maze.client.events.GatewayConnectEvent;
import com.ixvara.maze.client.events.LostItemMessageEvent;
import com.ixvara.maze.client.events.MazeEnterMessageEvent;
import com.ixvara.maze.client.events.MazeHallMessageEvent;
import com.ixvara.maze.client.events.MazePickUpItemMessageEvent;
import com.ixvara.maze.client.events.NPCStartMeetingMessageEvent;
import com.ixvara.maze.client.events.UseItemMessageEvent;
import com.ixvara.maze.commons.BuffType;
import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.commons.ItemTypeBuilder;
import com.ixvara.maze.commons.MazeDynamicObject;
import com.ixvara.maze.commons.MazeDynamicObject.DIRECTION;
import com.ixvara.maze.commons.MazeItemObject;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.commons.MazeMap.Coord;
import com.ixvara.maze.commons.MazeModelTest;
import com.ixvara.maze.commons.PathFinder;
import com.ixvara.maze.commons.PlayerLook;
import com.ixvara.maze.commons.PlayerRace;
import com.ixvara.maze.commons.PlayerSex;
import com.ixvara.maze.protocol.MazeProtocol;
import com.ixvara.maze.stubs.LocalGameServices;
import com.ixvara.maze.stubs.server.MazeServer;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Playing a maze against the server stand-in over loopback, with the client and the
 * maze joined as GameScreen joins them: the maze built from the enter message, a swipe's
 * direction, a tapped cell's PathFinder path without its first cell, the items the player holds
 * keyed by their unique ids, using one, and the finish.
 */
public class MazePlayTest {
    private MazeServer server;
    private MazeGame game;
    private BlockingQueue<Object> events;

    /**
     * Rebuilt from each enter message; walkTo and pickUp plan their paths on it.
     */
    private MazeMap map;
    private String mazeId;
    /**
     * The player's id; only dynamic objects with this id move at.
     */
    private int me;
    /**
     * The player's cell as last shown by a tick, starting on the map's start cell.
     */
    private Coord at;
    private long tick;
    /**
     * Tick of the player's last step; 0 until the first step after entering.
     */
    private long movedAt;
    /**
     * The event handle returned last; await clears it so that only a newly arrived event can
     * satisfy the wait.
     */
    private Object last;
    private final List<Coord> walked = new ArrayList<>();
    /**
     * Unique id to type, seeded from the enter message and then changed by pick-up, use and loss
     * events.
     */
    private final Map<String, ItemType> items = new HashMap<>();
    /**
     * Names of buffs on this player and curse buffs of appeared animals; never cleared between
     * mazes.
     */
    private final Set<String> buffs = new HashSet<>();
    private final Set<Integer> entered = new HashSet<>();
    private final Set<Integer> left = new HashSet<>();
    /**
     * Ids of picked-up items from the latest tick only: each tick replaces the list instead of
     * adding to it.
     */
    private List<Integer> hidden = new ArrayList<>();
    /**
     * Both stay null until their message arrives; the test sets them back to null to watch for a
     * new one.
     */
    private MazeProtocol.NPCStartMeetingMessage meeting;
    private MazeProtocol.MazeFinishMessage finish;

    @After
    public void tearDown() {
        game.getClient().close();
        server.stop();
    }

    /** What GameScreen does with each event; a step must go through an open wall unless it is a kick. */
    private Object handle(Object event) {
        if (event instanceof GameTickMessageEvent) {
            MazeProtocol.GameTickMessage t = ((GameTickMessageEvent) event).getMessage();
            tick = t.getTick();
            for (MazeProtocol.MazeDynamicObjectProto o : t.getDynamicObjectsList()) {
                Coord c = new Coord(o.getBase().getX(), o.getBase().getY());
                // Other objects, and ticks where this player's cell is unchanged, are skipped.
                if (o.getBase().getId() != me || c.equals(at)) continue;
                DIRECTION d = DIRECTION.obtainOneDirection(at, c);
                // Unless the move is a kick, the new cell must be exactly one step in direction d
                // through an open wall: from (2,3) to (3,3) passes only if d's dx and dy are 1 and
                // 0 and that wall is open, while a jump to (4,3) fails.
                assertTrue(at + " to " + c, o.getKickAss() || map.isCanMove(at, d) && c.equals(new Coord(at.x + d.dx, at.y + d.dy)));
                walked.add(at = c);
                movedAt = tick;
                // what the "already have" remark reads: a pickable item underfoot is now held
                MazeItemObject item = map.findItem(at);
                // hidden still holds the previous tick's list here, because it is replaced only
                // after this loop, so an item already hidden is not required to be held.
                if (item != null && item.getType().isCanPickup() && !hidden.contains(item.getId())) {
                    assertTrue(item.getType() + " held", items.containsKey(item.getUniqueId(mazeId)));
                }
            }
            // A list is kept per tick, so an item is only treated as hidden while the latest tick
            // reports it.
            hidden = t.getPickUpItemsIdsList();
            for (MazeProtocol.PlayerProto p : t.getEnterPlayersList()) entered.add(p.getId());
            left.addAll(t.getLeavePlayersList());
            for (MazeProtocol.BuffProto b : t.getPlayersBuffsList()) if (b.getUserId() == me) buffs.add(b.getType());
            for (MazeProtocol.AnimalProto a : t.getAppearedAnimalsList()) buffs.add(a.getCurseBuff());
        } else if (event instanceof MazePickUpItemMessageEvent) {
            MazeProtocol.UserItemProto p = ((MazePickUpItemMessageEvent) event).getMessage().getItem();
            items.put(p.getUniqueId(), ItemType.valueOf(p.getType()));
        } else if (event instanceof UseItemMessageEvent) {
            MazeProtocol.UserItemProto p = ((UseItemMessageEvent) event).getMessage().getItem();
            // A used item is dropped only when its durability has reached 0; an item with uses
            // left stays held.
            if (p.getDurability() <= 0) items.remove(p.getUniqueId());
        } else if (event instanceof LostItemMessageEvent) {
            items.remove(((LostItemMessageEvent) event).getMessage().getUniqueId());
        } else if (event instanceof NPCStartMeetingMessageEvent) {
            meeting = ((NPCStartMeetingMessageEvent) event).getMessage();
        } else if (event instanceof FinishMessageEvent) {
            finish = ((FinishMessageEvent) event).getMessage();
        }
        // The event is returned so that until can keep it in last for await's check.
        return event;
    }

    private void until(BooleanSupplier done) throws InterruptedException {
        // One 60-second deadline covers the whole wait, not each event; once it has passed, poll
        // returns null on an empty queue and the assertion reports the player's cell.
        long end = System.currentTimeMillis() + 60000;
        // The condition is tested before polling, so a wait that already holds returns without
        // taking any event.
        while (!done.getAsBoolean()) {
            Object event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            assertNotNull("timed out at " + at, event);
            last = handle(event);
        }
    }

    private <T> T await(Class<T> type) throws InterruptedException {
        last = null;
        until(() -> type.isInstance(last));
        return type.cast(last);
    }

    private void enterMaze() throws InterruptedException {
        // Asks to enter the maze; the enter message carries the maze, the player and the player's
        // items.
        game.getClient().ready(null, false);
        MazeProtocol.MazeEnterMessage enter = await(MazeEnterMessageEvent.class).getMessage();
        map = MazeModelTest.fromProto(enter.getMaze());
        mazeId = enter.getMazeUniqueId();
        me = enter.getUser().getPlayer().getId();
        at = new Coord(enter.getUser().getPlayer().getX(), enter.getUser().getPlayer().getY());
        assertEquals(map.getStart(), at);
        // Reset per maze so that steps, hidden items and held items from an earlier maze do not
        // carry over.
        walked.clear();
        hidden = new ArrayList<>();
        movedAt = 0;
        items.clear();
        for (MazeProtocol.UserItemProto p : enter.getUser().getItemsList()) items.put(p.getUniqueId(), ItemType.valueOf(p.getType()));
    }

    /** GameScreen's tap: the path from the player's cell, sent without that cell. */
    private void walkTo(Coord target) throws InterruptedException {
        List<Coord> path = new PathFinder(map, at, target).find();
        // The path begins with the player's own cell, so it is dropped: a path [(1,1),(1,2),(1,3)]
        // is sent as [(1,2),(1,3)].
        path.remove(0);
        game.getClient().pathDirection(path);
        // The wait also ends on a finish, since reaching the exit may end the maze before a tick
        // shows the target cell.
        until(() -> at.equals(target) || finish != null);
    }

    private boolean held(ItemType type) {
        // Matches by type, whatever unique id the held item has.
        return items.containsValue(type);
    }

    /** Walks to the nearest item of a wanted type that lies in view and is not held; null if there is none. */
    private String pickUp(Predicate<ItemType> wanted) throws InterruptedException {
        MazeItemObject nearest = null;
        for (MazeItemObject item : map.getItemObjects().values()) {
            // An item qualifies if it is of a wanted type, not yet hidden and not held; among
            // those, the one with the shortest PathFinder path wins, and on a tie the one found
            // first is kept.
            if (wanted.test(item.getType()) && !hidden.contains(item.getId()) && !items.containsKey(item.getUniqueId(mazeId))
                    && (nearest == null || new PathFinder(map, at, item.getMazeCoord()).find().size()
                    < new PathFinder(map, at, nearest.getMazeCoord()).find().size())) {
                nearest = item;
            }
        }
        if (nearest == null) return null;
        walkTo(nearest.getMazeCoord());
        String uniqueId = nearest.getUniqueId(mazeId);
        // The pick-up message must be handled before the tick that shows the arrival, as handle's
        // held check also requires.
        assertEquals(nearest.getType(), items.get(uniqueId));
        final long pickedAt = tick;
        // Waits for a later tick so that hidden includes the item just picked up.
        until(() -> tick > pickedAt);
        assertTrue("hidden on the map", hidden.contains(nearest.getId()));
        return uniqueId;
    }

    /** A new anonymous player of the game, in the hall; the game's events come in the queue returned. */
    private BlockingQueue<Object> join(MazeGame player) throws Exception {
        // Subscribed first so that no reply from the steps below is lost.
        BlockingQueue<Object> queue = GdxTestSupport.unhandledEvents(player.getEventBus());
        MazeClient client = player.getClient();
        client.sendRequestRegisterAnonUser();
        AnonUserCredentialsMessageEvent anon = next(queue, AnonUserCredentialsMessageEvent.class);
        client.sendRequestToGatewayServer();
        client.connectToMazeServer(next(queue, GatewayConnectEvent.class).getDefaultWorldServer());
        next(queue, ConnectionEvent.class);
        client.login(anon.getAnonLogin(), anon.getAnonToken(), "anon");
        // The first hall message comes after login and the second after createPlayer, which only
        // returns once the player exists.
        next(queue, MazeHallMessageEvent.class);
        client.createPlayer(new PlayerLook(PlayerSex.MALE, PlayerRace.HUMAN));
        next(queue, MazeHallMessageEvent.class);
        return queue;
    }

    @Test(timeout = 240000)
    public void swipeTapPickUpUseAndFinish() throws Exception {
        GdxTestSupport.install();
        server = new MazeServer(0, 0, 100, 3);
        server.start();
        game = new MazeGame(new LocalGameServices(), "127.0.0.1", server.getGatewayPort());
        events = join(game);
        MazeClient client = game.getClient();
        enterMaze();

        // Another player (a second game) comes into the maze and goes
        MazeGame other = new MazeGame(new LocalGameServices(), "127.0.0.1", server.getGatewayPort());
        BlockingQueue<Object> otherEvents = join(other);
        other.getClient().ready(null, false);
        Object otherEnter;
        while (!((otherEnter = otherEvents.poll(10, TimeUnit.SECONDS)) instanceof MazeEnterMessageEvent)) assertNotNull(otherEnter);
        final int otherId = ((MazeEnterMessageEvent) otherEnter).getMessage().getUser().getPlayer().getId();
        // This player's ticks must list the other player entering, and after its client closes,
        // leaving.
        until(() -> entered.contains(otherId));
        other.getClient().close();
        until(() -> left.contains(otherId));

        // The swipe's direction walks the player the way MazeMap.getNextCoord leads, up to a
        // dead end or an NPC, through open walls only
        List<Coord> expected = null;
        for (DIRECTION d : DIRECTION.values()) {
            // The first direction with an open wall from the start cell is the one swiped.
            if (!map.isCanMove(at, d)) continue;
            // A walker whose next and previous directions are both d lets MazeMap.getNextCoord
            // predict the cells the swipe should lead through.
            MazeDynamicObject walker = new MazeDynamicObject(me, at.cpy(), 2);
            walker.setNextDirection(d);
            walker.setPrevDirection(d);
            expected = new ArrayList<>();
            // The prediction stops where getNextCoord returns null or the next cell holds an alive
            // NPC.
            for (Coord c = at, n; (n = map.getNextCoord(c, walker)) != null && map.findAliveNPC(n) == null; c = n) {
                expected.add(n);
            }
            client.direction(d, tick, at);
            break;
        }
        // Waits for a finish, or for 10 ticks without a step once the player has moved: a last
        // step at tick 40 ends the wait at tick 51. With no step at all, the wait times out.
        until(() -> finish != null || movedAt > 0 && tick > movedAt + 10);
        // the finish may come before the tick that shows the last step onto the exit
        final int steps = Math.min(walked.size(), expected.size());
        assertEquals(expected.subList(0, steps), walked.subList(0, steps));
        // The full length is required only when no NPC meeting and no finish cut the walk short.
        if (meeting == null && finish == null) assertEquals(expected.size(), walked.size());
        // A finish during the swipe means a new maze is entered, so the map and state are rebuilt.
        if (finish != null) {
            finish = null;
            enterMaze();
        }

        // The NPCs' tributes and the door's key are picked up along tapped paths
        for (MazeItemObject npc : map.getItemObjects().values()) {
            for (ItemTypeBuilder.NPCTribute tribute : npc.getType().getNPCTribute()) {
                // Only tributes needed at 100 percent are collected; pickUp's null result is
                // ignored when none is in view.
                if (tribute.mNeedProcent == 100 && !held(tribute.mType)) pickUp(t -> t == tribute.mType);
            }
        }
        ItemType key = MazeMap.getNeedKeyForExit(map.getExitDoorType());
        // When the exit door needs a key, one must be in view and is picked up.
        if (key != null && !held(key)) assertNotNull(pickUp(t -> t == key));

        // A held spell is used; the server spends it and its buff or curse follows
        Predicate<ItemType> usable = t -> t.getBuffType() != null && t.getBuffType() != BuffType.GOLEM
                && t != ItemType.POTION_TELEPORT_TO_START && t != ItemType.POTION_TELEPORT_TO_FINISH;
        String spell = null;
        // Of several usable items, the last one in the HashMap's iteration order is chosen.
        for (Map.Entry<String, ItemType> item : items.entrySet()) if (usable.test(item.getValue())) spell = item.getKey();
        if (spell == null) spell = pickUp(usable);
        assertNotNull("a spell to use", spell);
        // The buff is read before use, since use can remove the item from items.
        BuffType buff = items.get(spell).getBuffType();
        client.wantUseItem(spell);
        assertEquals(spell, await(UseItemMessageEvent.class).getMessage().getItem().getUniqueId());
        // The use message left the spell's durability at 0, so handle dropped it.
        assertFalse(items.containsKey(spell));
        until(() -> buffs.contains(buff.name()));

        // Through the exit door the maze is finished, with its time and scores, and the hall
        // then offers the next maze; an NPC on the way lets the holder of its tribute pass
        meeting = null;
        boolean npcOnTheWay = false;
        // An NPC is on the way if any cell of the planned path holds an alive NPC that is not
        // hidden.
        for (Coord c : new PathFinder(map, at, map.getFinish()).find()) {
            MazeItemObject npc = map.findAliveNPC(c);
            npcOnTheWay |= npc != null && !hidden.contains(npc.getId());
        }
        walkTo(map.getFinish());
        if (npcOnTheWay) assertTrue(meeting.getPass());
        assertNotNull(finish);
        assertTrue(finish.getScoresCount() > 0);
        assertFalse(finish.getWinner());
        // After the finish the hall offers the maze with the next index: finishing index 0 leads
        // to a hall at index 1.
        assertEquals(finish.getFinishMazeIndex() + 1, await(MazeHallMessageEvent.class).getMessage().getLabyrinthIndex());
    }
}
