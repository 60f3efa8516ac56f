/*
 * Callbacks for playback controls: play a Radio, pause, next, previous.
 */
package com.pelmeria.latinmusic.util;

import com.pelmeria.latinmusic.domain.Radio;

public interface Playable {
    void onTrackPlay(Radio radio);
    void onTrackPause();
    void onTrackNext();
    void onTrackPrevious();
}
