package com.ixvara.maze.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

/**
 * Draws a region cut to a pie sector that starts at the top and runs clockwise over the given
 * angle: 360 shows all of it, 0 nothing.
 */
public class RadialSprite extends BaseDrawable {
    private static final int SEGMENTS = 36;

    private final TextureRegion mRegion;
    private final float[] mVertices = new float[SEGMENTS * 4 * 5];
    private float mAngle = 360;

    public RadialSprite(TextureRegion region) {
        mRegion = region;
        setMinWidth(region.getRegionWidth());
        setMinHeight(region.getRegionHeight());
    }

    public void setAngle(float angle) {
        mAngle = MathUtils.clamp(angle, 0, 360);
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        final int segments = (int) Math.ceil(SEGMENTS * mAngle / 360);
        if (segments == 0) return;
        final float color = batch.getColor().toFloatBits();
        final float cx = x + width / 2, cy = y + height / 2;
        int idx = 0;
        for (int i = 0; i < segments; i++) {
            final float from = mAngle * i / segments, to = mAngle * (i + 1) / segments;
            // A quad with two corners at the centre is a triangle of the pie.
            idx = vertex(idx, cx, cy, x, y, width, height, color);
            idx = vertex(idx, cx, cy, x, y, width, height, color);
            idx = vertex(idx, edgeX(from, cx, width), edgeY(from, cy, height), x, y, width, height, color);
            idx = vertex(idx, edgeX(to, cx, width), edgeY(to, cy, height), x, y, width, height, color);
        }
        final Texture texture = mRegion.getTexture();
        batch.draw(texture, mVertices, 0, idx);
    }

    private float edgeX(float angle, float cx, float width) {
        return cx + MathUtils.sinDeg(angle) * width / 2 * 1.4143f;
    }

    private float edgeY(float angle, float cy, float height) {
        return cy + MathUtils.cosDeg(angle) * height / 2 * 1.4143f;
    }

    private int vertex(int idx, float vx, float vy, float x, float y, float width, float height, float color) {
        // Points outside the box are pulled back to its edge, so the pie fills a rectangle.
        vx = MathUtils.clamp(vx, x, x + width);
        vy = MathUtils.clamp(vy, y, y + height);
        mVertices[idx++] = vx;
        mVertices[idx++] = vy;
        mVertices[idx++] = color;
        mVertices[idx++] = mRegion.getU() + (mRegion.getU2() - mRegion.getU()) * (vx - x) / width;
        mVertices[idx++] = mRegion.getV2() + (mRegion.getV() - mRegion.getV2()) * (vy - y) / height;
        return idx;
    }
}
