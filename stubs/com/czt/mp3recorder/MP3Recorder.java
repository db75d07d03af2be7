/*
 * Unlike the library, which encodes MP3, the file here gets headerless 16-bit PCM at 44100 Hz,
 * written by a thread that stop() joins.
 */
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for MP3Recorder (its native MP3 encoder can't be had here): records 16-bit mono PCM from the microphone
 * through AudioRecord into the file, unencoded, on a thread from start() until stop().
 */
public class MP3Recorder {
    private static final int SAMPLE_RATE = 44100;
    private final File file;
    private volatile boolean recording;
    private Thread thread;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        int bufferSize = Math.max(4096, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        record.startRecording();
        recording = true;
        thread = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            try (OutputStream o = out) {
                while (recording) {
                    int n = record.read(buffer, 0, buffer.length);
                    if (n > 0) {
                        o.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                Log.e("MP3Recorder", "write failed", e);
            } finally {
                record.stop();
                record.release();
            }
        });
        thread.start();
    }

    public void stop() {
        recording = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }
}
