package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's media player interface (FFmpeg over JNI, not to be had here): the
 * video size the app reads once a video is prepared.
 */
public interface IMediaPlayer {
    int getVideoWidth();

    int getVideoHeight();
}
