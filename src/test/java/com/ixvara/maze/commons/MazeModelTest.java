/*
 * Builds a small fixed maze the way a client decodes a maze enter message, then checks the rules
 * read from it: moves through walls, item lookups, exit doors and their keys, shortest paths,
 * corridor-following steps, and the item and buff tables. mazeForTests opens walls in a fresh
 * matrix with open and writes item ids into the cells' upper bits. It then serializes the result
 * into a MazeProto and rebuilds the map through fromProto, so every test reads a map that has made
 * a round trip through the protocol. MazeMoveControllerTest reuses mazeForTests.
 */
package com.ixvara.maze.commons;

import com.google.protobuf.ByteString;
import com.ixvara.maze.commons.MazeDynamicObject.DIRECTION;
import com.ixvara.maze.commons.MazeMap.Coord;
import com.ixvara.maze.protocol.MazeProtocol;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The maze as GameScreen builds it from a maze enter message, and the rules the game reads from it.
 */
public class MazeModelTest {

    /**
     * 3x2, start (0,0), finish (2,0) behind a gold door, all inner walls open but (0,0)|(0,1).
     * Items: gold door id 1 on the finish, gold key id 2 at (1,1), dragon id 3 at (2,1).
     */
    public static MazeMap mazeForTests(boolean night) {
        // Width 3 and height 2, so the cells are (0..2, 0..1). The matrix is indexed [x][y]. The
        // test that forbids moving BOTTOM from (0,0) shows that a fresh cell starts with its walls
        // closed.
        MazeMap built = new MazeMap(new Coord(0, 0), 3, 2, GroundType.SAND, night);
        int[][] m = built.getMatrix();
        // Six openings join all six cells. The only inner wall left closed is the one between
        // (0,0) and (0,1), which the path tests route around.
        open(m, 0, 0, DIRECTION.RIGHT);
        open(m, 1, 0, DIRECTION.RIGHT);
        open(m, 0, 1, DIRECTION.RIGHT);
        open(m, 1, 1, DIRECTION.RIGHT);
        open(m, 1, 0, DIRECTION.BOTTOM);
        open(m, 2, 0, DIRECTION.BOTTOM);
        m[2][0] |= 1 << 8;
        m[1][1] |= 2 << 8;
        m[2][1] |= 3 << 8;
        // Matrix bytes, size, start, finish, ground name and night all go into the proto.
        // fromProto rebuilds the map from this proto alone, so any field left unset here would be
        // lost in the rebuilt map.
        MazeProtocol.MazeProto proto = MazeProtocol.MazeProto.newBuilder()
                .setMatrix(ByteString.copyFrom(built.getMartixBytes())).setWidth(3).setHeight(2)
                .setStartX(0).setStartY(0).setFinishX(2).setFinishY(0).setGround("SAND").setNight(night)
                .addItems(item(1, 2, 0, ItemType.EXIT_DOOR_GOLD))
                .addItems(item(2, 1, 1, ItemType.GOLD_KEY))
                .addItems(item(3, 2, 1, ItemType.NPC_DRAGON)).build();
        return fromProto(proto);
    }

    /** The maze of a maze enter message, as GameScreen's constructor builds it. */
    public static MazeMap fromProto(MazeProtocol.MazeProto proto) {
        // The ground string must be an exact GroundType constant name, because valueOf throws on
        // any other text.
        return new MazeMap(proto.getMatrix().toByteArray(),
                new Coord(proto.getStartX(), proto.getStartY()), new Coord(proto.getFinishX(), proto.getFinishY()),
                proto.getWidth(), proto.getHeight(), GroundType.valueOf(proto.getGround()),
                MazeItemObject.fromProtoList(proto.getItemsList()), proto.getNight());
    }

    private static void open(int[][] m, int x, int y, DIRECTION d) {
        // The array is indexed by DIRECTION ordinal, so it depends on the order RIGHT, BOTTOM,
        // LEFT, TOP. getByNumberSafe(3) giving TOP, asserted below, matches that order.
        int[] bits = {MazeMap.WALL_RIGHT, MazeMap.WALL_BOTTOM, MazeMap.WALL_LEFT, MazeMap.WALL_TOP};
        m[x][y] &= ~bits[d.ordinal()];
        // Clears the neighbour's opposite wall too, so that both cells agree. The check that (1,0)
        // can move LEFT relies on this.
        m[x + d.dx][y + d.dy] &= ~bits[DIRECTION.back(d).ordinal()];
    }

    private static MazeProtocol.MazeItemObjectProto item(int id, int x, int y, ItemType type) {
        // The type is stored by enum name and the id and cell in the base object, which is the
        // form MazeItemObject.fromProtoList reads back.
        return MazeProtocol.MazeItemObjectProto.newBuilder().setType(type.name())
                .setBase(MazeProtocol.MazeObjectProto.newBuilder().setId(id).setX(x).setY(y)).build();
    }

