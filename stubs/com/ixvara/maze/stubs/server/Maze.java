package com.ixvara.maze.stubs.server;

import com.google.protobuf.ByteString;
import com.ixvara.maze.commons.AnimalType;
import com.ixvara.maze.commons.BuffType;
import com.ixvara.maze.commons.DecorationItemOption;
import com.ixvara.maze.commons.GroundType;
import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.commons.ItemTypeBuilder;
import com.ixvara.maze.commons.MazeDynamicObject;
import com.ixvara.maze.commons.MazeDynamicObject.DIRECTION;
import com.ixvara.maze.commons.MazeItemObject;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.commons.MazeMap.Coord;
import com.ixvara.maze.commons.PathFinder;
import com.ixvara.maze.protocol.MazeProtocol;
import com.ixvara.maze.protocol.MazeProtocol.ProtocolMessage.Type;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A plain stand-in for the game's server: one maze. It generates the maze (walls in the matrix
 * as MazeMap reads them, the exit door and its key, an NPC and its tribute, gems, potions and
 * curses, a tower, decorations) and, every tick, moves players and animals cell by cell through
 * open cells and tells each player in it what changed. The rules are those of commons/.
 */
class Maze {
    private static final int PLAYER_SPEED = 2;
    private static final int RESPAWN_TICKS = 150;
    private static final int MEETING_TICKS = 8;
    private static final int POTION_TICKS = 100;
    private static final int CURSE_TICKS = 50;
    private static final int ANIMAL_TICKS = 200;
    private static final int ANIMALS = 2;
    private static final int NEAR_STEPS = 8;

    private final MazeServer mServer;
    private final Random mRandom = MazeServer.RANDOM;
    final String mUniqueId;
    final boolean mInitiation;
    final MazeMap mMap;
    final List<User> mPlayers = new ArrayList<>();
    int mBestTime;
    private final int[][] mToFinish;
    private final List<Animal> mAnimals = new ArrayList<>();
    private final List<User> mEntered = new ArrayList<>();
    private final List<Integer> mLeft = new ArrayList<>();
    private final List<Animal> mAppeared = new ArrayList<>();
    private final List<Integer> mGone = new ArrayList<>();
    private final List<MazeProtocol.UserServerEventProto> mEvents = new ArrayList<>();

    private static class Animal extends MazeDynamicObject {
        final AnimalType mType;
        int mLeftTicks;
        BuffType mCurse;
        User mCaster;
        User mTarget;

        Animal(int id, Coord coord, AnimalType type, int leftTicks) {
            super(id, coord, type.getSpeed());
            mType = type;
            mLeftTicks = leftTicks;
        }
    }

    Maze(MazeServer server, String uniqueId, int size, boolean initiation) {
        mServer = server;
        mUniqueId = uniqueId;
        mInitiation = initiation;
        GroundType ground = MazeServer.random(Arrays.asList(GroundType.values()));
        mMap = new MazeMap(new Coord(mRandom.nextInt(size), mRandom.nextInt(size + 2)), size, size + 2,
                ground, mRandom.nextInt(3) == 0);
        carve();

        // The finish is the cell farthest from the start.
        int[][] fromStart = distances(mMap.getStart(), null);
        for (int x = 0; x < mMap.getWidth(); x++) {
            for (int y = 0; y < mMap.getHeight(); y++) {
                if (fromStart[x][y] > fromStart[mMap.getFinish().x][mMap.getFinish().y]) {
                    mMap.getFinish().cpyFrom(new Coord(x, y));
                }
            }
        }
        mToFinish = distances(mMap.getFinish(), null);
        placeItems();
    }

    // ---- generation

    private static int wall(DIRECTION direction) {
        return direction == DIRECTION.RIGHT ? MazeMap.WALL_RIGHT : direction == DIRECTION.LEFT ? MazeMap.WALL_LEFT
                : direction == DIRECTION.TOP ? MazeMap.WALL_TOP : MazeMap.WALL_BOTTOM;
    }

