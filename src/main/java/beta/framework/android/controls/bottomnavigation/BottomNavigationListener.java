/*
 * Turns navigation-view item clicks into screen loads: a click loads the item's screen through the
 * controller interface with no extras, and a repeat click does nothing.
 */
package beta.framework.android.controls.bottomnavigation;

import beta.framework.android.controls.screencontrols.NavigationController;
import beta.framework.android.ui.views.NavigationView;

public class BottomNavigationListener implements NavigationView.ItemClickListener {

    private NavigationController.NavigationControllerInterface controllerInterface;

    public BottomNavigationListener(NavigationController.NavigationControllerInterface controllerInterface) {
        this.controllerInterface = controllerInterface;
    }

    @Override
    public void click(NavigationView.NavigationItem currentItem) {
        // Does nothing when no controller was given or the item has no screen, so such items have
        // no effect on click.
        if(controllerInterface != null && currentItem.getScreen() != null) {
            controllerInterface.loadScreen(currentItem.getScreen(), null);
        }
    }

    @Override
    public void repeatClick(NavigationView.NavigationItem currentItem) {

    }
}
