/*
 * Callbacks through which Recorder reports a noise's start, continuation and end, each with its
 * level.
 */
package com.prirolia.waochi.lib.devicebridge.sound;

/**
 * Recorder からの音量の通知
 */
public interface NoiseHandler {
    void onStartNoise(float level);

    void onNoising(float level);

    void onEndNoise(float level);
}
