/*
 * Runs station playback as a bound foreground service. A client hands in the station list and then
 * an index through the binder; updateSong stops both players and either starts the stream at once
 * or routes it through playAd. Every ad shares one continuation slot, afterAd, which playAd fills
 * and endAd empties and runs, so a clip that ends, fails or is skipped leads to the same next
 * step. The main player's listener arms the mid-roll timer on the main-thread handler, reposts the
 * notification on each play-state change and plays a post-roll when a stream ends. Until
 * initializeAds builds the ad player, every ad is skipped.
 */
package com.pelmeria.latinmusic.service.player;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.pelmeria.latinmusic.MainActivity;
import com.pelmeria.latinmusic.R;
import com.pelmeria.latinmusic.domain.Radio;
import com.pelmeria.latinmusic.util.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the station streams with ExoPlayer, in the foreground with a media notification whose
 * buttons go to NotificationActionService. Ad clips (pre-, mid- and post-roll) play on a second
 * player that initializeAds builds.
 */
public class AudioPlayerService extends Service {

    /**
     * One binder instance is returned to every bind, so all clients drive the same players and
     * station.
     */
    private final AudioPlayerServiceBinder binder = new AudioPlayerServiceBinder();
    /**
     * Posts to the main looper, so the mid-roll runnable runs on the thread where onCreate built
     * the players.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced wholesale by setRadioList; updateSong indexes into it, so the list must be set
     * before the first updateSong.
     */
    private List<Radio> radios = new ArrayList<>();
    /**
     * The station last picked by updateSong; null before that, and showNotification then keeps the
     * app name as title.
     */
    private Radio radio;
    private ExoPlayer player;
    /**
     * Null until initializeAds is called; while it is null, playAd skips every ad and runs its
     * continuation at once.
     */
    private ExoPlayer adPlayer;
    /**
     * What runs once the ad clip ends or fails.
     */
    private Runnable afterAd;
    private MediaSessionCompat mediaSession;

    /**
     * Starts the current station's stream from scratch; updateSong either runs it directly or
     * hands it to playAd as the pre-roll's continuation, so the stream begins only after the clip.
     */
    private final Runnable playStream = new Runnable() {
        @Override
        public void run() {
            player.setMediaItem(MediaItem.fromUri(radio.getUrl()));
            player.prepare();
            player.play();
        }
    };

