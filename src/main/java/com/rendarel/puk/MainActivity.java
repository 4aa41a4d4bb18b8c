/*
 * Runs two sound toys on one portrait, full-screen screen whose sections are shown and hidden in
 * place. The first is a cat image that plays a random sound on each touch, along with an animation
 * of random frames. The second is a timed sound "bomb", set up through four spinners that fill
 * shared fields: a countdown length in milliseconds and three sound choices, each held as a
 * resource URI or the marker "none". Starting the bomb shows its section and runs a CountDownTimer
 * that updates a seconds readout; when it finishes, playAll queues the chosen sounds on one Play
 * so they sound one after another. Every playback path builds a fresh Play, so sounds from
 * separate calls overlap rather than queue.
 */
package com.rendarel.puk;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Random;

/**
 * Four sections of activity_main take turns being visible: linear_start as the entry menu,
 * linear_cat, scroll_main with the spinners, and linear_bomb with the countdown. The handlers
 * below switch between them by setting GONE and VISIBLE.
 */
public class MainActivity extends AppCompatActivity {
    public ImageView BTNCAT;
    /**
     * Stays null until the first bomb run and is replaced on each run. Cancel and Back check it
     * for null before stopping it.
     */
    public CountDownTimer TIMERBOMB;
    /**
     * Countdown length in milliseconds. The starting 5000 matches spinner position 0 and the
     * spinner's default case.
     */
    public int CURRENTTIME = 5 * 1000;
    public TextView txtBomb;
    /**
     * Each holds an android.resource URI string or the marker "none". The preview buttons,
     * btnClickRunBomb and playAll all compare against that marker before touching audio.
     */
    public String CURRENTPUK,CURRENTCH,CURRENTOJ;
    public AdView mAdView;

    /**
     * Static, so one set is shared by every instance, and it is reloaded on each onCreate. The
     * touch handler builds its animation frames from these five.
     */
    private static BitmapDrawable cat,cat2,cat3,cat4,cat5;

    private Spinner spinnerPuk;
    private Spinner spinnerCh;
    private Spinner spinnerOj;
    private Spinner spinnerCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The completion listener is empty, and the ad request below is issued straight away
        // rather than waiting for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The cast requires each cat drawable to be a bitmap resource; any other drawable type
        // throws ClassCastException here, before the screen is usable.
        cat =(BitmapDrawable)getResources().getDrawable(R.drawable.cat);
        cat2 =(BitmapDrawable)getResources().getDrawable(R.drawable.cat2);
        cat3 =(BitmapDrawable)getResources().getDrawable(R.drawable.cat3);
        cat4 =(BitmapDrawable)getResources().getDrawable(R.drawable.cat4);
        cat5 =(BitmapDrawable)getResources().getDrawable(R.drawable.cat5);

        BTNCAT = findViewById(R.id.BTNCAT);
        BTNCAT.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press reacts, so holding a finger down does not retrigger.
                // Returning true keeps the rest of the gesture on this listener, and those later
                // events fall through to return false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Random rand = new Random();
                    // The bound of 7 must equal the length of catSounds, or the lookup below
                    // throws or never reaches the last entries.
                    int randomInt = rand.nextInt(7);

                    // Each tap gets its own Play and therefore its own MediaPlayer, so quick taps
                    // play overlapping sounds instead of queueing them. In a fresh Play, addAudio
                    // returns id 1.
                    final Play mPlayer = new Play(getApplicationContext());

                    final int[] catSounds = new int[]{
                            R.raw.s01,
                            R.raw.s02,
                            R.raw.s03,
                            R.raw.s04,
                            R.raw.s05,
                            R.raw.s06,
                            R.raw.s07
                    };

                    // Resource URI made of the package name and the raw resource id. The package
                    // part must match the app's package for Play's setDataSource to resolve it.
                    final String uriStr = "android.resource://com.rendarel.puk/" + catSounds[randomInt];
                    // Play starts the sound at once because its new player is idle, then returns
                    // the MediaPlayer duration in milliseconds, which sizes the animation below.
                    int playtime = mPlayer.playAudio(getApplicationContext(), mPlayer.addAudio(uriStr));

                    AnimationDrawable an = new AnimationDrawable();
                    // One-shot makes the animation stop on its last frame instead of looping after
                    // the sound ends.
                    an .setOneShot(true);

                    final BitmapDrawable[] catFrames = new BitmapDrawable[]{cat,cat2,cat3,cat4,cat5};

