/*
 * Robolectric tests drive PianoTestActivity through its window by dispatching synthetic
 * multi-touch events at key centres, then check which notes reach audio output. A ShadowAudioTrack
 * listener records the bytes written to each AudioTrack. A note counts as sounding when the tracks
 * that begin with two back-to-back copies of its asset's PCM keep taking data. The player is read
 * from the activity's private field so notes can be started or stopped directly and its PlayThread
 * threads counted. Ad behaviour is checked through log lines tagged InterstitialAd, and each test
 * must call start before touching anything.
 */
package it.mauro.zampona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PianoTestActivityTest {

    /** Each key and the note that toggleButtonSound gives it. */
    private static final Object[][] KEYS = {
            {R.id.buttonA, "7"}, {R.id.buttonB, "12"}, {R.id.buttonC, "2"}, {R.id.buttonD, "1"},
            {R.id.buttonE, "8"}, {R.id.buttonF, "11"}, {R.id.buttonG, "9"}, {R.id.buttonH, "3"},
            {R.id.buttonI, "10"}, {R.id.buttonX, "14"}, {R.id.buttonZ, "13"}, {R.id.buttonS, "4"},
            {R.id.buttonV, "6"}, {R.id.buttonU, "5"}};
    /**
     * Puts pointer index 1 into an action's index bits, so ACTION_POINTER_DOWN or
     * ACTION_POINTER_UP ORed with it refers to the second finger.
     */
    private static final int SECOND_FINGER = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    /** What one AudioTrack was given: its first bytes and how many in all. */
    private static class Written extends ByteArrayOutputStream {
        /**
         * Counts every byte given, including those past the capture limit, so loop counts stay
         * right on long plays.
         */
        long total;

        synchronized void add(byte[] data) {
            total += data.length;
            // Capture stops growing once at least 100000 bytes are held, though one chunk may
            // overshoot the limit; only the track's start is needed for matching.
            if (count < 100000) {
                write(data, 0, data.length);
            }
        }

        /** All the bytes given, if the track began with these, else none. */
        synchronized long of(byte[] start) {
            // A track is credited with its whole total only when its captured prefix equals start;
            // for example, a track holding 5000 bytes cannot match a 6000-byte start and gives 0.
            return count >= start.length
                    && Arrays.equals(buf, 0, start.length, start, 0, start.length) ? total : 0;
        }
    }

    /**
     * Concurrent because the listener may fire from the player's threads while the test thread
     * reads the map.
     */
    private final Map<AudioTrack, Written> tracks = new ConcurrentHashMap<>();
    /**
     * Creates a Written for each new track on its first write, so a track that is never written
     * never appears in the map.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) ->
            tracks.computeIfAbsent(track, t -> new Written()).add(data);
    private Activity activity;

    @After
    public void stopEveryNote() throws Exception {
        // Stops each key's note through the player, then waits up to about five seconds for all
        // PlayThreads to end so none leaks into the next test.
        for (Object[] key : KEYS) {
            player().stopNote((String) key[1]);
        }
        await(() -> playThreads() == 0);
        // Unregisters the listener so a later test's writes are not also recorded into this
        // instance's map.
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    @Test
    public void launcherStartsTheActivityWithItsFourteenKeys() throws Exception {
        // Restricting the launcher intent to the app's package makes resolveActivity return the
        // app's own entry point.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("it.mauro.zampona");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0);
        assertEquals(PianoTestActivity.class.getName(), info.activityInfo.name);
        activity = Robolectric.buildActivity(PianoTestActivity.class, launcher).setup().get();
        for (Object[] key : KEYS) {
            View view = activity.findViewById((Integer) key[0]);
            // Checks that the layout placed every one of the 14 keys with a nonzero size, which
            // centre relies on to hit them.
            assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        }
    }

    @Test
    public void eachKeyLoopsItsNoteWhileTouched() throws Exception {
        start();
        for (Object[] key : KEYS) {
            String note = (String) key[1];
            MotionEvent.PointerCoords finger = centre((Integer) key[0]);
            touch(MotionEvent.ACTION_DOWN, finger);
            // Blocks until the key's tracks take at least two further loops of its note while the
            // finger is still down.
            assertSounding(note);

            touch(MotionEvent.ACTION_UP, finger);
            assertFalse(player().isNotePlaying(note));
            assertSilent(note);
        }
    }

    @Test
    public void fingersSoundTheKeysUnderThem() throws Exception {
        start();
        // Default coordinates (0, 0) sit outside every key, so holding there for 200 ms must
        // create no track.
        MotionEvent.PointerCoords offTheKeys = new MotionEvent.PointerCoords();
        touch(MotionEvent.ACTION_DOWN, offTheKeys);
        Thread.sleep(200);
        touch(MotionEvent.ACTION_UP, offTheKeys);
        assertTrue(tracks.isEmpty());

        MotionEvent.PointerCoords a = centre(R.id.buttonA);
        MotionEvent.PointerCoords b = centre(R.id.buttonB);
        MotionEvent.PointerCoords e = centre(R.id.buttonE);
        touch(MotionEvent.ACTION_DOWN, a);
        touch(MotionEvent.ACTION_POINTER_DOWN | SECOND_FINGER, a, e);
        assertSounding("7");
        assertSounding("8");

        // The first finger slides from A to B while the second stays on E, so only A's note should
        // stop.
        touch(MotionEvent.ACTION_MOVE, b, e);
        assertSilent("7");
        assertSounding("12");
        assertSounding("8");

        touch(MotionEvent.ACTION_POINTER_UP | SECOND_FINGER, b, e);
        assertSilent("8");
        assertSounding("12");
        touch(MotionEvent.ACTION_UP, b);
        assertSilent("12");
    }

    @Test
    public void theThirdReleaseThenEveryTwentyFourthShowsAnInterstitial() throws Exception {
        start();
        MotionEvent.PointerCoords finger = centre(R.id.buttonD);
        for (int release = 1; release <= 27; release++) {
            touch(MotionEvent.ACTION_DOWN, finger);
            touch(MotionEvent.ACTION_UP, finger);
            // Runs the load callback that was posted to the main looper, so "loaded" and "shown"
            // are logged before counting.
            shadowOf(Looper.getMainLooper()).idle();
            // Expects no ad before the third release, one from release 3 through 26, and a second
            // at release 27, which is 3 + 24.
            int ads = release < 3 ? 0 : release < 27 ? 1 : 2;
            assertEquals(ads, adLog("loaded"));
            assertEquals(ads, adLog("shown"));
        }
    }

    @Test
    public void playerKeepsOneThreadPerNoteAndOutlivesAMissingAsset() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        start();
        AudioTrackSoundPlayer player = player();
        player.playNote("7");
        // Playing the same note twice must reuse its thread rather than start a second.
        player.playNote("7");
        assertEquals(1, playThreads());

        // Stopping a note that is not playing must leave other notes untouched.
        player.stopNote("3");
        assertTrue(player.isNotePlaying("7"));

        // Uses a note no key has; its thread is expected to end on its own without an uncaught
        // exception, leaving only note 7's thread.
        player.playNote("99");
        await(() -> playThreads() == 1);
        assertSounding("7");
        assertTrue(uncaught.isEmpty());
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private void start() {
        ShadowAudioTrack.addAudioDataListener(listener);
        activity = Robolectric.buildActivity(PianoTestActivity.class).setup().get();
    }

    private AudioTrackSoundPlayer player() throws Exception {
        // Reads the activity's private soundPlayer by reflection, so activity must already be
        // built.
        java.lang.reflect.Field field = PianoTestActivity.class.getDeclaredField("soundPlayer");
        field.setAccessible(true);
        return (AudioTrackSoundPlayer) field.get(activity);
    }

    private MotionEvent.PointerCoords centre(int id) {
        View key = activity.findViewById(id);
        int[] position = new int[2];
        key.getLocationOnScreen(position);
        MotionEvent.PointerCoords finger = new MotionEvent.PointerCoords();
        // Converts the key's on-screen position to its centre point, the same coordinate space the
        // decor view receives touches in.
        finger.x = position[0] + key.getWidth() / 2f;
        finger.y = position[1] + key.getHeight() / 2f;
        return finger;
    }

    /** Dispatches a touch to the window as Android does, one pointer per finger. */
    private void touch(int action, MotionEvent.PointerCoords... fingers) {
        // Only two pointer ids exist, so at most two fingers can be passed; the pointer count
        // comes from how many are given.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                fingers.length, new int[] {0, 1}, fingers, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** The note's PCM, the asset after its 44-byte header, played twice. */
    private static byte[] twice(String note) throws IOException {
        byte[] wav = RuntimeEnvironment.getApplication().getAssets().open(note + ".wav")
                .readAllBytes();
        // Allocates twice the PCM length; for a 1044-byte asset that is 2000 bytes, whose first
        // 1000 come from bytes 44 to 1043.
        byte[] pcm = Arrays.copyOfRange(wav, 44, 2 * wav.length - 44);
        // Fills the second half with the same PCM, giving one loop followed by another.
        System.arraycopy(wav, 44, pcm, wav.length - 44, wav.length - 44);
        return pcm;
    }

    /** Bytes given to the tracks that began with these. */
    private long written(byte[] start) {
        // Sums only tracks whose captured start matches, so other notes' tracks add nothing.
        return tracks.values().stream().mapToLong(track -> track.of(start)).sum();
    }

    /** Waits until the note's tracks take two more loops of it. */
    private void assertSounding(String note) throws Exception {
        byte[] start = twice(note);
        long before = written(start);
        await(() -> written(start) >= before + start.length);
    }

    /** Waits for the note's tracks to stop, then checks that they take nothing more. */
    private void assertSilent(String note) throws Exception {
        byte[] start = twice(note);
        // A track passes once it either does not carry this note or has reached the stopped state.
        await(() -> tracks.keySet().stream().allMatch(track -> tracks.get(track).of(start) == 0
                || track.getPlayState() == AudioTrack.PLAYSTATE_STOPPED));
        long before = written(start);
        Thread.sleep(200);
        assertEquals(before, written(start));
    }

    private static long playThreads() {
        // Counts live threads in the whole JVM whose class is simply named PlayThread, whatever
        // created them.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getSimpleName().equals("PlayThread")).count();
    }

    private static long adLog(String word) {
        return ShadowLog.getLogsForTag("InterstitialAd").stream()
                .filter(log -> log.msg.startsWith(word)).count();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times at 10 ms, roughly five seconds, then asserts once more so a
        // timeout fails the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
