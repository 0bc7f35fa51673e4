/*
 * Draws the maze part of a game screen with libGDX: a scene2d stage of actors over a tiled
 * background, clipped to a window inside a HUD stage, with a light-map pass when the map is night.
 * Incoming game state enters through updateDynamicObject, addNewPlayers, addAnimals and
 * removeActorsByIds, which share id-keyed actor maps and hand movement to the move controller.
 * Each frame act steers the camera through its modes, and render creates the background renderer
 * and the night resources on first use before drawing. Calls that reach the tiled map (gameTick,
 * setPath, setPathVisible, setPlayerDirectionPath, clearPlayerDirectionPath) need render to have
 * run once.
 */
package com.ixvara.maze.screens;

import android.graphics.PointF;
import android.util.SparseArray;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Timer;
import com.ixvara.maze.Assets;
import com.ixvara.maze.actors.Animal;
import com.ixvara.maze.actors.IActorWithCustomShader;
import com.ixvara.maze.actors.MazeActorBase;
import com.ixvara.maze.actors.MazeDynamicActor;
import com.ixvara.maze.actors.Player;
import com.ixvara.maze.anim.MazeParticleEffect;
import com.ixvara.maze.anim.MoveCameraAction;
import com.ixvara.maze.background.BackgroundMapRenderer;
import com.ixvara.maze.background.MazeItemMapObject;
import com.ixvara.maze.background.MazeTiledMap;
import com.ixvara.maze.commons.AnimalType;
import com.ixvara.maze.commons.BuffType;
import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.commons.MazeDynamicObject;
import com.ixvara.maze.commons.MazeItemObject;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.commons.MazeObject;
import com.ixvara.maze.commons.PlayerLook;
import com.ixvara.maze.protocol.MazeProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MazeRenderer {
    /**
     * Light sprite sizes in world units: 384 is three maze cells across and 1152 is nine.
     */
    public static final int DEFAULT_LIGHT_SIZE = 384;
    public static final int MAX_LIGHT_SIZE = 1152;
    public static final int MAZE_CELL_SIZE = 128;
    /**
     * With this offset at 0 the inbound window size equals the window size.
     */
    private static final float MAZE_WINDOW_TOP_OFFSET = 0;

    /**
     * Camera behaviour chosen in act: follow the watched actor, or one of the two legs of the tour
     * that shows the exit and comes back.
     */
    enum CameraMode {
        WATCH_PLAYER,
        MOVE_TO_EXIT,
        MOVE_TO_PLAYER
    }

    /**
     * Item types that get an extra mouth actor in addTalkingNPC.
     */
    private static Set<ItemType> mTalkingNPCTypes = new HashSet<>(Arrays.asList(ItemType.NPC_MASTER_INITIATION));

    private MazeMap mMap;
    private Rectangle mMazeRenderWindow = new Rectangle();
    private Rectangle mMazeRenderScissors = new Rectangle();
    /**
     * Size of the on-screen maze window; its height is subtracted from the stage height when the
     * camera centre is offset.
     */
    private PointF mMazeWindowSize;
    private PointF mMazeWindowInboundSize;
    private MazeStage mMazeStage = new MazeStage();
    private BackgroundMapRenderer mBackgroundRenderer;

    private MazeZoomController mZoomController;
    private MazeMoveController mActorMoveController;
    private MoveCameraAction mMoveCameraAction;
    /**
     * Side of the watched actor's light square, kept between DEFAULT_LIGHT_SIZE and MAX_LIGHT_SIZE
     * by optionPlayerLightSize.
     */
    private float mPlayerLightSize = DEFAULT_LIGHT_SIZE;

    /**
     * Cell of the in-zoom item the watched actor is standing on, or null when no such zoom is
     * active.
     */
    private MazeMap.Coord mWatchActorInZoomCoord;
    private MazeDynamicActor mWatchActor;
    private FrameBuffer mLightBuffer;
    List<Vector3> mLightsPositions; //x, y - coord , z - size
    private Texture mLightTexture;
    private ShaderProgram mDefaultShader;
    private ShaderProgram mLightShader;
    private boolean mHaveTorch;
    private float mGameTickLength;
    private List<MazeParticleEffect> mEffects = new ArrayList<>();
    private CameraMode mCameraMode = CameraMode.WATCH_PLAYER;

    /**
     * Mouth actors keyed by NPC item id.
     */
    private SparseArray<MazeActorBase<MazeObject>> mNPCMouth = new SparseArray<>();
    /**
     * Target and remaining steps of a path the player chose; both null means the predicted path is
     * shown instead.
     */
    private MazeMap.Coord mCurrentPlayerPathTarget;
    private List<MazeMoveController.ActorPathStep> mCurrentPlayerPath;
    /**
     * Path held until the background renderer exists, then passed on by
     * createBackgroundTileRenderer.
     */
    private List<MazeMap.Coord> mPath;

    /**
     * Players are a subset of the dynamic actors, indexed by the same ids.
     */
    private Map<Integer, Player> mPlayerMap = new HashMap<>();
    private Map<Integer, MazeDynamicActor> mDynamicActorsMap = new HashMap<>();
    /**
     * Picked-up item ids kept while the background renderer does not exist yet.
     */
    List<Integer> mPickUpItemsIds = new ArrayList<>();

    public MazeRenderer(MazeMap map, PointF mazeWindowSize, float gameTickLength,
                        MazeDynamicActor player, List<MazeProtocol.AnimalProto> animals, List<MazeMap.Coord> path) {
        mGameTickLength = gameTickLength;
        mMap = map;
        mMazeWindowSize = mazeWindowSize;
        mMazeWindowInboundSize = new PointF(mMazeWindowSize.x, mMazeWindowSize.y - MAZE_WINDOW_TOP_OFFSET);
        // Animals go in before the watch actor is set, so addActor appends them; the player is
        // then appended last and later actors are inserted before it.
        mZoomController = new MazeZoomController(mMazeStage.getOrthographicCamera());

        if (animals != null) {
            addAnimals(animals);
        }

        mActorMoveController = new MazeMoveController(gameTickLength, mMap);
        setWatchActor(player);
        addActor(player);
        mPath = path;
        addTalkingNPC();
    }

    public void showExit() {
        mCameraMode = CameraMode.MOVE_TO_EXIT;
    }

    /**
     * For each map item whose type is in mTalkingNPCTypes, adds an actor with the same id at a
     * copy of the item's cell, sized to the item's UI texture when one exists, so other code can
     * locate it through getNPCMouth.
     */
    private void addTalkingNPC() {
        for (MazeItemObject item : mMap.getItemObjects().values()) {
            if (mTalkingNPCTypes.contains(item.getType())) {
                MazeActorBase<MazeObject> mouth = new MazeActorBase<MazeObject>(
                        new MazeObject(item.getId(), item.getMazeCoord().cpy()));
                TextureRegion texture = MazeItemMapObject.getItemTextureRegionForUI(item.getType());

                if (texture != null) {
                    mouth.setSize(texture.getRegionWidth(), texture.getRegionHeight());
                }

                mNPCMouth.put(item.getId(), mouth);
                addActor(mouth);
            }
        }
    }

    /**
     * Returns null for an id with no mouth, as SparseArray.get does for absent keys.
     */
    public MazeActorBase<MazeObject> getNPCMouth(int npcId) {
        return mNPCMouth.get(npcId);
    }

    /**
     * Runs from the first render call and applies the pick-up ids and path that were stored
     * earlier.
     */
    private void createBackgroundTileRenderer() {
        mBackgroundRenderer = new BackgroundMapRenderer(mMap);
        setPickUpItemsIds(mPickUpItemsIds);
        if (mPath != null) {
            setPath(mPath);
        }

        // On a day map, when the watched actor is still on the start cell, the exit tour is
        // started one second later through showExit.
        if (!mMap.isNight() && mMap.getStart().equals(mWatchActor.getMazeCoord())) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    showExit();
                }
            }, 1f);
        }
    }

    /**
     * The camera is set with y pointing down, so a larger y is lower on screen.
     */
    public class MazeStage extends Stage {
        private MazeStage() {
            super(AbstractScreen.VIRTUAL_WIDTH, AbstractScreen.VIRTUAL_HEIGHT, false);
            getOrthographicCamera().setToOrtho(true, AbstractScreen.VIRTUAL_WIDTH, AbstractScreen.VIRTUAL_HEIGHT);
        }

        private OrthographicCamera getOrthographicCamera() {
            return ((OrthographicCamera) getCamera());
        }

        @Override
        public void act(float delta) {
            super.act(delta);
        }
    }

    /**
     * Camera state machine: in WATCH_PLAYER the camera is re-centred on every frame, while each
     * tour mode starts its move only when no move is running, because moveCameraTo sets
     * mMoveCameraAction and its closing runnable resets it.
     */
    public void act(float delta) {
        mZoomController.delta(delta);

        if (mCameraMode == CameraMode.WATCH_PLAYER) {
            centerCameraByActor(mWatchActor);
        } else if (mCameraMode == CameraMode.MOVE_TO_EXIT && mMoveCameraAction == null) {
            // Travels to the exit, then after the 0.5 second pause the mode becomes
            // MOVE_TO_PLAYER, which starts the move back; arriving there restores WATCH_PLAYER.
            moveCameraTo(getExitDoorCoord(), CameraMode.MOVE_TO_PLAYER, 1f);
            mZoomController.tempZoom(2.5f, 2.5f);
        } else if (mCameraMode == CameraMode.MOVE_TO_PLAYER && mMoveCameraAction == null) {
            moveCameraTo(new Vector2(
                    Math.round(mWatchActor.getX() + mWatchActor.getWidth() / 2),
                    Math.round(mWatchActor.getY() + mWatchActor.getHeight() / 2)), CameraMode.WATCH_PLAYER, 1f);
        }
    }

    /**
     * Gives the exit cell's corner in world units, not its centre: finish (5, 7) gives (640, 896).
     */
    private Vector2 getExitDoorCoord() {
        return new Vector2(mMap.getFinish().x * MAZE_CELL_SIZE, mMap.getFinish().y * MAZE_CELL_SIZE);
    }

    /**
     * Shifts the target down by 1.5 times half the difference between stage and window height,
     * using a fixed 1.5 where centerCameraByActor uses the current zoom; a stage 1280 high with a
     * 1000 window adds 210.
     */
    private void moveCameraTo(final Vector2 cameraCenterCoord, final CameraMode modeAfterMoving, float time) {
        Vector2 toCoord = new Vector2(
                cameraCenterCoord.x,
                cameraCenterCoord.y + 1.5f * (mMazeStage.getHeight() - mMazeWindowSize.y) / 2);
        mMoveCameraAction = new MoveCameraAction(toCoord, time);
        mMazeStage.addAction(Actions.sequence(mMoveCameraAction, Actions.delay(0.5f),
                new RunnableAction() {
                    @Override
                    public void run() {
                        mMoveCameraAction = null;
                        mCameraMode = modeAfterMoving;
                    }
                }));
    }

    /**
     * Order matters: the camera is updated before the light pass, which projects with it, and the
     * scissor window is pushed before the stage and background draw, then popped after the
     * effects.
     */
    public void render(Stage hudStage, float delta) {
        if (mBackgroundRenderer == null) {
            createBackgroundTileRenderer();
        }

        mMazeStage.getCamera().update();

        if (mMap.isNight()) {
            // Night resources are made on the first night frame and later freed by dispose.
            if (mLightBuffer == null) {
                initNight();
            }

            updatePlayerLight(delta);
            renderLights(mMazeStage.getSpriteBatch(), mMazeStage.getCamera(), mLightsPositions);

            //where objects will be beautifully highlighted
            //сюда ставим текстуры по которым будет расафренный свет
            mMazeStage.getSpriteBatch().setShader(mLightShader);
            mBackgroundRenderer.getSpriteBatch().setShader(mLightShader);

            // Unit 1 matches the u_lightmap sampler set in initNight.
            mLightBuffer.getColorBufferTexture().bind(1); // this is important! bind the FBO to the 2nd texture unit
            mLightTexture.bind(0); // we force the generator texture in unit 0 so we don't mess things up

            // Every frame each actor that takes a custom shader gets both the default and the
            // light shader.
            for (Actor actor : mMazeStage.getActors()) {
                if (actor instanceof IActorWithCustomShader) {
                    ((IActorWithCustomShader) actor).setCustomShader(mDefaultShader, mLightShader);
                }
            }
        }

        // The maze window is at the bottom of the HUD stage: with a HUD height of 1280 and a
        // window 1000 high, the rectangle starts at y 280.
        mMazeRenderWindow.set(
                0,
                hudStage.getHeight() - mMazeWindowSize.y + MAZE_WINDOW_TOP_OFFSET,
                mMazeWindowInboundSize.x, mMazeWindowInboundSize.y);

        ScissorStack.calculateScissors(
                hudStage.getCamera(), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), hudStage.getSpriteBatch().getTransformMatrix(),
                mMazeRenderWindow, mMazeRenderScissors);
        ScissorStack.pushScissors(mMazeRenderScissors);

        mMazeStage.act(delta);

        mBackgroundRenderer.setView((OrthographicCamera) mMazeStage.getCamera());
        mBackgroundRenderer.act(delta, mWatchActor);
        mBackgroundRenderer.render();

        mMazeStage.draw();

        if (!mEffects.isEmpty()) {
            renderEffects(delta);
        }

        ScissorStack.popScissors();
    }

    /**
     * Draws all active particle effects in one batch and drops each one whose draw returns true.
     */
    private void renderEffects(float delta) {
        mMazeStage.getSpriteBatch().begin();
        Iterator<MazeParticleEffect> it = mEffects.iterator();
        while (it.hasNext()) {
            MazeParticleEffect mazeEffect = it.next();
            if (mazeEffect.draw(mMazeStage.getSpriteBatch(), delta)) {
                it.remove();
            }
        }
        mMazeStage.getSpriteBatch().end();
    }

    /**
     * Grows the light by 200 units per second while a torch is held and shrinks it without one,
     * clamped at both ends; going from 384 to 1152 takes 3.84 seconds.
     */
    private void optionPlayerLightSize(float delta) {
        if (mHaveTorch && mPlayerLightSize < MAX_LIGHT_SIZE) {
            mPlayerLightSize = mPlayerLightSize + 200f * delta;
            if (mPlayerLightSize > MAX_LIGHT_SIZE) {
                mPlayerLightSize = MAX_LIGHT_SIZE;
            }
        } else if (!mHaveTorch && mPlayerLightSize > DEFAULT_LIGHT_SIZE) {
            mPlayerLightSize = mPlayerLightSize - 200f * delta;
            if (mPlayerLightSize < DEFAULT_LIGHT_SIZE) {
                mPlayerLightSize = DEFAULT_LIGHT_SIZE;
            }
        }
    }

    /**
     * Renders the light map into the frame buffer: it clears the buffer, then draws each light
     * texture centred on its x and y with side z, in world coordinates through the camera's
     * combined matrix.
     */
    private void renderLights(SpriteBatch batch, Camera camera, List<Vector3> lights) {
        mLightBuffer.begin();

        batch.setProjectionMatrix(camera.combined);
        batch.setShader(mDefaultShader);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        batch.setColor(1, 1, 1, 1);
        for (Vector3 light : lights) {
            batch.draw(mLightTexture, light.x - light.z / 2, light.y - light.z / 2, light.z, light.z);
        }
        batch.end();

        mLightBuffer.end();
    }

    /**
     * Index 0 is kept for the watched actor's light, which updatePlayerLight rewrites every night
     * frame.
     */
    private List<Vector3> createLights() {
        List<Vector3> lights = new ArrayList<>();

        lights.add(new Vector3(0, 0, 0));

        return lights;
    }

    /**
     * Keeps light 0 on the centre of the watched actor at the current light size.
     */
    private void updatePlayerLight(float delta) {
        optionPlayerLightSize(delta);

        Vector3 playerLight = mLightsPositions.get(0);
        playerLight.x = mWatchActor.getX() + mWatchActor.getWidth() / 2;
        playerLight.y = mWatchActor.getY() + mWatchActor.getHeight() / 2;
        playerLight.z = mPlayerLightSize;
    }

    private void initNight() {
        mLightTexture = new Texture(Gdx.files.internal("textures/light.png"));
        // The buffer is sized to the screen in pixels, matching the resolution uniform below.
        mLightBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);

        mDefaultShader = new ShaderProgram(Gdx.files.internal("shaders/vertexShader.glsl"), Gdx.files.internal("shaders/defaultPixelShader.glsl"));
        mLightShader = new ShaderProgram(Gdx.files.internal("shaders/vertexShader.glsl"), Gdx.files.internal("shaders/lightPixelShader.glsl"));

        float ambientIntensity = 0.1f;
        Vector3 ambientColor = new Vector3(0.1f, 0.1f, 0.1f);

        mLightShader.begin();
        mLightShader.setUniformi("u_lightmap", 1);
        // The fourth component carries the ambient intensity.
        mLightShader.setUniformf("ambientColor", ambientColor.x, ambientColor.y, ambientColor.z, ambientIntensity);
        mLightShader.setUniformf("resolution", Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        mLightShader.end();

        mLightsPositions = createLights();
    }

    /**
     * Each resource is checked for null because the background and night resources are created
     * only during render.
     */
    public void dispose() {
        if (mBackgroundRenderer != null) mBackgroundRenderer.dispose();
        if (mLightBuffer != null) mLightBuffer.dispose();
        if (mLightTexture != null) mLightTexture.dispose();
        if (mDefaultShader != null) mDefaultShader.dispose();
        if (mLightShader != null) mLightShader.dispose();

        for (MazeParticleEffect effect : mEffects) {
            effect.free();
        }

        mEffects.clear();
    }

    /**
     * Centres the actor in the cell: width 64 in cell x 3 gives 3 * 128 + 32 = 416. Other actors
     * are inserted before the watch actor in the stage's child order so the watch actor is drawn
     * over them, and dynamic actors are also indexed by their maze object id.
     */
    public Actor addActor(Actor actor, int cellX, int cellY) {
        actor.setPosition(
                cellX * MAZE_CELL_SIZE + (MAZE_CELL_SIZE - actor.getWidth()) / 2,
                cellY * MAZE_CELL_SIZE + (MAZE_CELL_SIZE - actor.getHeight()) / 2);

        if (actor != mWatchActor && mWatchActor != null) {
            mMazeStage.getRoot().addActorBefore(mWatchActor, actor);
        } else {
            mMazeStage.addActor(actor);
        }

        if (actor instanceof MazeDynamicActor) {
            int id = ((MazeDynamicActor) actor).getMazeObject().getId();
            mDynamicActorsMap.put(id, (MazeDynamicActor) actor);

            if (actor instanceof Player) {
                mPlayerMap.put(id, (Player) actor);
            }
        }

        return actor;
    }

    public MazeStage getMazeStage() {
        return mMazeStage;
    }

    public Actor addActor(MazeActorBase actor) {
        return addActor(actor, actor.getMazeCoord().x, actor.getMazeCoord().y);
    }

    /**
     * Unknown ids are ignored. A visible actor is animated from its previous cell by the move
     * controller; a hidden one (animals start hidden at cell (0, 0)) is placed directly on its new
     * cell and then shown, so it does not slide in from the origin.
     */
    public void updateDynamicObject(final MazeProtocol.MazeDynamicObjectProto dop, long tick) {
        MazeDynamicActor mda = mDynamicActorsMap.get(dop.getBase().getId());
        if (mda != null) {
            if (mda.isVisible()) {
                MazeMap.Coord prevCoord = mda.getMazeCoord().cpy();
                mda.update(dop);
                mActorMoveController.moving(mda, tick, prevCoord);
            } else {
                mda.update(dop);
                mda.normolizePosition(mda.getMazeCoord());
                mda.setVisible(true);
            }
        }
    }

    /**
     * An id already among the dynamic actors only gets its look changed, even when that actor is
     * not a Player; new players are built from the message's coordinate with 0 where animals pass
     * their speed.
     */
    public void addNewPlayers(List<MazeProtocol.PlayerProto> players) {
        for (MazeProtocol.PlayerProto playerProto : players) {
            PlayerLook playerLook = PlayerLook.fromMessage(playerProto);

            if (mDynamicActorsMap.containsKey(playerProto.getId())) {
                MazeDynamicActor p = mDynamicActorsMap.get(playerProto.getId());

                if (p instanceof Player) {
                    ((Player) p).changePlayerLook(playerLook);
                }
                continue;
            }

            addActor(Player.create(new MazeDynamicObject(
                    playerProto.getId(),
                    new MazeMap.Coord(playerProto.getX(), playerProto.getY()),
                    0), playerLook, false));
        }
    }

    public void addAnimals(List<MazeProtocol.AnimalProto> animals) {
        for (MazeProtocol.AnimalProto animalProto : animals) {
            // Enum valueOf throws for a type name not in AnimalType.
            AnimalType type = AnimalType.valueOf(animalProto.getType());
            Animal animal = Animal.create(type, new MazeDynamicObject(animalProto.getId(),
                    new MazeMap.Coord(0, 0), type.getSpeed()));

            // Hidden until the first updateDynamicObject for its id places it.
            addActor(animal).setVisible(false);

            if (type == AnimalType.CURSE_MONSTER && animalProto.hasCurseBuff()) {
                // Falls back to the generic curse effect when no effect exists for the buff name.
                String effectName = "buff_" + animalProto.getCurseBuff().toLowerCase();
                if (!Assets.INSTANCE.isExistsParticleEffect(effectName)) {
                    effectName = "default_curse";
                }

                MazeParticleEffect effect = new MazeParticleEffect(effectName, animal);
                // Duration is left ticks times tick length times 1000: 20 ticks of 0.25 give 5000.
                effect.setDuration((int) (animalProto.getLeftTicks() * mGameTickLength * 1000f));
                addParticleEffect(effect);
            }
        }
    }

    /**
     * Distance is measured in maze cells from the watched actor by Coord.distance, and the bound
     * is inclusive.
     */
    public List<Animal> listNearAnimal(int distance) {
        List<Animal> animals = new ArrayList<>();
        Collection<MazeDynamicActor> actors = mDynamicActorsMap.values();
        for (MazeDynamicActor dynamicActor : actors) {
            if (dynamicActor instanceof Animal) {
                if (dynamicActor.getMazeObject().getMazeCoord().distance(mWatchActor.getMazeCoord()) <= distance) {
                    animals.add((Animal) dynamicActor);
                }
            }
        }

        return animals;
    }

    /**
     * Removal from the id map happens at once, so later updates for the id are ignored; the stage
     * actor stays until its remove animation ends when it has one. The player entry is removed
     * even when no dynamic actor matched.
     */
    public void removeActorsByIds(Collection<Integer> ids) {
        for (Integer id : ids) {
            MazeDynamicActor actor = mDynamicActorsMap.remove(id);
            if (actor != null) {
                addRemoveActorEffects(actor);
                Action removeAction = actor.getRemoveActorAnimationAction();
                if (removeAction != null) {
                    actor.addAction(Actions.sequence(removeAction, new RemoveActorAction()));
                } else {
                    actor.remove();
                }
            }
            mPlayerMap.remove(id);
        }
    }

    private void addRemoveActorEffects(MazeDynamicActor actor) {
        if (actor instanceof Animal) {
            AnimalType animalType = ((Animal) actor).getType();

            if (animalType == AnimalType.REDSPIDER) {
                addParticleEffect(new MazeParticleEffect("spider_animal_gone", actor));
            }
        }
    }

    public MazeDynamicActor getMazeActorById(int id) {
        return mDynamicActorsMap.get(id);
    }

    public Player getPlayerById(int id) {
        return mPlayerMap.get(id);
    }

    public Collection<Player> listPlayers() {
        return mPlayerMap.values();
    }

    /**
     * Does nothing until the background renderer exists. The centre is rounded to whole units and
     * pushed down by zoom times half the gap between stage and window height.
     */
    public void centerCameraByActor(Actor actor) {
        if (mBackgroundRenderer != null) {
            OrthographicCamera camera = mMazeStage.getOrthographicCamera();
            camera.position.set(
                    Math.round(actor.getX() + actor.getWidth() / 2),
                    Math.round(actor.getY() + actor.getHeight() / 2) +
                            camera.zoom * (mMazeStage.getHeight() - mMazeWindowSize.y) / 2, 0);
        }
    }

    public void setWatchActor(MazeDynamicActor watchActor) {
        mWatchActor = watchActor;
        centerCameraByActor(mWatchActor);
    }

    public MazeDynamicActor getWatchActor() {
        return mWatchActor;
    }

    public MazeZoomController getZoomController() {
        return mZoomController;
    }

    public MazeMoveController getActorMoveController() {
        return mActorMoveController;
    }

    /**
     * Needs the background renderer, so it can only run after the first render call.
     */
    public void gameTick(long tickNumber) {
        updatePlayerDirectionPath();
        processMazeInZoomItems();
    }

    /**
     * Without a chosen path, shows the move controller's predicted path of up to 4 steps. A chosen
     * path is dropped when the actor reaches its target or isKickAss is true; otherwise it is cut
     * to start at the actor's current cell when that cell is on it, so steps [A, B, C] with the
     * actor on B become [B, C].
     */
    public void updatePlayerDirectionPath() {
        if (mCurrentPlayerPath == null) {
            mBackgroundRenderer.setPlayerPath(
                    mActorMoveController.getActorPath(mWatchActor, 4), mWatchActor, true);
        } else if (mWatchActor.isKickAss() || mCurrentPlayerPathTarget.equals(mWatchActor.getMazeCoord())) {
            clearPlayerDirectionPath();
        } else {
            for (int i = 0; i < mCurrentPlayerPath.size(); i++) {
                if (mCurrentPlayerPath.get(i).mCoord.equals(mWatchActor.getMazeCoord())) {
                    mCurrentPlayerPath = mCurrentPlayerPath.subList(i, mCurrentPlayerPath.size());
                    break;
                }
            }
            mBackgroundRenderer.setPlayerPath(mCurrentPlayerPath, mWatchActor, false);
        }
    }

    /**
     * Entering a cell with an in-zoom item sets the normal zoom to 1 once; leaving that remembered
     * cell restores the default zoom. Only one such cell is tracked at a time.
     */
    private void processMazeInZoomItems() {
        MazeItemObject item = mMap.findItem(mWatchActor.getMazeCoord());
        if (item != null && item.getType().isInZoom() && mWatchActorInZoomCoord == null) {
            mWatchActorInZoomCoord = mWatchActor.getMazeCoord().cpy();
            mZoomController.changeNormalZoom(1f);
        } else if (mWatchActorInZoomCoord != null && !mWatchActor.getMazeCoord().equals(mWatchActorInZoomCoord)) {
            mZoomController.setDefaultNormalZoom();
            mWatchActorInZoomCoord = null;
        }
    }

    /**
     * Before the background renderer exists the list is stored and applied in
     * createBackgroundTileRenderer.
     */
    public void setPickUpItemsIds(List<Integer> pickUpItemsIds) {
        if (mBackgroundRenderer != null) {
            getTiledMap().setPickUpItemsIds(pickUpItemsIds);
        } else {
            mPickUpItemsIds = pickUpItemsIds;
        }
    }

    /**
     * Reports false until the background renderer has been created.
     */
    public boolean isVisibleItemObject(int id) {
        return mBackgroundRenderer != null && getTiledMap().isVisibleItemObject(id);
    }

    /**
     * Only items flagged as picked up are collected.
     */
    public void setPickUpItems(List<MazeProtocol.MazeItemObjectProto> items) {
        List<Integer> ids = new ArrayList<>();
        for (MazeProtocol.MazeItemObjectProto item : items) {
            if (item.getPickUpped()) {
                ids.add(item.getBase().getId());
            }
        }

        setPickUpItemsIds(ids);
    }

    public OrthographicCamera getCamera() {
        return mMazeStage.getOrthographicCamera();
    }

    public void setHaveTorch(boolean haveTorch) {
        mHaveTorch = haveTorch;
    }

    public void addReceiveBuffEffect(int userId, BuffType type) {
        MazeDynamicActor actor = mDynamicActorsMap.get(userId);

        if (actor != null) {
            // Curses make the actor jump: it scales to 1.5 and back in 0.3 seconds while moving by
            // a quarter of its size and back, so a 64-wide actor shifts 16 units while its drawn
            // width grows by 32.
            if (type.isCurse()) {
                float jumpScale = 0.5f;
                actor.addAction(
                        Actions.parallel(
                                Actions.sequence(
                                        Actions.scaleBy(jumpScale, jumpScale, 0.15f),
                                        Actions.scaleTo(1, 1, 0.15f)
                                ),
                                Actions.sequence(
                                        Actions.moveBy(-actor.getWidth() * jumpScale / 2, -actor.getHeight() * jumpScale / 2, 0.15f),
                                        Actions.moveBy(actor.getWidth() * jumpScale / 2, actor.getHeight() * jumpScale / 2, 0.15f)
                                )
                        )
                );
            }

            // The effect may be null, which addParticleEffect drops.
            addParticleEffect(MazeParticleEffect.create(type, actor));
        }
    }

    public void addParticleEffect(MazeParticleEffect effect) {
        if (effect != null) {
            mEffects.add(effect);
        }
    }

    public void setPath(List<MazeMap.Coord> path) {
        getTiledMap().getPathLayer().setPath(path);
    }

    public void setPathVisible(Set<BuffType> playerBuffs) {
        getTiledMap().getPathLayer().setVisible(playerBuffs);
    }

    /**
     * Returns updatePlayerDirectionPath to the predicted path.
     */
    public void clearPlayerDirectionPath() {
        mCurrentPlayerPathTarget = null;
        mCurrentPlayerPath = null;
        getTiledMap().removePlayerPathTarget();
    }

    /**
     * The last coordinate becomes the target and is not a step; the other coordinates become steps
     * with the direction from the previous cell, skipping any equal to it. With the actor on (1,1)
     * and coords [(1,1), (2,1), (3,1)], the target is (3,1) and the only step is (2,1).
     */
    public void setPlayerDirectionPath(List<MazeMap.Coord> coords) {
        //assume coords never empty
        mCurrentPlayerPathTarget = coords.get(coords.size() - 1);
        getTiledMap().setPlayerPathTarget(mCurrentPlayerPathTarget);

        mCurrentPlayerPath = new ArrayList<>();

        MazeMap.Coord prevCoord = mWatchActor.getMazeCoord();
        for (int i = 0; i < coords.size() - 1; i++) {
            MazeMap.Coord coord = coords.get(i);
            if (!coord.equals(prevCoord)) {
                mCurrentPlayerPath.add(new MazeMoveController.ActorPathStep(coord,
                        MazeDynamicObject.DIRECTION.obtainOneDirection(prevCoord, coord)));
                prevCoord = coord;
            }
        }

        mBackgroundRenderer.setPlayerPath(mCurrentPlayerPath, mWatchActor, false);
    }

    /**
     * Needs the background renderer, which is created on the first render call.
     */
    private MazeTiledMap getTiledMap() {
        return (MazeTiledMap) mBackgroundRenderer.getMap();
    }
}
