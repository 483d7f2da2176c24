/*
 * Robolectric tests that drive MainActivity by clicking its views. They check the alarm's
 * MediaPlayer through its shadow state, the button labels, which banner is on screen, the shake or
 * frame animation, and the interstitial's loaded flag. InterstitialAd answers its listener by
 * posting to the main looper, so press idles the looper after each click. The few steps that click
 * without idling observe the activity before the ad callback runs.
 */
package com.qualenix.alarmsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so that a test can call recreate on the same activity.
     */
    private ActivityController<MainActivity> controller;
    /**
     * assertLateFirstAnswerStopsTheSound reassigns this, so the helpers read whichever activity
     * was built last.
     */
    private MainActivity activity;

    @Before
    public void launch() {
        // The host's part: Robolectric plays a sound only once told its media info.
        for (int sound : new int[] {R.raw.old_bell_short, R.raw.alarm_bell_long, R.raw.smoke_alarm}) {
            // MediaInfo(1000, 0) gives each sound a 1000 ms duration and no preparation delay. The
            // keys are built by source, so they must match the URI the activity plays.
            ShadowMediaPlayer.addMediaInfo(source(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // setup runs the activity through create, start and resume to a visible, resumed state.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void launchShowsTheFirstInterstitialThenTheMainScreenAndLoadsTheNext() {
        // The private field name is read by reflection exactly as spelled, so renaming the field
        // breaks this test.
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "bFirstInterstialAd"));
        assertNotNull(activity.findViewById(R.id.adViewBanner1));
        assertTrue(interstitial().isLoaded());
    }

    @Test
    public void menuButtonOpensAlarmScreen1() {
        press(R.id.imgButtonMainMenu);
        assertScreen(R.id.btnAlarm1Start, R.id.adViewBanner2, 0);
    }

    @Test
    public void prevAndNextGoRoundTheRingStoppingTheSoundAndShowingTheInterstitial() {
        press(R.id.imgButtonMainMenu);
        // The screens form a ring with iAlarmType 0, 1 and 2. Next goes 0→1→2→0 and Prev goes
        // 0→2→1→0, and each step is taken while the current sound plays.
        leaveWhilePlaying(R.id.btnAlarm1Start, R.id.btnAlarm1Next);
        assertScreen(R.id.btnAlarm2Start, R.id.adViewBanner3, 1);
        leaveWhilePlaying(R.id.btnAlarm2Start, R.id.btnAlarm2Next);
        assertScreen(R.id.btnAlarm3Start, R.id.adViewBanner4, 2);
        leaveWhilePlaying(R.id.btnAlarm3Start, R.id.btnAlarm3Next);
        assertScreen(R.id.btnAlarm1Start, R.id.adViewBanner2, 0);
        leaveWhilePlaying(R.id.btnAlarm1Start, R.id.btnAlarm1Prev);
        assertScreen(R.id.btnAlarm3Start, R.id.adViewBanner4, 2);
        leaveWhilePlaying(R.id.btnAlarm3Start, R.id.btnAlarm3Prev);
        assertScreen(R.id.btnAlarm2Start, R.id.adViewBanner3, 1);
        leaveWhilePlaying(R.id.btnAlarm2Start, R.id.btnAlarm2Prev);
        assertScreen(R.id.btnAlarm1Start, R.id.adViewBanner2, 0);
    }

    @Test
    public void alarm1LoopsTheOldBellAndShakesThePictureUntilStop() {
        press(R.id.imgButtonMainMenu);
        // Alarm 1 expects a 3 pixel shake lasting 118 ms per pass. Alarm 2 expects 13 pixels over
        // 50 ms.
        assertShakingAlarm(R.id.btnAlarm1Start, R.id.imageViewAlarm1_1, R.raw.old_bell_short, 3, 118);
    }

    @Test
    public void alarm2LoopsTheLongBellAndShakesThePictureUntilStop() {
        press(R.id.imgButtonMainMenu);
        press(R.id.btnAlarm1Next);
        assertShakingAlarm(R.id.btnAlarm2Start, R.id.imageViewAlarm2_2, R.raw.alarm_bell_long, 13, 50);
    }

    @Test
    public void alarm3LoopsTheSmokeAlarmAndRunsItsAnimationUntilStop() {
        press(R.id.imgButtonMainMenu);
        press(R.id.btnAlarm1Prev);
        press(R.id.btnAlarm3Start);
        MediaPlayer player = assertPlaying(R.raw.smoke_alarm, R.id.btnAlarm3Start);
        ImageView picture = activity.findViewById(R.id.imageViewAlarm3_2);
        // Alarm 3 shows its frames as the view background, so the image drawable stays null.
        assertNull(picture.getDrawable());
        AnimationDrawable animation = (AnimationDrawable) picture.getBackground();
        assertTrue(animation.isRunning());

        press(R.id.btnAlarm3Start);
        assertStopped(player, R.id.btnAlarm3Start);
        assertFalse(animation.isRunning());
    }

    @Test
    public void recreatingTheActivityReleasesAPlayingAlarm() {
        press(R.id.imgButtonMainMenu);
        press(R.id.btnAlarm1Start);
        // The player is captured before recreate, because the new activity has its own
        // alarmPlayer.
        MediaPlayer player = activity.alarmPlayer;
        controller.recreate();
        assertEquals(State.END, shadowOf(player).getState());
    }

    @Test
    public void failedInterstitialReloadKeepsTheAlarmScreen() {
        press(R.id.imgButtonMainMenu);
        // With no active network, the next interstitial load reports ERROR_CODE_NETWORK_ERROR. The
        // screen must still move on to alarm 2.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        press(R.id.btnAlarm1Next);
        assertScreen(R.id.btnAlarm2Start, R.id.adViewBanner3, 1);
    }

    @Test
    public void lateFirstInterstitialAnswerStopsTheSoundOfTheAlarmScreenItReplaces() {
        // The check runs once with a network, where the first ad loads and closes. It runs again
        // without one, where the load fails. Each run builds a fresh activity.
        assertLateFirstAnswerStopsTheSound();
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertLateFirstAnswerStopsTheSound();
    }

    private static DataSource source(int sound) {
        return DataSource.toDataSource("android.resource://com.qualenix.alarmsounds/" + sound);
    }

    private InterstitialAd interstitial() {
        return ReflectionHelpers.getField(activity, "mInterstitialAd");
    }

    private void press(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertLateFirstAnswerStopsTheSound() {
        // The activity is not made visible and the looper is not idled, so the first interstitial
        // answer is still queued when the alarm starts.
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        activity.findViewById(R.id.imgButtonMainMenu).performClick();
        activity.findViewById(R.id.btnAlarm1Start).performClick();
        MediaPlayer player = activity.alarmPlayer;
        // Idling delivers the late answer. The expected result is that the player is released,
        // bAlarmSound is false, and the main screen with banner 1 is back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.END, shadowOf(player).getState());
        assertFalse(activity.bAlarmSound);
        assertNotNull(activity.findViewById(R.id.adViewBanner1));
    }

    private String text(int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    private void assertScreen(int startId, int bannerId, int alarmType) {
        assertEquals("START", text(startId));
        assertNotNull(activity.findViewById(bannerId));
        assertEquals(alarmType, activity.iAlarmType);
    }

    private void leaveWhilePlaying(int startId, int navigationId) {
        press(startId);
        MediaPlayer player = activity.alarmPlayer;
        Button start = activity.findViewById(startId);
        // An ad must be ready, so that the navigation click goes through show().
        assertTrue(interstitial().isLoaded());
        // The click is not followed by idle. show() clears loaded at once and posts onAdClosed, so
        // the checks below run before the close callback.
        activity.findViewById(navigationId).performClick();
        assertEquals(State.END, shadowOf(player).getState());
        assertEquals("START", start.getText().toString());
        assertFalse(interstitial().isLoaded());
        // Runs the posted onAdClosed, after which the next screen is shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MediaPlayer assertPlaying(int sound, int startId) {
        MediaPlayer player = activity.alarmPlayer;
        assertEquals(source(sound), shadowOf(player).getDataSource());
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        assertEquals("STOP", text(startId));
        return player;
    }

    private void assertStopped(MediaPlayer player, int startId) {
        assertEquals(State.END, shadowOf(player).getState());
        assertNull(activity.alarmPlayer);
        assertEquals("START", text(startId));
    }

    private void assertShakingAlarm(int startId, int pictureId, int sound, float pixels, long millis) {
        press(startId);
        MediaPlayer player = assertPlaying(sound, startId);
        Animation shake = activity.findViewById(pictureId).getAnimation();
        assertEquals(millis, shake.getDuration());
        assertEquals(Animation.INFINITE, shake.getRepeatCount());
        assertEquals(Animation.REVERSE, shake.getRepeatMode());
        Transformation end = new Transformation();
        // With zero sizes and a start time of 0, reading the transformation at time millis gives
        // the far end of the first pass. For alarm 1 that is 118 ms, and the expected X
        // translation is 3 px.
        shake.initialize(0, 0, 0, 0);
        shake.setStartTime(0);
        shake.getTransformation(millis, end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        assertEquals(pixels, values[Matrix.MTRANS_X], 0.01f);

        press(startId);
        assertStopped(player, startId);
        // Stopping must clear the shake animation from the picture, not just pause it.
        assertNull(activity.findViewById(pictureId).getAnimation());
    }
}
