/*
 * Plays notes as looping WAV assets, with one background thread per note name. playNote starts a
 * PlayThread and records it in a map keyed by the note, and stopNote flags that thread to stop and
 * drops it from the map. A second playNote for the same note is therefore ignored until stopNote
 * is called. Each thread streams 16-bit mono 44100 Hz PCM from the asset named note + ".wav" into
 * its own AudioTrack. It reopens the file after every pass so the sound repeats, and releases the
 * track when it ends.
 */
package it.mauro.zampona;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class AudioTrackSoundPlayer {

    private class PlayThread extends Thread {
        String note;
        /**
         * Volatile so that the flag set by requestStop on the caller's thread is seen by the play
         * loop without it taking a lock.
         */
        volatile boolean stop = false;
        AudioTrack audioTrack = null;

        public PlayThread(String note) {
            this.note = note;
        }

        @Override
        public void run() {

            try {
                String fileName = note + ".wav";
                AssetManager am = context.getAssets();
                AssetFileDescriptor descriptor = am.openFd(fileName);

                // Only the length is taken from the descriptor, which is closed at once. The audio
                // data is read through a fresh stream on each pass, and len includes the header,
                // hence len - skip below.
                long len = descriptor.getLength();
                descriptor.close();
                long count = 0;
                // This value is both the chunk size for reads and the AudioTrack buffer size in
                // bytes: 9000 bytes is 4500 mono 16-bit samples, about 0.1 s at 44100 Hz.
                int bufferSize = 9000;
                byte[] buffer = new byte[bufferSize];

                audioTrack = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        44100,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize,
                        AudioTrack.MODE_STREAM);

                audioTrack.play();

                int readb;
                int writeb;
                // size of the WAV header
                int skip = 44;

                // Stop is tested in both loops, so a request ends playback at the next chunk
                // boundary rather than at the end of the file.
                while (!stop) {
                    InputStream is = am.open(fileName);
                    // A single read of the 44 header bytes into the buffer, whose contents are
                    // then overwritten.
                    is.read(buffer, 0, skip);
                    count = 0;

                    // For an 88244-byte file, 88200 data bytes are written; with full reads that
                    // is nine chunks of 9000 and one of 7200.
                    while (!stop && count < len - skip) {
                        readb = is.read(buffer, 0, buffer.length);
                        writeb = audioTrack.write(buffer, 0, readb);
                        count += writeb;
                    }
                    is.close();
                }
                audioTrack.stop();
                audioTrack.release();

            } catch (IOException ex) {
                ex.printStackTrace();
                if (audioTrack != null) {
                    audioTrack.release();
                }
            }
        }

        /**
         * Only sets the flag and returns without waiting; the thread finishes its current chunk
         * and then releases its track.
         */
        public synchronized void requestStop() {
            this.stop = true;
        }
    }

    private HashMap<String, PlayThread> threadMap = null;
    private Context context;

    public AudioTrackSoundPlayer(Context context) {
        this.context = context;
        this.threadMap = new HashMap<String, PlayThread>();
    }

    public void playNote(String note) {
        if (!isNotePlaying(note)) {
            PlayThread playThread = new PlayThread(note);
            playThread.start();
            threadMap.put(note, playThread);
        }
    }

    public void stopNote(String note) {
        PlayThread thread = threadMap.get(note);
        if (thread != null) {
            thread.requestStop();
            // Removal is immediate, so a new playNote for this note can start a second thread
            // while the old one is still writing its last chunk.
            threadMap.remove(note);
        }
    }

    public boolean isNotePlaying(String note) {
        return threadMap.containsKey(note);
    }
}
