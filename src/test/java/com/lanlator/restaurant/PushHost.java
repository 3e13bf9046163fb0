package com.lanlator.restaurant;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The parts of the phone the push area needs that Robolectric leaves out: running the services the
 * app starts, and a sound player that loads the app's sound assets and logs what plays.
 */
public class PushHost {
    private final List<ServiceController<? extends Service>> running = new ArrayList<>();

    /**
     * Does the system's part of startService/stopService, which Robolectric only records: each
     * service an activity starts in onCreate runs right after it, and ends when the app stops it.
     */
    public static PushHost runServices(Application app) {
        PushHost host = new PushHost();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityPostCreated(Activity a, Bundle b) { host.sync(app); }
            @Override public void onActivityPostDestroyed(Activity a) { host.sync(app); }
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
        return host;
    }

    @SuppressWarnings("unchecked")
    private void sync(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                if (find(cls) == null) running.add(Robolectric.buildService(cls, intent).create());
                find(cls).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = find(intent.getComponent().getClassName());
            if (c != null) running.remove(c.destroy());
        }
    }

    private ServiceController<? extends Service> find(Object cls) {
        for (ServiceController<? extends Service> c : running) {
            if (c.get().getClass() == cls || c.get().getClass().getName().equals(cls)) return c;
        }
        return null;
    }

    public <T extends Service> T get(Class<T> cls) {
        ServiceController<? extends Service> c = find(cls);
        return c == null ? null : cls.cast(c.get());
    }

    /** Ends the services still running (the activity that started them may never be destroyed). */
    public void stopAll() {
        while (!running.isEmpty()) running.remove(0).destroy();
    }

    /**
     * The device's sound player: ShadowSoundPool neither loads from an asset descriptor nor reports
     * a load done; this one does both, and logs the asset of each sound played (PLAYED, stdout).
     */
    @Implements(SoundPool.class)
    public static class Sounds extends ShadowSoundPool {
        public static final List<String> PLAYED = new CopyOnWriteArrayList<>();
        private final Map<Integer, String> names = new HashMap<>();

        @Implementation
        protected int load(AssetFileDescriptor afd, int priority) throws IOException {
            String name = null;
            for (String n : RuntimeEnvironment.getApplication().getAssets().list("")) {
                if (!n.endsWith(".mp3")) continue;
                try (AssetFileDescriptor asset = RuntimeEnvironment.getApplication().getAssets().openFd(n)) {
                    if (asset.getStartOffset() == afd.getStartOffset()) name = n;
                }
            }
            String path = name;
            int id = load(path, priority);
            names.put(id, path);
            new Handler(Looper.getMainLooper()).post(() -> notifyPathLoaded(path, true));
            return id;
        }

        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
            PLAYED.add(names.get(soundId));
            System.out.println("(sound: " + names.get(soundId) + ")");
            return super._play(soundId, left, right, priority, loop, rate, playerId);
        }
    }
}
