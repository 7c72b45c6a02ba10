/*
 * Implements the same recorder interface with the platform media classes. startRecording sets up a
 * MediaRecorder that writes AAC in an MPEG-4 container to a fixed cache file. stopRecording
 * finalises that file and reports its path to the listener. startPlayback builds a new MediaPlayer
 * with prepared, completion and error listener objects, each given this instance, and prepares it
 * asynchronously. At most one recorder and one player exist at a time.
 */
package com.ef.efekta.audiorecorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import com.ef.efekta.util.EFLogger;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone with MediaRecorder, for at most three minutes, and plays recordings with
 * MediaPlayer.
 */
public class RecorderAndPlaybackMediaRecorderImpl implements RecorderAndPlaybackInterface {

    private static final String TAG = RecorderAndPlaybackMediaRecorderImpl.class.getSimpleName();

    MediaPlayer player;
    int playerStatus;

    private Context context;
    private RecorderAndPlaybackListener listener;
    private MediaRecorder recorder;
    private String filePath;
    private int recorderMode;

    public RecorderAndPlaybackMediaRecorderImpl(Context context, RecorderAndPlaybackListener listener) {
        this.context = context;
        this.listener = listener;
        // There is one fixed file, so each recording overwrites the last.
        this.filePath = new File(context.getCacheDir(), "asr_record.m4a").getPath();
    }

    @Override
    public void release() {
        // Any recording in progress is stopped first, so it is finalised and reported before the
        // player is freed.
        stopRecording();
        releasePlayer();
    }

    @Override
    public void setRecorderMode(int recorderMode) {
        this.recorderMode = recorderMode;
    }

    @Override
    public void startRecording() {
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then encoder and output
        // file, all before prepare. Any other order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(filePath);
        // 180,000 ms is three minutes. When the limit is reached, the recorder stops itself and
        // notifies the info listener.
        recorder.setMaxDuration(180000);
        recorder.setOnErrorListener(new RecorderErrorListener(this));
        recorder.setOnInfoListener(new RecorderInfoListener(this));
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            log("startRecording: " + e);
            // A failed start is released and cleared, so stopRecording skips it and reports no
            // completion.
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            // stop throws a RuntimeException when no valid audio was captured, for example when it
            // is called right after start. The recorder is still released, and the path is still
            // reported.
            recorder.stop();
        } catch (RuntimeException e) {
            log("stopRecording: " + e);
        }
        recorder.release();
        recorder = null;
        listener.onRecordingComplete(filePath);
    }

    /**
     * Plays a recording; an empty name or "null" plays the last one.
     */
    @Override
    public void startPlayback(String fileName) {
        // Any earlier player is released first, so only one plays at a time.
        releasePlayer();
        String path = fileName == null || fileName.isEmpty() || fileName.equals("null") ? filePath : fileName;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new PlayerPreparedListener(this));
        player.setOnCompletionListener(new PlayerCompletionListener(this));
        player.setOnErrorListener(new PlayerErrorListener(this));
        try {
            player.setDataSource(context, Uri.parse(path));
            // This returns at once. The player is ready only when the prepared listener is called.
            player.prepareAsync();
        } catch (IOException e) {
            log("startPlayback: " + e);
        }
    }

    @Override
    public void stopPlayback() {
        // Stopping releases the player entirely, so each later startPlayback builds a fresh one.
        releasePlayer();
    }

    @Override
    public String getAudioTmpFilesPath() {
        return filePath;
    }

    @Override
    public void saveAudioRecorderFile(short[] buf, int n) {
        // MediaRecorder writes its own file.
    }

    void releasePlayer() {
        // The null check lets releasePlayer be called repeatedly, as release, startPlayback and
        // stopPlayback all do.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    void playbackComplete() {
        listener.onPlaybackComplete();
    }

    void log(String msg) {
        EFLogger.d(TAG, msg);
    }
}
