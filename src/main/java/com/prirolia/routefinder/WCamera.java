/*
 * Runs the back camera through OpenCV and turns each preview frame into an RGBA Mat of the
 * requested size, handing its native address to native code via WCameraBridge. launchCamera builds
 * the view on the UI thread, then enables it once OpenCV is loaded and reports completion.
 * onCameraFrame rotates, scales, crops and sends each frame, and haltCamera disables and removes
 * the view. launchCamera sets matSize and mIsPortrait, and the frame path reads them.
 */
package com.prirolia.routefinder;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * カメラ呼び出し、WCameraBridge.java へ処理を渡す
 */
class WCamera implements CameraBridgeViewBase.CvCameraViewListener
{
    private MainActivity mainActivity;
    private WCameraView mCameraView;

    /**
     * Target size exactly as passed to launchCamera; in portrait the view size and the crop use it
     * with width and height swapped.
     */
    private Size matSize;

    private boolean mIsPortrait; // 画面向き

    WCamera() {
        mainActivity = (MainActivity)MainActivity.getActivity();
    }

    /**
     * カメラ起動
     * @param width
     * @param height
     * @param isPortrait 画面向き
     */
    void launchCamera(int width,int height,boolean isPortrait){
        mIsPortrait = isPortrait;
        matSize = new Size( width, height );

        mainActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // mCameraView stays null until this task runs on the UI thread.
                mCameraView = new WCameraView(mainActivity,CameraBridgeViewBase.CAMERA_ID_BACK);
                mainActivity.getLayout().addView(mCameraView);

                // width,height ともにビューの最初の値になるので、別途取得する
                if(mIsPortrait) {
                    // Example: launchCamera(480, 640, true) gives a minimum width of 640 and a
                    // minimum height of 480.
                    mCameraView.setMinimumWidth((int) matSize.height);
                    mCameraView.setMinimumHeight((int) matSize.width);
                }
                else{
                    mCameraView.setMinimumWidth((int) matSize.width);
                    mCameraView.setMinimumHeight((int) matSize.height);
                }
                mCameraView.setCvCameraViewListener(WCamera.this);
            }
        } );

        // On SUCCESS it enables the view and tells native code the launch finished; any other
        // status goes to the base class's default handling.
        BaseLoaderCallback loaderCallback = new BaseLoaderCallback( mainActivity ) {
            @Override
            public void onManagerConnected(int status) {
                switch(status){
                    case LoaderCallbackInterface.SUCCESS:
                        mCameraView.enableView();
                        WCameraBridge.launchCameraComplete();
                        break;
                    default:
                        super.onManagerConnected(status);
                        break;
                }
            }
        };

        // initDebug tries the OpenCV libraries bundled with the app. If that fails, the OpenCV
        // Manager is asked for version 3.0.0 and calls loaderCallback later.
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_0_0,mainActivity, loaderCallback);
        } else {
            // Queued behind the task above, so the view exists when it is enabled.
            mainActivity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    loaderCallback.onManagerConnected( LoaderCallbackInterface.SUCCESS );
                }
            } );
        }
    }

    public void onCameraViewStarted(int width, int height) {
        // 何もしない、とりあえず実装
    }

    public Mat onCameraFrame(Mat inputFrame) {
        // The work is done on a clone so the input Mat, which is returned at the end, stays
        // unchanged.
        Mat frame = inputFrame.clone();
        if(mIsPortrait) {
            // 90度回転
            Core.transpose(frame, frame);
            // A transpose followed by a flip around the vertical axis rotates the frame 90 degrees
            // clockwise.
            Core.flip(frame, frame, 1);
        }

        Size outsize = new Size();

        // リサイズ
        if((matSize.height / matSize.width) > ((double)frame.cols() / frame.rows())) {
            outsize.width = matSize.height;
            outsize.height = (double)frame.rows() / frame.cols() * outsize.width;
        }
        else {
            outsize.height = matSize.width;
            outsize.width = outsize.height * ((double)frame.cols() / frame.rows());
        }

        // The int cast applies only to the target length before dividing, so the factors stay
        // fractional: 640/720 is about 0.889 on both axes, giving roughly 640x1137.
        Imgproc.resize(frame, frame, new Size(), (int)outsize.width/frame.size().width, (int)outsize.height/frame.size().height);

        // リサイズしたものを 3 チャンネル化
        Imgproc.cvtColor(frame, frame, Imgproc.COLOR_RGBA2RGB);

        // 必要なサイズで切り出す
        Rect rectCrop = (mIsPortrait) ? new Rect( 0, 0, (int)matSize.height, (int)matSize.width ) : new Rect( 0, 0, (int)matSize.width, (int)matSize.height );
        Mat ROI = new Mat( frame, rectCrop );

        // Converted back to four channels, RGBA, before the Mat is handed to native code.
        Imgproc.cvtColor(ROI, ROI, Imgproc.COLOR_RGB2RGBA);

        // In the example the ROI height is 480, equal to matSize.width, so it is sent as is.
        // Otherwise it is rescaled first, with the axes chosen by orientation.
        if(matSize.width == ROI.size().height) {
            // The pixel data behind this address is released a few lines below, so native code has
            // to use it during this call.
            WCameraBridge.updateMatCallback(ROI.getNativeObjAddr());
        } else {
            if(mIsPortrait) {
                Imgproc.resize(ROI, ROI, new Size(), (int)matSize.width/ROI.size().height, (int)matSize.height/ROI.size().width);
            } else {
                Imgproc.resize(ROI, ROI, new Size(), (int)matSize.width/ROI.size().width, (int)matSize.height/ROI.size().height);
            }

            WCameraBridge.updateMatCallback(ROI.getNativeObjAddr());
        }

        frame.release(); // release Mat
        ROI.release();

        // Returns the untouched input. WCameraView never draws it.
        return inputFrame;
    }

    public void onCameraViewStopped() {

    }

    /**
     * disableView runs on the calling thread. Removal is queued for the UI thread, using the
     * captured haltedView because mCameraView is set to null immediately after.
     */
    public void haltCamera(){
        mCameraView.disableView();
        final WCameraView haltedView = mCameraView;
        mainActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                mainActivity.getLayout().removeView(haltedView);
            }
        } );
        mCameraView = null;
    }

}