    /**
     * Depth-first carving: every cell is reached by exactly one way, and both cells of an opening
     * lose their side of the wall.
     */
    private void carve() {
        int[][] matrix = mMap.getMatrix();
        boolean[][] seen = new boolean[mMap.getWidth()][mMap.getHeight()];
        Deque<Coord> stack = new ArrayDeque<>();
        stack.push(new Coord(0, 0));
        seen[0][0] = true;
        List<DIRECTION> free = new ArrayList<>();
        while (!stack.isEmpty()) {
            Coord c = stack.peek();
            free.clear();
            for (DIRECTION d : DIRECTION.values()) {
                Coord n = new Coord(c.x + d.dx, c.y + d.dy);
                if (mMap.isGround(n) && !seen[n.x][n.y]) {
                    free.add(d);
                }
            }
            if (free.isEmpty()) {
                stack.pop();
                continue;
            }
            DIRECTION d = MazeServer.random(free);
            Coord n = new Coord(c.x + d.dx, c.y + d.dy);
            matrix[c.x][c.y] &= ~wall(d);
            matrix[n.x][n.y] &= ~wall(DIRECTION.back(d));
            seen[n.x][n.y] = true;
            stack.push(n);
        }
    }

    /**
     * Steps from a cell to every cell through open walls, -1 where unreached; blocked may be null.
     */
    private int[][] distances(Coord from, Coord blocked) {
        int[][] steps = new int[mMap.getWidth()][mMap.getHeight()];
        for (int[] column : steps) {
            Arrays.fill(column, -1);
        }
        Deque<Coord> queue = new ArrayDeque<>();
        steps[from.x][from.y] = 0;
        queue.add(from);
        while (!queue.isEmpty()) {
            Coord c = queue.poll();
            for (DIRECTION d : DIRECTION.values()) {
                Coord n = new Coord(c.x + d.dx, c.y + d.dy);
                if (mMap.isCanMove(c, d) && steps[n.x][n.y] < 0 && (blocked == null || !blocked.equals(n))) {
                    steps[n.x][n.y] = steps[c.x][c.y] + 1;
                    queue.add(n);
                }
            }
        }
        return steps;
    }

    private void put(ItemType type, Coord c, int customData) {
        int id = mMap.getItemObjects().size() + 1;
        mMap.getItemObjects().put(id, new MazeItemObject(id, c.cpy(), type, customData));
        mMap.getMatrix()[c.x][c.y] |= id << 8;
    }

    /**
     * On a free cell other than start and finish; with a region, only where it is reachable.
     */
    private void place(ItemType type, int[][] region) {
        for (int i = 0; i < 500; i++) {
            Coord c = new Coord(mRandom.nextInt(mMap.getWidth()), mRandom.nextInt(mMap.getHeight()));
            if ((region == null || region[c.x][c.y] > 0) && mMap.findItem(c) == null
                    && !c.equals(mMap.getStart()) && !mMap.isFinish(c)) {
                put(type, c, 0);
                return;
            }
        }
    }

    private void placeItems() {
        final GroundType ground = mMap.getGroundCode();
        // The NPC stands on the way to the finish; its tribute and the door's key lie before it.
        ItemType npc = mInitiation ? ItemType.NPC_MASTER_INITIATION : mRandom.nextInt(4) > 0
                ? MazeServer.random(Arrays.asList(ItemType.NPC_DRAGON, ItemType.NPC_MINOTAUR, ItemType.NPC_COW, ItemType.NPC_FIRE))
                : null;
        List<Coord> way = new PathFinder(mMap).find();
        Coord npcCell = npc != null && way.size() > 4 ? way.get(way.size() / 2) : null;
        int[][] beforeNpc = distances(mMap.getStart(), npcCell);
        if (npcCell != null) {
            put(npc, npcCell, 0);
            for (ItemTypeBuilder.NPCTribute tribute : npc.getNPCTribute()) {
                if (tribute.mNeedProcent == 100) {
                    place(tribute.mType, beforeNpc);
                }
            }
        }
        ItemType door = mInitiation ? ItemType.EXIT_DOOR_INITIATION
                : MazeServer.random(Arrays.asList(ItemType.EXIT_DOOR, ItemType.EXIT_DOOR_SILVER, ItemType.EXIT_DOOR_GOLD));
        put(door, mMap.getFinish(), 0);
        if (MazeMap.getNeedKeyForExit(door) != null) {
            place(MazeMap.getNeedKeyForExit(door), beforeNpc);
        }
        if (mMap.isNight()) {
            place(ItemType.TORCH, beforeNpc);
        }
        if (mRandom.nextBoolean()) {
            place(ItemType.PLAYER_SHIELD, null);
        }
        place(ItemType.WATCHTOWER, null);
        List<ItemType> gems = MazeServer.types(ItemType.class, t -> t.isGems());
        List<ItemType> spells = MazeServer.types(ItemType.class, t -> t.getBuffType() != null && t != ItemType.TORCH
                && t.getBuffType().isBuffInGround(ground));
        for (int i = 0; i < 3; i++) {
            place(MazeServer.random(gems), null);
            place(MazeServer.random(spells), null);
        }

        for (int x = 0; x < mMap.getWidth(); x++) {
            for (int y = 0; y < mMap.getHeight(); y++) {
                final int cell = mMap.getMatrix()[x][y];
                Coord c = new Coord(x, y);
                List<ItemType> fits = MazeServer.types(ItemType.class, t -> t.getDecorationItemOption() != null && t.isSupport(ground)
                        && t.getDecorationItemOption().isSupportWallConfig(cell));
                if (fits.isEmpty() || mMap.findItem(c) != null || c.equals(mMap.getStart()) || mMap.isFinish(c)
                        || mRandom.nextInt(6) >= 2 * ground.getDecorationMod()) {
                    continue;
                }
                ItemType type = MazeServer.random(fits);
                DecorationItemOption option = type.getDecorationItemOption();
                put(type, c, DecorationItemOption.pack(MazeServer.random(option.getSupportPositions(cell)),
                        mRandom.nextInt(option.getCountTextureTypes())));
            }
        }
    }

