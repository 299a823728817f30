/*
 * Holds the main menu's views as final public fields so callers read them without repeated
 * lookups. The constructor only stores what it is given; finding the views in an inflated layout
 * is the caller's job. Besides the root, grid, progress container and navigation bar, there are
 * five button frames and two progress groups, import and upload, each with a container, a bar, a
 * count text and a status text.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.gridlayout.widget.GridLayout;
import com.tellevel.mobile.sdk.ui_components.NavBarLayout;

/**
 * The views of layout main_menu that CaptureMenuFragment looks up, held after inflation.
 */
public final class MainMenuBinding {
    public final LinearLayout root;
    public final GridLayout homeScreen;
    public final RelativeLayout progressContainer;
    public final FrameLayout audioButton;
    public final FrameLayout importButton;
    public final ProgressBar importProgress;
    public final LinearLayout importProgressContainer;
    public final TextView importProgressCount;
    public final TextView importProgressStatus;
    public final NavBarLayout navBar;
    public final FrameLayout pesButton;
    public final FrameLayout photoButton;
    public final ProgressBar uploadProgress;
    public final LinearLayout uploadProgressContainer;
    public final TextView uploadProgressCount;
    public final TextView uploadProgressStatus;
    public final ImageView uploadStatusEllipsesPopupIcon;
    public final FrameLayout videoButton;

    /**
     * Arguments follow the field order. Several share a type, so swapping two of the same type
     * compiles but puts views in the wrong fields. Nothing is checked, so a null surfaces only
     * when that field is used.
     */
    public MainMenuBinding(LinearLayout root,
            GridLayout homeScreen,
            RelativeLayout progressContainer,
            FrameLayout audioButton,
            FrameLayout importButton,
            ProgressBar importProgress,
            LinearLayout importProgressContainer,
            TextView importProgressCount,
            TextView importProgressStatus,
            NavBarLayout navBar,
            FrameLayout pesButton,
            FrameLayout photoButton,
            ProgressBar uploadProgress,
            LinearLayout uploadProgressContainer,
            TextView uploadProgressCount,
            TextView uploadProgressStatus,
            ImageView uploadStatusEllipsesPopupIcon,
            FrameLayout videoButton) {
        this.root = root;
        this.homeScreen = homeScreen;
        this.progressContainer = progressContainer;
        this.audioButton = audioButton;
        this.importButton = importButton;
        this.importProgress = importProgress;
        this.importProgressContainer = importProgressContainer;
        this.importProgressCount = importProgressCount;
        this.importProgressStatus = importProgressStatus;
        this.navBar = navBar;
        this.pesButton = pesButton;
        this.photoButton = photoButton;
        this.uploadProgress = uploadProgress;
        this.uploadProgressContainer = uploadProgressContainer;
        this.uploadProgressCount = uploadProgressCount;
        this.uploadProgressStatus = uploadProgressStatus;
        this.uploadStatusEllipsesPopupIcon = uploadStatusEllipsesPopupIcon;
        this.videoButton = videoButton;
    }
}