    @Test
    public void mazeFromEnterMessageKeepsWallsItemsStartAndFinish() {
        MazeMap map = mazeForTests(true);
        assertTrue(map.isNight());
        assertEquals(GroundType.SAND, map.getGroundCode());
        assertTrue(map.isFinish(new Coord(2, 0)));
        assertFalse(map.isFinish(map.getStart()));

        assertTrue(map.isCanMove(new Coord(0, 0), DIRECTION.RIGHT));
        assertTrue(map.isCanMove(new Coord(1, 0), DIRECTION.LEFT));
        assertFalse(map.isCanMove(new Coord(0, 0), DIRECTION.BOTTOM));
        assertFalse(map.isCanMove(new Coord(0, 1), DIRECTION.TOP));
        assertFalse("board edge", map.isCanMove(new Coord(0, 0), DIRECTION.LEFT));
        // x = 3 is one past the last column of a width-3 maze.
        assertFalse(map.isGround(new Coord(3, 0)));

        assertSame(ItemType.GOLD_KEY, map.findItem(new Coord(1, 1)).getType());
        assertNull(map.findItem(new Coord(0, 1)));
        assertSame(ItemType.NPC_DRAGON, map.findAliveNPC(new Coord(2, 1)).getType());
        assertNull("a key is no NPC", map.findAliveNPC(new Coord(1, 1)));
        // While respawn ticks are above zero the dragon still lies on its cell for findItem, but
        // findAliveNPC skips it.
        map.findItem(new Coord(2, 1)).setRespaunTicks(4);
        assertNull("a dragon waiting to respawn", map.findAliveNPC(new Coord(2, 1)));
        assertSame(ItemType.NPC_DRAGON, map.findItemByType(ItemType.NPC_DRAGON).getType());
        // The unique id is the maze id, a dot and the item id. The key has id 2, so "m7" gives
        // "m7.2".
        assertEquals("m7.2", map.findItem(new Coord(1, 1)).getUniqueId("m7"));
    }

    @Test
    public void finishDoorsNeedTheirKey() {
        // The door type is read from the item on the finish cell, here id 1.
        assertSame(ItemType.EXIT_DOOR_GOLD, mazeForTests(false).getExitDoorType());
        assertSame(ItemType.GOLD_KEY, MazeMap.getNeedKeyForExit(ItemType.EXIT_DOOR_GOLD));
        assertSame(ItemType.SILVER_KEY, MazeMap.getNeedKeyForExit(ItemType.EXIT_DOOR_SILVER));
        assertNull(MazeMap.getNeedKeyForExit(ItemType.EXIT_DOOR));
        assertNull(MazeMap.getNeedKeyForExit(ItemType.EXIT_DOOR_INITIATION));
        assertNull(MazeMap.getNeedKeyForExit(null));
        // A map built without items has nothing on its finish, so no door type.
        assertNull("no door on the finish", new MazeMap(new Coord(0, 0), 2, 2, GroundType.SAND, false).getExitDoorType());
    }

    @Test
    public void pathFinderTakesTheShortestWayAroundWalls() {
        MazeMap map = mazeForTests(false);
        // (0,0)|(0,1) is walled: the short way goes round through (1,0) and (1,1)
        List<Coord> path = new PathFinder(map, new Coord(0, 0), new Coord(0, 1)).find();
        // The path includes both ends. Three steps via (1,0) and (1,1) avoid the closed wall.
        assertEquals(Arrays.asList(new Coord(0, 0), new Coord(1, 0), new Coord(1, 1), new Coord(0, 1)), path);
        path = new PathFinder(map, new Coord(0, 0), new Coord(2, 1)).find();
        // (2,1) is three steps away by two routes, through (2,0) or through (1,1). So only the
        // length and the legality of each step are checked, not the route.
        assertEquals(4, path.size());
        for (int i = 1; i < path.size(); i++) {
            // For neighbouring cells, obtainOneDirection gives the exact direction of the step.
            DIRECTION d = DIRECTION.obtainOneDirection(path.get(i - 1), path.get(i));
            assertTrue(map.isCanMove(path.get(i - 1), d));
            assertEquals(new Coord(path.get(i - 1).x + d.dx, path.get(i - 1).y + d.dy), path.get(i));
        }
        // a tap on the player's own cell: only that cell, which GameScreen refuses
        assertEquals(Arrays.asList(new Coord(1, 1)), new PathFinder(map, new Coord(1, 1), new Coord(1, 1)).find());

        // Closing (0,1)'s right side on both cells leaves (0,1) with no open wall, so find returns
        // null rather than an empty list.
        map.getMatrix()[0][1] |= MazeMap.WALL_RIGHT;
        map.getMatrix()[1][1] |= MazeMap.WALL_LEFT;
        assertNull("walled in", new PathFinder(map, new Coord(0, 0), new Coord(0, 1)).find());
    }

