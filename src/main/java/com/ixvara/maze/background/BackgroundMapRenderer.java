/*
 * Renders a MazeMap through libGDX's orthogonal tiled renderer by wrapping it in a MazeTiledMap.
 * Tile layers draw as usual, and objects on the other layers draw through renderObject with their
 * own tint, opacity, scale and rotation. act is meant to run each frame before drawing: it
 * advances path-layer and animated objects and switches item textures by their distance from the
 * watched actor. setPlayerPath forwards the planned route to the map, and the renderer owns the
 * map it created and disposes of it.
 */
package com.ixvara.maze.background;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.ixvara.maze.actors.MazeDynamicActor;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.screens.MazeMoveController;

import java.util.List;

/**
 * Draws the maze ground of a MazeTiledMap and, over it, the objects of its other layers: path
 * arrows, the path target, footsteps and items.
 */
public class BackgroundMapRenderer extends OrthogonalTiledMapRenderer {

	public BackgroundMapRenderer(MazeMap map) {
		super(new MazeTiledMap(map));
	}

	/**
	 * Advances the animated objects and shows the near look of the items next to the watched actor.
	 */
	public void act(float delta, MazeDynamicActor watchActor) {
		for (MapLayer layer : getMap().getLayers()) {
			// Tile layers hold no objects to advance.
			if (layer instanceof TiledMapTileLayer) continue;
			if (layer instanceof PathLayer) ((PathLayer) layer).animate(delta);
			for (MapObject object : layer.getObjects()) {
				if (object instanceof MazeItemMapObject && watchActor != null) {
					final MazeItemMapObject item = (MazeItemMapObject) object;
					final MazeMap.Coord coord = watchActor.getMazeCoord();
					// Near means within one cell on both axes, the 3×3 block around the actor; for
					// an actor at (4,4), an item at (5,3) is near and one at (6,4) is not.
					final boolean near = Math.abs(item.getItem().getMazeCoord().x - coord.x) <= 1
							&& Math.abs(item.getItem().getMazeCoord().y - coord.y) <= 1;
					// The texture is swapped only for items that have a near look, and only when
					// the near state changes, so it is not reset every frame.
					if (item.isHaveNearAnimation() && near != item.isPlayerNear()) item.setItemTexture(near);
				}
				if (object instanceof AnimTextureMapObject) ((AnimTextureMapObject) object).act(delta);
			}
		}
	}

	@Override
	public void renderObject(MapObject object) {
		// Objects that are not texture objects, hidden objects and objects with a null region are
		// all skipped.
		if (!(object instanceof TextureMapObject) || !object.isVisible()) return;
		final TextureMapObject textureObject = (TextureMapObject) object;
		final TextureRegion region = textureObject.getTextureRegion();
		if (region == null) return;

		// The batch colour is copied so it can be restored after this object's tint and opacity
		// are applied.
		final Color batchColor = spriteBatch.getColor().cpy();
		final Color color = object.getColor();
		spriteBatch.setColor(color.r, color.g, color.b, color.a * object.getOpacity());
		// Position and scale are multiplied by unitScale, while origin and size stay in region
		// pixels.
		spriteBatch.draw(region, textureObject.getX() * unitScale, textureObject.getY() * unitScale,
				textureObject.getOriginX(), textureObject.getOriginY(),
				region.getRegionWidth(), region.getRegionHeight(),
				textureObject.getScaleX() * unitScale, textureObject.getScaleY() * unitScale,
				textureObject.getRotation());
		spriteBatch.setColor(batchColor);
	}

	public void setPlayerPath(List<MazeMoveController.ActorPathStep> path, MazeDynamicActor player, boolean isTwoStepMove) {
		((MazeTiledMap) getMap()).setPlayerPath(path, player, isTwoStepMove);
	}

	@Override
	public void dispose() {
		super.dispose();
		// The map was created in the constructor, so the renderer disposes of it.
		getMap().dispose();
	}
}
