/*
 * Builds the drawable map for one maze as a libGDX TiledMap. The maze grid becomes a tile layer in
 * which each cell is a 4x4 block picked from the ground's texture sheet according to that cell's
 * walls. Four object layers are added after it, in this order: route arrows, the tap-target
 * cursor, the player's footsteps and the items. Callers then update item visibility, the target
 * marker and the footstep trail as play goes on. dispose releases the sheet texture that the
 * constructor loads.
 */
package com.ixvara.maze.background;

import android.graphics.Point;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapLayers;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.ixvara.maze.actors.MazeDynamicActor;
import com.ixvara.maze.commons.GroundType;
import com.ixvara.maze.commons.MazeDynamicObject;
import com.ixvara.maze.commons.MazeItemObject;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.screens.MazeRenderer;
import com.ixvara.maze.screens.MazeMoveController;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Each maze cell is drawn as a 4x4 block of 32-pixel tiles, so one cell spans 128 map units
 * (MazeRenderer.MAZE_CELL_SIZE). The 64 offsets further down are the cell centre.
 */
public class MazeTiledMap extends TiledMap {
	public static final int MAZE_TILE_PER_CELL = 4;
	public static final int MAZE_TILE_SIZE     = 32;
	/**
	 * The ground sheet holds 6 rows by 5 columns of tiles, and split cuts it on that grid.
	 */
	public static final int TILES_TEXTURE_COLS = 5;
	public static final int TILES_TEXTURE_ROWS = 6;
	
	/**
	 * Owned by this map and released in dispose.
	 */
	private Texture   mTilesTexture;
	private PathLayer mPathLayer;
	private PlayerPathTargetObject mPlayerPathTargetObject;

	private MapLayer  mCursorsLayer;
	private MapLayer  mPlayerFootstepLayer;
	private MapLayer  mItemsLayer;
	private TextureRegion mVacuumTextureRegion;
	private GroundType    mGround;

	/**
	 * Snapshot of the player's cell and facing, taken each time setPlayerPath lays a trail of two
	 * or more steps.
	 */
	private MazeMap.Coord mLastPlayerCoord;
	private MazeDynamicObject.DIRECTION mLastPlayerDirection;

	public MazeTiledMap(MazeMap map) {
		super();
		mGround = map.getGroundCode();
		
		// The ground name picks the sheet, so WATERGRASS loads textures/watergrass.png.
		final String texturePath = "textures/" + mGround.name().toLowerCase() + ".png";
		mTilesTexture = new Texture(Gdx.files.internal(texturePath));

		TextureRegion tilesRegion = new TextureRegion(mTilesTexture);
		TextureRegion[][] splitTiles = split(tilesRegion);
		// The split grid is indexed [row][col], so this is row 3, column 1.
		mVacuumTextureRegion = splitTiles[3][1];

		MapLayers layers = getLayers();
		// A 10x8 maze gives a 40x32 layer of 32-pixel tiles.
		MapLayer layer = new TiledMapTileLayer(map.getWidth() * MAZE_TILE_PER_CELL, map.getHeight() * MAZE_TILE_PER_CELL, MAZE_TILE_SIZE, MAZE_TILE_SIZE);
		for (int x=0;x<map.getWidth();x++) for (int y=0;y<map.getHeight();y++) {
			final Point [][] tilesIndex = getTilesByMap(map,x,y);
			for(int tx=0;tx<MAZE_TILE_PER_CELL;tx++) for(int ty=0;ty<MAZE_TILE_PER_CELL;ty++) {
				TiledMapTileLayer.Cell tile = new TiledMapTileLayer.Cell();
				// A Point's x selects the sheet row and its y the column, matching split's
				// [row][col] order.
				TextureRegion tileRegion = splitTiles[tilesIndex[tx][ty].x][tilesIndex[tx][ty].y];
				// The same region object is reused by every cell that shows that tile. The check
				// makes sure each region is flipped only once; flipping it on every reuse would
				// toggle it back and forth.
				if (!tileRegion.isFlipY()) {
					tileRegion.flip(false, true); // для оринтации отсчета y как в ml					
				}
				tile.setTile(new StaticTiledMapTile(tileRegion));
				((TiledMapTileLayer) layer).setCell(x*MAZE_TILE_PER_CELL + tx, y*MAZE_TILE_PER_CELL + ty, tile);
			}
		}
		layers.add(layer);
				
		mPathLayer = new PathLayer(Color.BLUE, map.getGroundCode());
		layers.add(mPathLayer);
		
		mCursorsLayer = new MapLayer();
		layers.add(mCursorsLayer);

		mPlayerFootstepLayer = new MapLayer();
		layers.add(mPlayerFootstepLayer);
		
		mItemsLayer = new MapLayer();
		layers.add(mItemsLayer);
		// Only items with a drawable get a map object, so the item layer can hold fewer entries
		// than the maze has items.
		for(MazeItemObject mazeItem : map.getItemObjects().values()) {
			if (MazeItemMapObject.isHaveDrawable(mazeItem.getType())) {
				final MazeItemMapObject mapObject = new MazeItemMapObject(mazeItem, mGround);
				mItemsLayer.getObjects().add(mapObject);	
			}
		}		
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if( mTilesTexture != null ) mTilesTexture.dispose();
	}

