/*
 * Computes the head position from elapsed uptime instead: frames advance at the sample rate only
 * while the track is playing, and never pass what the superclass reports as written.
 */
package com.pelmeria.latinmusic;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's audio device: Robolectric's AudioTrack counts every frame written as played at
 * once; this one plays them at the track's sample rate on the (fake) clock, while playing.
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {

    @RealObject
    AudioTrack track;
    private long played;
    private long lastMs;

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.uptimeMillis();
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            // Example: 10 ms at 44100 Hz adds 441 frames; a paused track adds none but still moves
            // lastMs, so the paused time is not counted once play resumes.
            played += (now - lastMs) * track.getSampleRate() / 1000;
        }
        lastMs = now;
        // Capping at the superclass count keeps the head from passing data not yet written.
        played = Math.min(played, super.getPlaybackHeadPosition());
        return (int) played;
    }
}