    Set<ItemType> itemTypes() {
        Set<ItemType> types = new LinkedHashSet<>();
        for (MazeItemObject item : mMap.getItemObjects().values()) {
            if (item.getType().getDecorationItemOption() == null) {
                types.add(item.getType());
            }
        }
        return types;
    }

    // ---- players coming and going

    void enter(User user) {
        user.mMaze = this;
        user.mObj = new MazeDynamicObject(user.mId, mMap.getStart().cpy(), PLAYER_SPEED);
        user.mEnterTick = mServer.mTick;
        user.mMoving = false;
        user.mWait = 0;
        user.mMetNpc = 0;
        user.mPath.clear();
        user.mBuffs.clear();
        user.mNewBuffs.clear();

        MazeProtocol.MazeProto.Builder maze = MazeProtocol.MazeProto.newBuilder()
                .setMatrix(ByteString.copyFrom(mMap.getMartixBytes()))
                .setWidth(mMap.getWidth()).setHeight(mMap.getHeight())
                .setStartX(mMap.getStart().x).setStartY(mMap.getStart().y)
                .setFinishX(mMap.getFinish().x).setFinishY(mMap.getFinish().y)
                .setGround(mMap.getGroundCode().name())
                .setNight(mMap.isNight());
        for (MazeItemObject item : mMap.getItemObjects().values()) {
            maze.addItems(item.createProtoBuilder());
        }
        MazeProtocol.UserProto.Builder me = MazeProtocol.UserProto.newBuilder().setPlayer(user.playerProto());
        for (Map.Entry<String, ItemType> item : user.mItems.entrySet()) {
            me.addItems(itemProto(item.getKey(), item.getValue(), 1));
        }
        MazeProtocol.MazeEnterMessage.Builder enter = MazeProtocol.MazeEnterMessage.newBuilder()
                .setMaze(maze).setUser(me).setMazeUniqueId(mUniqueId)
                .setTickInMaze(0).setTickDuration(MazeServer.TICK_MS);
        for (User other : mPlayers) {
            enter.addPlayers(other.playerProto());
        }
        for (Animal animal : mAnimals) {
            enter.addAnimals(animalProto(animal));
        }
        mPlayers.add(user);
        mEntered.add(user);
        user.send(MazeServer.message(Type.MAZE_ENTER).setMazeEnterMessage(enter));
    }

    /**
     * Items that belong to this maze only (keys, tributes, shield, torch) stay behind.
     */
    void leave(User user) {
        mPlayers.remove(user);
        mEntered.remove(user);
        mLeft.add(user.mId);
        user.mMaze = null;
        user.mObj = null;
        user.mItems.values().removeIf(t -> t.getCraftBook() == null && (t.getBuffType() == null || t == ItemType.TORCH));
        for (Animal animal : mAnimals) {
            if (animal.mTarget == user) {
                animal.mTarget = null;
            }
            if (animal.mCaster == user) {
                animal.mCaster = null;
            }
        }
    }

