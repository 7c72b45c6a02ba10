/*
 * Implements the recorder interface without touching the microphone: startRecording opens a
 * channel on a fixed cache file, and saveAudioRecorderFile appends each block of samples it is
 * handed. stopRecording closes the channel and reports the path to the listener. For playback, a
 * streaming AudioTrack is created, audio focus is requested, and a PcmFileFeeder thread is started
 * with this object, the path and the buffer size. The focus and call listeners are also built with
 * this object. The synchronized methods serialise every change to the track field.
 */
package com.ef.efekta.audiorecorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ef.efekta.util.EFLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Saves the recogniser's audio as raw 16 kHz mono PCM16, little-endian, and plays it back through
 * an AudioTrack fed by PcmFileFeeder. Playback pauses for lost audio focus and ringing calls.
 */
public class RecorderAndPlaybackAudioRecorderImpl implements RecorderAndPlaybackInterface {

    private static final String TAG = RecorderAndPlaybackAudioRecorderImpl.class.getSimpleName();
    /**
     * Both the buffer size and the track use this rate. It must match the rate the samples were
     * captured at, or playback speed and pitch change.
     */
    private static final int SAMPLE_RATE = 16000;

    interface OnAudioFocusChangeListener extends AudioManager.OnAudioFocusChangeListener {
    }

    /**
     * Non-null only between startPlayback and stopPlayback.
     */
    AudioTrack track;

    private RecorderAndPlaybackListener listener;
    private AudioManager audioManager;
    private TelephonyManager telephonyManager;
    private PhoneCallListener phoneCallListener;
    /**
     * The same instance must be passed to requestAudioFocus and abandonAudioFocus so that the
     * focus request is released.
     */
    private OnAudioFocusChangeListener focusListener = new AudioFocusListener(this);
    private String filePath;
    private FileChannel channel;
    private int recorderMode;

    public RecorderAndPlaybackAudioRecorderImpl(Context context, RecorderAndPlaybackListener listener) {
        this.listener = listener;
        // There is one fixed file, so each recording overwrites the last.
        this.filePath = new File(context.getCacheDir(), "asr_record.pcm").getPath();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.phoneCallListener = new PhoneCallListener(this);
        // Call-state callbacks keep arriving until release() unregisters this listener.
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void release() {
        stopPlayback();
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void setRecorderMode(int recorderMode) {
        this.recorderMode = recorderMode;
    }

    @Override
    public void startRecording() {
        try {
            // FileOutputStream truncates any earlier recording. On failure channel stays null, so
            // later saves and stopRecording do nothing and no completion is reported.
            channel = new FileOutputStream(filePath).getChannel();
        } catch (IOException e) {
            log("startRecording: " + e);
        }
    }

    @Override
    public void saveAudioRecorderFile(short[] buf, int n) {
        // Samples that arrive before startRecording or after stopRecording are dropped.
        if (channel == null) {
            return;
        }
        // Two bytes are written per sample, so n = 160 gives 320 bytes. The byte order must be set
        // before asShortBuffer, because the view takes the order it has at creation.
        ByteBuffer bytes = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN);
        // Writing through the view leaves the byte buffer at position 0, so all 2n bytes go to the
        // channel.
        bytes.asShortBuffer().put(buf, 0, n);
        try {
            channel.write(bytes);
        } catch (IOException e) {
            log("saveAudioRecorderFile: " + e);
        }
    }

    @Override
    public void stopRecording() {
        if (channel == null) {
            return;
        }
        try {
            channel.close();
        } catch (IOException e) {
            log("stopRecording: " + e);
        }
        // Clearing the channel makes a second stop return early, so the listener hears once per
        // recording.
        channel = null;
        listener.onRecordingComplete(filePath);
    }

    /**
     * Plays a recording; an empty name or "null" plays the last one.
     */
    @Override
    public synchronized void startPlayback(String fileName) {
        // Any earlier track and its focus are released first, so only one track plays at a time.
        stopPlayback();
        String path = fileName == null || fileName.isEmpty() || fileName.equals("null")
                ? filePath : fileName.replaceFirst("^file://", "");
        // The platform minimum is used both as the track's buffer and as the chunk size handed to
        // the feeder.
        int minBuf = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, minBuf, AudioTrack.MODE_STREAM);
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // In stream mode the track starts playing as soon as the feeder writes data.
        track.play();
        // The file is read on its own thread, so the caller is not blocked by reads or by the
        // track's blocking writes.
        new Thread(new PcmFileFeeder(this, path, minBuf)).start();
    }

    @Override
    public synchronized void stopPlayback() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    @Override
    public String getAudioTmpFilesPath() {
        return filePath;
    }

    synchronized void pausePlayback() {
        // The play-state checks make pause and resume do nothing in the wrong state. After
        // stopPlayback, track is null, so both return at once.
        if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            track.pause();
        }
    }

    synchronized void resumePlayback() {
        if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
            track.play();
        }
    }

    void playbackComplete() {
        listener.onPlaybackComplete();
    }

    void log(String msg) {
        EFLogger.d(TAG, msg);
    }
}
