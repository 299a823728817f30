package anim;

import com.ixlevik.R;

/**
 * The pair of animations for an activity change: enterAnim for the activity that appears,
 * exitAnim for the one that goes, as passed to Activity.overridePendingTransition.
 */
public final class ActivityTransitions {
    public final int enterAnim;
    public final int exitAnim;

    public ActivityTransitions(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }

    /** A new screen slides in from the right over the current one. */
    public static ActivityTransitions forOpen() {
        return new ActivityTransitions(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    /** The closing screen slides out to the right, uncovering the previous one. */
    public static ActivityTransitions forClose() {
        return new ActivityTransitions(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }
}
