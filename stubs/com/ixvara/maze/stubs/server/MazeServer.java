package com.ixvara.maze.stubs.server;

import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.commons.MazeDynamicObject;
import com.ixvara.maze.commons.PlayerLook;
import com.ixvara.maze.commons.ScoreType;
import com.ixvara.maze.commons.WisdomBook;
import com.ixvara.maze.protocol.MazeProtocol;
import com.ixvara.maze.protocol.MazeProtocol.ProtocolMessage.Type;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

/**
 * A plain stand-in for the game's server, so that the client can run here. It keeps everything
 * in memory and listens on 127.0.0.1 only: an HTTP gateway (the world list and anonymous
 * registration) and a world server speaking the client's protocol. Settings (system properties):
 * maze.server.gateway.port (8085), maze.server.world.port (8086), maze.server.capacity (players
 * online at which the world is "full", 100), maze.server.min.version (3) and maze.server.books
 * (the books a new player starts with as a race's winner, comma-separated, none by default).
 * An anonymous login that an earlier run gave out comes back as a new player; logins carry the
 * run's start time, so no two registrations get the same one.
 */
public class MazeServer {
    public static final int MAZE_COUNT = 3;
    static final int AWARD_GEMS = 3;
    static final int TICK_MS = 200;
    private static final int HALL_TICKS = 10;

    private int mGatewayPort;
    private int mWorldPort;
    private final int mCapacity;
    private final int mMinVersion;

    static final Random RANDOM = new Random();
    private final Map<String, User> mUsers = new HashMap<>();
    private int mNextUserId = 1;
    private final long mStarted = System.currentTimeMillis();
    private int mNextObjectId = 100000;
    private int mNextItemId;
    private int mNextMazeId;
    private final List<User> mQueue = new ArrayList<>();
    private Maze[] mMazes;
    private Maze mInitiationMaze;
    private User mCandidate;
    private long mRaceStart;
    long mTick;

    private HttpServer mGateway;
    private EventLoopGroup mBoss;
    private Channel mChannel;
    private EventLoopGroup mWorkers;
    private ScheduledExecutorService mTicker;

    public MazeServer(int gatewayPort, int worldPort, int capacity, int minVersion) {
        mGatewayPort = gatewayPort;
        mWorldPort = worldPort;
        mCapacity = capacity;
        mMinVersion = minVersion;
        newRace();
    }

    public static void main(String[] args) throws Exception {
        MazeServer server = new MazeServer(Integer.getInteger("maze.server.gateway.port", 8085),
                Integer.getInteger("maze.server.world.port", 8086),
                Integer.getInteger("maze.server.capacity", 100),
                Integer.getInteger("maze.server.min.version", 3));
        server.start();
        System.out.println("Maze server stand-in: gateway http://127.0.0.1:" + server.getGatewayPort()
                + ", world 127.0.0.1:" + server.getWorldPort());
    }

