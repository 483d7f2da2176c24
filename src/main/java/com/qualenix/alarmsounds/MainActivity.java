/*
 * Runs an alarm sound player that is paid for by ads. A main screen leads into three alarm screens
 * that link in a ring. Each move between screens stops any playing sound, may show a cached
 * interstitial, swaps the layout and loads that layout's banner. A start button on each screen
 * toggles one looping MediaPlayer, whose sound iAlarmType picks, along with a shake or frame
 * animation. The interstitial listener shows the first ad loaded at launch and, when it closes or
 * fails, puts back the main layout, sharing bAlarmSound and alarmPlayer with the click handlers.
 */
package com.qualenix.alarmsounds;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {

    /**
     * True while a start button has the sound on; start buttons flip it, and every screen change
     * and the ad listener clear it, so the button label and the sound stay in step.
     */
    boolean bAlarmSound = false;
    /**
     * Picks the sound startPlayAlarm plays: 0 on layout_alarm1, 1 on layout_alarm2, 2 on
     * layout_alarm3; it is set on each screen change before the layout swaps.
     */
    int iAlarmType;

    private InterstitialAd mInterstitialAd;
    /**
     * Stays false until an interstitial closes for the first time; while false, each load shows
     * its ad at once.
     */
    private boolean bFirstInterstialAd = false;

    private AdView mAdView1;
    private AdView mAdView2;

    /**
     * Frame animation of the third screen, kept in a field so the STOP branch can halt the one it
     * started.
     */
    private AnimationDrawable alarm3Anim;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must follow setContentView, because findViewById only searches the current content view.
        AddBannerAdView1();

        MobileAds.initialize(this, getResources().getString(R.string.ad_app_id));

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        // onAdLoaded shows the ad loaded here as soon as it arrives, so the app opens with an
        // interstitial.
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // After the first close, loads no longer show themselves; they wait in the cache
                // until a screen change shows them.
                if( !bFirstInterstialAd )
                    mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // 전면광고 불러오기 실패시 다른 처리..
                // Like onAdClosed, only the first answer puts the main layout back; a failed reload
                // leaves the user's screen as it is.
                if( bFirstInterstialAd )
                    return;
                bAlarmSound = false;
                stopPlayAlarm();
                setContentView(R.layout.activity_main);
                mAdView1 = findViewById(R.id.adViewBanner1);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView1.loadAd(adRequest);

            }

            @Override
            public void onAdClosed() {

                // The first close swaps back in the main layout and reloads its banner. The flag
                // makes this happen only once. A late first ad may close over an alarm screen, so its
                // sound is stopped first, as on every screen change.
                if( !bFirstInterstialAd)
                {
                    bAlarmSound = false;
                    stopPlayAlarm();
                    setContentView(R.layout.activity_main);
                    AddBannerAdView1();
                    bFirstInterstialAd = true;
                }

                // Reloads after every close, so the next screen change can find a loaded ad
                // through isLoaded.
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);

            }
        });



    }

    @Override
    protected void onDestroy() {
        // Back or a rotation ends this activity; no later one could stop its looping player.
        stopPlayAlarm();
        super.onDestroy();
    }


    /**
     * Each AddBannerAdViewN finds the banner by an id in the layout just set and requests a new ad
     * for it; the click handlers pair AddBannerAdView2, 3 and 4 with layout_alarm1, 2 and 3.
     */
    public void AddBannerAdView1()
    {
        mAdView1 = findViewById(R.id.adViewBanner1);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView1.loadAd(adRequest1);
    }


    public void AddBannerAdView2()
    {
        mAdView1 = findViewById(R.id.adViewBanner2);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView1.loadAd(adRequest1);
    }

    public void AddBannerAdView3()
    {
        mAdView1 = findViewById(R.id.adViewBanner3);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView1.loadAd(adRequest1);
    }


    public void AddBannerAdView4()
    {
        mAdView1 = findViewById(R.id.adViewBanner4);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView1.loadAd(adRequest1);
    }



    /**
     * The three alarm screens form a ring: Next goes 1 to 2 to 3 to 1, Prev goes the other way,
     * and the main menu button enters screen 1. Each move first stops a playing sound and resets
     * the START label on the old layout. It then shows a cached interstitial, sets iAlarmType for
     * the new screen, swaps the layout and loads its banner.
     */
    public void onClickFunctionButton( View view)
    {
        switch(view.getId())
        {
            case R.id.imgButtonMainMenu:
                iAlarmType = 0;
                setContentView(R.layout.layout_alarm1);
                AddBannerAdView2();
                break;


            case R.id.btnAlarm1Next:
                if( bAlarmSound )
                {
                    bAlarmSound = false;
                    stopPlayAlarm();
                    Button btn = findViewById(R.id.btnAlarm1Start);
                    btn.setText("START");
                } //-- end of if

                // Shows only an ad that is already cached; with none, the move goes on without
                // one. The layout swap below still runs behind the ad.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                // Must be set before any sound starts on the new screen, since startPlayAlarm
                // reads it.
                iAlarmType = 1;
                setContentView(R.layout.layout_alarm2);
                AddBannerAdView3();
                break;
            case R.id.btnAlarm1Prev:
                if( bAlarmSound )
                {
                    bAlarmSound = false;
                    stopPlayAlarm();
                    Button btn = findViewById(R.id.btnAlarm1Start);
                    btn.setText("START");
                } //-- end of if

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                iAlarmType = 2;
                setContentView(R.layout.layout_alarm3);
                AddBannerAdView4();
                break;


            case R.id.btnAlarm2Next:
                if( bAlarmSound )
                {
                    bAlarmSound = false;
                    stopPlayAlarm();
                    Button btn = findViewById(R.id.btnAlarm2Start);
                    btn.setText("START");
                } //-- end of if

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                iAlarmType = 2;
                setContentView(R.layout.layout_alarm3);
                AddBannerAdView4();
                break;

            case R.id.btnAlarm2Prev:
                if( bAlarmSound )
                {
                    bAlarmSound = false;
                    stopPlayAlarm();
                    Button btn = findViewById(R.id.btnAlarm2Start);
                    btn.setText("START");
                } //-- end of if

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                iAlarmType = 0;
                setContentView(R.layout.layout_alarm1);
                AddBannerAdView2();
                break;


            case R.id.btnAlarm3Next:
                if( bAlarmSound )
                {
                    bAlarmSound = false;
                    stopPlayAlarm();
                    Button btn = findViewById(R.id.btnAlarm3Start);
                    btn.setText("START");
                } //-- end of if

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                iAlarmType = 0;
                setContentView(R.layout.layout_alarm1);
                AddBannerAdView2();
                break;

            case R.id.btnAlarm3Prev:
                if( bAlarmSound )
                {
                    bAlarmSound = false;
                    stopPlayAlarm();
                    Button btn = findViewById(R.id.btnAlarm3Start);
                    btn.setText("START");
                } //-- end of if

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                iAlarmType = 1;
                setContentView(R.layout.layout_alarm2);
                AddBannerAdView3();
                break;


            default:
                break;
        }
    }

    /**
     * bAlarmSound decides whether a tap starts or stops the current screen's sound and animation,
     * so one button serves as both START and STOP.
     */
    public void onClickStartAlarmButton( View  view)
    {
        switch(view.getId()){
            case R.id.btnAlarm1Start:
                if (bAlarmSound){
                    bAlarmSound = false;
                    stopPlayAlarm();
                    Button btn = findViewById(R.id.btnAlarm1Start);
                    btn.setText("START");
                    ImageView imageView = findViewById(R.id.imageViewAlarm1_1);
                    imageView.clearAnimation();
                } else {
                    bAlarmSound = true;
                    startPlayAlarm();
                    Button btn = findViewById(R.id.btnAlarm1Start);
                    btn.setText("STOP");
                    ImageView imageView = findViewById(R.id.imageViewAlarm1_1);
                    // Shakes the image sideways by 3 pixels over 118 ms and back in REVERSE mode,
                    // so one full shake takes 236 ms and repeats until clearAnimation.
                    TranslateAnimation anim = new TranslateAnimation(0, 3, 0, 0);
                    anim.setDuration(118);
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setRepeatMode(Animation.REVERSE);
                    imageView.startAnimation(anim);
                }

                break;

            case R.id.btnAlarm2Start:
                if (bAlarmSound){
                    bAlarmSound = false;
                    stopPlayAlarm();
                    Button btn = findViewById(R.id.btnAlarm2Start);
                    btn.setText("START");
                    ImageView imageView = findViewById(R.id.imageViewAlarm2_2);
                    imageView.clearAnimation();
                } else {
                    bAlarmSound = true;
                    startPlayAlarm();
                    Button btn = findViewById(R.id.btnAlarm2Start);
                    btn.setText("STOP");
                    ImageView imageView = findViewById(R.id.imageViewAlarm2_2);
                    // A faster, wider shake: 13 pixels each way in 50 ms, a 100 ms round trip.
                    TranslateAnimation anim = new TranslateAnimation(0, 13, 0, 0);
                    anim.setDuration(50);
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setRepeatMode(Animation.REVERSE);
                    imageView.startAnimation(anim);
                }
                break;
            case R.id.btnAlarm3Start:
                if (bAlarmSound){
                    bAlarmSound = false;
                    stopPlayAlarm();
                    Button btn = findViewById(R.id.btnAlarm3Start);
                    btn.setText("START");
                    alarm3Anim.stop();

                } else {
                    bAlarmSound = true;
                    startPlayAlarm();
                    Button btn = findViewById(R.id.btnAlarm3Start);
                    btn.setText("STOP");

                    ImageView imageView = findViewById(R.id.imageViewAlarm3_2);
                    // Sets the frame list as the background, then takes the AnimationDrawable back
                    // from the view to start it.
                    imageView.setBackgroundResource(R.drawable.alarm3_animation);
                    alarm3Anim = (AnimationDrawable)imageView.getBackground();
                    alarm3Anim.start();
                }
                break;
            default:
                break;

        }
    }


    /**
     * Holds at most one player and is null while no sound plays.
     */
    MediaPlayer alarmPlayer;
    private void stopPlayAlarm(){
        if( alarmPlayer != null ){
            alarmPlayer.stop();
            // release frees the native player, and clearing the field makes later calls no-ops, so
            // stopPlayAlarm can run from any path, even twice.
            alarmPlayer.release();
            alarmPlayer = null;
        }
    }

    private void startPlayAlarm(){
        // Stopping first keeps a repeat start from leaving an older player looping with no
        // reference to stop it.
        stopPlayAlarm();
        // The shown navigation code only sets iAlarmType to 0, 1 or 2, so one of the cases assigns
        // a player.
        switch (iAlarmType){
            case 0:
                alarmPlayer = MediaPlayer.create(this, R.raw.old_bell_short);
                break;
            case 1:
                alarmPlayer = MediaPlayer.create(this, R.raw.alarm_bell_long);
                break;
            case 2:
                alarmPlayer = MediaPlayer.create(this, R.raw.smoke_alarm);
                break;
        }
        alarmPlayer.start();
        // Looping keeps the alarm sounding until STOP, a screen change or onDestroy calls
        // stopPlayAlarm.
        alarmPlayer.setLooping(true);
    }

}
