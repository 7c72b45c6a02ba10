/*
 * Coordinates three threads. Callers on any thread post events into a one-slot mailbox guarded by
 * the task's monitor. The task thread waits on that mailbox in run, then warms up the recogniser,
 * decodes one utterance or exits. Each start also launches an AudioTask thread that pumps
 * microphone samples into a pipe, whose reading end the task thread decodes. The slot holds a
 * single event, so start replaces a pending LOAD and shutdown replaces anything. Listening ends
 * when stop clears the flag and halts the AudioRecord; the audio loop then closes the pipe, which
 * ends decoding.
 */
package com.ef.efekta.services.asr;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;

import com.ef.efekta.ASRSession;
import com.ef.efekta.asr.textnormalizer.StringUtil;
import com.ef.efekta.audiorecorder.RecorderAndPlaybackInterface;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.LocalPathResolver;

import edu.cmu.sphinx.api.Configuration;
import edu.cmu.sphinx.api.SpeechResult;
import edu.cmu.sphinx.api.StreamSpeechRecognizer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs sphinx4's StreamSpeechRecognizer on its own thread. From start to stop the microphone is read
 * at 16 kHz into a pipe that the recogniser decodes; then the hypotheses, joined by spaces, go to the
 * listener as "hyp", or onError(-1) when nothing was recognised.
 */
public class RecognizerTask implements Runnable {

    private static final String TAG = RecognizerTask.class.getSimpleName();

    /**
     * This rate is also given to sphinx in setModelPath, so the recording and the recogniser
     * always agree.
     */
    private static final int SAMPLE_RATE = 16000;
    /**
     * Each read takes 1024 samples, so each pipe write is 2048 bytes, or 64 ms of audio at 16 kHz.
     */
    private static final int BLOCK_SIZE = 1024;
    /** Thirty seconds of audio, so none is lost while the recogniser loads its model. */
    private static final int PIPE_SIZE = SAMPLE_RATE * 2 * 30;

    private enum Event { NONE, LOAD, START, SHUTDOWN }

    /**
     * This field is read and written only while holding this object's monitor. NONE means the slot
     * is empty.
     */
    private Event mailbox = Event.NONE;
    /**
     * setModelPath replaces the recogniser from the caller's thread. load and recognize each copy
     * it once, so a replacement does not affect a decode already running.
     */
    private volatile StreamSpeechRecognizer recognizer;
    private RecognitionListener listener;
    private volatile int recorderMode;
    private volatile RecorderAndPlaybackInterface recorder;
    private volatile boolean listening;
    /**
     * This is the record currently running, published by the audio thread so stop can halt it. It
     * is null before recording starts and after it ends.
     */
    private AudioRecord audioRecord;
    /**
     * run reads this together with the event, so recognize decodes the pipe made by the start that
     * posted it.
     */
    private PipedInputStream in;

    public static String getDefaultDicPath() {
        return Constant.POCKETSPHINX_CFG_DEFAULT_DICT;
    }

    public static String getTempLmPath() {
        File dir = new File(LocalPathResolver.getAsrSyncDir());
        dir.mkdirs();
        return new File(dir, "temp.gram").getPath();
    }

    public void setRecognitionListener(RecognitionListener listener) {
        this.listener = listener;
    }

    public void setRecorderSaveInterface(int recorderMode, RecorderAndPlaybackInterface recorder) {
        this.recorderMode = recorderMode;
        this.recorder = recorder;
    }

    /**
     * Builds a new recogniser for the dictionary and the grammar file, which must be named
     * {@code <name>.gram}. The task thread then loads its acoustic model, which takes seconds,
     * unless listening starts first and loads it itself.
     */
    public void setModelPath(String dictPath, String gramPath) {
        File gram = new File(gramPath);
        Configuration configuration = new Configuration();
        configuration.setAcousticModelPath("resource:/edu/cmu/sphinx/models/en-us/en-us");
        configuration.setDictionaryPath(dictPath);
        configuration.setGrammarPath(gram.getParent());
        // For example, /x/asr/temp.gram gives grammar path /x/asr and grammar name temp.
        configuration.setGrammarName(gram.getName().replaceAll("\\.gram$", ""));
        configuration.setUseGrammar(true);
        configuration.setSampleRate(SAMPLE_RATE);
        try {
            // If this fails the recogniser becomes null, and later listening ends in onError(-1).
            recognizer = new StreamSpeechRecognizer(configuration);
        } catch (IOException e) {
            EFLogger.e(TAG, "setModelPath: " + e);
            recognizer = null;
        }
        synchronized (this) {
            // LOAD is posted only into an empty slot, so it never replaces a pending START or
            // SHUTDOWN.
            if (mailbox == Event.NONE) {
                mailbox = Event.LOAD;
                notifyAll();
            }
        }
    }

    /**
     * Starts reading the microphone at once; the task thread decodes what it reads as soon as it
     * is free.
     */
    public synchronized void start() {
        // The flag is set before the audio thread exists, so the thread's first loop check already
        // sees true.
        listening = true;
        PipedOutputStream out = new PipedOutputStream();
        try {
            in = new PipedInputStream(out, PIPE_SIZE);
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 8192);
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
                    SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            new Thread(new AudioTask(record, out), "AudioThread").start();
        } catch (Exception e) {
            EFLogger.e(TAG, "start: " + e);
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
        // START is posted even after a failed setup, so this start still ends in a listener call
        // once the task thread takes it.
        mailbox = Event.START;
        notifyAll();
    }

