/*
 * Drives MainActivity through Robolectric as a user would: press finds a visible button by its
 * text and clicks it, choose sets a spinner position, back sends a back key, and advance moves the
 * main looper's clock so countdowns and sound completions run. ShadowMediaPlayer knows a sound's
 * length only once it is registered, so each test registers the URIs it will play before pressing
 * anything that plays them. Every MediaPlayer the activity creates is recorded in players, which
 * lets tests count players and check which one plays. Tests read the activity's public fields for
 * the chosen countdown and sound URIs.
 */
package com.rendarel.puk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Prefix of the URIs the activity builds for raw sounds; a raw resource id follows as the last
     * path segment, which everySpinnerSoundIsADistinctRawResource parses back.
     */
    private static final String RAW = "android.resource://com.rendarel.puk/";

    private MainActivity activity;
    /** Every MediaPlayer the app creates, in order. */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Registered before the activity is built, so a player created while the activity starts
        // is counted too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // setup() runs the activity through create, start and resume, so its layouts and listeners
        // exist before each test body runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsStartLayoutWithoutActionBar() {
        assertEquals(View.VISIBLE, visibility(R.id.linear_start));
        assertEquals(View.GONE, visibility(R.id.linear_cat));
        assertEquals(View.GONE, visibility(R.id.scroll_main));
        assertEquals(View.GONE, visibility(R.id.linear_bomb));
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void pressingTheCatPlaysASoundAndAnimatesTheCat() {
        // Registers every id from s01 to s07, relying on the raw ids between them being
        // consecutive, so whichever of them the cat plays has a known 3200 ms length.
        for (int id = R.raw.s01; id <= R.raw.s07; id++) {
            registerSound(RAW + id, 3200);
        }
        press(R.string.cat);
        assertEquals(View.GONE, visibility(R.id.linear_start));
        assertEquals(View.VISIBLE, visibility(R.id.linear_cat));

        // Sends only a down event, with no idle afterwards, so the sound and the animation must
        // start on touch-down and synchronously; obtain takes down time, event time, action, x, y
        // and meta state.
        activity.BTNCAT.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        // The background must have become a one-shot animation of five frames, so it plays once
        // per touch rather than looping.
        AnimationDrawable animation = (AnimationDrawable) activity.BTNCAT.getBackground();
        assertTrue(animation.isOneShot());
        assertEquals(5, animation.getNumberOfFrames());
    }

    @Test
    public void settingsSpinnersSetCountdownAndSounds() {
        press(R.string.bomb);
        assertEquals(View.GONE, visibility(R.id.linear_start));
        assertEquals(View.VISIBLE, visibility(R.id.scroll_main));
        // Before any choice each sound field holds "none", which spinner position 0 leaves in
        // place.
        assertEquals("none", activity.CURRENTCH);
        assertEquals("none", activity.CURRENTPUK);
        assertEquals("none", activity.CURRENTOJ);

        // Position 1 of the count spinner is 30 s, hence 30 * 1000 below; each sound position
        // gives a URI made of RAW and a raw resource id.
        choose(R.id.spinner_count, 1);
        choose(R.id.spinner_ch, 1);
        choose(R.id.spinner_puk, 21);
        choose(R.id.spinner_oj, 7);

        assertEquals(30 * 1000, activity.CURRENTTIME);
        assertEquals(RAW + 2131558400, activity.CURRENTCH);
        assertEquals(RAW + 2131558438, activity.CURRENTPUK);
        assertEquals(RAW + 2131558431, activity.CURRENTOJ);
    }

    @Test
    public void countSpinnerPositionsGiveTheirDurations() {
        // Index i is spinner position i: 5 s, 30 s, then 1, 5, 10 and 20 minutes. The settings
        // layout stays hidden here, so choose works without pressing bomb first.
        int[] millis = {5000, 30000, 60000, 300000, 600000, 1200000};
        for (int i = 0; i < millis.length; i++) {
            choose(R.id.spinner_count, i);
            assertEquals(millis[i], activity.CURRENTTIME);
        }
    }

    @Test
    public void everySpinnerSoundIsADistinctRawResource() {
        Set<String> uris = new HashSet<>();
        int[] spinners = {R.id.spinner_ch, R.id.spinner_puk, R.id.spinner_oj};
        for (int spinner : spinners) {
            int count = ((Spinner) activity.findViewById(spinner)).getCount();
            // Position 0 is skipped because it leaves the field at "none", which is not a resource
            // URI.
            for (int i = 1; i < count; i++) {
                choose(spinner, i);
                // Reads the field that the spinner under test writes to.
                String uri = spinner == R.id.spinner_ch ? activity.CURRENTCH
                        : spinner == R.id.spinner_puk ? activity.CURRENTPUK : activity.CURRENTOJ;
                // The last path segment must parse as an int and name a resource of type raw;
                // getResourceTypeName throws for an id that is no resource.
                int id = Integer.parseInt(Uri.parse(uri).getLastPathSegment());
                assertEquals("raw", activity.getResources().getResourceTypeName(id));
                uris.add(uri);
            }
        }
        // All 39 chosen URIs must differ, so no sound appears twice within or across the three
        // spinners.
        assertEquals(11 + 21 + 7, uris.size());
    }

    @Test
    public void previewPlaysTheChosenSoundAndNoneNothing() {
        press(R.string.bomb);
        choose(R.id.spinner_ch, 3);
        // Registered after choosing, since the URI is known only once the spinner has set it.
        registerSound(activity.CURRENTCH, 1000);

        // Puk is still "none", so its preview must create no player.
        press(R.string.play_puk);
        assertEquals(0, players.size());
        press(R.string.play_ch);
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void countdownWithNoSoundShowsToastAndStays() {
        press(R.string.bomb);
        // With no sound chosen, run_bomb must refuse with the all_none toast and keep the settings
        // layout.
        press(R.string.run_bomb);

        assertEquals(activity.getString(R.string.all_none), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(R.id.scroll_main));
        assertEquals(View.GONE, visibility(R.id.linear_bomb));
    }

    @Test
    public void countdownCountsDownThenPlaysTheChosenSoundsInTurn() {
        press(R.string.bomb);
        choose(R.id.spinner_ch, 2);
        choose(R.id.spinner_oj, 4);
        registerSound(activity.CURRENTCH, 1000);
        registerSound(activity.CURRENTOJ, 1000);
        press(R.string.run_bomb);

        TextView txtBomb = activity.findViewById(R.id.txt_bomb);
        assertEquals(View.GONE, visibility(R.id.scroll_main));
        assertEquals(View.VISIBLE, visibility(R.id.linear_bomb));
        // The count spinner stays at position 0, so the countdown starts at 5 and shows the
        // seconds left.
        assertEquals("5", txtBomb.getText().toString());
        advance(1000);
        assertEquals("4", txtBomb.getText().toString());
        assertEquals(0, players.size());

        // At 5000 ms in total the text turns to bah, and only then is a player created, a single
        // one even though two sounds are chosen.
        advance(4000);
        assertEquals(activity.getString(R.string.bah), txtBomb.getText().toString());
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(1000, players.get(0).getDuration());
    }

    @Test
    public void listenPlaysTheChosenSoundsOneAfterAnother() {
        press(R.string.bomb);
        choose(R.id.spinner_ch, 1);
        choose(R.id.spinner_puk, 1);
        registerSound(activity.CURRENTCH, 1000);
        registerSound(activity.CURRENTPUK, 2000);

        press(R.string.listen_result);
        // One player serves both sounds: after the 1000 ms ch sound ends it is playing the 2000 ms
        // puk sound, and no second player exists.
        MediaPlayer player = players.get(0);
        assertEquals(1000, player.getDuration());
        advance(1000);
        assertTrue(player.isPlaying());
        assertEquals(2000, player.getDuration());
        assertEquals(1, players.size());
    }

    @Test
    public void cancelStopsTheCountdown() {
        startCountdown();

        press(R.string.cancel);
        // 10 s runs past the default 5 s countdown, so a timer left running would have created a
        // player.
        advance(10000);

        assertEquals(View.VISIBLE, visibility(R.id.scroll_main));
        assertEquals(View.GONE, visibility(R.id.linear_bomb));
        assertEquals(0, players.size());
    }

    @Test
    public void backReturnsToStartThenLeaves() {
        press(R.string.cat);
        // Back from the cat or settings layout returns to start without finishing the activity.
        back();
        assertEquals(View.VISIBLE, visibility(R.id.linear_start));
        assertEquals(View.GONE, visibility(R.id.linear_cat));

        press(R.string.bomb);
        back();
        assertEquals(View.VISIBLE, visibility(R.id.linear_start));
        assertEquals(View.GONE, visibility(R.id.scroll_main));
        assertFalse(activity.isFinishing());

        startCountdown();
        // Back during the countdown goes to start, not settings, and stops the timer, as the idle
        // 10 s with no player shows.
        back();
        advance(10000);
        assertEquals(View.VISIBLE, visibility(R.id.linear_start));
        assertEquals(View.GONE, visibility(R.id.linear_bomb));
        assertEquals(0, players.size());

        // Only back on the start layout finishes the activity.
        back();
        assertTrue(activity.isFinishing());
    }

    /** Starts a countdown with the first ch sound chosen, from the start layout. */
    private void startCountdown() {
        press(R.string.bomb);
        choose(R.id.spinner_ch, 1);
        registerSound(activity.CURRENTCH, 1000);
        press(R.string.run_bomb);
    }

    private void back() {
        // Both events are needed, since Activity acts on back at key up after tracking the down
        // event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Clicks the visible button that shows the given word, as a user would. */
    private void press(int textId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId),
                View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText searches only visible views and matches any text containing the word,
        // ignoring case, so requiring exactly one match catches both a hidden button and an
        // ambiguous word.
        assertEquals(1, found.size());
        // performClick returns false when no click listener is set, so this also checks that the
        // button is wired.
        assertTrue(found.get(0).performClick());
        // Runs work the click posted to the main looper before the test reads any state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // The selection reaches the item-selected listener only after work queued on the main
        // looper runs, so idle before reading the fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void advance(long millis) {
        // Moves the paused main looper's clock forward and runs every task due by then, which
        // drives countdown ticks and sound completions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The host's stand-in for the device's decoder: a sound's length. */
    private void registerSound(String uri, int millis) {
        // MediaInfo takes the length and a zero preparation delay, so preparing the player
        // completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(uri)),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
    }
}
