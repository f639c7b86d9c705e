/*
 * Keeps at most one WCamera: lanchCamera starts one in portrait only if none exists, and
 * haltCamera stops and clears it. The native methods carry frames and launch completion to native
 * code.
 */
package com.prirolia.routefinder;

class WCameraBridge {
    static WCamera camera;

    public static void lanchCamera(int width, int height) {
        if( camera == null) {
            camera = new WCamera();
            camera.launchCamera(width, height, true);
        }
    }

    public static void haltCamera(){
        if(camera != null) {
            camera.haltCamera();
            camera = null;
        }
    }

    public static native void updateMatCallback(long address);
    public static native void launchCameraComplete();
}