    public synchronized void stop() {
        listening = false;
        // A stop before the audio thread has published its record only clears listening. The audio
        // loop then exits at its first check.
        if (audioRecord != null) {
            audioRecord.stop();
        }
    }

    public synchronized void shutdown() {
        // Stopping first ends the recording and closes the pipe, so a decode in progress can
        // finish before the task thread takes SHUTDOWN.
        stop();
        mailbox = Event.SHUTDOWN;
        notifyAll();
    }

    @Override
    public void run() {
        while (true) {
            Event event;
            PipedInputStream pipe;
            synchronized (this) {
                // The loop guards against spurious wakeups. An interrupt ends the thread just as
                // SHUTDOWN does.
                while (mailbox == Event.NONE) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                event = mailbox;
                mailbox = Event.NONE;
                pipe = in;
            }
            // This runs outside the monitor, so callers can post events while a load or decode
            // takes seconds.
            if (event == Event.SHUTDOWN) {
                return;
            } else if (event == Event.LOAD) {
                load();
            } else {
                recognize(pipe);
            }
        }
    }

    private void load() {
        StreamSpeechRecognizer r = recognizer;
        try {
            if (r != null) {
                // Decoding an empty stream forces the model to load now rather than at the first
                // real start.
                r.startRecognition(new ByteArrayInputStream(new byte[0]));
                r.stopRecognition();
            }
        } catch (Exception e) {
            EFLogger.e(TAG, "load: " + e);
        }
    }

    private void recognize(PipedInputStream in) {
        StreamSpeechRecognizer r = recognizer;
        List<String> hypotheses = new ArrayList<>();
        try {
            // Before the first setModelPath there is no recogniser, and nothing is recognised.
            if (r != null) {
                r.startRecognition(in);
                SpeechResult result;
                // getResult returns one result per utterance and null at end of stream. End of
                // stream comes when the audio thread closes the writing end.
                while ((result = r.getResult()) != null) {
                    String hypothesis = result.getHypothesis();
                    EFLogger.d(TAG, "hypothesis: " + hypothesis);
                    if (!hypothesis.isEmpty()) {
                        hypotheses.add(hypothesis);
                    }
                }
                r.stopRecognition();
            }
        } catch (Exception e) {
            EFLogger.e(TAG, "recognize: " + e);
        } finally {
            // Closing the reading end also ends the audio thread when there is nothing to decode.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }

        // The call runs on the task thread. setRecognitionListener must have been called before
        // the first START.
        if (hypotheses.isEmpty()) {
            listener.onError(-1);
        } else {
            Bundle b = new Bundle();
            // For example, the hypotheses "open the" and "door" give "open the door".
            b.putString("hyp", StringUtil.join(" ", hypotheses));
            listener.onResults(b);
        }
    }

    /**
     * Reads the microphone in blocks of 1024 samples into the pipe as little-endian bytes until
     * stop, and in recorder-and-ASR mode saves the same blocks through the recorder.
     */
    private class AudioTask implements Runnable {
        private final AudioRecord record;
        private final PipedOutputStream out;

        AudioTask(AudioRecord record, PipedOutputStream out) {
            this.record = record;
            this.out = out;
        }

        @Override
        public void run() {
            // The mode and recorder are read once per start, so changing them mid-recording
            // affects only the next start.
            RecorderAndPlaybackInterface saver =
                    recorderMode == ASRSession.RECORDER_MODE_RECORDER_ASR ? recorder : null;
            short[] buf = new short[BLOCK_SIZE];
            ByteBuffer bytes = ByteBuffer.allocate(BLOCK_SIZE * 2).order(ByteOrder.LITTLE_ENDIAN);
            if (saver != null) {
                saver.startRecording();
            }
            try {
                // The record is started and published under the monitor. stop therefore either
                // sees null and relies on the listening flag, or sees a started record it can
                // stop.
                synchronized (RecognizerTask.this) {
                    record.startRecording();
                    audioRecord = record;
                }
                int n;
                // The loop exits when listening is cleared, or when read returns 0 or a negative
                // error code, as it does after the record is stopped.
                while (listening && (n = record.read(buf, 0, buf.length)) > 0) {
                    bytes.clear();
                    bytes.asShortBuffer().put(buf, 0, n);
                    // n samples become n * 2 bytes, so a full block of 1024 samples writes 2048
                    // bytes.
                    out.write(bytes.array(), 0, n * 2);
                    if (saver != null) {
                        saver.saveAudioRecorderFile(buf, n);
                    }
                }
            } catch (Exception e) {
                EFLogger.e(TAG, "audio: " + e);
            } finally {
                synchronized (RecognizerTask.this) {
                    // The field is cleared only if it still holds this record, and the record is
                    // released under the monitor, so stop never touches a released record.
                    if (audioRecord == record) {
                        audioRecord = null;
                    }
                    record.release();
                }
                if (saver != null) {
                    saver.stopRecording();
                }
                try {
                    // Closing the writing end signals end of stream, which lets recognize's
                    // getResult loop finish.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
