/*
 * Declares the contract of a video player: a surface to draw on, preparation, play-when-ready
 * control, seeking, stopping and listener registration. It also defines the four player states and
 * an exception wrapper for errors reported to listeners.
 */
package media.player;

import android.view.SurfaceHolder;

public interface VideoPlayer {

    void setVideoSurface(SurfaceHolder surface);

    void prepare();

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean shouldPlay);

    PlayerState getState();

    int getCurrentPosition();

    int getDuration();

    void seekTo(int value);

    void stop(boolean z);

    void addListener(VideoPlayerListener videoPlayerListener);

    void removeListener(VideoPlayerListener videoPlayerListener);

    void destroy();

    interface VideoPlayerListener {
        void onStateChanged(PlayerState playerState, boolean z);

        default void onVideoSizeChanged(int width, int height) {
        }

        void onError(VideoPlayerException videoPlayerException);

        void onProgress(int currentPos, int bufferedPos);
    }

    enum PlayerState {
        IDLE,
        READY,
        BUFFERING,
        ENDED
    }

    class VideoPlayerException extends Exception {
        public VideoPlayerException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * BUFFERING counts as not ready, so a player that is buffering or not set to play is not
     * treated as playing.
     */
    default boolean isReadyToPlay() {
        return getState() == PlayerState.READY && getPlayWhenReady();
    }

}