	public TextureRegion getVacuumTextureRegion() {
		return mVacuumTextureRegion;
	}
	
	/**
	 * Cuts the sheet into 32-pixel tiles, each framed by a 1-pixel border, so tiles repeat every
	 * 34 pixels. Row 2, column 3 starts at x=1+3*34=103, y=1+2*34=69. The last tile ends at x=169,
	 * y=203.
	 */
	private TextureRegion[][] split(TextureRegion tilesRegion) {
		int startX = tilesRegion.getRegionX() + 1;
		int startY = tilesRegion.getRegionY() + 1;
		TextureRegion[][] tiles = new TextureRegion[TILES_TEXTURE_ROWS][TILES_TEXTURE_COLS];
		int y = startY;
		for (int row = 0; row < TILES_TEXTURE_ROWS; row++, y += MAZE_TILE_SIZE + 2) {
			int x = startX;
			for (int col = 0; col < TILES_TEXTURE_COLS; col++, x += MAZE_TILE_SIZE + 2) {
				tiles[row][col] = new TextureRegion(tilesRegion.getTexture(), x, y, MAZE_TILE_SIZE, MAZE_TILE_SIZE);
			}
		}
		return tiles;
	}
	
	/**
	 * Each item whose id is in the list is hidden and every other item is shown. A later call with
	 * a shorter list therefore makes items reappear. The cast holds because the constructor adds
	 * only MazeItemMapObject instances to this layer.
	 */
	public void setPickUpItemsIds(List<Integer> itemsIds) {
		for(MapObject object : mItemsLayer.getObjects()) {
			final MazeItemMapObject mazeMapObject = (MazeItemMapObject) object;
			mazeMapObject.setVisible(!itemsIds.contains(mazeMapObject.getItem().getId()));
		}
	}
	
	/**
	 * Returns the visibility of the first object with this id. It returns false when no object
	 * matches, which includes items that have no drawable.
	 */
	public boolean isVisibleItemObject(int itemId) {
		for(MapObject object : mItemsLayer.getObjects()) {
			final MazeItemMapObject mazeMapObject = (MazeItemMapObject) object;
			if( mazeMapObject.getItem().getId() == itemId ) {
				return mazeMapObject.isVisible();
			}
		}
		return false;
	}
	
	/**
	 * Replaces any earlier marker. Cell (2,3) gives a marker centred at (320,448).
	 */
	public void setPlayerPathTarget(MazeMap.Coord pathTargetCoord) {
		 removePlayerPathTarget();
		final float x = pathTargetCoord.x * MazeRenderer.MAZE_CELL_SIZE + 64;
		final float y = pathTargetCoord.y * MazeRenderer.MAZE_CELL_SIZE + 64;
		mPlayerPathTargetObject = new PlayerPathTargetObject(x,y, mGround);
		mCursorsLayer.getObjects().add(mPlayerPathTargetObject);
	}

