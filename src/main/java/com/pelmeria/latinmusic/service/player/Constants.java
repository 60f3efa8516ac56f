/*
 * Fixed ids for the playback notification channel, its notification and the media session; the
 * private constructor blocks instantiation.
 */
package com.pelmeria.latinmusic.service.player;

public final class Constants {

  public static final String PLAYBACK_CHANNEL_ID = "playback_channel";
  public static final int PLAYBACK_NOTIFICATION_ID = 1;
  public static final String MEDIA_SESSION_TAG = "audio_demo";

  private Constants() {}
}