                    // One random frame per half second of the sound
                    for(int i=1;i<playtime/500;i++) {
                        // Because i starts at 1, there is one frame fewer than whole half seconds.
                        // For example, a 2300 ms sound gives 2300/500 = 4, so i runs 1..3,
                        // producing three 500 ms frames (1.5 s). Any sound under 1000 ms adds no
                        // frames. Frames are picked independently, so repeats are allowed.
                        an.addFrame(catFrames[new Random().nextInt(catFrames.length)],500);
                    }

                    // Clears the foreground image so the animation set as the background is not
                    // covered.
                    BTNCAT.setImageResource(0);
                    // Replaces any animation from an earlier tap, so a new tap cuts the previous
                    // one off.
                    BTNCAT.setBackgroundDrawable(an);

                    // Resetting visibility with restart=true rewinds to the first frame before
                    // start runs the sequence.
                    an.setVisible(true,true);
                    an.start();

                    return true;
                }

                return false;
            }
        });

        spinnerCount = findViewById(R.id.spinner_count);
        ArrayAdapter<String> adapterCount = new ArrayAdapter<String>(MainActivity.this,
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.count_array));
        adapterCount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCount.setAdapter(adapterCount);
        spinnerCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Nothing is selected when the adapter is empty; the early return leaves
                // CURRENTTIME unchanged.
                if (spinnerCount.getSelectedItem() == null) return;
                // Positions must follow the order of count_array. For example, position 2 gives 1
                // × 60 × 1000 = 60000 ms, and any position past 5 falls back to 5 seconds.
                switch (i) {
                    case 0:
                        CURRENTTIME = 5 * 1000;
                        break;
                    case 1:
                        CURRENTTIME = 30 * 1000;
                        break;
                    case 2:
                        CURRENTTIME = 1 * 60 * 1000;
                        break;
                    case 3:
                        CURRENTTIME = 5 * 60 * 1000;
                        break;
                    case 4:
                        CURRENTTIME = 10 * 60 * 1000;
                        break;
                    case 5:
                        CURRENTTIME = 20 * 60 * 1000;
                        break;
                    default:
                        CURRENTTIME = 5 * 1000;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinnerCh = findViewById(R.id.spinner_ch);
        ArrayAdapter<String> adapterCh = new ArrayAdapter<String>(MainActivity.this,
                 android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.ch_array));
        adapterCh.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCh.setAdapter(adapterCh);
        spinnerCh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (spinnerCh.getSelectedItem() == null) return;
                // Position 0, and any position past 11, maps to "none", which the play and run
                // handlers treat as no sound. The list order must match ch_array.
                switch (i) {
                    case 0:
                        CURRENTCH = "none";
                        break;
                    case 1:
                        CURRENTCH = "android.resource://com.rendarel.puk/" + R.raw.bomb1_ch01;
                        break;
                    case 2:
                        CURRENTCH = "android.resource://com.rendarel.puk/" + R.raw.bomb1_ch02;
                        break;
                    case 3:
                        CURRENTCH = "android.resource://com.rendarel.puk/" + R.raw.bomb1_ch03;
                        break;
                    case 4:
                        CURRENTCH = "android.resource://com.rendarel.puk/" + R.raw.bomb1_ch04;
                        break;
                    case 5:
                        CURRENTCH = "android.resource://com.rendarel.puk/" + R.raw.bomb1_ch05;
                        break;
                    case 6:
                        CURRENTCH = "android.resource://com.rendarel.puk/" + R.raw.bomb1_ch06;
                        break;
                    case 7:
                        CURRENTCH = "android.resource://com.rendarel.puk/" + R.raw.bomb1_ch07;
                        break;
                    case 8:
                        CURRENTCH = "android.resource://com.rendarel.puk/" + R.raw.bomb1_ch08;
                        break;
                    case 9:
                        CURRENTCH = "android.resource://com.rendarel.puk/" + R.raw.bomb1_ch09;
                        break;
                    case 10:
                        CURRENTCH = "android.resource://com.rendarel.puk/" + R.raw.bomb1_ch10;
                        break;
                    case 11:
                        CURRENTCH = "android.resource://com.rendarel.puk/" + R.raw.bomb1_ch11;
                        break;
                    default:
                        CURRENTCH = "none";
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinnerPuk = findViewById(R.id.spinner_puk);
        ArrayAdapter<String> adapterPuk = new ArrayAdapter<String>(MainActivity.this,
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.puk_array));
        adapterPuk.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPuk.setAdapter(adapterPuk);
        spinnerPuk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (spinnerPuk.getSelectedItem() == null) return;
                // Positions 1–14 use the bomb2 resources and 15–21 the bomb4 ones. The order must
                // match puk_array, and out-of-range positions give "none".
                switch (i) {
                    case 0:
                        CURRENTPUK = "none";
                        break;
                    case 1:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb2_puk01;
                        break;
                    case 2:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb2_puk02;
                        break;
                    case 3:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb2_puk03;
                        break;
                    case 4:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb2_puk04;
                        break;
                    case 5:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb2_puk05;
                        break;
                    case 6:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb2_puk06;
                        break;
                    case 7:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb2_puk07;
                        break;
                    case 8:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb2_puk08;
                        break;
                    case 9:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb2_puk09;
                        break;
                    case 10:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb2_puk10;
                        break;
                    case 11:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb2_puk11;
                        break;
                    case 12:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb2_puk12;
                        break;
                    case 13:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb2_puk13;
                        break;
                    case 14:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb2_puk14;
                        break;
                    case 15:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb4_puk15;
                        break;
                    case 16:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb4_puk16;
                        break;
                    case 17:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb4_puk17;
                        break;
                    case 18:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb4_puk18;
                        break;
                    case 19:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb4_puk19;
                        break;
                    case 20:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb4_puk20;
                        break;
                    case 21:
                        CURRENTPUK = "android.resource://com.rendarel.puk/" + R.raw.bomb4_puk21;
                        break;
                    default:
                        CURRENTPUK = "none";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerOj = findViewById(R.id.spinner_oj);
        ArrayAdapter<String> adapterOj = new ArrayAdapter<String>(MainActivity.this,
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.oj_array));
        adapterOj.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOj.setAdapter(adapterOj);
        spinnerOj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (spinnerOj.getSelectedItem() == null) return;
                // Positions 1–7 map to the bomb3 resources in oj_array order; position 0 and
                // anything beyond give "none".
                switch (i) {
                    case 0:
                        CURRENTOJ = "none";
                        break;
                    case 1:
                        CURRENTOJ = "android.resource://com.rendarel.puk/" + R.raw.bomb3_oj01;
                        break;
                    case 2:
                        CURRENTOJ = "android.resource://com.rendarel.puk/" + R.raw.bomb3_oj02;
                        break;
                    case 3:
                        CURRENTOJ = "android.resource://com.rendarel.puk/" + R.raw.bomb3_oj03;
                        break;
                    case 4:
                        CURRENTOJ = "android.resource://com.rendarel.puk/" + R.raw.bomb3_oj04;
                        break;
                    case 5:
                        CURRENTOJ = "android.resource://com.rendarel.puk/" + R.raw.bomb3_oj05;
                        break;
                    case 6:
                        CURRENTOJ = "android.resource://com.rendarel.puk/" + R.raw.bomb3_oj06;
                        break;
                    case 7:
                        CURRENTOJ = "android.resource://com.rendarel.puk/" + R.raw.bomb3_oj07;
                        break;
                    default:
                        CURRENTOJ = "none";
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    /**
     * Leaves the entry menu for the spinner section; onBackPressed undoes this.
     */
    public void btnBomb(View view) {
        LinearLayout layoutStart = findViewById(R.id.linear_start);
        ScrollView scrollMain = findViewById(R.id.scroll_main);
        layoutStart.setVisibility(View.GONE);
        scrollMain.setVisibility(View.VISIBLE);
    }
    /**
     * Leaves the entry menu for the cat section.
     */
    public void btnCat(View view) {
        LinearLayout layoutStart = findViewById(R.id.linear_start);
        LinearLayout layoutCat = findViewById(R.id.linear_cat);
        layoutStart.setVisibility(View.GONE);
        layoutCat.setVisibility(View.VISIBLE);
    }
    /**
     * Preview of the chosen sound. The "none" check avoids building a player at all, and a fresh
     * Play starts the sound immediately since its player is idle.
     */
    public void btnPlayCh(View view) {
        if(!CURRENTCH.equals("none")) {
            final Play mPlayer = new Play(getApplicationContext());
            final int curAudioId = mPlayer.addAudio(CURRENTCH);
            mPlayer.playAudio(getApplicationContext(), curAudioId);
        }
    }
    public void btnPlayPuk(View view) {
        if(!CURRENTPUK.equals("none")) {
            final Play mPlayer = new Play(getApplicationContext());
            final int curAudioId = mPlayer.addAudio(CURRENTPUK);
            mPlayer.playAudio(getApplicationContext(), curAudioId);
        }
    }
    public void btnPlayOj(View view) {
        if(!CURRENTOJ.equals("none")) {
            final Play mPlayer = new Play(getApplicationContext());
            final int curAudioId = mPlayer.addAudio(CURRENTOJ);
            mPlayer.playAudio(getApplicationContext(), curAudioId);
        }
    }
    /**
     * Needs at least one of the three sounds chosen; otherwise it only shows a toast and stays on
     * the spinner section.
     */
    public void btnClickRunBomb(View view) {
        if(CURRENTCH.equals("none") && CURRENTPUK.equals("none") && CURRENTOJ.equals("none")) {
            Toast.makeText(MainActivity.this, getString(R.string.all_none) , Toast.LENGTH_LONG).show();
        } else {
            ScrollView scrollMain = findViewById(R.id.scroll_main);
            LinearLayout layoutBomb = findViewById(R.id.linear_bomb);
            scrollMain.setVisibility(View.GONE);
            layoutBomb.setVisibility(View.VISIBLE);

            // The section switch has already happened, so a zero length would show the bomb
            // section with no countdown running.
            if (CURRENTTIME == 0) {
                return;
            }

            txtBomb = findViewById(R.id.txt_bomb);

            // Seeds the readout before the first tick, e.g. 30000 ms shows "30".
            String txtSecond = "" + (CURRENTTIME / 1000);
            txtBomb.setText(txtSecond);
            // Ticks every 1000 ms, and its first onTick arrives right after start. Assigning the
            // field lets btnCancel and onBackPressed stop it before onFinish plays anything.
            TIMERBOMB = new CountDownTimer(CURRENTTIME, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 29990 ms left shows "29".
                    String txtSecond = "" + (millisUntilFinished / 1000);
                    txtBomb.setText(txtSecond);
                }
                public void onFinish() {
                    // Sounds are queued first, then the readout is replaced with the bah string.
                    playAll();
                    txtBomb.setText(getString(R.string.bah));
                }
            }.start();
        }
    }
    /**
     * Uses a single Play so the choices are queued rather than mixed. Its ids start at 1 and count
     * only the sounds added, so with CH set to "none", PUK gets 1 and OJ gets 2.
     */
    public void playAll() {
        int AudioId1 = 0;
        int AudioId2 = 0;
        int AudioId3 = 0;

        final Play mPlayer = new Play(getApplicationContext());

        // Skipped choices keep id 0, which is never a key in Play's map, so the matching playAudio
        // call returns 0 without playing.
        if(!CURRENTCH.equals("none")) AudioId1 = mPlayer.addAudio(CURRENTCH);
        if(!CURRENTPUK.equals("none")) AudioId2 = mPlayer.addAudio(CURRENTPUK);
        if(!CURRENTOJ.equals("none")) AudioId3 = mPlayer.addAudio(CURRENTOJ);

        // The first playable id starts at once. The later ones join Play's queue and start from
        // its completion listener, in the order CH, PUK, OJ.
        mPlayer.playAudio(getApplicationContext(), AudioId1);
        mPlayer.playAudio(getApplicationContext(), AudioId2);
        mPlayer.playAudio(getApplicationContext(), AudioId3);
    }
    /**
     * Plays the chosen sounds immediately, without any countdown.
     */
    public void btnClickListenResult(View view) {
        playAll();
    }
    /**
     * Returns to the spinner section and stops any countdown so its onFinish never plays. The null
     * check covers a press before any run has happened.
     */
    public void btnCancel(View view) {
        ScrollView scrollMain = findViewById(R.id.scroll_main);
        LinearLayout layoutBomb = findViewById(R.id.linear_bomb);
        scrollMain.setVisibility(View.VISIBLE);
        layoutBomb.setVisibility(View.GONE);

        if(TIMERBOMB != null) {
            TIMERBOMB.cancel();
        }
    }
    @Override
    public void onBackPressed() {
        LinearLayout layoutStart = findViewById(R.id.linear_start);
        // Back from any inner section hides all three and shows the menu; from the menu itself it
        // falls through to the default behavior.
        if(layoutStart.getVisibility() == View.GONE) {
            LinearLayout layoutCat = findViewById(R.id.linear_cat);
            ScrollView scrollMain = findViewById(R.id.scroll_main);
            LinearLayout layoutBomb = findViewById(R.id.linear_bomb);
            layoutCat.setVisibility(View.GONE);
            scrollMain.setVisibility(View.GONE);
            layoutBomb.setVisibility(View.GONE);
            layoutStart.setVisibility(View.VISIBLE);
            // Leaving the countdown stops it, as Cancel does.
            if(TIMERBOMB != null) {
                TIMERBOMB.cancel();
            }
        } else {
            // On the menu, the default handling applies, which normally finishes this activity.
            super.onBackPressed();
        }
    }
}
