/*
 * Optional hooks for NavigationController; both default to no-ops, so implementers override only
 * the hooks they need.
 */
package beta.framework.android.controls.screencontrols;

import android.support.v4.app.FragmentTransaction;

public interface NavigationScreenInterceptor {

    default ScreenI getOverridedScreen(ScreenI screen){return null;};
    default void onSetCustomAnimation(FragmentTransaction fragmentTransaction){}
}
