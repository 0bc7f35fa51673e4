/*
 * Draws a horizontal row of icons for the player's current buffs, each with an optional
 * seconds-left label under it. The constructor caches one texture per buff type that has an atlas
 * region, and draw walks the player's buff list, moving right only for buffs that have a texture.
 * updateBuffLeftTick keeps the label map in step with the buff data it is given. Labels are keyed
 * by the proto's type string, so draw finds a label only when that string equals the enum's
 * name().
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.ixvara.maze.Assets;
import com.ixvara.maze.actors.Player;
import com.ixvara.maze.commons.BuffType;
import com.ixvara.maze.protocol.MazeProtocol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveBuffsLayout extends Actor
{
    private Map<String, TextureRegion> mBuffTextures = new HashMap<String, TextureRegion>();
    private Map<String, Label> mLabels = new HashMap<String, Label>();

    private Player mPlayer;

    private static final float BUFF_ICON_ALPHA = 0.85f;

    public ActiveBuffsLayout(Player player)
    {
        this.mPlayer = player;

        for (BuffType buff : BuffType.values())
        {
            // The region name is "buff_icon_" plus the lowercased enum name; buff types with no
            // such region stay out of the map, so draw skips them and leaves no gap.
            TextureRegion buffTextureIcon = Assets.INSTANCE.findRegion("buff_icon_"+buff.name().toLowerCase(), false);
            if (buffTextureIcon != null)
            {
                mBuffTextures.put(buff.name(), buffTextureIcon);
            }
        }
    }

    public void draw(SpriteBatch batch, float parentAlpha)
    {
        Color color = getColor();

        float iconOffset = 0;

        for (BuffType buff : mPlayer.getBuffTypes())
        {
            // Each icon gets the actor's tint with alpha at 85% of parentAlpha; for example,
            // parentAlpha 1 gives 0.85.
            batch.setColor(color.r, color.g, color.b, BUFF_ICON_ALPHA * parentAlpha);
            TextureRegion texture = drawBuffIcon(batch, buff, iconOffset, parentAlpha);
            if (texture != null)
            {
                // Step is the icon's width plus a 5 px gap; with 32 px icons the second starts at
                // x + 37.
                iconOffset += texture.getRegionWidth() + 5;
            }
        }
    }

    private TextureRegion drawBuffIcon(SpriteBatch batch, BuffType buff, float iconOffset, float parentAlpha)
    {
        String buffname = buff.name();
        TextureRegion texture = mBuffTextures.get(buffname);

        if (texture != null)
        {
            float iconX = getX() + iconOffset;

            // The icon hangs below the actor's y at its native region size, with its top edge on
            // getY().
            batch.draw(texture, iconX, getY() - texture.getRegionHeight(), texture.getRegionWidth(), texture.getRegionHeight());

            Label label = mLabels.get(buffname);
            if (label != null)
            {
                // The label sits 10 px below the icon's bottom, starting at the icon's x, with the
                // 64 px width set when it was created.
                label.setPosition(iconX, getY() - texture.getRegionHeight() - 10);
                label.draw(batch, parentAlpha);
            }
        }

        return texture;
    }

    public void updateBuffLeftTick(List<MazeProtocol.BuffProto> playerBuffs, int tickDuration)
    {
        for (MazeProtocol.BuffProto b : playerBuffs)
        {
            // Ticks times tick length in ms, divided by 1000 with integer truncation; 7 ticks of
            // 200 ms give 1400 ms, which becomes 1 second.
            int leftSeconds = (b.getLeftTick() * tickDuration / 1000);

            if (leftSeconds <= 0)
            {
                // Under one whole second the label is dropped, so the icon still draws but without
                // a countdown.
                mLabels.remove(b.getType());
            }
            else
            {
                Label label = mLabels.get(b.getType());

                String leftSecondsString = String.valueOf(leftSeconds);

                if (label == null)
                {
                    // Created once per type on first sight and reused afterwards; text is centred
                    // in a 64 px wide box.
                    label = UIUtils.createLabel(leftSecondsString, "time");
                    label.setSize(64,0);
                    label.setAlignment(Align.center);
                    mLabels.put(b.getType(), label);
                }
                else
                {
                    label.setText(leftSecondsString);
                }
            }
        }
    }
}
