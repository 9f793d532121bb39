/*
 * onCreate passes any arguments to unpackArguments, and onCreateView inflates the Container layout
 * and builds bholder. Dialogs requested while the fragment can't show them are queued until
 * onStart. Permission requests end in one success or failure hook, whether granted at once or
 * after the system prompt. Navigation calls reach the host only when it is a BaseActivity;
 * otherwise they do nothing and return false or POSITION_NONE.
 */
package beta.framework.android.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import beta.framework.android.annotations.Container;
import beta.framework.android.controls.screencontrols.NavigationController;
import beta.framework.android.controls.screencontrols.ScreenI;
import beta.framework.android.ui.dialogs.manager.DialogsManager;
import beta.framework.android.util.PermissionsUtils;

import butterknife.ButterKnife;

import java.util.ArrayList;

/**
 * Base fragment: inflates the layout named by its class's {@link Container}, builds its view holder
 * and sends every navigation call to the {@link BaseActivity} that hosts it.
 */
public abstract class BaseFragment<VH extends BaseFragment.ViewHolder> extends Fragment implements NavigationController.NavigationControllerInterface {

    /**
     * Set only when a Container layout was inflated; it is null before onCreateView and when there
     * is no layout.
     */
    protected VH bholder;

    /**
     * Dialogs asked for while they couldn't be shown; onStart shows them and then clears the list.
     */
    private final ArrayList<DialogFragment> pendingDialogs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Only called when arguments exist, so subclasses never receive a null bundle.
        if (args != null) {
            unpackArguments(args);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Container containerAnnotation = getClass().getAnnotation(Container.class);
        // No annotation, or a layout of 0, falls back to Fragment's own view and skips
        // onCreateViewHolder, leaving bholder null.
        if (containerAnnotation == null || containerAnnotation.layout() == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(containerAnnotation.layout(), container, false);
        bholder = onCreateViewHolder(view);
        return view;
    }

    /**
     * Called from {@link #onCreateView} with the inflated layout, before onViewCreated.
     */
    protected abstract VH onCreateViewHolder(View view);

    /**
     * Receives the fragment's arguments in onCreate, when it has any.
     */
    protected void unpackArguments(Bundle args) {
    }

    /**
     * Back press goes to the top fragment first; true means it was handled here.
     */
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * Receives what {@link #sendBundle} sends to this screen.
     */
    public void receiveBundle(int requestCode, Bundle extras, boolean resultExists) {
    }

    /**
     * Shows the dialog now when the fragment is started, otherwise in the next onStart.
     */
    public void showDialogAfterOnStart(DialogFragment dialogFragment) {
        if (dialogFragment == null) {
            return;
        }
        // Shows the dialog only when resumed and state isn't saved, since show() after state
        // saving throws. In any other state the dialog is queued.
        if (isResumed() && getFragmentManager() != null && !getFragmentManager().isStateSaved()) {
            dialogFragment.show(getFragmentManager(), dialogFragment.getTag());
        } else {
            pendingDialogs.add(dialogFragment);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, when the manager can commit again. The list is cleared after
        // the loop, so each queued dialog shows once.
        for (DialogFragment dialogFragment : pendingDialogs) {
            dialogFragment.show(getFragmentManager(), dialogFragment.getTag());
        }
        pendingDialogs.clear();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Permissions
    ///////////////////////////////////////////////////////////////////////////

    public boolean mCheckAndRequestPermissions(String[] permissions, int requestCode) {
        // A true result runs the success hook here; false leaves the outcome to
        // onRequestPermissionsResult.
        if (PermissionsUtils.checkAndRequestPermissions(this, permissions, requestCode)) {
            onPermissionsRequestSuccess(requestCode);
            return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both paths lead to the same hooks with the same requestCode, so subclasses handle one
        // flow however permission was obtained.
        if (PermissionsUtils.allGranted(grantResults)) {
            onPermissionsRequestSuccess(requestCode);
        } else {
            onPermissionsRequestFailure(requestCode);
        }
    }

    protected void onPermissionsRequestSuccess(int requestCode) {
    }

    protected void onPermissionsRequestFailure(int requestCode) {
        // Default failure reaction; subclasses override this to replace the dialog.
        DialogsManager.showNoPermissionsDialog(getContext(), null);
    }

    ///////////////////////////////////////////////////////////////////////////
    // NavigationController, through the hosting BaseActivity
    ///////////////////////////////////////////////////////////////////////////

    protected BaseActivity getBaseActivity() {
        // Null when detached or hosted by another activity type; every navigation method below
        // checks for it.
        Context context = getActivity();
        return context instanceof BaseActivity ? (BaseActivity) context : null;
    }

    @Override
    public void loadScreen(ScreenI screen, Bundle extras) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) activity.loadScreen(screen, extras);
    }

    @Override
    public void loadScreenWithResult(ScreenI screen, Bundle extras, boolean resultExist) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) activity.loadScreenWithResult(screen, extras, resultExist);
    }

    @Override
    public int findScreenBackOrder(ScreenI screen) {
        BaseActivity activity = getBaseActivity();
        // Without a host, POSITION_NONE is returned.
        return activity == null ? NavigationController.POSITION_NONE : activity.findScreenBackOrder(screen);
    }

    @Override
    public boolean popScreens(int n) {
        BaseActivity activity = getBaseActivity();
        // False when there is no host, otherwise the host's own answer; the pop methods below
        // follow the same rule.
        return activity != null && activity.popScreens(n);
    }

    @Override
    public boolean popScreens(int n, boolean keepLast) {
        BaseActivity activity = getBaseActivity();
        return activity != null && activity.popScreens(n, keepLast);
    }

    @Override
    public boolean popToRoot() {
        BaseActivity activity = getBaseActivity();
        return activity != null && activity.popToRoot();
    }

    @Override
    public boolean popToScreen(ScreenI screen) {
        BaseActivity activity = getBaseActivity();
        return activity != null && activity.popToScreen(screen);
    }

    @Override
    public boolean popToScreen(ScreenI screen, boolean inclusive) {
        BaseActivity activity = getBaseActivity();
        return activity != null && activity.popToScreen(screen, inclusive);
    }

    @Override
    public boolean sendBundle(ScreenI screen, Bundle extras, int requestCode, boolean resultExist) {
        BaseActivity activity = getBaseActivity();
        return activity != null && activity.sendBundle(screen, extras, requestCode, resultExist);
    }

    @Override
    public void backPressed() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) activity.backPressed();
    }

    /**
     * Binds the ButterKnife fields and clicks of the subclass holder to the fragment's view.
     */
    public static class ViewHolder {
        public ViewHolder(View view) {
            // Binding happens in this super constructor, so a subclass field with an explicit
            // initialiser is overwritten afterwards by that initialiser.
            ButterKnife.bind(this, view);
        }
    }
}
