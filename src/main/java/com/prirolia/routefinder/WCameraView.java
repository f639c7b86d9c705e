/*
 * A JavaCameraView that never draws. Each frame goes only to the stored listener, which is kept
 * here because deliverAndDrawFrame is overridden. The constructor marks camera permission as
 * granted.
 */
package com.prirolia.routefinder;

import android.content.Context;

import org.opencv.android.JavaCameraView;

public class WCameraView extends JavaCameraView {
    protected int mPreviewFormat = RGBA;
    private CvCameraViewListener2 mListener;

    public WCameraView(Context context, int cameraId) {
        super(context, cameraId);
        setCameraPermissionGranted();
    }

    @Override
    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        mListener = listener;
        super.setCvCameraViewListener(listener);
    }

    @Override
    public void setCvCameraViewListener(CvCameraViewListener listener) {
        // A plain listener is wrapped in an adapter set to RGBA, so its onCameraFrame receives
        // RGBA Mats.
        CvCameraViewListenerAdapter adapter = new CvCameraViewListenerAdapter(listener);
        adapter.setFrameFormat(mPreviewFormat);
        mListener = adapter;
        super.setCvCameraViewListener(listener);
    }

    @Override
    protected void deliverAndDrawFrame(CvCameraViewFrame frame)
    {
        // 描画は行わず、リスナーへフレームを渡すだけ
        if (mListener != null) {
            mListener.onCameraFrame(frame);
        }
    }

}
