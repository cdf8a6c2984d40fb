package com.soltara.voicechanger.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.soltara.voicechanger.service.MusicService;
import com.soltara.voicechanger.utils.SharedPrefs;

/**
 * Binds MusicService once per process at startup. Activities wait on isServiceBound and then read
 * getMusicService.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    /**
     * Set to true on connect and back to false on disconnect. Until the first connect,
     * getMusicService returns null.
     */
    public static boolean isServiceBound = false;
    private MusicService musicService;
    private ServiceConnection serviceConnection;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static String getTreeUri() {
        return SharedPrefs.getInstance().get("TreeUri1", String.class, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        bindMusicService();
    }

    private void bindMusicService() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
                musicService = binder.getService();
                MyApplication.isServiceBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                MyApplication.isServiceBound = false;
                musicService = null;
            }
        };

        Intent intent = new Intent(this, MusicService.class);
        // BIND_AUTO_CREATE creates the service if needed. Binding is asynchronous, so musicService
        // is still null when this returns.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public MusicService getMusicService() {
        return musicService;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Foreground is stopped only when a player exists and is not playing.
        if (musicService != null && musicService.player != null && !musicService.isPlaying()) {
            musicService.stopForeground(true);
        }
        unbindService(serviceConnection);
    }
}
