/*
 * Receives decoded ProtocolMessage objects at the end of the client's Netty pipeline and turns
 * connection changes and server messages into events on the game's event bus. A volatile close
 * flag, set by MazeClient.close() from another thread, silences the callbacks that post events, so
 * a deliberate shutdown posts no ServerUnavaliableEvent and no late game events. Activation posts
 * ConnectionEvent, while an exception or the channel going inactive posts ServerUnavaliableEvent.
 * Each handled message type is wrapped in its matching event, except achievements, which go
 * straight to the game's Google game object.
 */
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

    /**
     * Volatile because MazeClient.close() writes it from the caller's thread while the Netty event
     * loop reads it.
     */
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
        // Suppressed once close() has marked the handler, so a connect that completes during
        // shutdown is not announced.
        if(!mClose) {
            mMazeGame.getEventBus().post(new ConnectionEvent());
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Logged even while closing; only the event and the channel close are skipped then.
        Log.e("MazeGame","Unexpected exception from downstream:"+cause.getMessage(), cause);
        if(!mClose) {
            mMazeGame.getEventBus().post(new ServerUnavaliableEvent());
            // Closing the channel after an error also leads to channelInactive on this handler.
            ctx.close();
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Log.d("MazeGame", "channelInactive");
        // Any loss of the connection not started by MazeClient.close(), whether the server ends it
        // or the network fails, reaches the game as ServerUnavaliableEvent.
        if(!mClose) {
            mMazeGame.getEventBus().post(new ServerUnavaliableEvent());
        }
    }

    @Override
    protected void messageReceived(ChannelHandlerContext ctx, MazeProtocol.ProtocolMessage msg) throws Exception {
        // After the close flag is set, every incoming message is dropped unhandled.
        if(!mClose){
            // Dispatch by protocol message type
            switch (msg.getType()){
                case ERROR:
                    mMazeGame.getEventBus().post(new ErrorMessageEvent(msg.getErrorMessage())); break;
                case MAZE_ENTER:
                    mMazeGame.getEventBus().post(new MazeEnterMessageEvent(msg.getMazeEnterMessage())); break;
                case GAME_TICK:
                    mMazeGame.getEventBus().post(new GameTickMessageEvent(msg.getGameTickMessage())); break;
                case FINISH:
                    mMazeGame.getEventBus().post(new FinishMessageEvent(msg.getFinishMessage())); break;
                case HALL:
                    mMazeGame.getEventBus().post(new MazeHallMessageEvent(msg.getHallMessage())); break;
                case HAVE_WINNER:
                    mMazeGame.getEventBus().post(new MazeHaveWinnerMessageEvent(msg.getHaveWinnerMessage())); break;
                case PICKED_UP_ITEM:
                    mMazeGame.getEventBus().post(new MazePickUpItemMessageEvent(msg.getPickedUpItemMessage())); break;
                case NPC_START_MEETING:
                    mMazeGame.getEventBus().post(new NPCStartMeetingMessageEvent(msg.getNpcStartMeetingMessage())); break;
                case USE_ITEM:
                    mMazeGame.getEventBus().post(new UseItemMessageEvent(msg.getUseItemMessage())); break;
                case CRAFT_SOURCE_MESSAGE:
                    mMazeGame.getEventBus().post(new CraftSourceMessageEvent(msg.getCraftSourceMessage())); break;
                case PATH_MESSAGE:
                    mMazeGame.getEventBus().post(new MazePathMessageEvent(msg.getPathMessage())); break;
                case LOST_ITEM_MESSAGE:
                    mMazeGame.getEventBus().post(new LostItemMessageEvent(msg.getLostItemMessage())); break;
                case DISCONNECT_REASON_MESSAGE:
                    mMazeGame.getEventBus().post(new DisonnectReasonMessageEvent(msg.getDisconnectReasonMessage())); break;
                case ADD_ACHIVMENT_MESSAGE:
                    // Achievements skip the event bus and are handed directly to the Google game
                    // object as a list.
                    mMazeGame.getGoogleGame().addAchivments(msg.getAddAchivmentMessage().getAchivmentsList()); break;
                case LOGIN_ERROR_MESSAGE:
                    mMazeGame.getEventBus().post(new LoginErrorMessageEvent(msg.getLoginErrorMessage())); break;
                // Any other message type is ignored silently.
                default:
                    break;
            }
        }
    }
}