    /**
     * Pauses the stream for a mid-roll clip and resumes it afterwards; the resume fires
     * onIsPlayingChanged again, which re-arms this timer, so with a timer of 60000 every 60 s of
     * uninterrupted listening is followed by an ad.
     */
    private final Runnable midRoll = new Runnable() {
        @Override
        public void run() {
            // Pausing fires onIsPlayingChanged(false), which reposts the notification with the
            // play icon; the timer is not re-armed until play resumes.
            player.pause();
            playAd(radio.getRamdonMidTag(AudioPlayerService.this), new Runnable() {
                @Override
                public void run() {
                    player.play();
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The session's token is what MediaStyle links the notification to; the session is
        // released in onDestroy.
        mediaSession = new MediaSessionCompat(this, Constants.MEDIA_SESSION_TAG);
        // The channel must exist before showNotification posts on PLAYBACK_CHANNEL_ID, so it is
        // created here, ahead of any start command.
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder(Constants.PLAYBACK_CHANNEL_ID,
                        NotificationManagerCompat.IMPORTANCE_LOW).setName(getString(R.string.app_name)).build());
        player = new ExoPlayer.Builder(this).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // The mid-roll timer counts listening time from each start of the stream.
                handler.removeCallbacks(midRoll);
                // Only a playing station with flag_mid set and a non-null timer arms a mid-roll;
                // any other change, a pause included, leaves the timer cancelled.
                if (isPlaying && radio.getFlag_mid() && radio.getTimer_mid() != null) {
                    handler.postDelayed(midRoll, radio.getTimer_mid());
                }
                // NotificationActionService relays this as a TRACKS_TRACKS broadcast whose
                // actionname is ACTION_PLAY_VIEW.
                sendBroadcast(new Intent(AudioPlayerService.this, NotificationActionService.class)
                        .setAction(MainActivity.ACTION_PLAY_VIEW));
                // Reposting swaps the middle action's icon: pause while playing, play otherwise.
                showNotification();
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                // A post-roll has no continuation, so nothing else starts after it ends.
                if (state == Player.STATE_ENDED && radio.getFlag_post()) {
                    playAd(radio.getRamdonPostTag(AudioPlayerService.this), null);
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service goes to the foreground on every start command, even before any station has
        // been chosen.
        showNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The pending mid-roll is cancelled first so it cannot run against the released player.
        handler.removeCallbacks(midRoll);
        player.release();
        if (adPlayer != null) {
            adPlayer.release();
        }
        mediaSession.release();
        super.onDestroy();
    }

    /**
     * Plays the clip that the tag URL answers, then runs then. An empty tag or no ad player means
     * no ad.
     */
    private void playAd(String tag, Runnable then) {
        // Stored before the check so the skip path below still runs the continuation; a new call
        // replaces any continuation still waiting.
        afterAd = then;
        // Example: a pre-roll whose tag is empty runs playStream at once, so the station plays
        // with no delay.
        if (adPlayer == null || tag.isEmpty()) {
            endAd();
            return;
        }
        // The tag is used directly as the media URI; the clip's end or a playback error reaches
        // endAd through the listener set up in initializeAds.
        adPlayer.setMediaItem(MediaItem.fromUri(tag));
        adPlayer.prepare();
        adPlayer.play();
    }

    /**
     * Clears afterAd before running it, so a continuation runs at most once even if both an end
     * and an error arrive, and a continuation that starts another ad can store its own.
     */
    private void endAd() {
        Runnable then = afterAd;
        afterAd = null;
        if (then != null) {
            then.run();
        }
    }

    /**
     * Posts the playback notification; the service stays in the foreground with it.
     */
    private void showNotification() {
        // The actions are built in a fixed order, previous, play/pause and next, and the compact
        // view shows positions 0, 1 and 2; callers that press actions by position depend on this
        // order.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Constants.PLAYBACK_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new MediaStyle().setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2))
                .addAction(R.drawable.ic_previous, getString(R.string.previous), action(MainActivity.ACTION_PREVIUOS))
                .addAction(player.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play,
                        getString(R.string.play_pause), action(MainActivity.ACTION_PLAY))
                .addAction(R.drawable.ic_next, getString(R.string.next), action(MainActivity.ACTION_NEXT));
        // Without a station the title stays the app name and no content text is set.
        if (radio != null) {
            MediaDescriptionCompat description = Radio.getMediaDescription(this, radio);
            builder.setContentTitle(description.getTitle()).setContentText(description.getDescription());
        }
        // startForeground with the same ID replaces the posted notification instead of adding a
        // second one.
        startForeground(Constants.PLAYBACK_NOTIFICATION_ID, builder.build());
        // Clears the flag that OnClearFromRecentService sets, marking the notification as shown
        // again.
        new Preferences(this).setBool(Preferences.NOTIFICATION_CANCELLED, false);
    }

    /**
     * The intents differ only by action, which is enough to keep three separate PendingIntents
     * under request code 0; FLAG_UPDATE_CURRENT reuses a matching one, and FLAG_IMMUTABLE leaves
     * it unchangeable by the sender.
     */
    private PendingIntent action(String action) {
        Intent intent = new Intent(this, NotificationActionService.class).setAction(action);
        return PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The client's view of the service state; its calls touch the ExoPlayer instances, so they
     * belong on the main thread where those players live.
     */
    public class AudioPlayerServiceBinder extends Binder {

        public void setRadioList(List<Radio> radioList) {
            radios = radioList;
        }

        /**
         * Plays the station at index of the list, after its pre-roll ad if it has one.
         */
        public void updateSong(int index) {
            // Throws IndexOutOfBoundsException when index is outside the list given to
            // setRadioList.
            radio = radios.get(index);
            // Dropping afterAd before stopping the ad player keeps a pending pre-roll or mid-roll
            // continuation of the previous station from starting or resuming its stream.
            afterAd = null;
            if (adPlayer != null) {
                adPlayer.stop();
            }
            player.stop();
            // Example: with flag_pre set and a non-empty tag the stream waits for the clip; with
            // an empty tag, or before initializeAds, playAd runs playStream at once.
            if (radio.getFlag_pre()) {
                playAd(radio.getRamdonPreTag(AudioPlayerService.this), playStream);
            } else {
                playStream.run();
            }
        }

        public void pauseSong() {
            player.pause();
        }

        /**
         * False while an ad plays, because the main player is then paused or stopped.
         */
        public boolean isPlaying() {
            return player.isPlaying();
        }

        public long getCurrentPosition() {
            return player.getCurrentPosition();
        }

        /**
         * Buffering and ready count as an ad playing; an idle or ended ad player, or none built
         * yet, counts as no ad.
         */
        public boolean isAdPlaying() {
            return adPlayer != null && (adPlayer.getPlaybackState() == Player.STATE_BUFFERING
                    || adPlayer.getPlaybackState() == Player.STATE_READY);
        }

        /**
         * Builds, with the given context, the player of the ad clips.
         */
        public void initializeAds(Context context) {
            // The listener turns both the clip's end and a playback error into endAd, so an ad
            // that cannot load still lets the stream start or resume.
            adPlayer = new ExoPlayer.Builder(context).build();
            adPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_ENDED) {
                        endAd();
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    endAd();
                }
            });
        }
    }
}
