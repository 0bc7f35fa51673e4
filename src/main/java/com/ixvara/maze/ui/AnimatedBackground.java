/*
 * Scene background group that paints a vertical sky gradient with its own ShapeRenderer and then
 * draws its children on top: a ground strip, the sun and a cloud. The constructor sizes the group
 * to the stage, adds it to the stage and applies the starting ground position. setGroundPosition
 * and copyFrom slide the ground to the target y, while downSky and upSky shift the sun and cloud.
 * It owns the ShapeRenderer, which dispose releases.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;
import com.ixvara.maze.Assets;

public class AnimatedBackground extends Group implements Disposable
{
    /**
     * UP has no branch in updateGroundPositionAnimation, so choosing it leaves the ground wherever
     * it currently is.
     */
    public enum GROUND_POSITION
    {
        NORMAL,
        UP,
        DOWN
    }

    public static interface IAnimatedBackgroundOwner
    {
        AnimatedBackground getBackground();
    }

    private static final Color TOP_COLOR = new Color(Color.rgb888(63, 137, 212));
    private static final Color BOTTOM_COLOR = new Color(Color.rgb888(169, 238, 254));

    private ShapeRenderer mShapeRenderer;

    private Image mBackgroundGround;
    private Image mSunImage;
    private Image mCloudImage;
    private Image mBottomCloudImage;

    private GROUND_POSITION mGroundPosition = GROUND_POSITION.NORMAL;

    private float DOWN_SKY_DELTA = 50;
    private float DEFAULT_GROUND_POSITION = -150f;
    /**
     * Works out to -300, i.e. 150 px lower than the default ground.
     */
    private float DOWN_GROUND_POSITION = DEFAULT_GROUND_POSITION - 150;

    public AnimatedBackground(Stage stage, int countClouds, GROUND_POSITION groundPosition)
    {
        setSize(stage.getWidth(), stage.getHeight());

        mShapeRenderer = new ShapeRenderer();

        mBackgroundGround = new Image(Assets.INSTANCE.getBackgroundAtlas().findRegion("bottom_back"));
        // The ground is stretched to the stage width at its preferred height, and its content is
        // anchored to the bottom of the image.
        mBackgroundGround.setScaling(Scaling.fillX);
        mBackgroundGround.setSize(stage.getWidth(),  mBackgroundGround.getPrefHeight());
        // The ground starts at -150, partly below the screen; this is also the NORMAL target, so a
        // NORMAL start queues no movement.
        mBackgroundGround.setPosition(0, DEFAULT_GROUND_POSITION);
        mBackgroundGround.setAlign(Align.bottom);
        addActor(mBackgroundGround);

        mSunImage = new Image(Assets.INSTANCE.getBackgroundAtlas().findRegion("sun"));
        mSunImage.setSize(243, 243);
        // With the 243 px size, the offset is 182.25 on each axis, so 60.75 px of the sun hangs
        // past the right and top edges.
        mSunImage.setPosition(stage.getWidth() - 3f * mSunImage.getWidth() / 4f, stage.getHeight() - 3f * mSunImage.getHeight() / 4f);
        // A centred origin lets the rotation in downSky spin the sun in place.
        mSunImage.setOrigin(mSunImage.getWidth() / 2f, mSunImage.getHeight() / 2f);
        addActor(mSunImage);

        mCloudImage = new Image(Assets.INSTANCE.getBackgroundAtlas().findRegion("cloud"));
        mCloudImage.setSize(147, 73);
        mCloudImage.setPosition(-10, stage.getHeight() - mCloudImage.getHeight() - 30);
        addActor(mCloudImage);

        stage.addActor(this);

        // Runs after the image is placed at -150, so DOWN animates straight away from -150 to -300
        // over 0.5 s.
        setGroundPosition(groundPosition);
    }

    public AnimatedBackground(Stage stage, GROUND_POSITION groundPosition)
    {
        this(stage, 1, groundPosition);
    }

    public void setGroundPosition(GROUND_POSITION position)
    {
        mGroundPosition = position;

        updateGroundPositionAnimation();
    }

    private void updateGroundPositionAnimation()
    {
        float DURATION = 0.5f;
        Interpolation INTERPOLATION = Interpolation.circleOut;

        // The y check avoids queuing a move when the ground already rests at the target.
        if ((mGroundPosition == GROUND_POSITION.DOWN) && (mBackgroundGround.getY() != DOWN_GROUND_POSITION))
        {
            mBackgroundGround.addAction(Actions.moveTo(0, DOWN_GROUND_POSITION, DURATION, INTERPOLATION));
        }
        else if ((mGroundPosition == GROUND_POSITION.NORMAL) && (mBackgroundGround.getY() != DEFAULT_GROUND_POSITION))
        {
            mBackgroundGround.addAction(Actions.moveTo(0, DEFAULT_GROUND_POSITION, DURATION, INTERPOLATION));
        }
    }

    /**
     * Snaps the ground to the other background's height, then animates to this instance's own
     * position, so the ground continues from where the other one was.
     */
    public void copyFrom(AnimatedBackground background)
    {
        mBackgroundGround.setY(background.mBackgroundGround.getY());
        updateGroundPositionAnimation();
    }

    public GROUND_POSITION getGroundPosition()
    {
        return mGroundPosition;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha)
    {
        // The sprite batch has to be ended before the ShapeRenderer begins, and restarted
        // afterwards so the children can draw.
        batch.end();
        mShapeRenderer.setProjectionMatrix(getStage().getCamera().combined);
        mShapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        // Corner colours run bottom-left, bottom-right, top-right, top-left, which gives a light
        // bottom fading to a deeper blue top.
        mShapeRenderer.rect(
                0, 0,
                getStage().getWidth(), getStage().getHeight(),
                BOTTOM_COLOR, BOTTOM_COLOR,
                TOP_COLOR, TOP_COLOR);

        mShapeRenderer.end();
        batch.begin();

        super.draw(batch, parentAlpha);
    }

    public void downSky()
    {
        // Sun and cloud sink 50 px over 2 s, and the sun also turns 90° over 3 s; repeated calls
        // add up, because the moves are relative.
        mSunImage.addAction(Actions.sequence(Actions.moveBy(0, - DOWN_SKY_DELTA, 2.f, Interpolation.circleOut)));
        mCloudImage.addAction(Actions.sequence(Actions.moveBy(0, - DOWN_SKY_DELTA, 2.f, Interpolation.circleOut)));

        mSunImage.addAction(Actions.rotateBy(90, 3.f, Interpolation.circleOut));
    }

    public void upSky()
    {
        // Raises both by 50 px; the sun's rotation from downSky is not undone.
        mSunImage.addAction(Actions.sequence(Actions.moveBy(0, DOWN_SKY_DELTA, 2.f, Interpolation.circleOut)));
        mCloudImage.addAction(Actions.sequence(Actions.moveBy(0, DOWN_SKY_DELTA, 2.f, Interpolation.circleOut)));
    }

    @Override
    public void dispose()
    {
        // Only the ShapeRenderer is released here; the images' regions come from the shared Assets
        // atlas.
        mShapeRenderer.dispose();
    }
}
