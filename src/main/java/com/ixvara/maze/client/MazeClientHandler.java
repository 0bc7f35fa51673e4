package com.ixvara.maze.client;

import android.util.Log;

import com.ixvara.maze.MazeGame;
import com.ixvara.maze.client.events.ConnectionEvent;
import com.ixvara.maze.client.events.CraftSourceMessageEvent;
import com.ixvara.maze.client.events.DisonnectReasonMessageEvent;
import com.ixvara.maze.client.events.ErrorMessageEvent;
import com.ixvara.maze.client.events.FinishMessageEvent;
import com.ixvara.maze.client.events.GameTickMessageEvent;
import com.ixvara.maze.client.events.LoginErrorMessageEvent;
import com.ixvara.maze.client.events.LostItemMessageEvent;
import com.ixvara.maze.client.events.MazeEnterMessageEvent;
import com.ixvara.maze.client.events.MazeHallMessageEvent;
import com.ixvara.maze.client.events.MazeHaveWinnerMessageEvent;
import com.ixvara.maze.client.events.MazePathMessageEvent;
import com.ixvara.maze.client.events.MazePickUpItemMessageEvent;
import com.ixvara.maze.client.events.NPCStartMeetingMessageEvent;
import com.ixvara.maze.client.events.ServerUnavaliableEvent;
import com.ixvara.maze.client.events.UseItemMessageEvent;
import com.ixvara.maze.protocol.MazeProtocol;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class MazeClientHandler extends SimpleChannelInboundHandler<MazeProtocol.ProtocolMessage> {
    private MazeGame mMazeGame;

    private volatile boolean mClose;

    private volatile Channel mChannel;

    public MazeClientHandler(MazeGame mazeGame){
        mMazeGame = mazeGame;
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
        mChannel = ctx.channel();
    }

    public void setClose(boolean close) {
        mClose = close;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        if(!mClose) {
            mMazeGame.getEventBus().post(new ConnectionEvent());
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        Log.e("MazeGame","Unexpected exception from downstream:"+cause.getMessage(), cause);
        if(!mClose) {
            mMazeGame.getEventBus().post(new ServerUnavaliableEvent());
            ctx.close();
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Log.d("MazeGame", "channelInactive");
        if(!mClose) {
            mMazeGame.getEventBus().post(new ServerUnavaliableEvent());
        }
    }

    @Override
    protected void messageReceived(ChannelHandlerContext ctx, MazeProtocol.ProtocolMessage msg) throws Exception {
        if(!mClose){
            // Dispatch by protocol message type number
            switch (msg.getType().getNumber()){
                case 1:
                    mMazeGame.getEventBus().post(new ErrorMessageEvent(msg.getErrorMessage())); break;
                case 2:
                    mMazeGame.getEventBus().post(new MazeEnterMessageEvent(msg.getMazeEnterMessage())); break;
                case 3:
                    mMazeGame.getEventBus().post(new GameTickMessageEvent(msg.getGameTickMessage())); break;
                case 5:
                    mMazeGame.getEventBus().post(new FinishMessageEvent(msg.getFinishMessage())); break;
                case 6:
                    mMazeGame.getEventBus().post(new MazeHallMessageEvent(msg.getHallMessage())); break;
                case 8:
                    mMazeGame.getEventBus().post(new MazeHaveWinnerMessageEvent(msg.getHaveWinnerMessage())); break;
                case 9:
                    mMazeGame.getEventBus().post(new MazePickUpItemMessageEvent(msg.getPickedUpItemMessage())); break;
                case 10:
                    mMazeGame.getEventBus().post(new NPCStartMeetingMessageEvent(msg.getNpcStartMeetingMessage())); break;
                case 11:
                    mMazeGame.getEventBus().post(new UseItemMessageEvent(msg.getUseItemMessage())); break;
                case 15:
                    mMazeGame.getEventBus().post(new CraftSourceMessageEvent(msg.getCraftSourceMessage())); break;
                case 17:
                    mMazeGame.getEventBus().post(new MazePathMessageEvent(msg.getPathMessage())); break;
                case 18:
                    mMazeGame.getEventBus().post(new LostItemMessageEvent(msg.getLostItemMessage())); break;
                case 19:
                    mMazeGame.getEventBus().post(new DisonnectReasonMessageEvent(msg.getDisconnectReasonMessage())); break;
                case 21:
                    mMazeGame.getGoogleGame().addAchivments(msg.getAddAchivmentMessage().getAchivmentsList()); break;
                case 22:
                    mMazeGame.getEventBus().post(new LoginErrorMessageEvent(msg.getLoginErrorMessage())); break;
                default:
                    break;
            }
        }
    }
}
