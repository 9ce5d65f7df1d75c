// Replacement for the czt mp3recorder library (not served): records the microphone with AudioRecord, jump3r encodes the MP3.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    private static final int SAMPLE_RATE = 22050;
    private final File mRecordFile;
    private AudioRecord mAudioRecord;
    private Thread mThread;
    private volatile boolean mIsRecording;
    private volatile int mVolume;

    public MP3Recorder(File recordFile) {
        mRecordFile = recordFile;
    }

    public void start() throws IOException {
        if (mIsRecording) {
            return;
        }
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5 * 2);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.release();
            throw new IOException("microphone not available");
        }
        final FileOutputStream out;
        try {
            out = new FileOutputStream(mRecordFile);
        } catch (IOException e) {
            mAudioRecord.release();
            throw e;
        }
        final LameEncoder encoder = new LameEncoder(
                new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        final short[] pcm = new short[Math.min(bufferSize, encoder.getPCMBufferSize()) / 2];
        mAudioRecord.startRecording();
        mIsRecording = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = new byte[pcm.length * 2];
                byte[] mp3 = new byte[encoder.getMP3BufferSize()];
                try {
                    while (mIsRecording) {
                        int read = mAudioRecord.read(pcm, 0, pcm.length);
                        if (read <= 0) {
                            continue;
                        }
                        long sum = 0;
                        for (int i = 0; i < read; i++) {
                            sum += pcm[i] * pcm[i];
                            bytes[2 * i] = (byte) pcm[i];
                            bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
                        }
                        mVolume = (int) Math.sqrt(sum / (double) read);
                        int len = encoder.encodeBuffer(bytes, 0, read * 2, mp3);
                        out.write(mp3, 0, len);
                    }
                    out.write(mp3, 0, encoder.encodeFinish(mp3));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    encoder.close();
                    mAudioRecord.stop();
                    mAudioRecord.release();
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mThread.start();
    }

    /** Stops and waits until the MP3 file is complete. */
    public void stop() {
        mIsRecording = false;
        if (mThread != null) {
            try {
                mThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
    }

    /** The loudness (RMS amplitude, 0..32767) of the last piece recorded. */
    public int getVolume() {
        return mVolume;
    }
}