    /**
     * Binds both ports; a port of 0 takes a free one, which the getters then report.
     */
    public void start() throws Exception {
        mBoss = new NioEventLoopGroup(1);
        mWorkers = new NioEventLoopGroup();
        ServerBootstrap bootstrap = new ServerBootstrap().group(mBoss, mWorkers)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel channel) {
                        channel.pipeline().addLast(new ProtobufVarint32FrameDecoder(),
                                new ProtobufDecoder(MazeProtocol.ProtocolMessage.getDefaultInstance()),
                                new ProtobufVarint32LengthFieldPrepender(),
                                new ProtobufEncoder(),
                                new WorldHandler(MazeServer.this));
                    }
                });
        mChannel = bootstrap.bind("127.0.0.1", mWorldPort).sync().channel();
        mWorldPort = ((InetSocketAddress) mChannel.localAddress()).getPort();

        mGateway = HttpServer.create(new InetSocketAddress("127.0.0.1", mGatewayPort), 0);
        mGateway.createContext("/gateway", this::gateway);
        mGateway.createContext("/anon", this::gateway);
        mGateway.start();
        mGatewayPort = mGateway.getAddress().getPort();

        mTicker = Executors.newSingleThreadScheduledExecutor();
        mTicker.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    tick();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        mTicker.shutdownNow();
        mGateway.stop(0);
        // The port is free again once stop() returns, so the same ports can be bound at once.
        mChannel.close().syncUninterruptibly();
        mWorkers.shutdownGracefully();
        mBoss.shutdownGracefully();
    }

    public int getGatewayPort() {
        return mGatewayPort;
    }

    public int getWorldPort() {
        return mWorldPort;
    }

    // ---- gateway

    private void gateway(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        int version = -1;
        try {
            version = Integer.parseInt(query.substring(query.indexOf("v=") + 2));
        } catch (RuntimeException ignore) {
        }
        int status = 200;
        String body;
        if (version < mMinVersion) {
            status = 400;
            body = "client version " + version + " is older than " + mMinVersion;
        } else if (exchange.getRequestURI().getPath().startsWith("/anon")) {
            body = registerAnon();
        } else {
            int online = online();
            body = "{\"worlds\":[{\"ip\":\"local\",\"port\":" + mWorldPort + ",\"status\":\""
                    + (online >= mCapacity ? "full" : "ok") + "\",\"players\":" + online + "}]}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String registerAnon() {
        String token = UUID.randomUUID().toString().replace("-", "");
        String login = "anon" + mStarted + "-" + mNextUserId;
        newAnon(login, token);
        return login + ":" + token;
    }

    private User newAnon(String login, String token) {
        int id = mNextUserId++;
        User user = startBooks(new User(id, token, "guest" + id));
        mUsers.put("anon:" + login, user);
        return user;
    }

    private synchronized int online() {
        int online = 0;
        for (User user : mUsers.values()) {
            if (user.mChannel != null) {
                online++;
            }
        }
        return online;
    }

    // ---- world: login and hall

    static MazeProtocol.ProtocolMessage.Builder message(Type type) {
        return MazeProtocol.ProtocolMessage.newBuilder().setType(type);
    }

    User login(Channel channel, MazeProtocol.LoginMessage login) {
        User user = null;
        String token = login.getToken();
        if ("anon".equals(login.getProvider())) {
            user = mUsers.get("anon:" + login.getUser());
            if (user == null && !token.isEmpty() && login.getUser().startsWith("anon")) {
                // registered by an earlier run: taken back as a new player
                user = newAnon(login.getUser(), token);
            } else if (user != null && !user.mToken.equals(token)) {
                user = null;
            }
        } else if ("google".equals(login.getProvider()) && !token.isEmpty() && !login.getUser().isEmpty()) {
            user = mUsers.get("google:" + login.getUser());
            if (user == null) {
                user = startBooks(new User(mNextUserId++, token, login.getUser()));
                mUsers.put("google:" + login.getUser(), user);
            }
        }
        if (user == null) {
            channel.writeAndFlush(message(Type.LOGIN_ERROR_MESSAGE)
                    .setLoginErrorMessage(MazeProtocol.LoginErrorMessage.newBuilder()).build());
            return null;
        }
        if (user.mChannel != null) {
            user.send(message(Type.DISCONNECT_REASON_MESSAGE)
                    .setDisconnectReasonMessage(MazeProtocol.DisconnectReasonMessage.newBuilder()
                            .setReason(MazeProtocol.DisconnectReasonMessage.Reason.CONNECT_OTHER_DEVICE)));
            user.mChannel.close();
            logout(user);
        }
        user.mChannel = channel;
        System.out.println("login of " + user.mName + " (" + login.getProvider() + ")");
        sendHall(user);
        return user;
    }

    void logout(User user) {
        user.mChannel = null;
        leave(user);
    }

    private void leave(User user) {
        if (user.mMaze != null) {
            user.mMaze.leave(user);
        }
        if (user.mQueued) {
            user.mQueued = false;
            mQueue.remove(user);
            sendQueue();
        }
    }

    void handle(User user, MazeProtocol.ProtocolMessage msg) {
        switch (msg.getType()) {
            case CREATE_PLAYER_MESSAGE:
                user.mLook = PlayerLook.fromMessage(msg.getCreatePlayerMessage().getPlayer());
                sendHall(user);
                break;
            case READY_ENTER:
                ready(user, msg.getReadyEnterMessage());
                break;
            case DIRECTION:
                MazeDynamicObject.DIRECTION direction = MazeDynamicObject.DIRECTION.getByNumberSafe(msg.getDirectionMessage().getDirection());
                if (user.mMaze != null && direction != null) {
                    user.mMaze.direction(user, direction);
                }
                break;
            case PATH_DIRECTION_MESSAGE:
                if (user.mMaze != null) {
                    user.mMaze.path(user, msg.getPathDirectionMessage().getCoordList());
                }
                break;
            case WANT_USE_ITEM_MESSAGE:
                if (user.mMaze != null) {
                    user.mMaze.use(user, msg.getWantUseItemMessage().getUniqueId());
                }
                break;
            case DO_CRAFT_MESSAGE:
                craft(user, msg.getDoCraftMessage().getType());
                user.send(message(Type.CRAFT_SOURCE_MESSAGE).setCraftSourceMessage(craftSource(user)));
                break;
            case REQUEST_CRAFT_SOURCE_MESSAGE:
                user.send(message(Type.CRAFT_SOURCE_MESSAGE).setCraftSourceMessage(craftSource(user)));
                break;
            case TOKEN_FOR_GOOGLE_GAME:
                System.out.println("token for the game of " + user.mName + " accepted");
                break;
            default:
                break;
        }
    }

    private Maze nextMaze(User user) {
        return mCandidate != null ? mInitiationMaze : mMazes[user.mMazeIndex];
    }

    private MazeProtocol.MazeHallMessage.Builder hall(User user) {
        Maze maze = nextMaze(user);
        MazeProtocol.MazeHallMessage.Builder hall = MazeProtocol.MazeHallMessage.newBuilder()
                .setLabyrinthIndex(user.mMazeIndex)
                .setLabyrinthCount(MAZE_COUNT)
                .setPlayerCount(maze.mPlayers.size())
                .setReadyForInitiation(user.mWins > 0 && !user.mInitiate)
                .setGameDurationSec((System.currentTimeMillis() - mRaceStart) / 1000)
                .setGameAwardGemsCount(AWARD_GEMS);
        if (user.mLook != null) {
            hall.setPlayer(user.playerProto()).setPlayerScores(user.mScores);
        }
        if (maze.mBestTime > 0) {
            hall.setBestTime(MazeProtocol.BestTimeProto.newBuilder().setTime(maze.mBestTime));
        }
        if (mCandidate != null) {
            hall.setInitiationCandidate(candidate(user));
        }
        for (ItemType type : maze.itemTypes()) {
            hall.addMazeItems(type.name());
        }
        return hall;
    }

    private MazeProtocol.InitiationCandidateProto.Builder candidate(User user) {
        return MazeProtocol.InitiationCandidateProto.newBuilder()
                .setCandidateName(mCandidate.mName).setYouCandidate(user == mCandidate);
    }

    private void sendQueue() {
        for (int i = 0; i < mQueue.size(); i++) {
            mQueue.get(i).send(message(Type.HALL).setHallMessage(hall(mQueue.get(i)).setQueuePosition(i + 1)));
        }
    }

    private void sendHall(User user) {
        user.send(message(Type.HALL).setHallMessage(hall(user)));
    }

    // ---- the race: mazes one after another; the first through the last one wins it

    private void newRace() {
        mMazes = new Maze[MAZE_COUNT];
        for (int i = 0; i < MAZE_COUNT; i++) {
            mMazes[i] = new Maze(this, "m" + (++mNextMazeId), 7 + 2 * i, false);
        }
        mInitiationMaze = null;
        mCandidate = null;
        mRaceStart = System.currentTimeMillis();
    }

    private void ready(User user, MazeProtocol.MazeReadyEnterMessage ready) {
        if (user.mLook == null || user.mMaze != null || user.mQueued) {
            return;
        }
        if (ready.hasPlayer()) {
            user.mLook = PlayerLook.fromMessage(ready.getPlayer());
        }
        if (ready.getInitiation() && mCandidate == null && user.mWins > 0 && !user.mInitiate) {
            // The candidate's maze replaces the race for everyone until someone passes it.
            mCandidate = user;
            mInitiationMaze = new Maze(this, "m" + (++mNextMazeId), 9, true);
            haveWinner(user, MazeProtocol.MazeHaveWinnerMessage.Reason.START_INITIATION);
        }
        user.mQueued = true;
        mQueue.add(user);
        sendQueue();
    }

    private void haveWinner(User winner, MazeProtocol.MazeHaveWinnerMessage.Reason reason) {
        for (User user : mUsers.values()) {
            if (user != winner && user.mChannel != null && user.mLook != null) {
                leave(user);
                user.send(message(Type.HAVE_WINNER).setHaveWinnerMessage(MazeProtocol.MazeHaveWinnerMessage.newBuilder()
                        .setPlayer(winner.playerProto()).setReason(reason)));
            }
        }
    }

    private synchronized void tick() {
        mTick++;
        if (!mQueue.isEmpty()) {
            User user = mQueue.remove(0);
            user.mQueued = false;
            nextMaze(user).enter(user);
            sendQueue();
        }
        List<Maze> mazes = new ArrayList<>(Arrays.asList(mMazes));
        if (mInitiationMaze != null) {
            mazes.add(mInitiationMaze);
        }
        for (Maze maze : mazes) {
            if (!maze.mPlayers.isEmpty()) {
                maze.tick();
            }
        }
        if (mTick % HALL_TICKS == 0) {
            for (User user : mUsers.values()) {
                if (user.mChannel != null && user.mLook != null && user.mMaze == null && !user.mQueued) {
                    sendHall(user);
                }
            }
        }
    }

    void finish(User user, Maze maze, int timeSec) {
        maze.leave(user);
        boolean bestTime = maze.mBestTime == 0 || timeSec < maze.mBestTime;
        if (bestTime) {
            maze.mBestTime = Math.max(1, timeSec);
        }
        MazeProtocol.MazeFinishMessage.Builder finish = MazeProtocol.MazeFinishMessage.newBuilder()
                .setTimeSec(timeSec).setFinishMazeIndex(user.mMazeIndex);
        score(finish, ScoreType.time, Math.max(10, 300 - timeSec));
        score(finish, ScoreType.base, 100 * (user.mMazeIndex + 1));
        if (bestTime) {
            score(finish, ScoreType.best_time, 50);
        }
        for (Map.Entry<String, ItemType> item : user.mItems.entrySet()) {
            if (item.getKey().startsWith(maze.mUniqueId + ".") && item.getValue().isGems()) {
                finish.addReceiveItemType(item.getValue().name());
            }
        }
        finish.addReceiveItemType(addItem(user, random(sources(random(Arrays.asList(WisdomBook.values()))))).name());

        if (maze.mInitiation) {
            finish.setWinner(true).setInitiationCandidate(candidate(user));
            score(finish, user == mCandidate ? ScoreType.initiate : ScoreType.break_initiate, 500);
            user.mInitiate |= user == mCandidate;
        } else if (user.mMazeIndex == MAZE_COUNT - 1) {
            finish.setWinner(true);
            score(finish, ScoreType.winner, 500);
            user.mWins++;
            awardBook(user, finish);
            for (int i = 0; i < AWARD_GEMS; i++) {
                finish.addReceiveItemType(addItem(user, random(types(ItemType.class, t -> t.isGems()))).name());
            }
        } else {
            user.mMazeIndex++;
        }
        for (MazeProtocol.GameScore score : finish.getScoresList()) {
            user.mScores += score.getValue();
        }
        user.send(message(Type.FINISH).setFinishMessage(finish));
        if (!user.mFinishedOnce) {
            user.mFinishedOnce = true;
            user.send(message(Type.ADD_ACHIVMENT_MESSAGE).setAddAchivmentMessage(MazeProtocol.AddAchivmentMessage.newBuilder()
                    .addAchivments(MazeProtocol.AchivmentItemProto.newBuilder().setId("first_finish"))));
        }
        if (finish.getWinner()) {
            haveWinner(user, MazeProtocol.MazeHaveWinnerMessage.Reason.MAZES_PASSED);
            for (User other : mUsers.values()) {
                other.mMazeIndex = 0;
            }
            newRace();
        }
    }

    private static void score(MazeProtocol.MazeFinishMessage.Builder finish, ScoreType type, int value) {
        finish.addScores(MazeProtocol.GameScore.newBuilder().setCode(type.name()).setValue(value));
    }

    /**
     * A book not yet owned; with all five, a book's worth of its sources instead.
     */
    private void awardBook(User user, MazeProtocol.MazeFinishMessage.Builder finish) {
        List<WisdomBook> missing = new ArrayList<>();
        for (WisdomBook book : WisdomBook.values()) {
            if (!user.mBooks.contains(book)) {
                missing.add(book);
            }
        }
        if (!missing.isEmpty()) {
            WisdomBook book = random(missing);
            user.mBooks.add(book);
            finish.setReceiveBookType(book.name());
        } else {
            ItemType part = random(sources(random(Arrays.asList(WisdomBook.values()))));
            for (int i = 0; i < 3; i++) {
                addItem(user, part);
            }
            finish.setReceiveBookSplitItems(MazeProtocol.UserCraftItemProto.newBuilder().setType(part.name()).setCount(3));
        }
    }

    // ---- crafting: an item of a book that gives a buff takes one of each other item of the book

    private static List<ItemType> sources(final WisdomBook book) {
        return types(ItemType.class, t -> t.getCraftBook() == book && t.getBuffType() == null);
    }

    /**
     * With the setting maze.server.books, a new player starts as a race's winner: with those
     * books, each with one of each of its sources.
     */
    private User startBooks(User user) {
        for (String name : System.getProperty("maze.server.books", "").split(",")) {
            if (!name.trim().isEmpty()) {
                WisdomBook book = WisdomBook.valueOf(name.trim());
                user.mWins = 1;
                user.mBooks.add(book);
                for (ItemType source : sources(book)) {
                    addItem(user, source);
                }
            }
        }
        return user;
    }

    private MazeProtocol.UserCraftSourceMessage.Builder craftSource(User user) {
        MazeProtocol.UserCraftSourceMessage.Builder craft = MazeProtocol.UserCraftSourceMessage.newBuilder();
        for (WisdomBook book : user.mBooks) {
            craft.addWisdomBooks(book.name());
        }
        for (ItemType type : ItemType.values()) {
            if (type.getCraftBook() != null && type.getBuffType() != null) {
                for (ItemType source : sources(type.getCraftBook())) {
                    craft.addRecipes(MazeProtocol.CraftSourceProto.newBuilder()
                            .setDestType(type.name()).setSourceType(source.name()).setSourceCount(1));
                }
            }
        }
        Map<ItemType, Integer> counts = new EnumMap<>(ItemType.class);
        for (ItemType type : user.mItems.values()) {
            counts.put(type, counts.containsKey(type) ? counts.get(type) + 1 : 1);
        }
        for (Map.Entry<ItemType, Integer> count : counts.entrySet()) {
            craft.addUserItems(MazeProtocol.UserCraftItemProto.newBuilder().setType(count.getKey().name()).setCount(count.getValue()));
        }
        return craft;
    }

    private void craft(User user, String typeName) {
        ItemType type;
        try {
            type = ItemType.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            return;
        }
        if (type.getCraftBook() == null || type.getBuffType() == null || !user.mBooks.contains(type.getCraftBook())) {
            return;
        }
        List<String> spent = new ArrayList<>();
        for (ItemType source : sources(type.getCraftBook())) {
            String uniqueId = user.findItem(source);
            if (uniqueId == null) {
                return;
            }
            spent.add(uniqueId);
        }
        user.mItems.keySet().removeAll(spent);
        addItem(user, type);
    }

    // ---- helpers

    private ItemType addItem(User user, ItemType type) {
        user.mItems.put("u" + user.mId + "." + (++mNextItemId), type);
        return type;
    }

    int nextObjectId() {
        return ++mNextObjectId;
    }

    static <T> T random(List<T> list) {
        return list.get(RANDOM.nextInt(list.size()));
    }

    static <E extends Enum<E>> List<E> types(Class<E> type, Predicate<E> filter) {
        List<E> types = new ArrayList<>();
        for (E value : type.getEnumConstants()) {
            if (filter.test(value)) {
                types.add(value);
            }
        }
        return types;
    }
}
