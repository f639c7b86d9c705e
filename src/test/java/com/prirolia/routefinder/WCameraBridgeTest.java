/*
 * Drives WCameraBridge through a whole camera cycle under Robolectric with one back camera
 * registered. Launching should add a WCameraView last to the layout and report completion to the
 * engine. An NV21 preview frame should reach Engine.CameraBridge as a converted Mat. After a halt
 * releases the camera, a relaunch from another thread should bring a new WCamera and still only
 * one WCameraView.
 */
package com.prirolia.routefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WCameraBridgeTest {

    @After
    public void clear() {
        // Camera state in WCameraBridge, the shadow's camera list and the Engine.CameraBridge
        // fields are static, so all are reset after each test.
        WCameraBridge.haltCamera();
        ShadowCamera.clearCameraInfo();
        Engine.CameraBridge.launched = false;
        Engine.CameraBridge.lastFrame = null;
    }

    @Test
    public void previewFramesReachTheEngineInPortrait() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        WCameraBridge.lanchCamera(640, 480);
        View last = activity.getLayout().getChildAt(activity.getLayout().getChildCount() - 1);
        assertTrue(last instanceof WCameraView);
        assertTrue(Engine.CameraBridge.launched);

        WCameraView view = (WCameraView) last;
        // With no real surface, the surface callbacks are called by hand, with a 480×640 portrait
        // size.
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 480, 640);
        Camera camera = ReflectionHelpers.getField(view, "mCamera");
        assertNotNull(camera);

        // NV21: a bright left half, a dark right half, no colour
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter of the
        // resolution, hence width × height × 3 / 2 bytes; a 640×480 preview takes 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma; the luma rows are overwritten below, leaving a grey image with no
        // colour.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            Arrays.fill(nv21, y * size.width, (y + 1) * size.width, (byte) 16);
            // Each row is set to 16 (video-range black), then its left half to 235 (video-range
            // white).
            Arrays.fill(nv21, y * size.width, y * size.width + size.width / 2, (byte) 235);
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        // The frame arrives on another thread; this waits up to 500 × 10 ms = 5 s for it.
        for (int i = 0; i < 500 && Engine.CameraBridge.lastFrame == null; i++) {
            Thread.sleep(10);
        }

        Mat frame = Engine.CameraBridge.lastFrame;
        assertNotNull(frame);
        // The expected Mat matches the portrait surface, 480 columns by 640 rows, with four
        // channels.
        assertEquals(480, frame.cols());
        assertEquals(640, frame.rows());
        assertEquals(4, frame.channels());
        // frame.get takes row then column: the preview's bright left half is expected in the upper
        // rows and its dark right half in the lower rows.
        assertTrue(frame.get(100, 240)[0] > 200);
        assertTrue(frame.get(540, 240)[0] < 50);

        WCamera first = WCameraBridge.camera;
        WCameraBridge.haltCamera();
        assertTrue(shadowOf(camera).isReleased());

        // The engine relaunches from its own thread
        Engine.CameraBridge.launched = false;
        // Launched off the main thread; the idle after join runs any view work queued for the main
        // thread.
        Thread engine = new Thread(() -> WCameraBridge.lanchCamera(640, 480));
        engine.start();
        engine.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, WCameraBridge.camera);
        assertTrue(Engine.CameraBridge.launched);
        int cameraViews = 0;
        for (int i = 0; i < activity.getLayout().getChildCount(); i++) {
            if (activity.getLayout().getChildAt(i) instanceof WCameraView) cameraViews++;
        }
        // Relaunching must not leave the old view beside the new one, so exactly one WCameraView
        // is expected.
        assertEquals(1, cameraViews);
    }
}