    // ---- requests

    void direction(User user, DIRECTION direction) {
        user.mObj.setNextDirection(direction);
        user.mMoving = true;
        user.mPath.clear();
    }

    void path(User user, List<MazeProtocol.CoordProto> coords) {
        user.mPath.clear();
        for (MazeProtocol.CoordProto c : coords) {
            user.mPath.add(new Coord(c.getX(), c.getY()));
        }
        user.mMoving = false;
    }

    void use(User user, String uniqueId) {
        ItemType type = user.mItems.get(uniqueId);
        BuffType buff = type != null ? type.getBuffType() : null;
        if (buff == null || !buff.isBuffInGround(mMap.getGroundCode()) || user.isAnimal()) {
            return;
        }
        user.mItems.remove(uniqueId);
        user.send(MazeServer.message(Type.USE_ITEM).setUseItemMessage(
                MazeProtocol.UseItemMessage.newBuilder().setItem(itemProto(uniqueId, type, 0))));
        if (buff.isCurse()) {
            // A curse monster goes for the nearest other player.
            Animal monster = new Animal(mServer.nextObjectId(), user.mObj.getMazeCoord().cpy(), AnimalType.CURSE_MONSTER, CURSE_TICKS * 2);
            monster.mCurse = buff;
            monster.mCaster = user;
            for (User other : mPlayers) {
                if (other != user && (monster.mTarget == null || monster.getMazeCoord().distance(other.mObj.getMazeCoord())
                        < monster.getMazeCoord().distance(monster.mTarget.mObj.getMazeCoord()))) {
                    monster.mTarget = other;
                }
            }
            mAnimals.add(monster);
            mAppeared.add(monster);
        } else if (buff == BuffType.TELEPORT_TO_START) {
            teleport(user, mMap.getStart());
        } else if (buff == BuffType.TELEPORT_TO_FINISH) {
            teleport(user, mMap.getFinish());
        } else {
            addBuff(user, buff, POTION_TICKS);
            if (buff.getGrounds() != null) {
                // A compass of this ground shows the way to the finish.
                MazeProtocol.MazePathMessage.Builder path = MazeProtocol.MazePathMessage.newBuilder();
                for (Coord c : new PathFinder(mMap, user.mObj.getMazeCoord().cpy(), mMap.getFinish()).find()) {
                    path.addX(c.x).addY(c.y);
                }
                user.send(MazeServer.message(Type.PATH_MESSAGE).setPathMessage(path));
            }
        }
    }

    // ---- the tick

    void tick() {
        long tick = mServer.mTick;
        for (MazeItemObject item : mMap.getItemObjects().values()) {
            item.respaun();
        }
        for (User user : new ArrayList<>(mPlayers)) {
            Iterator<Map.Entry<BuffType, Integer>> buffs = user.mBuffs.entrySet().iterator();
            while (buffs.hasNext()) {
                Map.Entry<BuffType, Integer> buff = buffs.next();
                if (buff.getValue() <= 1) {
                    buffs.remove();
                } else {
                    buff.setValue(buff.getValue() - 1);
                }
            }
            if (user.mMaze == this) {
                stepPlayer(user, tick);
            }
        }
        stepAnimals(tick);

        MazeProtocol.GameTickMessage.Builder message = MazeProtocol.GameTickMessage.newBuilder().setTick(tick);
        for (User user : mEntered) {
            message.addEnterPlayers(user.playerProto());
        }
        message.addAllLeavePlayers(mLeft);
        for (Animal animal : mAppeared) {
            message.addAppearedAnimals(animalProto(animal));
        }
        message.addAllGoneAnimals(mGone);
        User leader = null;
        int leaderSteps = NEAR_STEPS + 1;
        for (User user : mPlayers) {
            message.addDynamicObjects(dynamicProto(user.mObj));
            for (Map.Entry<BuffType, Integer> buff : user.mBuffs.entrySet()) {
                message.addPlayersBuffs(MazeProtocol.BuffProto.newBuilder().setUserId(user.mId)
                        .setType(buff.getKey().name()).setLeftTick(buff.getValue())
                        .setReceiveNow(user.mNewBuffs.contains(buff.getKey())));
            }
            Coord c = user.mObj.getMazeCoord();
            if (mToFinish[c.x][c.y] < leaderSteps) {
                leaderSteps = mToFinish[c.x][c.y];
                leader = user;
            }
        }
        for (Animal animal : mAnimals) {
            message.addDynamicObjects(dynamicProto(animal));
        }
        for (MazeItemObject item : mMap.getItemObjects().values()) {
            if (item.getRespaunTicks() > 0) {
                message.addPickUpItemsIds(item.getId());
            }
        }
        if (mBestTime > 0) {
            message.setBestTime(MazeProtocol.BestTimeProto.newBuilder().setTime(mBestTime));
        }
        message.addAllUserEvents(mEvents);

        MazeProtocol.GameTickMessage common = message.build();
        for (User user : mPlayers) {
            MazeProtocol.GameTickMessage.Builder own = common.toBuilder();
            if (leader != null && leader != user) {
                own.setLeftStepToFinish(leaderSteps).setNearToFinishPlayer(leader.playerProto());
            }
            user.send(MazeServer.message(Type.GAME_TICK).setGameTickMessage(own));
            user.mNewBuffs.clear();
        }
        mEntered.clear();
        mLeft.clear();
        mAppeared.clear();
        mGone.clear();
        mEvents.clear();
    }

