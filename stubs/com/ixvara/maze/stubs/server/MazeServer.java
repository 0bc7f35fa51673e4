package com.ixvara.maze.stubs.server;

import com.ixvara.maze.commons.PlayerLook;
import com.ixvara.maze.protocol.MazeProtocol;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

/**
 * A plain stand-in for the game's server, so that the client can run here. It keeps everything
 * in memory and listens on 127.0.0.1 only: an HTTP gateway (the world list and anonymous
 * registration) and a world server speaking the client's protocol. Settings (system properties):
 * maze.server.gateway.port (8085), maze.server.world.port (8086), maze.server.capacity (players
 * online at which the world is "full", 100) and maze.server.min.version (3).
 */
public class MazeServer {
    public static final int MAZE_COUNT = 3;
    static final int AWARD_GEMS = 3;

    private int mGatewayPort;
    private int mWorldPort;
    private final int mCapacity;
    private final int mMinVersion;

    final Random mRandom = new Random();
    private final Map<String, User> mUsers = new HashMap<>();
    private int mNextUserId = 1;
    private long mRaceStart = System.currentTimeMillis();

    private HttpServer mGateway;
    private EventLoopGroup mBoss;
    private EventLoopGroup mWorkers;

    public MazeServer(int gatewayPort, int worldPort, int capacity, int minVersion) {
        mGatewayPort = gatewayPort;
        mWorldPort = worldPort;
        mCapacity = capacity;
        mMinVersion = minVersion;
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
                                new ProtocolDecoder(),
                                new ProtobufVarint32LengthFieldPrepender(),
                                new ProtobufEncoder(),
                                new WorldHandler(MazeServer.this));
                    }
                });
        Channel channel = bootstrap.bind("127.0.0.1", mWorldPort).sync().channel();
        mWorldPort = ((InetSocketAddress) channel.localAddress()).getPort();

        mGateway = HttpServer.create(new InetSocketAddress("127.0.0.1", mGatewayPort), 0);
        mGateway.createContext("/gateway", this::gateway);
        mGateway.createContext("/anon", this::gateway);
        mGateway.start();
        mGatewayPort = mGateway.getAddress().getPort();
    }

    /**
     * Parses one frame into a ProtocolMessage. Netty's ProtobufDecoder links the full runtime's
     * ExtensionRegistry, which the lite runtime lacks.
     */
    private static class ProtocolDecoder extends MessageToMessageDecoder<ByteBuf> {
        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
            byte[] bytes = new byte[in.readableBytes()];
            in.readBytes(bytes);
            out.add(MazeProtocol.ProtocolMessage.parseFrom(bytes));
        }
    }

    public void stop() {
        mGateway.stop(0);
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
        int id = mNextUserId++;
        User user = new User(id, token, "guest" + id);
        String login = "anon" + id;
        mUsers.put("anon:" + login, user);
        return login + ":" + token;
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

    static MazeProtocol.ProtocolMessage.Builder message(MazeProtocol.ProtocolMessage.Type type) {
        return MazeProtocol.ProtocolMessage.newBuilder().setType(type);
    }

    User login(Channel channel, MazeProtocol.LoginMessage login) {
        User user = null;
        String token = login.getToken();
        if ("anon".equals(login.getProvider())) {
            user = mUsers.get("anon:" + login.getUser());
            if (user != null && !user.mToken.equals(token)) {
                user = null;
            }
        } else if ("google".equals(login.getProvider()) && !token.isEmpty() && !login.getUser().isEmpty()) {
            user = mUsers.get("google:" + login.getUser());
            if (user == null) {
                user = new User(mNextUserId++, token, login.getUser());
                mUsers.put("google:" + login.getUser(), user);
            }
        }
        if (user == null) {
            channel.writeAndFlush(message(MazeProtocol.ProtocolMessage.Type.LOGIN_ERROR_MESSAGE)
                    .setLoginErrorMessage(MazeProtocol.LoginErrorMessage.newBuilder()).build());
            return null;
        }
        if (user.mChannel != null) {
            user.send(message(MazeProtocol.ProtocolMessage.Type.DISCONNECT_REASON_MESSAGE)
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
    }

    void handle(User user, MazeProtocol.ProtocolMessage msg) {
        switch (msg.getType()) {
            case CREATE_PLAYER_MESSAGE:
                user.mLook = PlayerLook.fromMessage(msg.getCreatePlayerMessage().getPlayer());
                sendHall(user);
                break;
            case TOKEN_FOR_GOOGLE_GAME:
                System.out.println("token for the game of " + user.mName + " accepted");
                break;
            default:
                break;
        }
    }

    private MazeProtocol.MazeHallMessage.Builder hall(User user) {
        MazeProtocol.MazeHallMessage.Builder hall = MazeProtocol.MazeHallMessage.newBuilder()
                .setLabyrinthIndex(user.mMazeIndex)
                .setLabyrinthCount(MAZE_COUNT)
                .setGameDurationSec((System.currentTimeMillis() - mRaceStart) / 1000)
                .setGameAwardGemsCount(AWARD_GEMS);
        if (user.mLook != null) {
            hall.setPlayer(user.playerProto()).setPlayerScores(user.mScores);
        }
        return hall;
    }

    private void sendHall(User user) {
        user.send(message(MazeProtocol.ProtocolMessage.Type.HALL).setHallMessage(hall(user)));
    }
}
