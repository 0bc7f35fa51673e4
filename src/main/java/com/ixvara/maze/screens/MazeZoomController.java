/*
 * Animates an OrthographicCamera's zoom linearly toward a target, one frame at a time through
 * delta(). zoomCamera() sets the start, the target and a duration proportional to the distance.
 * tempZoom() also schedules a return to the normal zoom, and any new zoomCamera call cancels that
 * pending return.
 */
package com.ixvara.maze.screens;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.Timer;

import java.math.BigDecimal;

public class MazeZoomController {

	public static final float TAP_ZOOM = 2.5f;
	public static final float TOWER_ZOOM = 3.5f;
	public static final float DEFAULT_NORMAL_ZOOM =  1.5f;

	private OrthographicCamera mCamera;
	/**
	 * A zero mTargetZoom means no animation is running, so delta leaves the camera alone.
	 */
	private float mCameraZoomCounter;
	private float mCameraZoomStart;
	private float mTargetZoom;
	private float mCameraZoomTime;
	private float mNormalZoom;
	
	private Timer.Task mShowNormalZoomTask = new Timer.Task() {
		
		@Override
		public void run() {
			showNormalMaze(1f);
		}
	};
	
	public MazeZoomController(OrthographicCamera camera) {
		mCamera = camera;
		mNormalZoom = DEFAULT_NORMAL_ZOOM;
	}
	
	/**
	 * delta() does not call camera.update(); it returns true when the zoom changed this frame, so
	 * the caller knows to update. For example, going from 1.5 to 3.5 with a duration of 0.6667 s,
	 * after 0.2 s the zoom is 1.5 + 0.2 × 2 / 0.6667 = 2.1.
	 */
	public boolean delta(float deltaTime) {
		boolean zooming = false;
		if (mTargetZoom != 0) {
			mCameraZoomCounter += deltaTime;
			float d = mTargetZoom - mCameraZoomStart;
			if (mCameraZoomCounter >= mCameraZoomTime || mTargetZoom == mCameraZoomStart) {
				// Clamping the counter makes the last frame land exactly on the target before the
				// animation ends.
				mCameraZoomCounter = mCameraZoomTime; 
				mTargetZoom = 0;
			}
			mCamera.zoom = round(mCameraZoomStart + mCameraZoomCounter * d / mCameraZoomTime, 2);
			
			zooming = true;
		}
		return zooming;
	}
	
	public static float round(float d, int decimal) {
        // Going through Float.toString keeps the printed decimal value, so 2.125f rounds half-up
        // to 2.13.
        return new BigDecimal(Float.toString(d)).setScale(decimal, BigDecimal.ROUND_HALF_UP).floatValue();
    }
	
	public void setZoomNow(float zoom) {
		mCamera.zoom = zoom;
		mTargetZoom = 0;
		mCamera.update();
	}

	public void zoomCamera(float targetZoom) {
		zoomCamera(targetZoom, 1f);
	}

	public void zoomCamera(float targetZoom, float zoomSpeed) {
		if (mShowNormalZoomTask.isScheduled()) {
			mShowNormalZoomTask.cancel();
		}
		
		mTargetZoom = targetZoom;
		mCameraZoomCounter = 0;
		mCameraZoomStart = mCamera.zoom;
		
		float d = Math.abs(targetZoom - mCamera.zoom);
		// The duration is |target − current| × zoomSpeed / 3, so 1.5 to 3.5 at speed 1 takes about
		// 0.67 s.
		mCameraZoomTime = (d * zoomSpeed) / 3;
		
		// A zero distance would divide by zero in delta, so the animation is marked finished at
		// once.
		if (mCameraZoomTime == 0) {
			mTargetZoom = 0;
		}
	}
	
	public void tempZoom(float targetZoom, float timeTempZoomState) {
		zoomCamera(targetZoom);
		// zoomCamera has just cancelled any pending return, so repeated calls restart the timer.
		Timer.schedule(mShowNormalZoomTask, timeTempZoomState);
	}
	
	public boolean isNormalZoom() {
		// The comparison is exact, so values reached partway through an animation do not count.
		return mCamera.zoom == mNormalZoom;
	}
	
	public float getCurrentZoom() {
		return mCamera.zoom;
	}

	public void showFullMaze(float timeFullMazeState) {
		tempZoom(TOWER_ZOOM, timeFullMazeState);
	}
	
	public void showNormalMaze(float zoomTime) {
		zoomCamera(mNormalZoom, zoomTime);
	}

	public void changeNormalZoom(float zoom) {
		mNormalZoom = zoom;
		zoomCamera(mNormalZoom);
	}

	public void setDefaultNormalZoom() {
		changeNormalZoom(DEFAULT_NORMAL_ZOOM);
	}
	
}
