package com.quarotor.branded.service;

import static com.quarotor.branded.service.AndroidAutoClient.PLAY;
import static com.quarotor.branded.service.AndroidAutoClient.STOP;
import static com.quarotor.branded.service.AndroidAutoClient.events;
import static android.support.v4.media.session.PlaybackStateCompat.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.UiModeManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.receiver.NotificationPodcastPlayerBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

/** The players, their lock-screen buttons and the session's controls, in either build. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private AndroidAutoClient client;
    private MediaSessionCompat.Callback callback;
    private final BrandedApplication app = BrandedApplication.getContext();

    @Before
    public void setUp() throws Exception {
        client = new AndroidAutoClient();
        callback = client.callback();
    }

    private static Intent mediaKey(int action, int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
    }

    private String pressNotificationButton(Class<? extends Service> player) throws Exception {
        shadowOf(client.running(player)).getLastForegroundNotification().actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        return client.runNextStartedService().getAction();
    }

    private static void storePodcast() {
        Realm.getDefaultInstance().createAllFromJson(Podcast.class, "[{podcastId:'e1',title:'Episode 1',podcastURL:'http://localhost/e1.mp3'}]");
    }

    private MediaPlayer startPodcast() throws Exception {
        storePodcast();
        app.setSelectedPodcastURL("http://localhost/e1.mp3");
        app.setCurrentPlayer(BrandedApplication.PlayerType.PODCASTS);
        callback.onPlay();
        client.runNextStartedService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        return client.player(PodcastService.class);
    }

    @Test
    public void lockScreenButtonStopsAndPlaysTheStreamAndLogsIt() throws Exception {
        callback.onPlay();
        client.runNextStartedService();
        assertEquals(STOP, pressNotificationButton(StreamService.class));
        assertFalse(app.isPlaying());
        assertEquals(PLAY, pressNotificationButton(StreamService.class));
        assertTrue(app.isPlaying());
        assertEquals(List.of("streaming_player Bundle[{action=pause, source=lock screen}]",
                "streaming_player Bundle[{action=play, source=lock screen}]"), events());
    }

    @Test
    public void androidAutoSeesPauseWhilePlayingAndPlayWhenStopped() throws Exception {
        MediaControllerCompat androidAuto = new MediaControllerCompat(client.app, client.browser.getSessionToken());
        callback.onPlay();
        client.runNextStartedService();
        assertEquals(STATE_PLAYING, androidAuto.getPlaybackState().getState());
        assertEquals(ACTION_PAUSE, androidAuto.getPlaybackState().getActions());
        callback.onStop();
        client.runNextStartedService();
        assertEquals(STATE_STOPPED, androidAuto.getPlaybackState().getState());
        assertEquals(ACTION_PLAY, androidAuto.getPlaybackState().getActions());
    }

    @Test
    public void sessionResumesAndStopsOnlyWhatPlaysAndLogsOnlyInTheCar() throws Exception {
        callback.onPlayFromSearch("any station", null);
        assertEquals(StreamService.class.getName(), client.runNextStartedService().getComponent().getClassName());
        callback.onPause();
        assertEquals(STOP, client.runNextStartedService().getAction());
        callback.onStop();
        assertNull(client.runNextStartedService());
        assertTrue(events().isEmpty());

        client.app.getSystemService(UiModeManager.class).enableCarMode(0);
        callback.onPlay();
        assertEquals(List.of("streaming_player Bundle[{action=play, source=android auto}]"), events());
    }

    @Test
    public void mediaKeysPlayAndStopAndOnlyTheToggleIsLogged() throws Exception {
        int[] keys = {KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_STOP};
        for (int i = 0; i < keys.length; i++) {
            assertTrue(callback.onMediaButtonEvent(mediaKey(KeyEvent.ACTION_DOWN, keys[i])));
            assertEquals(i % 2 == 0 ? PLAY : STOP, client.runNextStartedService().getAction());
        }
        assertFalse(callback.onMediaButtonEvent(mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        assertFalse(callback.onMediaButtonEvent(new Intent(Intent.ACTION_VIEW)));
        assertNull(client.runNextStartedService());
        assertEquals(List.of("streaming_player Bundle[{action=play, source=lock screen}]",
                "streaming_player Bundle[{action=pause, source=lock screen}]"), events());
    }

    @Test
    public void mediaButtonReceiverPrintsTheKeyActionAndAbortsTheBroadcast() {
        Intent key = mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        client.app.sendOrderedBroadcast(key, null);
        ShadowLooper.idleMainLooper();
        System.setOut(out);
        assertEquals(String.valueOf(KeyEvent.ACTION_UP), printed.toString().trim());
        assertTrue(shadowOf(shadowOf(client.app).getReceiversForIntent(key).get(0)).isBroadcastAborted());
    }

    @Test
    public void podcastLockScreenButtonsReachPodcastServiceWithTwoEventsEach() throws Exception {
        storePodcast();
        Intent play = new Intent("com.quarotor.thedawg973.BROADCAST_PLAYER_PLAY").setClass(client.app, NotificationPodcastPlayerBroadcastReceiver.class);
        client.app.sendBroadcast(play);
        ShadowLooper.idleMainLooper();
        assertNull(client.runNextStartedService());
        assertTrue(events().isEmpty());

        app.setSelectedPodcastURL("http://localhost/e1.mp3");
        client.app.sendBroadcast(play);
        ShadowLooper.idleMainLooper();
        assertEquals(PLAY, client.runNextStartedService().getAction());
        assertTrue(client.player(PodcastService.class).isPlaying());
        assertEquals(STOP, pressNotificationButton(PodcastService.class));
        assertFalse(client.player(PodcastService.class).isPlaying());
        assertEquals(List.of("podcast Bundle[{action=play, podcast=Episode 1, playlist=null}]",
                "AUDIO_PLAYBACK Bundle[{source=lock screen, podcast=Episode 1}]",
                "podcast Bundle[{action=pause, podcast=Episode 1, playlist=null}]",
                "AUDIO_PAUSE Bundle[{source=lock screen, podcast=Episode 1}]"), events());
    }

    @Test
    public void sessionPausesAndResumesThePodcastWhenItIsTheCurrentPlayer() throws Exception {
        MediaPlayer player = startPodcast();
        callback.onPause();
        assertEquals(STOP, client.runNextStartedService().getAction());
        assertFalse(player.isPlaying());
        callback.onPlay();
        assertEquals(PodcastService.class.getName(), client.runNextStartedService().getComponent().getClassName());
        assertTrue(player.isPlaying());
        assertEquals(60000, player.getCurrentPosition());
    }

    @Test
    public void jumpActionsMoveThePodcast30SecondsBackAndForward() throws Exception {
        MediaPlayer player = startPodcast();
        callback.onCustomAction(AndroidAutoService.CUSTOM_ACTION_JUMP_BACKWARD, null);
        client.runNextStartedService();
        assertEquals(30000, player.getCurrentPosition());
        callback.onCustomAction(AndroidAutoService.CUSTOM_ACTION_JUMP_FORWARD, null);
        client.runNextStartedService();
        assertEquals(60000, player.getCurrentPosition());
    }
}
