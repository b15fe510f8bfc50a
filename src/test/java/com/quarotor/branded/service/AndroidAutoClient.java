package com.quarotor.branded.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays Android Auto's and the host's part: binds a MediaBrowserCompat to AndroidAutoService and
 * runs the services that the app starts, each stream a 10 minute media.
 */
class AndroidAutoClient {

    static final String PLAY = "com.quarotor.thedawg973.ACTION_PLAYER_PLAY";
    static final String STOP = "com.quarotor.thedawg973.ACTION_PLAYER_STOP";

    final Application app = RuntimeEnvironment.getApplication();
    final AndroidAutoService service = Robolectric.setupService(AndroidAutoService.class);
    final MediaBrowserCompat browser;
    private final Map<String, Service> running = new HashMap<>();

    AndroidAutoClient() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ComponentName component = new ComponentName(app, AndroidAutoService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        browser = new MediaBrowserCompat(app, component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearStartedServices();
    }

    List<MediaBrowserCompat.MediaItem> children(String parentId) {
        List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(@NonNull String id, @NonNull List<MediaBrowserCompat.MediaItem> items) {
                children.addAll(items);
            }
        });
        ShadowLooper.idleMainLooper();
        browser.unsubscribe(parentId);
        return children;
    }

    static List<String> titles(List<MediaBrowserCompat.MediaItem> items) {
        List<String> titles = new ArrayList<>();
        items.forEach(item -> titles.add(item.getDescription().getTitle() + (item.isPlayable() ? " >" : "")));
        return titles;
    }

    MediaSessionCompat.Callback callback() throws ReflectiveOperationException {
        return (MediaSessionCompat.Callback) field(AndroidAutoService.class, "mMediaSessionCallback").get(service);
    }

    /** Runs the next service start that the app asked for, or returns null when there is none. */
    Intent runNextStartedService() throws ReflectiveOperationException {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent != null) {
            String name = intent.getComponent().getClassName();
            if (!running.containsKey(name)) {
                running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get());
            }
            running.get(name).onStartCommand(intent, 0, 1);
            ShadowLooper.idleMainLooper();
        }
        return intent;
    }

    Service running(Class<? extends Service> serviceClass) {
        return running.get(serviceClass.getName());
    }

    MediaPlayer player(Class<? extends Service> serviceClass) throws ReflectiveOperationException {
        return (MediaPlayer) field(serviceClass, "mPlayer").get(running(serviceClass));
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static List<String> events() {
        List<String> events = new ArrayList<>();
        ShadowLog.getLogsForTag("FirebaseAnalytics").forEach(item -> events.add(item.msg));
        return events;
    }
}
