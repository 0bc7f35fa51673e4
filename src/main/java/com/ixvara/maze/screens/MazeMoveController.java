/*
 * Moves maze actors and predicts their paths over a MazeMap with a fixed tick length. moving()
 * passes that tick length to the actor. getActorPath() walks the map to list upcoming cells, then
 * restores the object's direction.
 */
package com.ixvara.maze.screens;

import com.ixvara.maze.actors.MazeDynamicActor;
import com.ixvara.maze.commons.MazeDynamicObject;
import com.ixvara.maze.commons.MazeMap;

import java.util.ArrayList;
import java.util.List;

public class MazeMoveController {

	public static class ActorPathStep {
		public MazeMap.Coord mCoord;
		public MazeDynamicObject.DIRECTION mDirection;
		
		public ActorPathStep(MazeMap.Coord coord, MazeDynamicObject.DIRECTION direction) {
			mCoord = coord;
			mDirection = direction;
		}
	}
	private MazeMap mMap;
	private float mTickLength;
	
	public MazeMoveController(float tickLength, MazeMap map) {
		mTickLength = tickLength;
		mMap = map;
	}
	
	public void moving(MazeDynamicActor actor, long tickNumber, MazeMap.Coord prevCoord) {
		actor.moving(mTickLength, tickNumber, prevCoord, null);
	}
	
	/**
	 * Returns at most count + 1 steps; for example, with count 3, a set direction and a map that
	 * returns null on the second lookup, the list holds the current cell plus one step.
	 */
	public List<ActorPathStep> getActorPath(MazeDynamicActor actor, int count) {
		List<ActorPathStep> result = new ArrayList<>();
		MazeDynamicObject mazeObject = actor.getMazeObject();
		MazeDynamicObject.DIRECTION lastDirection = mazeObject.getPrevDirection();
		MazeMap.Coord coord = actor.getMazeCoord();
		
		if (lastDirection != null) {
			result.add(new ActorPathStep(coord, lastDirection));
		}
		for(int i = 0; i < count; i++) {
			// getNextCoord is followed by a read of getPrevDirection, so each step records
			// whatever direction the object holds after that lookup.
			coord = mMap.getNextCoord(coord, mazeObject);
			if (coord == null) {
				break;
			}
			result.add(new ActorPathStep(coord, mazeObject.getPrevDirection()));
		}
		// keep the original direction after tracing the path
		mazeObject.setPrevDirection(lastDirection);
		return result;
	}
	
	public void changeActorDirection(MazeDynamicActor actor, MazeDynamicObject.DIRECTION direction) {
		// Setting both the next and previous direction makes the new direction take effect for the
		// next move and for path tracing.
		actor.getMazeObject().setNextDirection(direction);
		actor.getMazeObject().setPrevDirection(direction);
	}
	
}
