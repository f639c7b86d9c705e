/*
 * A single shared instance, reached through static methods, runs a Recorder on its own thread and
 * holds the voice-detection state that Recorder updates through the NoiseHandler callbacks.
 * recordStart resets the flags, stops any running recorder, and starts a new one with a threshold
 * derived from soundLevel and noiseSensitivity. recordStop and recordEnd stop the recorder and
 * wait for its thread to end. talkflg and nowlevel are volatile so that threads reading them see
 * the values the callbacks write.
 */
package com.prirolia.waochi.lib.devicebridge.sound;

import android.util.Log;

/**
 * 自分用でdb計算とかをする
 */
public class NoiseManager implements NoiseHandler {

    /**
     * Created lazily on the first sharedEngine call and then reused.
     */
    public static NoiseManager mainnoise;

    public float soundLevel = 300f;
    public static final int STEP = 30;
    private Recorder recorderInstance;
    private Thread recorderThread;
    /**
     * Never changed anywhere in this class, so the threshold and boost below always use 1000.
     */
    private int noiseSensitivity = 1000;
    private float noiseSensitivityRatio = 1.0f;

    public boolean recordflg = false;
    public boolean startflg = false;
    public volatile boolean talkflg = false;

    public String recordfilename = "";
    public float recordsoundrate = 8000.0f;
    private volatile float nowlevel;

    private static final String TAG = "NoiseManager";

    /** コンストラクタ */
    NoiseManager() {
        recordflg = true;
        startflg = false;
        talkflg = false;
        nowlevel = 0.0f;
        recordsoundrate = 8000.0f;
    }

    public static NoiseManager sharedEngine() {
        if (mainnoise == null) {
            mainnoise = new NoiseManager();
        }
        return mainnoise;
    }

    public static void setSoundLevel(int newSoundLevel) {
        sharedEngine().soundLevel = newSoundLevel;
    }

    /**
     * 録音とかの事前の設定用の変数
     */
    public static void recordStart() {
        sharedEngine().recordflg = true;
        sharedEngine().startflg = false;
        sharedEngine().talkflg = false;
        sharedEngine().nowlevel = 0.0f;
        // An existing recorder is stopped and joined first, so only one recorder thread runs at a
        // time.
        if (sharedEngine().recorderThread != null || sharedEngine().recorderInstance != null) {
            Log.d(TAG, "recorder alive");
            recordStop();
        }
        // With the defaults, 300 * 1000 / 50 gives a threshold of 6000, and the boost ratio below
        // is 1000 / 100 = 10.0.
        float comparedb = (sharedEngine().soundLevel * sharedEngine().noiseSensitivity) / 50;
        sharedEngine().recorderInstance = new Recorder(comparedb, sharedEngine());
        sharedEngine().noiseSensitivityRatio = sharedEngine().noiseSensitivity / 100.0f;
        sharedEngine().recorderInstance.setBoostLevel(sharedEngine().noiseSensitivityRatio);
        sharedEngine().recorderThread = new Thread(sharedEngine().recorderInstance);
        sharedEngine().recorderThread.start();
        sharedEngine().recorderInstance.setRecording(true);
        Log.d(TAG, "record start!");
    }

    /**
     * Does nothing when no recorder exists. true sets both recording and paused, while false only
     * clears paused.
     */
    public static void recordPause(boolean pauseflg) {
        if (sharedEngine().recorderInstance != null) {
            if (pauseflg) {
                sharedEngine().recorderInstance.setRecording(pauseflg);
            }
            sharedEngine().recorderInstance.setPaused(pauseflg);
        }
    }

    public static void recordStop() {
        if (sharedEngine().recorderInstance != null) {
            sharedEngine().recorderInstance.stop();
        }
        try
        {
            if (sharedEngine().recorderThread != null) {
                // join waits for the recorder thread to finish. If it is interrupted, the
                // references below stay set, and the next recordStart stops them again.
                sharedEngine().recorderThread.join();
            }
            sharedEngine().recorderThread = null;
            sharedEngine().recorderInstance = null;
        }
        catch (InterruptedException e) { e.printStackTrace(); }
        Log.d(TAG, "record stop!");
    }

    public static void setRecordFileName(String recordfilename) {
        // Recorder.isWriteFile is static, so this affects every Recorder. An empty name turns file
        // writing off.
        Recorder.isWriteFile = !recordfilename.equals("");
        sharedEngine().recordfilename = recordfilename;
        Log.d(TAG, "recording filename setting");
    }

    public static void setRecordSoundRate(float rate) {
        sharedEngine().recordsoundrate = rate;
        Log.d(TAG, "recording sound rate setting");
    }


    public static void recordEnd() {
        recordStop();
    }

    public static boolean isTalking() {
        return sharedEngine().talkflg;
    }

    public static boolean isStart() {
        return sharedEngine().startflg;
    }

    public static boolean isRecord() {
        return sharedEngine().recordflg;
    }

    public static float getRecordLevel() {
        return sharedEngine().nowlevel;
    }

    /**
     * ここがいままでのだいたいコア
     * @param level
     */
    @Override
    public void onStartNoise(float level) {
        // The level is divided by 100 and compared with STEP, so talking means a level above 3000.
        // Example: 3500 gives 35, so talkflg becomes true.
        nowlevel = level;
        float leveltmp = level / 100.0f;
        if (leveltmp > STEP) {
            talkflg = true;
        } else {
            talkflg = false;
        }
    }

    /**
     * ここがいままでのだいたいコア
     * @param level
     */
    @Override
    public void onNoising(float level) {
        // The decision uses soundLevel and noiseSensitivity, not level. With the defaults, 300 +
        // (100 - 1000) / 50.0 = 282, which is above 30, so talkflg is true.
        float softLevel = soundLevel + ((100 - noiseSensitivity) / 50.0f);
        nowlevel = level;
        if (softLevel > STEP) {
            talkflg = true;
        } else {
            talkflg = false;
        }
    }

    @Override
    public void onEndNoise(float level) {
        talkflg = false;
    }

}
