/*
 * Streams a raw PCM file into the recorder's track on whatever thread runs it: the file is read in
 * chunks, each chunk is viewed as little-endian 16-bit samples and written to track, and
 * playbackComplete is called once reading stops.
 */
package com.ef.efekta.audiorecorder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;

final class PcmFileFeeder implements Runnable {
    private RecorderAndPlaybackAudioRecorderImpl recorder;
    private String filePath;
    private int bufferSize;

    PcmFileFeeder(RecorderAndPlaybackAudioRecorderImpl recorder, String filePath, int bufferSize) {
        this.recorder = recorder;
        this.filePath = filePath;
        this.bufferSize = bufferSize;
    }

    @Override
    public final void run() {
        try {
            FileInputStream fis = new FileInputStream(filePath);
            // Two bytes per sample, so a bufferSize of 1024 gives a 2048-byte buffer whose full
            // read yields 1024 shorts in s.
            ByteBuffer byteBuffer = ByteBuffer.allocate(bufferSize * 2);
            byteBuffer.order ( ByteOrder.LITTLE_ENDIAN);

            FileChannel fc = fis.getChannel();

            int length;
            short s[] = new short[bufferSize];
            while (true) {
                length = fc.read(byteBuffer);
                // A read of zero, or -1 at end of file, ends the loop.
                if (length <= 0) {
                    break;
                }
                byteBuffer.flip();
                ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
                recorder.log("read length=" + length + ",bufferSize=" + bufferSize);

                // A failure on one chunk is printed and the loop goes on to the next read.
                try {
                    shortBuffer.get(s, 0, length / 2);
                    recorder.track.write(s, 0, length / 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached after end of file and after a caught open or read failure, so completion is
        // reported either way.
        recorder.playbackComplete();
    }
}
