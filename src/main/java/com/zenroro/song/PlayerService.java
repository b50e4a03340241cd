/*
 * Runs playback of AppState's queue in response to the action strings that BaseActivity sends. The
 * MediaPlayer is a static field, created on the first play and released on stop, and BaseActivity
 * reads it to label its play button. play prepares asynchronously; the prepared callback starts
 * the sound, records the recent entry and posts the event. Next and previous wrap around the
 * queue.
 */
package com.zenroro.song;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.zenroro.utils.AppState;
import com.zenroro.utils.BusProvider;
import com.zenroro.utils.PlaylistDb;

import java.io.IOException;

import app.songs.model.Album;
import app.songs.model.Song;

/**
 * Plays AppState.playQueue at AppState.playPosition. Each song that starts is added to the recent
 * list of its kind and announced on the bus as a sticky Album event.
 */
public class PlayerService extends Service {

    /**
     * Null before the first play and after a stop; any non-null player has the prepared listener
     * attached.
     */
    public static MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start must carry an action string; an intent without one would fail at equals
        // below.
        String action = intent.getAction();
        if (action.equals("action.ACTION_PLAY")) {
            play();
        } else if (action.equals("action.ACTION_TOGGLE")) {
            // With no player the current song is started; otherwise it pauses or resumes and posts
            // an event so the button label is redrawn.
            if (player == null) {
                play();
            } else {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                BusProvider.getBus().postSticky(currentAlbum());
            }
        } else if (action.equals("action.ACTION_NEXT")) {
            // Example: at position 2 of a 3-song queue, (2 + 1) % 3 = 0 wraps to the first song.
            // The queue must not be empty, since a size of 0 makes the modulo throw.
            AppState.playPosition = (AppState.playPosition + 1) % AppState.playQueue.size();
            play();
        } else if (action.equals("action.ACTION_PREVIOUS")) {
            // Adding the size keeps the value non-negative: at position 0 of 3, (0 - 1 + 3) % 3 =
            // 2, the last song.
            AppState.playPosition = (AppState.playPosition - 1 + AppState.playQueue.size()) % AppState.playQueue.size();
            play();
        } else if (action.equals("action.ACTION_STOP")) {
            if (player != null) {
                player.stop();
                player.release();
                // Released and nulled so a later play builds a new player.
                player = null;
            }
            stopSelf();
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it until
        // another intent arrives.
        return START_NOT_STICKY;
    }

    private void play() {
        if (player == null) {
            player = new MediaPlayer();
            // The listener is attached once, when the player is made; later plays reuse the same
            // player and listener.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    new PlaylistDb(PlayerService.this).addRecent(AppState.playQueue.get(AppState.playPosition), AppState.isOnline);
                    BusProvider.getBus().postSticky(currentAlbum());
                }
            });
        }
        Song song = AppState.playQueue.get(AppState.playPosition);
        AppState.queueChanged = false;
        try {
            // reset returns the player to its idle state, which setDataSource requires whether the
            // player was playing, paused or prepared before.
            player.reset();
            // Online songs stream from their address, device songs play from their file.
            player.setDataSource(AppState.isOnline ? song.getUrl() : song.getPath());
            // prepareAsync returns at once and onPrepared runs later, so the recent entry and the
            // event follow only a successful preparation, using playPosition as it is at that
            // moment.
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the current song into the Album event: song id, title as name, big and small images,
     * and artist.
     */
    private Album currentAlbum() {
        Song song = AppState.playQueue.get(AppState.playPosition);
        return new Album(song.getId(), song.getTitle(), song.getImageBig(), song.getImageSmall(), song.getArtist());
    }
}
