/*
 * Runs NoiseManager's recorder against a Robolectric AudioRecord whose reads come from a
 * SynchronousQueue that the test feeds. Each speak call therefore lets the recorder handle exactly
 * one buffer before the test checks the talking state, the level or the written PCM file. A read
 * that finds nothing within 10 ms returns 0 samples, so the recorder keeps looping and can notice
 * a stop.
 */
package com.prirolia.waochi.lib.devicebridge.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NoiseManagerTest {

    // With the defaults a level above 6000 is noise, and the level is the largest sample times 10.
    private static final short[] QUIET = {100, -200, 50};
    /**
     * LOUD peaks at 800, giving 8000 > 6000; QUIET peaks at 200, giving 2000.
     */
    private static final short[] LOUD = {300, -800, 700};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final SynchronousQueue<short[]> microphone = new SynchronousQueue<>();
    /**
     * Both are written on the recorder thread and read on the test thread, hence volatile.
     */
    private volatile int sampleRate;
    private volatile Thread recorderThread;

    @Before
    public void useTheTestMicrophone() {
        ShadowAudioRecord.setSourceProvider(audioRecord -> {
            sampleRate = audioRecord.getSampleRate();
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                    // Kept so the test can check that this thread has ended after recordStop.
                    recorderThread = Thread.currentThread();
                    try {
                        short[] next = microphone.poll(10, TimeUnit.MILLISECONDS);
                        if (next == null) {
                            return 0;
                        }
                        System.arraycopy(next, 0, audioData, offsetInShorts, next.length);
                        return next.length;
                    } catch (InterruptedException e) {
                        return 0;
                    }
                }
            };
        });
    }

    @After
    public void clear() {
        // Stops any recorder still running and resets static state that the next test would
        // otherwise inherit.
        NoiseManager.recordEnd();
        NoiseManager.mainnoise = null;
        Recorder.isWriteFile = false;
        ShadowAudioRecord.clearSource();
    }

    /** Hands the recorder one buffer and returns once it has handled it. */
    private void speak(short[] samples) throws InterruptedException {
        microphone.put(samples);
        // put blocks until the recorder takes the item. This empty buffer can only be taken on the
        // next read, after the first buffer has been fully handled, and it reads as 0 samples,
        // which the recorder skips.
        microphone.put(new short[0]);
    }

    @Test
    public void recordingFollowsTheNoiseAndWritesTheSamples() throws Exception {
        File file = new File(folder.getRoot(), "voice.pcm");
        NoiseManager.setRecordSoundRate(16000f);
        NoiseManager.setRecordFileName(file.getPath());
        NoiseManager.recordStart();

        speak(QUIET);
        assertFalse(NoiseManager.isTalking());
        speak(LOUD);
        assertTrue(NoiseManager.isTalking());
        // Peak 800 × boost 10 = 8000, the level that started the noise.
        assertEquals(8000f, NoiseManager.getRecordLevel(), 0f);
        speak(QUIET);
        assertFalse(NoiseManager.isTalking());

        // A paused buffer is read but neither reported nor written, so the file lacks this LOUD.
        NoiseManager.recordPause(true);
        speak(LOUD);
        assertFalse(NoiseManager.isTalking());
        NoiseManager.recordPause(false);

        NoiseManager.recordStop();
        // recordStop is expected to return only after the recorder thread has ended.
        assertFalse(recorderThread.isAlive());
        assertEquals(16000, sampleRate);
        short[] written = new short[9];
        ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(written);
        assertArrayEquals(new short[]{100, -200, 50, 300, -800, 700, 100, -200, 50}, written);
        // 9 samples × 2 bytes = 18, so nothing beyond the three handled buffers was written.
        assertEquals(18, file.length());
    }

    @Test
    public void anEmptyFileNameWritesNoFile() throws Exception {
        File file = new File(folder.getRoot(), "voice.pcm");
        NoiseManager.setRecordFileName(file.getPath());
        // The empty name set after a real path is expected to turn writing off, while noise
        // detection still works.
        NoiseManager.setRecordFileName("");
        NoiseManager.recordStart();

        speak(LOUD);
        assertTrue(NoiseManager.isTalking());
        NoiseManager.recordStop();

        assertFalse(file.exists());
    }
}
