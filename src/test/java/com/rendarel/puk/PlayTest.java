/*
 * Tests Play, which maps sound URIs to ids and plays them through one queued MediaPlayer. addAudio
 * must hand back the same id for a URI it has seen, and playAudio returns the started sound's
 * length, or 0 for an id it never gave out. Sounds requested while one plays wait their turn on
 * the same player, a sound that fails to open is skipped, and the player is released once the
 * queue is empty. Each test registers lengths or exceptions with ShadowMediaPlayer and moves the
 * main looper's clock so that sounds finish.
 */
package com.rendarel.puk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    private static final String FIRST = "android.resource://com.rendarel.puk/" + R.raw.s01;
    private static final String SECOND = "android.resource://com.rendarel.puk/" + R.raw.s02;

    private final Context context = RuntimeEnvironment.getApplication();
    /** Every MediaPlayer that Play creates, in order. */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Keeps the shadows rather than the players, since the tests inspect state and data
        // source.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void sameUriKeepsItsIdAndUnknownIdPlaysNothing() {
        Play play = new Play(context);

        int first = play.addAudio(FIRST);
        assertEquals(first, play.addAudio(FIRST));
        assertNotEquals(first, play.addAudio(SECOND));
        // No lengths are registered here, so any player would be counted; ids 0 and 99 were never
        // given out and must return 0 with no player.
        assertEquals(0, play.playAudio(context, 0));
        assertEquals(0, play.playAudio(context, 99));
        assertEquals(0, players.size());
    }

    @Test
    public void queuedSoundWaitsThenPlaysAndPlayerIsReleasedWhenQueueEmpties() {
        register(FIRST, 1000);
        register(SECOND, 2000);
        Play play = new Play(context);

        // playAudio returns the length of the sound it starts, 1000 ms here.
        assertEquals(1000, play.playAudio(context, play.addAudio(FIRST)));
        // This request is queued, so the player still holds FIRST.
        play.playAudio(context, play.addAudio(SECOND));
        ShadowMediaPlayer shadow = players.get(0);
        assertEquals(source(FIRST), shadow.getDataSource());

        // When FIRST ends at 1000 ms, the same player is switched to SECOND and started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertEquals(source(SECOND), shadow.getDataSource());

        // After SECOND's 2000 ms the queue is empty and the player is released, leaving its shadow
        // in END; one player served both sounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
        assertEquals(1, players.size());
    }

    @Test
    public void queuedSoundThatCannotBeOpenedIsSkipped() {
        String broken = "android.resource://com.rendarel.puk/" + R.raw.s03;
        register(FIRST, 1000);
        // Opening this source throws IOException, as if the file could not be read.
        ShadowMediaPlayer.addException(source(broken), new IOException());
        register(SECOND, 1000);
        Play play = new Play(context);

        play.playAudio(context, play.addAudio(FIRST));
        play.playAudio(context, play.addAudio(broken));
        play.playAudio(context, play.addAudio(SECOND));
        ShadowMediaPlayer shadow = players.get(0);

        // FIRST ends, the broken sound is passed over without stalling the queue, and SECOND plays
        // on the same player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertEquals(source(SECOND), shadow.getDataSource());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }

    private void register(String uri, int millis) {
        ShadowMediaPlayer.addMediaInfo(source(uri), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    private DataSource source(String uri) {
        return DataSource.toDataSource(context, Uri.parse(uri));
    }
}
