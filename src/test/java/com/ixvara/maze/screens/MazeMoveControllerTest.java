/*
 * Drives a MazeDynamicActor through MazeMoveController with hand-made server tick protos and
 * checks its pixel position and alpha after given frame times, as well as the predicted footprints
 * along the corridors of MazeModelTest's maze. actor builds an actor that needs no textures. tick
 * imitates one server tick: update from the proto, then moving with the cell the actor left.
 */
package com.ixvara.maze.screens;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ixvara.maze.actors.MazeDynamicActor;
import com.ixvara.maze.commons.MazeDynamicObject;
import com.ixvara.maze.commons.MazeDynamicObject.DIRECTION;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.commons.MazeModelTest;
import com.ixvara.maze.protocol.MazeProtocol;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * A player is moved by the server's ticks as MazeRenderer.updateDynamicObject does it, and
 * its predicted footprints follow the maze.
 */
public class MazeMoveControllerTest {

    private static MazeDynamicActor actor(int x, int y) {
        // The animations are one-frame regions with no texture, so the test needs no graphics
        // files. The object's speed of 0 is replaced by the speed in each proto.
        MazeDynamicActor actor = new MazeDynamicActor(new MazeDynamicObject(5, new MazeMap.Coord(x, y), 0)) {
            @Override
            protected Animation[] createStopAnimations(DIRECTION direction) {
                return new Animation[]{new Animation(1, new TextureRegion())};
            }

            @Override
            protected Animation[] createWalkAnimations(DIRECTION direction) {
                return createStopAnimations(direction);
            }
        };
        actor.initDrawable();
        // Places the actor at the pixel centre of its cell. Cell x is centred at 64 + 128x, so
        // cell 0 is at 64.
        actor.normolizePosition(actor.getMazeCoord());
        return actor;
    }

    private static void tick(MazeMoveController controller, MazeDynamicActor actor, long tick,
                             int x, int y, DIRECTION current, long startMoveTick, boolean kick) {
        MazeProtocol.MazeDynamicObjectProto.Builder proto = MazeProtocol.MazeDynamicObjectProto.newBuilder()
                .setBase(MazeProtocol.MazeObjectProto.newBuilder().setId(5).setX(x).setY(y))
                .setPrevDirection(DIRECTION.RIGHT.ordinal()).setSpeed(2)
                .setStartMoveTick(startMoveTick).setKickAss(kick);
        if (current != null) {
            proto.setCurrentDirection(current.ordinal());
        }
        // The coordinate is copied before update, so moving gets the cell the actor left.
        MazeMap.Coord prev = actor.getMazeCoord().cpy();
        actor.update(proto.build());
        controller.moving(actor, tick, prev);
    }

    @Test
    public void ticksWalkThePlayerFromCellToCell() {
        // Each server tick lasts 0.25 seconds, so a move at speed 2 takes 0.5 seconds.
        MazeMoveController controller = new MazeMoveController(0.25f, MazeModelTest.mazeForTests(false));
        MazeDynamicActor actor = actor(0, 0);

        // The move started at this very tick, 7, so it starts a walk from (0,0) to (1,0).
        tick(controller, actor, 7, 1, 0, DIRECTION.RIGHT, 7, false);
        actor.act(0.25f);
        // After 0.25 s of the 0.5 s move, x = 64 + (192 − 64) / 2 = 128.
        assertEquals("half way after half of 2 ticks", 128, actor.getX(), 0.01);
        actor.act(0.25f);
        assertEquals("centred in cell 1", 192, actor.getX(), 0.01);

        // a tick whose move started earlier, and a standing tick, start no new move
        tick(controller, actor, 9, 2, 0, DIRECTION.RIGHT, 8, false);
        tick(controller, actor, 10, 2, 0, null, 10, false);
        actor.act(1);
        assertEquals(192, actor.getX(), 0.01);

        // a kick back to the start slides there; a teleport fades out, jumps and fades in
        tick(controller, actor, 11, 0, 0, null, 11, true);
        actor.act(0.5f);
        assertEquals(64, actor.getX(), 0.01);
        // A jump of three cells is shown as a teleport. Alpha falls to 0 in 0.25 s, then x jumps
        // to 64 + 3 × 128 = 448, then alpha returns to 1.
        tick(controller, actor, 12, 3, 0, DIRECTION.RIGHT, 12, false);
        actor.act(0.25f);
        assertEquals(0, actor.getColor().a, 0.01);
        actor.act(0);
        assertEquals(448, actor.getX(), 0.01);
        actor.act(0.25f);
        assertEquals(1, actor.getColor().a, 0.01);
    }

    @Test
    public void predictedFootprintsStopWhereTheCorridorEnds() {
        MazeMoveController controller = new MazeMoveController(0.25f, MazeModelTest.mazeForTests(false));
        MazeDynamicActor actor = actor(0, 0);
        controller.changeActorDirection(actor, DIRECTION.RIGHT);

        // The footprints are (0,0), (1,0), (2,0), (2,1) and (1,1). Index 3 is (2,1), reached by
        // going down from the right edge.
        List<MazeMoveController.ActorPathStep> path = controller.getActorPath(actor, 4);
        assertEquals("the own cell and four steps", 5, path.size());
        assertEquals(new MazeMap.Coord(2, 1), path.get(3).mCoord);
        assertSame(DIRECTION.BOTTOM, path.get(3).mDirection);
        assertSame("tracing leaves the direction as it was", DIRECTION.RIGHT, actor.getMazeObject().getPrevDirection());

        // The actor's own coordinate is moved in place to (1,1), without a server tick, so that
        // the trace starts there.
        actor.getMazeCoord().x = 1;
        actor.getMazeCoord().y = 1;
        controller.changeActorDirection(actor, DIRECTION.LEFT);
        assertEquals("(0,1) is a dead end", 2, controller.getActorPath(actor, 4).size());
    }
}
