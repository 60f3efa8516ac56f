/*
 * Callbacks a view implements to show playback starting or pausing.
 */
package com.pelmeria.latinmusic.util;

public interface PlayableView {
    void onTrackStart();
    void onTrackPause();
}
