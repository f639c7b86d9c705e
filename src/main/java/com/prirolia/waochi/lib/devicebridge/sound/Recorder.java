/*
 * Runs on its own thread and reads 16-bit mono samples from the microphone at NoiseManager's rate.
 * It turns each buffer's peak amplitude, scaled by the boost level, into a level that it compares
 * with comparedb to drive the NoiseHandler start, continuing and end callbacks. The setters are
 * called from other threads, so the flags they change are volatile. Calling stop ends the loop,
 * after which the AudioRecord is released and any file is closed.
 */
package com.prirolia.waochi.lib.devicebridge.sound;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * マイクから読み、音量を NoiseHandler へ渡す。isWriteFile の間はファイルへも書く
 */
public class Recorder implements Runnable {

    private static final String TAG = "Recorder";

    /**
     * Samples go to NoiseManager's recordfilename, as raw 16-bit little-endian PCM, only while
     * this is set.
     */
    public static boolean isWriteFile = false;

    private final float comparedb;
    private final NoiseHandler handler;
    private volatile float boostLevel = 1.0f;
    private volatile boolean recording = false;
    private volatile boolean paused = false;
    private volatile boolean running = true;

    public Recorder(float comparedb, NoiseHandler handler) {
        this.comparedb = comparedb;
        this.handler = handler;
    }

    public void setBoostLevel(float boostLevel) {
        this.boostLevel = boostLevel;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        int rate = (int) NoiseManager.sharedEngine().recordsoundrate;
        int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        // getMinBufferSize counts bytes and each 16-bit sample takes two, so the buffer holds size
        // / 2 samples.
        short[] buffer = new short[size / 2];
        boolean noising = false;
        FileOutputStream out = null;
        try {
            // isWriteFile is read only here, so changing it while the recorder runs neither opens
            // nor closes a file.
            if (isWriteFile) {
                out = new FileOutputStream(NoiseManager.sharedEngine().recordfilename);
            }
            audioRecord.startRecording();
            while (running) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // While not recording or paused, buffers are still read but dropped. The noise
                // state is kept, so no end callback fires on pause.
                if (read <= 0 || !recording || paused) {
                    continue;
                }
                // 一番大きい振幅を音量とする
                int max = 0;
                for (int i = 0; i < read; i++) {
                    // buffer[i] is widened to int before Math.abs, so -32768 gives 32768 without
                    // overflowing.
                    max = Math.max(max, Math.abs(buffer[i]));
                }
                // E.g. a peak of 800 with a boost of 10 gives 8000.
                float level = max * boostLevel;
                // Strictly greater: a level equal to comparedb counts as quiet.
                if (level > comparedb) {
                    if (noising) {
                        handler.onNoising(level);
                    } else {
                        handler.onStartNoise(level);
                    }
                    noising = true;
                } else if (noising) {
                    handler.onEndNoise(level);
                    noising = false;
                }
                if (out != null) {
                    // Two bytes per sample, e.g. 3 samples read give 6 bytes. Every handled buffer
                    // is written, quiet or loud.
                    ByteBuffer bytes = ByteBuffer.allocate(read * 2).order(ByteOrder.LITTLE_ENDIAN);
                    bytes.asShortBuffer().put(buffer, 0, read);
                    out.write(bytes.array());
                }
            }
        } catch (IOException e) {
            // A failed write ends the loop; the finally block still stops and releases the
            // recorder.
            Log.e(TAG, "record file", e);
        } finally {
            audioRecord.stop();
            audioRecord.release();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "record file", e);
                }
            }
        }
    }
}
