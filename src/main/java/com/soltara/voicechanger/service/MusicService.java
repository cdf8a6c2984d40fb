/*
 * Bound service that owns at most one Player at a time. Each play releases the current
 * MediaPlayer, builds a new Player that prepares and starts synchronously, then reapplies the
 * stored tune. Clients reach the service through MusicBinder and use the public player field
 * directly to pause and resume. The stored percents are divided by 100 here, so 150 becomes a
 * factor of 1.5. startForegroundNotification reads player.path, so it needs a successful play
 * first.
 */
package com.soltara.voicechanger.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.bs.voicechanger.R;
import com.soltara.voicechanger.utils.SharedPrefs;

import java.io.File;
import java.io.IOException;

/**
 * Plays the recordings. player stays null until the first play; the Audio Tune pitch and tempo,
 * stored in percent, apply to it.
 */
public class MusicService extends Service {

    private static final String CHANNEL_ID = "playback";
    /**
     * Returned on every bind, so every client gets this same service instance.
     */
    private final IBinder binder = new MusicBinder();
    public Player player;

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Releasing first frees the old native player before the new one is prepared; the new Player
     * starts playing from inside its constructor.
     */
    public void play(String path) throws IOException {
        if (player != null) {
            player.mediaPlayer.release();
        }
        player = new Player(path);
        // A new MediaPlayer begins with default params, so the stored tune has to be set again on
        // each new player.
        applyTune();
    }

    public void applyTune() {
        // PlaybackParams and setPlaybackParams need API 23; below that, playback stays at normal
        // pitch and speed.
        if (player != null && Build.VERSION.SDK_INT >= 23) {
            // For example, a stored pitch of 150 and tempo of 80 give 1.5 and 0.8; a missing or
            // non-Integer value falls back to 100, which is 1.0.
            player.setParams(SharedPrefs.getInstance().get("pitch", Integer.class, 100) / 100f,
                    SharedPrefs.getInstance().get("tempo", Integer.class, 100) / 100f);
        }
    }

    /**
     * False before the first play, while paused, and once playback has completed.
     */
    public boolean isPlaying() {
        return player != null && player.mediaPlayer.isPlaying();
    }

    public void startForegroundNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist from API 26; creating a channel again with the same id adds
        // no second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Notification id 1 moves the service to the foreground; the text is the file name of the
        // current player's path, so player must not be null here.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(new File(player.path).getName())
                .build());
    }

    @Override
    public void onDestroy() {
        // play releases only the previous player, so the last one is freed here.
        if (player != null) {
            player.mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * One prepared file; stopped once it has played to the end.
     */
    public static class Player {
        /**
         * Created with the Player and never replaced; MusicService releases it, Player itself
         * never does.
         */
        final MediaPlayer mediaPlayer = new MediaPlayer();
        final String path;
        /**
         * Null until setParams runs, then the last params applied.
         */
        PlaybackParams params;
        private boolean prepared;
        private boolean paused;
        private boolean stopped;

        /**
         * Any Player that exists has been prepared and started, because a failure throws out of
         * this constructor.
         */
        Player(String path) throws IOException {
            this.path = path;
            mediaPlayer.setDataSource(path);
            // Registered before start, so even a very short file's completion sets stopped.
            mediaPlayer.setOnCompletionListener(mp -> stopped = true);
            // Synchronous prepare blocks the caller until the file is ready; an unreadable file
            // throws IOException out through play.
            mediaPlayer.prepare();
            prepared = true;
            mediaPlayer.start();
        }

        public boolean isPrepared() {
            return prepared;
        }

        public boolean isPaused() {
            return paused;
        }

        public boolean isStopped() {
            return stopped;
        }

        public void pause() {
            mediaPlayer.pause();
            paused = true;
        }

        public void resume() {
            // After completion, start plays again from the beginning; stopped is not reset.
            mediaPlayer.start();
            paused = false;
        }

        /**
         * Needs API 23; applyTune checks the level before calling.
         */
        void setParams(float pitch, float tempo) {
            // Pitch and speed go into one PlaybackParams object, for example 1.5 and 0.8.
            params = new PlaybackParams().setPitch(pitch).setSpeed(tempo);
            mediaPlayer.setPlaybackParams(params);
            // A speed above zero restarts a paused player
            if (paused) {
                mediaPlayer.pause();
            }
        }
    }
}