    /**
     * A move starts when the last one (speed ticks long) is over: along the tapped path, else the
     * way MazeMap.getNextCoord follows a swipe (turning back only when asked).
     */
    private void stepPlayer(User user, long tick) {
        MazeDynamicObject obj = user.mObj;
        if (user.mWait > 0) {
            user.mWait--;
            return;
        }
        if (tick < obj.getStartMoveTick() + obj.getSpeed()) {
            return;
        }
        obj.onStartNextMoving();
        obj.setCurrentDirection(null);
        obj.setSpeed(user.mBuffs.containsKey(BuffType.BOOST) ? 1 : user.mBuffs.containsKey(BuffType.SLOWDOWN) ? 4 : PLAYER_SPEED);
        if (user.mBuffs.containsKey(BuffType.FROZEN) || user.mBuffs.containsKey(BuffType.SPIDER)) {
            return;
        }
        Coord from = obj.getMazeCoord();
        Coord next = null;
        if (!user.mPath.isEmpty()) {
            Coord c = user.mPath.peek();
            DIRECTION d = DIRECTION.obtainOneDirection(from, c);
            if (d != null && Math.abs(c.x - from.x) + Math.abs(c.y - from.y) == 1 && mMap.isCanMove(from, d)) {
                obj.setPrevDirection(d);
                next = c;
            } else {
                user.mPath.clear();
            }
        } else if (user.mMoving) {
            DIRECTION wanted = obj.getNextDirection();
            if (wanted.isBackward(obj.getPrevDirection()) && mMap.isCanMove(from, wanted)) {
                obj.setPrevDirection(wanted);
                next = new Coord(from.x + wanted.dx, from.y + wanted.dy);
            } else {
                next = mMap.getNextCoord(from, obj);
            }
        }
        if (next == null) {
            return;
        }
        MazeItemObject npc = mMap.findAliveNPC(next);
        if (npc != null && npc.getId() != user.mMetNpc) {
            meet(user, npc);
            return;
        }
        user.mPath.poll();
        if (npc == null) {
            user.mMetNpc = 0;
        }
        obj.setCurrentDirection(obj.getPrevDirection());
        obj.moveTo(next.cpy(), tick);
        arrive(user);
    }

    /**
     * The player passes when holding one of the NPC's tributes (at its percent), not as a sheep.
     */
    private void meet(User user, MazeItemObject npc) {
        ItemType type = npc.getType();
        boolean pass = type.getNPCTribute().isEmpty();
        for (ItemTypeBuilder.NPCTribute tribute : type.getNPCTribute()) {
            pass |= user.findItem(tribute.mType) != null && mRandom.nextInt(100) < tribute.mNeedProcent;
        }
        pass &= !user.mBuffs.containsKey(BuffType.SHEEPED);
        user.send(MazeServer.message(Type.NPC_START_MEETING).setNpcStartMeetingMessage(MazeProtocol.NPCStartMeetingMessage
                .newBuilder().setNpcId(npc.getId()).setPass(pass).setMeetingTicks(MEETING_TICKS)));
        user.mWait = MEETING_TICKS;
        if (pass) {
            user.mMetNpc = npc.getId();
            if (!type.isUndeadNPC()) {
                npc.setRespaunTicks(RESPAWN_TICKS);
            }
        } else {
            user.mPath.clear();
            user.mMoving = false;
            if (type.isKickToStart()) {
                kick(user, type.name());
            }
        }
    }

