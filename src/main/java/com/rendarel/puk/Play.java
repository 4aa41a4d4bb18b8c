package com.rendarel.puk;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Sequential audio player: registered URIs get integer ids, and a request that arrives while a
 * sound is playing waits in a FIFO queue.
 */
public class Play {

    private Context context;

    private HashMap<Integer,String>  mAudioMap = new HashMap<>();
    private LinkedList<Integer> mAudioQueue = new LinkedList<>();
    private MediaPlayer mPlayer;
    /**
     * Pre-incremented, so the first id is 1 and 0 is never a registered id.
     */
    private int mAudioCounter = 0;
    /**
     * Last id handed to prepareAndPlayAudioNow, used to replay the same source without preparing
     * it again.
     */
    private int mCurrentId;

    public Play(Context context) {
    }

    /**
     * Adding the same URI twice returns the id it already has, so each URI is stored once.
     */
    public int addAudio(String uriStr) {
        if (mAudioMap.containsValue(uriStr)) {
            return getAudioKey(uriStr);
        } else {
            int upcomingAudioId = ++mAudioCounter;
            mAudioMap.put(upcomingAudioId, uriStr);
            Log.d("ZZZ","add path = " + uriStr);
            return mAudioCounter;
        }
    }

    /**
     * Returns 0 for an unknown id; otherwise returns the duration of whatever the player currently
     * holds, which is an earlier sound when this one was queued.
     */
    public int playAudio(Context context, int audioId) {
        if (!mAudioMap.containsKey(audioId)) {
            // The asked audio File does not exist in the Audio Map
            return 0;
        }

        // The player is released when the queue empties, so it is created again on demand.
        if (mPlayer == null) {
            setupPlayer(context);
        }

        if (!mPlayer.isPlaying()) {
            prepareAndPlayAudioNow(context, audioId);
        }
        else {
            // Add this audio to the queue
            mAudioQueue.add(audioId);
        }

        return mPlayer.getDuration();
    }

    public Integer[] getAudioIds() {
        return mAudioMap.keySet().toArray(new Integer[mAudioMap.keySet().size()]);
    }

    private void releaseAudioPlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Any failure while setting the source or preparing is swallowed, so the request is dropped
     * with no callback.
     */
    private void prepareAndPlayAudioNow(Context context, int audioId) {
        mCurrentId = audioId;
        try {
            // Empty out the Player
            mPlayer.reset();
            Uri myUri = Uri.parse(mAudioMap.get(audioId));
            mPlayer.setDataSource(context, myUri);
            // To play the audio we should Prepare it first.
            mPlayer.prepare();
            // Player is Prepared at this point. Run the player!
            mPlayer.start();
        }
        catch (Exception ioe) {
        }
    }

    private void playAudioAgainNow() {
        // Seek to 0 Position
        // Run the player!
        try {
            mPlayer.seekTo(0);
            mPlayer.start();
        }
        catch (Exception e) {
        }
    }

    /**
     * The completion listener drives the queue; without it queued ids would never play.
     */
    private void setupPlayer(final Context context) {
        mPlayer = new MediaPlayer();
        mPlayer.setVolume(1f, 1f);

        // Now, we need to define the OnCompletionListener for AudioPlayer
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                audioDone(context);
            }
        });
    }

    /**
     * Plays the next queued id, or releases the player when nothing is waiting.
     */
    private void audioDone(Context context) {
        // Check the Queue for the Audio Player for any Pending tasks.
        if (mAudioQueue.size() > 0) {
            // We have certain audios to play. Let us play them
            // now.
            int audioId = mAudioQueue.removeFirst();

            // Special check for the Lucky case when the completed
            // Audio Id is the same as that of the currently issued
            // id. Instead of preparing the player again, just issue
            // a Seek() to move the pointer to the 0th location and
            // continue playing.
            if (mCurrentId == audioId) {
                // This is the lucky case.
                playAudioAgainNow();
            }
            else {
                // This is a new audio that needs to be played.
                prepareAndPlayAudioNow(context, audioId);
                // A sound that could not be played fires no completion, so move on from it here.
                if (!mPlayer.isPlaying()) {
                    audioDone(context);
                }
            }
        }
        else {
            // Audio Queue is blank. So, nothing to play just yet.
            // Release the player.

            releaseAudioPlayer();
        }
    }

    /**
     * Returns -1 when the URI is absent; addAudio calls this only after containsValue has found
     * it.
     */
    private int getAudioKey(String uriStr) {
        for (Map.Entry<Integer, String> entry : mAudioMap.entrySet()) {
            if (entry.getValue().compareTo(uriStr) == 0) {
                return entry.getKey();
            }
        }
        return -1;
    }
}