	/**
	 * Calling this with no marker set does nothing.
	 */
	public void removePlayerPathTarget() {
		if(mPlayerPathTargetObject != null) {
			mCursorsLayer.getObjects().remove(mPlayerPathTargetObject);
			mPlayerPathTargetObject = null;
		}
	}
	
	/**
	 * Rebuilds the footstep trail. A one-entry path leaves the trail empty and keeps the last
	 * player snapshot. Otherwise every step gets two prints and the snapshot is refreshed.
	 */
	public void setPlayerPath(List<MazeMoveController.ActorPathStep> playerPath, MazeDynamicActor player, boolean isTwoStepMove) {
		//снесем все старые следы
		for(Iterator<MapObject> iter = mPlayerFootstepLayer.getObjects().iterator(); iter.hasNext(); ) {
			iter.next(); iter.remove();
		}
		if(playerPath.size() == 1) {
			//расчитывать нечего, уже стоим на этом месте
		} else {
			for(int i=0;i<playerPath.size(); i++) {
				final MazeMoveController.ActorPathStep stepFrom = playerPath.get(i);
				MazeMoveController.ActorPathStep stepTo = null;
				if( i < (playerPath.size()-1) ) {
					stepTo = playerPath.get(i+1);
				}
				
				// When the facing changes at a step, the print is turned to the midpoint angle,
				// min+45. For example, 90 to 180 gives 135.
				float degree = stepFrom.mDirection.getRotation();
				float degreeTo = stepTo != null ? stepTo.mDirection.getRotation() : stepFrom.mDirection.getRotation();
				final boolean isNeedRotate = (degree != degreeTo);
				if( isNeedRotate ) {
					// 0 is treated as 360 so that a turn between 0 and 270 gives 315 rather than a
					// midpoint on the far side of the circle.
					if( (degree == 0 && degreeTo == 270) ) {
						degree = 360;
					} else if( (degreeTo == 0 && degree == 270) ) {
						degreeTo = 360;
					}
					degree = Math.min(degree, degreeTo) + 45;					
				}
				float deltaAlphaPerSec = 0;
				// The first print fades out at 2 per second. The last print fades in at 1 per
				// second, but only for a two-step move. All other prints keep their alpha.
				if( i == 0 ) deltaAlphaPerSec = -2f;
				if( stepTo == null && isTwoStepMove ) deltaAlphaPerSec = 1f;
				
				// The two prints sit diagonally either side of the cell centre at (64,64): one at
				// (76,51) and one at (51,76).
				float x = stepFrom.mCoord.x * MazeRenderer.MAZE_CELL_SIZE + 76;
				float y = stepFrom.mCoord.y * MazeRenderer.MAZE_CELL_SIZE + 51;				
				PlayerFootStepObject anim = new PlayerFootStepObject(x, y, degree, deltaAlphaPerSec, mGround);
				mPlayerFootstepLayer.getObjects().add(anim);

				x = stepFrom.mCoord.x * MazeRenderer.MAZE_CELL_SIZE + 51;
				y = stepFrom.mCoord.y * MazeRenderer.MAZE_CELL_SIZE + 76;
				PlayerFootStepObject anim1 = new PlayerFootStepObject(x, y, degree, deltaAlphaPerSec, mGround);
				mPlayerFootstepLayer.getObjects().add(anim1);
				
			}
			
			mLastPlayerCoord = player.getMazeCoord().cpy();
			mLastPlayerDirection = player.getMazeObject().getCurrentDirection();
		}
		
	}

	/**
	 * This only hides the arrows; PathLayer.setVisible(Set) can show them again.
	 */
	public void hideRightPath() {
		mPathLayer.setVisible(false);
	}

	/**
	 * Picks a ground tile from column 4. Half the time this is row 0; otherwise the row is
	 * abs(nextInt()%4), which can also be 0. So row 0 comes up about 5/8 of the time and rows 1 to
	 * 3 about 1/8 each.
	 */
	private Point getGroundTile() {
		int rand = new Random().nextInt();
		if( rand % 2 == 0 ) {
			return new Point(Math.abs(new Random().nextInt() % 4), 4);
		} 		
		return new Point(0, 4);
	}
	