    private void kick(User user, String author) {
        MazeDynamicObject obj = user.mObj;
        obj.setKickAss(true, author);
        obj.setSpeed(4);
        obj.setCurrentDirection(null);
        obj.moveTo(mMap.getStart().cpy(), mServer.mTick);
        user.mPath.clear();
        user.mMoving = false;
        user.mMetNpc = 0;
    }

    private void teleport(User user, Coord to) {
        MazeDynamicObject obj = user.mObj;
        obj.setCurrentDirection(obj.getPrevDirection());
        obj.moveTo(to.cpy(), mServer.mTick);
        user.mPath.clear();
        user.mMoving = false;
        user.mMetNpc = 0;
        arrive(user);
    }

    /**
     * Picks up what lies on the cell, and finishes at the exit when holding the door's key.
     */
    private void arrive(User user) {
        Coord c = user.mObj.getMazeCoord();
        MazeItemObject item = mMap.findItem(c);
        if (item != null && item.getRespaunTicks() == 0 && !user.isAnimal()) {
            ItemType type = item.getType();
            String uniqueId = item.getUniqueId(mUniqueId);
            if ((type.isCanPickup() || type.getBuffType() != null || type.getFromAnimalType() != null)
                    && !user.mItems.containsKey(uniqueId)) {
                user.mItems.put(uniqueId, type);
                item.setRespaunTicks(RESPAWN_TICKS);
                user.send(MazeServer.message(Type.PICKED_UP_ITEM).setPickedUpItemMessage(
                        MazeProtocol.PickedUpItemMessage.newBuilder().setItem(itemProto(uniqueId, type, 1))));
            }
        }
        if (mMap.isFinish(c) && !user.isAnimal()) {
            ItemType key = MazeMap.getNeedKeyForExit(mMap.getExitDoorType());
            if (key == null || user.findItem(key) != null) {
                mServer.finish(user, this, (int) ((mServer.mTick - user.mEnterTick) * MazeServer.TICK_MS / 1000));
            }
        }
    }

    private void addBuff(User user, BuffType buff, int ticks) {
        if (buff.getClearBuffs() != null) {
            user.mBuffs.keySet().removeAll(buff.getClearBuffs());
        }
        user.mBuffs.put(buff, ticks);
        user.mNewBuffs.add(buff);
    }

    // ---- animals

    private void stepAnimals(long tick) {
        for (Animal animal : new ArrayList<>(mAnimals)) {
            if (--animal.mLeftTicks <= 0) {
                mAnimals.remove(animal);
                mGone.add(animal.getId());
                continue;
            }
            if (tick >= animal.getStartMoveTick() + animal.getSpeed()) {
                animal.onStartNextMoving();
                animal.setCurrentDirection(null);
                Coord from = animal.getMazeCoord();
                Coord next = null;
                if (animal.mTarget != null) {
                    List<Coord> way = new PathFinder(mMap, from, animal.mTarget.mObj.getMazeCoord()).find();
                    next = way != null && way.size() > 1 ? way.get(1) : null;
                    if (next != null) {
                        animal.setPrevDirection(DIRECTION.obtainOneDirection(from, next));
                    }
                } else {
                    animal.setNextDirection(MazeServer.random(Arrays.asList(DIRECTION.values())));
                    next = mMap.getNextCoord(from, animal);
                    if (next == null) {
                        animal.setPrevDirection(DIRECTION.back(animal.getPrevDirection()));
                    }
                }
                if (next != null) {
                    animal.setCurrentDirection(animal.getPrevDirection());
                    animal.moveTo(next.cpy(), tick);
                }
            }
            if (animal.mTarget != null && animal.isHaveCrossing(animal.mTarget.mObj)) {
                curse(animal);
                mAnimals.remove(animal);
                mGone.add(animal.getId());
            }
        }

        int wild = 0;
        for (Animal animal : mAnimals) {
            wild += animal.mCurse == null ? 1 : 0;
        }
        final GroundType ground = mMap.getGroundCode();
        if (wild < ANIMALS && mRandom.nextInt(25) == 0) {
            Animal animal = new Animal(mServer.nextObjectId(), new Coord(mRandom.nextInt(mMap.getWidth()), mRandom.nextInt(mMap.getHeight())),
                    MazeServer.random(MazeServer.types(AnimalType.class, t -> t.isSupport(ground)
                            && t != AnimalType.CURSE_MONSTER && t != AnimalType.GOLEM)), ANIMAL_TICKS);
            mAnimals.add(animal);
            mAppeared.add(animal);
        }
    }

