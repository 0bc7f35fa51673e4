package com.ixvara.maze.stubs.server;

import com.ixvara.maze.protocol.MazeProtocol;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 * A plain stand-in for the game's server: one world connection. It hands each message to the
 * server under its lock, and drops the user's session when the connection goes.
 */
class WorldHandler extends SimpleChannelInboundHandler<MazeProtocol.ProtocolMessage> {
    private final MazeServer mServer;
    private User mUser;

    WorldHandler(MazeServer server) {
        mServer = server;
    }

    @Override
    protected void messageReceived(ChannelHandlerContext ctx, MazeProtocol.ProtocolMessage msg) {
        synchronized (mServer) {
            if (msg.getType() == MazeProtocol.ProtocolMessage.Type.LOGIN) {
                mUser = mServer.login(ctx.channel(), msg.getLoginMessage());
            } else if (mUser != null && mUser.mChannel == ctx.channel()) {
                mServer.handle(mUser, msg);
            }
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        synchronized (mServer) {
            if (mUser != null && mUser.mChannel == ctx.channel()) {
                mServer.logout(mUser);
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        cause.printStackTrace();
        ctx.close();
    }
}