    @Test
    public void predictedStepsFollowTheCorridorAndNeverTurnBack() {
        MazeMap map = mazeForTests(false);
        // Speed 2. With next and previous direction both RIGHT, the walker keeps going right while
        // it can.
        MazeDynamicObject walker = new MazeDynamicObject(1, new Coord(0, 0), 2);
        walker.setNextDirection(DIRECTION.RIGHT);
        walker.setPrevDirection(DIRECTION.RIGHT);
        Coord c = new Coord(0, 0);
        StringBuilder steps = new StringBuilder();
        // getNextCoord returns the next cell and updates the walker's previous direction, which
        // each entry records. The 20-character cap, five entries of four characters, stops the
        // loop should the walk never end.
        while ((c = map.getNextCoord(c, walker)) != null && steps.length() < 20) {
            steps.append(c.x).append(c.y).append(walker.getPrevDirection().name().charAt(0)).append(' ');
        }
        // straight to the edge, down, back left, then up is walled and back right is turning back
        assertEquals("10R 20R 21B 11L 01L ", steps.toString());

        assertSame(DIRECTION.TOP, DIRECTION.getByNumberSafe(3));
        assertNull(DIRECTION.getByNumberSafe(4));
        // For a diagonal pair the horizontal direction is chosen: (0,0) to (1,1) gives RIGHT.
        assertSame(DIRECTION.RIGHT, DIRECTION.obtainOneDirection(new Coord(0, 0), new Coord(1, 1)));
        assertNull(DIRECTION.obtainOneDirection(new Coord(1, 1), new Coord(1, 1)));
    }

    @Test
    public void itemAndBuffRules() {
        // A compass works on its own ground only, other potions and curses everywhere
        assertTrue(ItemType.POTION_YELLOW_COMPASS.getBuffType().isBuffInGround(GroundType.SAND));
        assertFalse(ItemType.POTION_YELLOW_COMPASS.getBuffType().isBuffInGround(GroundType.LAVA));
        assertFalse(ItemType.POTION_GREEN_COMPASS.getBuffType().isBuffInGround(GroundType.SAND));
        assertTrue(ItemType.POTION_BOOST.getBuffType().isBuffInGround(GroundType.LAVA));
        assertTrue(ItemType.CURSE_SNATCH.getBuffType().isCurse());
        assertFalse(ItemType.POTION_RAVEN.getBuffType().isCurse());
        // Turning into a sheep removes an active golem buff. Maze.addBuff removes every buff in
        // getClearBuffs before it adds the new one.
        assertTrue(BuffType.SHEEPED.getClearBuffs().contains(BuffType.GOLEM));

        // Keys, gems, torch and tributes are picked up; ingredients and spells only received
        for (ItemType t : new ItemType[]{ItemType.GOLD_KEY, ItemType.GEMS_RED, ItemType.TORCH, ItemType.COW_TRIBUTE}) {
            assertTrue(t.name(), t.isCanPickup());
        }
        for (ItemType t : new ItemType[]{ItemType.INGREDIENT_RED, ItemType.POTION_BOOST, ItemType.NPC_COW, ItemType.EXIT_DOOR}) {
            assertFalse(t.name(), t.isCanPickup());
        }
        assertSame("the torch goes to the dock", BuffType.LIGHT, ItemType.TORCH.getBuffType());
        assertNull("gems go to the items window", ItemType.GEMS_BLUE.getBuffType());
        assertTrue(ItemType.GEMS_BLUE.isGems());
        assertFalse(ItemType.GEMS_POWER.isGems());

        // Who wants what tribute, and who lets everyone pass
        assertSame(ItemType.DRAGON_TRIBUTE, ItemType.NPC_DRAGON.getNPCTribute().get(0).mType);
        assertSame(AnimalType.SHEEP, ItemType.DRAGON_TRIBUTE.getFromAnimalType());
        // Maze.meet lets a player holding this tribute pass with this chance in percent, so 25
        // passes about one meeting in four.
        assertEquals(25, ItemType.NPC_MINOTAUR.getNPCTribute().get(1).mNeedProcent);
        assertTrue(ItemType.NPC_MINOTAUR.isKickToStart());
        assertTrue(ItemType.NPC_CHEST.getNPCTribute().isEmpty());
        // A chest has no tribute list, and with an empty list every meeting passes.
        assertTrue(ItemType.NPC_CHEST.isPassingNPC());
        assertFalse(ItemType.NPC_FIRE.isPassingNPC());
        assertFalse(ItemType.NPC_FIRE.isUndeadNPC());
        // Doors, gems and path points zoom in while standing on them
        assertTrue(ItemType.EXIT_DOOR_SILVER.isInZoom());
        assertFalse(ItemType.GOLD_KEY.isInZoom());
    }
}