    /**
     * A magic shield stops the curse; a reflecting one turns it on the caster.
     */
    private void curse(Animal monster) {
        User target = monster.mTarget;
        MazeProtocol.UserServerEventProto.TypeUserEvent event = null;
        if (target.mBuffs.containsKey(BuffType.MAGIC_SHIELD)) {
            event = MazeProtocol.UserServerEventProto.TypeUserEvent.CURSE_SHIELD;
        } else if (target.mBuffs.containsKey(BuffType.REFLECT_SHIELD)) {
            event = MazeProtocol.UserServerEventProto.TypeUserEvent.CURSE_MIRROR;
            if (monster.mCaster != null) {
                applyCurse(monster.mCaster, monster.mCurse, null);
            }
        } else {
            applyCurse(target, monster.mCurse, monster.mCaster);
        }
        if (event != null) {
            mEvents.add(MazeProtocol.UserServerEventProto.newBuilder().setType(event).setUserId(target.mId).build());
        }
    }

    private void applyCurse(User user, BuffType curse, User caster) {
        addBuff(user, curse, curse == BuffType.KICK_TO_START || curse == BuffType.SNATCH ? 5 : CURSE_TICKS);
        if (curse == BuffType.KICK_TO_START) {
            kick(user, curse.name());
        } else if (curse == BuffType.SNATCH && !user.mItems.isEmpty()) {
            String uniqueId = MazeServer.random(new ArrayList<>(user.mItems.keySet()));
            ItemType type = user.mItems.remove(uniqueId);
            user.send(MazeServer.message(Type.LOST_ITEM_MESSAGE).setLostItemMessage(
                    MazeProtocol.LostItemMessage.newBuilder().setUniqueId(uniqueId)));
            if (caster != null) {
                caster.mItems.put(uniqueId, type);
                caster.send(MazeServer.message(Type.PICKED_UP_ITEM).setPickedUpItemMessage(
                        MazeProtocol.PickedUpItemMessage.newBuilder().setItem(itemProto(uniqueId, type, 1))));
            }
        }
    }

    // ---- protocol

    static MazeProtocol.UserItemProto.Builder itemProto(String uniqueId, ItemType type, int durability) {
        return MazeProtocol.UserItemProto.newBuilder().setUniqueId(uniqueId).setType(type.name()).setDurability(durability);
    }

    private static MazeProtocol.AnimalProto.Builder animalProto(Animal animal) {
        MazeProtocol.AnimalProto.Builder proto = MazeProtocol.AnimalProto.newBuilder()
                .setId(animal.getId()).setType(animal.mType.name()).setLeftTicks(animal.mLeftTicks);
        if (animal.mCurse != null) {
            proto.setCurseBuff(animal.mCurse.name());
        }
        return proto;
    }

    private static MazeProtocol.MazeDynamicObjectProto.Builder dynamicProto(MazeDynamicObject obj) {
        MazeProtocol.MazeDynamicObjectProto.Builder proto = MazeProtocol.MazeDynamicObjectProto.newBuilder()
                .setBase(MazeProtocol.MazeObjectProto.newBuilder().setId(obj.getId())
                        .setX(obj.getMazeCoord().x).setY(obj.getMazeCoord().y))
                .setPrevDirection(obj.getPrevDirection().ordinal())
                .setSpeed(obj.getSpeed())
                .setStartMoveTick(obj.getStartMoveTick())
                .setKickAss(obj.isKickAss());
        if (obj.getCurrentDirection() != null) {
            proto.setCurrentDirection(obj.getCurrentDirection().ordinal());
        }
        if (obj.getKickAuthor() != null) {
            proto.setKickAuthor(obj.getKickAuthor());
        }
        return proto;
    }
}
