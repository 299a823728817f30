package media.player;

/**
 * A Runnable that has the MediaPlaybackController prepare playback.
 */

public class PreparePlaybackTask implements Runnable {
    public final MediaPlaybackController controller;

    public PreparePlaybackTask(MediaPlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Posted by setState(1), so preparation runs later on the controller's handler and not
        // inside the state change.
        this.controller.preparePlayback();
    }
}
