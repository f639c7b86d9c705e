/*
 * Stand-in for the C++ game engine, which is not rebuilt: Robolectric shadows of the native methods
 * that the Java side calls (listed in robolectric.properties). They record what the engine gets.
 */
package com.prirolia.routefinder;

import org.opencv.core.Mat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

public class Engine {

    @Implements(WBridge.class)
    public static class Bridge {
        /** Each tag that showDialogWithTitleCallback got. */
        public static final List<Integer> dialogTags = new ArrayList<>();

        @Implementation
        protected static void showDialogWithTitleCallback(int tag) {
            dialogTags.add(tag);
        }
    }

    @Implements(WCameraBridge.class)
    public static class CameraBridge {
        public static volatile boolean launched;
        /** A copy of the last frame. */
        public static volatile Mat lastFrame;

        @Implementation
        protected static void launchCameraComplete() {
            launched = true;
        }

        @Implementation
        protected static void updateMatCallback(long address) {
            // The caller releases the Mat at this address right after the call.
            Mat frame = new Mat(address) {
                @Override
                protected void finalize() {
                }
            };
            lastFrame = frame.clone();
        }
    }
}
