package beta.framework.android.ui.base;

import android.view.View;

/**
 * UI commands a screen host (BaseActivity) offers: fullscreen mode and its default bar colours.
 */
public interface BaseUiInterface {

    void requestFullscreen(boolean isFullscreen);

    /**
     * Null layouts fall back to the host's default padding roots.
     */
    void requestFullscreen(boolean isFullscreen, View topLayout, View bottomLayout);

    int getDefaultNavigationBarColor();

    int getDefaultStatusBarColor();
}
