package com.ixvara.maze.screens;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.ixvara.maze.GdxTestSupport;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The zoom-out button's zoom (GameScreen.tempZoomOut) goes out and, after its time, back to the
 * normal zoom; an item that zooms in while standing on it changes what normal is.
 */
public class MazeZoomControllerTest {

    private static void frames(MazeZoomController zoom, float seconds) {
        for (float t = 0; t < seconds; t += 0.05f) {
            zoom.delta(0.05f);
        }
    }

    @Test
    public void zoomOutAndBack() throws InterruptedException {
        GdxTestSupport.install();
        OrthographicCamera camera = new OrthographicCamera();
        camera.zoom = MazeZoomController.DEFAULT_NORMAL_ZOOM;
        MazeZoomController zoom = new MazeZoomController(camera);
        assertTrue(zoom.isNormalZoom());

        zoom.tempZoom(2.5f, 0.2f);
        frames(zoom, 0.15f);
        assertTrue("on its way out", camera.zoom > 1.5f && camera.zoom < 2.5f);
        frames(zoom, 1);
        assertEquals(2.5f, camera.zoom, 0);
        assertFalse(zoom.isNormalZoom());

        // the timer posts the way back to the render thread
        for (int i = 0; i < 100 && GdxTestSupport.POSTED.isEmpty(); i++) {
            Thread.sleep(20);
        }
        GdxTestSupport.runPosted();
        frames(zoom, 1);
        assertTrue(zoom.isNormalZoom());

        // standing on a door or gem: zoom 1 is normal until the player leaves it
        zoom.changeNormalZoom(1);
        frames(zoom, 1);
        assertEquals(1, camera.zoom, 0);
        assertTrue(zoom.isNormalZoom());
        zoom.setDefaultNormalZoom();
        frames(zoom, 1);
        assertEquals(1.5f, camera.zoom, 0);
    }
}