	/**
	 * Returns the sheet indices for one cell's 4x4 block, indexed [tx][ty]. ty=0 is the edge
	 * checked against topWall and ty=3 the edge checked against bottomWall. Each side block sets
	 * its two middle edge tiles and one corner, and that corner also depends on the next wall.
	 * Left owns the bottom-left corner, bottom the bottom-right, right the top-right and top the
	 * top-left.
	 */
	private Point [][] getTilesByMap(MazeMap map, int mx, int my) {
		final Point tilesIndex [][] = new Point[MAZE_TILE_PER_CELL][MAZE_TILE_PER_CELL];
		//заполним все черным
		for(int i=0;i<MAZE_TILE_PER_CELL; i++) Arrays.fill(tilesIndex[i], new Point(5, 0));

		if( map.leftWall(mx,my) ) {
			tilesIndex[0][1] = new Point(3,2);
			tilesIndex[0][2] = new Point(3,2);			

			if( map.bottomWall(mx,my) ) {
				tilesIndex[0][3] = new Point(1,1);
			} else {
				tilesIndex[0][3] = new Point(3,2);
			}			
		} else {
			tilesIndex[0][1] = getGroundTile();
			tilesIndex[0][2] = getGroundTile();			
			
			if( map.bottomWall(mx,my) ) {
				tilesIndex[0][3] = new Point(2,1);
			} else {
				tilesIndex[0][3] = new Point(2,2);
			}						
		}

		if( map.bottomWall(mx,my) ) {
			tilesIndex[1][3] = new Point(2,1);
			tilesIndex[2][3] = new Point(2,1);			
			
			if( map.rightWall(mx,my) ) {
				tilesIndex[3][3] = new Point(1,2);
			} else {
				tilesIndex[3][3] = new Point(2,1);
			}
		} else {
			tilesIndex[1][3] = getGroundTile();
			tilesIndex[2][3] = getGroundTile();			
			
			if( map.rightWall(mx,my) ) {
				tilesIndex[3][3] = new Point(3,0);
			} else {
				tilesIndex[3][3] = new Point(2,0);
			}			
		}

		if( map.rightWall(mx,my) ) {
			tilesIndex[3][1] = new Point(3,0);
			tilesIndex[3][2] = new Point(3,0);			
			
			if( map.topWall(mx,my) ) {
				tilesIndex[3][0] = new Point(0,2);
			} else {
				tilesIndex[3][0] = new Point(3,0);
			}			
		} else {
			tilesIndex[3][1] = getGroundTile();
			tilesIndex[3][2] = getGroundTile();
			
			if( map.topWall(mx,my) ) {
				tilesIndex[3][0] = new Point(4,1);
			} else {
				tilesIndex[3][0] = new Point(4,0);
			}
		}

		if( map.topWall(mx,my) ) {
			tilesIndex[1][0] = new Point(4,1);
			tilesIndex[2][0] = new Point(4,1);
			
			if( map.leftWall(mx,my) ) {
				tilesIndex[0][0] = new Point(0,1);
			} else {
				tilesIndex[0][0] = new Point(4,1);
			}
		} else {
			tilesIndex[1][0] = getGroundTile();
			tilesIndex[2][0] = getGroundTile();
			
			if( map.leftWall(mx,my) ) {
				tilesIndex[0][0] = new Point(3,2);
			} else {
				tilesIndex[0][0] = new Point(4,2);
			}			
		}

		// The centre 2x2 of the block is always ground, whatever the walls.
		tilesIndex[1][1] = getGroundTile();
		tilesIndex[2][1] = getGroundTile();

		tilesIndex[2][2] = getGroundTile();
		tilesIndex[1][2] = getGroundTile();
		
		return tilesIndex;
	}

	public PathLayer getPathLayer() {
		return mPathLayer;
	}
}
