/*
 * Client side of the game's networking: two HTTP GET calls to the gateway and a protobuf-over-TCP
 * connection to a world server, with each result reported by posting an event on the game's event
 * bus rather than by a return value. The two gateway requests handle replies the same way: status
 * 200 carries the payload, 400 becomes NeedUpdateClientEvent, and any other status or a transport
 * failure becomes ServerUnavaliableEvent. connectToMazeServer stores the Netty channel and event
 * loop group in fields. Every message sender goes through writeAndFlush on that channel. close()
 * marks the handler as closing before it closes the channel, then shuts down the group and clears
 * both fields.
 */
package com.ixvara.maze.client;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.client.events.AnonUserCredentialsMessageEvent;
import com.ixvara.maze.client.events.GatewayConnectEvent;
import com.ixvara.maze.client.events.NeedUpdateClientEvent;
import com.ixvara.maze.client.events.ServerUnavaliableEvent;
import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.commons.MazeDynamicObject;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.commons.PlayerLook;
import com.ixvara.maze.protocol.MazeProtocol;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MazeClient {

    /**
     * Sent as the v query parameter on both gateway requests.
     */
    private static final int CLIENT_VERSION = 3;

    /**
     * Source of the event bus every result is posted to, and handed to each MazeClientHandler
     * created for a connection.
     */
    private MazeGame mMazeGame;

    /**
     * Used for the HTTP base URL, and as the TCP target when a world server's host is given as
     * "local".
     */
    private String mGatewayHost;
    private int mGatewayPort;

    /**
     * Set by connectToMazeServer and cleared by close(); while it is null, writeAndFlush discards
     * outgoing messages.
     */
    private Channel mChannel;
    /**
     * Each connectToMazeServer call creates a new group here; close() shuts it down gracefully and
     * clears the field.
     */
    private EventLoopGroup mGroup;

    public MazeClient(MazeGame mazeGame, String gatewayHost, int gatewayPort){
        mMazeGame = mazeGame;
        mGatewayHost = gatewayHost;
        mGatewayPort = gatewayPort;
    }

    public void sendRequestToGatewayServer(){
        final Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);
        httpGet.setUrl("http://"+mGatewayHost+":"+mGatewayPort+"/gateway?v="+CLIENT_VERSION);
        // Timeout in milliseconds, five seconds.
        httpGet.setTimeOut(5000);

        Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                if(httpResponse.getStatus().getStatusCode()==200){
                    try {
                        // The whole body must parse as a JSON object; a JSONException from parsing
                        // or from building the event falls to the catch and posts
                        // ServerUnavaliableEvent instead.
                        mMazeGame.getEventBus().post(new GatewayConnectEvent(new JSONObject(httpResponse.getResultAsString())));
                    } catch (JSONException e) {
                        MazeGame.LOGGER.error("Can't parse gateway response",e);
                        sendServerUnavaliableEvent();
                    }
                }
                else if(httpResponse.getStatus().getStatusCode()==400){
                    mMazeGame.getEventBus().post(new NeedUpdateClientEvent());
                }
                else {
                    MazeGame.LOGGER.error("Gateway server result : " + httpResponse.getStatus().getStatusCode());
                    sendServerUnavaliableEvent();
                }
            }

            public void failed(Throwable t) {
                MazeGame.LOGGER.error("Can't send gateway request",t);
                sendServerUnavaliableEvent();
            }
        });
    }

    public void sendRequestRegisterAnonUser(){
        final Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);
        httpGet.setUrl("http://"+mGatewayHost+":"+mGatewayPort+"/anon?v="+CLIENT_VERSION);
        httpGet.setTimeOut(5000);

        Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                if(httpResponse.getStatus().getStatusCode()==200){
                    try {
                        // The body is split on colons into user and token, so "u1:t9" gives u1 and
                        // t9; a body without a colon leaves one element, credentials[1] throws,
                        // and the broad catch posts ServerUnavaliableEvent. Parts after a second
                        // colon are ignored.
                        String[] credentials = httpResponse.getResultAsString().split(":");
                        mMazeGame.getEventBus().post(new AnonUserCredentialsMessageEvent(credentials[0], credentials[1]));
                    } catch (Exception e) {
                        MazeGame.LOGGER.error("Can't parse anon register response", e);
                        sendServerUnavaliableEvent();
                    }
                }
                else if(httpResponse.getStatus().getStatusCode()==400){
                    mMazeGame.getEventBus().post(new NeedUpdateClientEvent());
                }
                else {
                    MazeGame.LOGGER.error("Anon register server result : " + httpResponse.getStatus().getStatusCode());
                    sendServerUnavaliableEvent();
                }
            }

            public void failed(Throwable t) {
                MazeGame.LOGGER.error("Can't send anon register request",t);
                sendServerUnavaliableEvent();
            }
        });
    }


    /**
     * Unpacks a world server entry from the gateway reply and delegates to the host and port
     * overload.
     */
    public void connectToMazeServer(final GatewayConnectEvent.WorldServer worldServer){
        connectToMazeServer(worldServer.getServerHost(), worldServer.getServerPort());
    }

    public void connectToMazeServer(final String host, final int port){
        // The literal host "local" is replaced by the gateway host; any other value is used as
        // given.
        final String destServerHost = "local".equals(host)? mGatewayHost : host;

        mGroup = new NioEventLoopGroup();

        Bootstrap b = new Bootstrap();
        b.group(mGroup)
                .channel(NioSocketChannel.class)

                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel channel) throws Exception {
                        ChannelPipeline pipeline = channel.pipeline();
                        // Inbound order: split the byte stream on varint32 length prefixes, then
                        // parse each frame as a ProtocolMessage.
                        pipeline.addLast("frameDecoder", new ProtobufVarint32FrameDecoder());
                        pipeline.addLast("protobufDecoder", new ProtobufDecoder(MazeProtocol.ProtocolMessage.getDefaultInstance()));

                        // Outbound handlers run from the tail, so a written ProtocolMessage is
                        // serialized by protobufEncoder first and then prefixed with its varint32
                        // length here.
                        pipeline.addLast("frameEncoder", new ProtobufVarint32LengthFieldPrepender());
                        pipeline.addLast("protobufEncoder", new ProtobufEncoder());

                        // Registered under the name "handler", which close() uses to find it; each
                        // connection gets its own instance.
                        pipeline.addLast("handler", new MazeClientHandler(mMazeGame));
                    }
                });

        // Connect attempts give up after 5000 ms, which fails the future and reaches the listener
        // below.
        b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000);
        ChannelFuture future = b.connect(destServerHost, port);
        // Kept at once: ConnectionEvent may be handled, and a login sent, before the listener runs.
        mChannel = future.channel();
        // Only failure is handled here; a successful connect is reported by
        // MazeClientHandler.channelActive as ConnectionEvent.
        future.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                if (!future.isSuccess()) {
                    // Connection attempt failed
                    sendServerUnavaliableEvent();
                }
            }
        });
    }

    private void sendServerUnavaliableEvent(){
        mMazeGame.getEventBus().post(new ServerUnavaliableEvent());
    }

    public void close(){
        // The close flag is set before the channel closes so that the handler's channelInactive
        // does not post ServerUnavaliableEvent for a shutdown the caller asked for.
        if(mChannel!=null && mChannel.isOpen()){
            ChannelPipeline pipeline = mChannel.pipeline();
            if(pipeline!=null) {
                // Looked up by the name given in initChannel; the null check covers a pipeline
                // without that handler.
                MazeClientHandler clientHandler = (MazeClientHandler) pipeline.get("handler");
                if(clientHandler!=null) {
                    clientHandler.setClose(true);
                }
            }
            mChannel.close();
            mChannel = null;
        }
        // Runs even when the channel was already closed or never stored, so the event loop is
        // released either way.
        if(mGroup!=null){
            mGroup.shutdownGracefully();
            mGroup = null;
        }
    }

    public void login(final String user, final String token, final String provider){
        // Only the user name is logged; the token is not written out.
        Log.d("MazeGame", "Login has "+user);
        MazeProtocol.ProtocolMessage.Builder builder = MazeProtocol.ProtocolMessage.newBuilder()
                .setType(MazeProtocol.ProtocolMessage.Type.LOGIN)
                .setLoginMessage(MazeProtocol.LoginMessage.newBuilder()
                        .setUser(user)
                        .setProvider(provider)
                        .setToken(token).build());
        writeAndFlush(builder);
    }

    /**
     * Every outgoing message passes through here: the builder is built and written only if a
     * channel is stored, otherwise the message is dropped without error.
     */
    private void writeAndFlush(MazeProtocol.ProtocolMessage.Builder builder){
        if(mChannel!=null){
            mChannel.writeAndFlush(builder.build());
        }
    }

    /**
     * The direction travels as its enum ordinal, so reordering the DIRECTION constants changes
     * what the server receives; the tick and starting cell go with it.
     */
    public void direction(final MazeDynamicObject.DIRECTION direction, long tick, MazeMap.Coord fromCoord){
        MazeProtocol.ProtocolMessage.Builder builder = MazeProtocol.ProtocolMessage.newBuilder()
                .setType(MazeProtocol.ProtocolMessage.Type.DIRECTION).setDirectionMessage(MazeProtocol.DirectionMessage.newBuilder()
                .setDirection(direction.ordinal())
                .setTick(tick)
                .setFromX(fromCoord.x)
                .setFromY(fromCoord.y));
        writeAndFlush(builder);
    }

    /**
     * Coordinates are copied in list order; an empty list still sends a PATH_DIRECTION_MESSAGE,
     * just with no coords.
     */
    public void pathDirection(List<MazeMap.Coord> coordList){
        MazeProtocol.PathDirectionMessage.Builder pathBuilder = MazeProtocol.PathDirectionMessage.newBuilder();

        for(MazeMap.Coord c : coordList){
            pathBuilder.addCoord(MazeProtocol.CoordProto.newBuilder().setX(c.x).setY(c.y));
        }

        MazeProtocol.ProtocolMessage.Builder builder = MazeProtocol.ProtocolMessage.newBuilder()
                .setType(MazeProtocol.ProtocolMessage.Type.PATH_DIRECTION_MESSAGE)
                .setPathDirectionMessage(pathBuilder);
        writeAndFlush(builder);
    }

    public void wantUseItem(final String itemId){
        MazeProtocol.ProtocolMessage.Builder builder = MazeProtocol.ProtocolMessage.newBuilder()
                .setType(MazeProtocol.ProtocolMessage.Type.WANT_USE_ITEM_MESSAGE)
                .setWantUseItemMessage(MazeProtocol.WantUseItemMessage.newBuilder()
                .setUniqueId(itemId));
        writeAndFlush(builder);
    }

    /**
     * A null player leaves that field unset; otherwise its name is overwritten with "new", as in
     * createPlayer. initiation is set only when true, so false leaves the proto field at its
     * default.
     */
    public void ready(PlayerLook player, boolean initiation){
        MazeProtocol.MazeReadyEnterMessage.Builder readyMessageBuilder = MazeProtocol.MazeReadyEnterMessage.newBuilder();
        if(player!=null){
            readyMessageBuilder.setPlayer(player.createProtoBuilder().setName("new"));
        }
        if(initiation){
            readyMessageBuilder.setInitiation(initiation);
        }

        MazeProtocol.ProtocolMessage.Builder builder = MazeProtocol.ProtocolMessage.newBuilder()
                .setType(MazeProtocol.ProtocolMessage.Type.READY_ENTER).setReadyEnterMessage(readyMessageBuilder);
        writeAndFlush(builder);
    }

    public void createPlayer(PlayerLook player){
        MazeProtocol.ProtocolMessage.Builder builder = MazeProtocol.ProtocolMessage.newBuilder()
                .setType(MazeProtocol.ProtocolMessage.Type.CREATE_PLAYER_MESSAGE)
                .setCreatePlayerMessage(MazeProtocol.MazeCreatePlayerMessage.newBuilder().setPlayer(player.createProtoBuilder().setName("new")));
        writeAndFlush(builder);
    }

    /**
     * Sends an empty request message, so only its type carries meaning.
     */
    public void requestCraftSources(){
        MazeProtocol.ProtocolMessage.Builder builder = MazeProtocol.ProtocolMessage.newBuilder()
                .setType(MazeProtocol.ProtocolMessage.Type.REQUEST_CRAFT_SOURCE_MESSAGE)
                .setRequestCraftMessage(MazeProtocol.RequestCraftSourceMessage.newBuilder());
        writeAndFlush(builder);
    }

    /**
     * The item type is sent by its enum constant name, so renaming a constant changes the value on
     * the wire.
     */
    public void doCraft(ItemType itemType){
        MazeProtocol.ProtocolMessage.Builder builder = MazeProtocol.ProtocolMessage.newBuilder()
                .setType(MazeProtocol.ProtocolMessage.Type.DO_CRAFT_MESSAGE)
                .setDoCraftMessage(MazeProtocol.DoCraftMessage.newBuilder().setType(itemType.name()));
        writeAndFlush(builder);
    }

    /**
     * Forwards the token over the open game connection as a TOKEN_FOR_GOOGLE_GAME message.
     */
    public void sendTokenForGoogleGame(String token){
        MazeProtocol.ProtocolMessage.Builder builder = MazeProtocol.ProtocolMessage.newBuilder()
                .setType(MazeProtocol.ProtocolMessage.Type.TOKEN_FOR_GOOGLE_GAME)
                .setTokenForGoogleGameMessage(MazeProtocol.TokenForGoogleGameMessage.newBuilder().setToken(token));
        writeAndFlush(builder);
    }
}
