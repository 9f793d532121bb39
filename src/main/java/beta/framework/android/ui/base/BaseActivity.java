/*
 * Base screen that wires a subclass's layout, view holder and fragment navigation together in
 * onCreate, in a fixed order. It unpacks the nested extras bundle, sets the content view, builds
 * the holder, and then builds the NavigationController from the holder's fragment container. It
 * then runs the subclass view hooks and loads a first fragment only if the controller holds none.
 * Navigation calls are forwarded to the controller. Back presses go first to the top BaseFragment,
 * then to a finish-on-last-entry rule, then to the platform. Between onStart and onStop it listens
 * for logout and app-version broadcasts, and it separately tracks receivers registered by child
 * screens.
 */
package beta.framework.android.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import beta.framework.android.controls.screencontrols.NavigationController;
import beta.framework.android.controls.screencontrols.NavigationScreenInterceptor;
import beta.framework.android.controls.screencontrols.ScreenI;
import beta.framework.android.ui.dialogs.manager.DialogsManager;
import beta.framework.android.util.GeneralUtils;
import beta.framework.android.util.PermissionsUtils;
import beta.framework.android.util.UIUtils;

import butterknife.ButterKnife;

import java.util.ArrayList;

/**
 * Base-Activity to be used to inflate
 */
public abstract class BaseActivity<VH extends BaseActivity.ViewHolder> extends AppCompatActivity implements NavigationController.NavigationControllerInterface, BaseCommandsInterface, BaseUiInterface {
    /**
     * Set in onCreate right after setContentView and null before then. Most methods below
     * dereference it without checking.
     */
    public VH bholder;
    private NavigationController navigationController;

    /**
     * Guards onStop, so unregisterReceiver only runs after a matching registration in onStart.
     */
    private boolean isReceiverRegistered;

    private BroadcastReceiver broadcastReceiver;

    /**
     * Stays black until onCreate reads the window's actual colors on Lollipop and later. Older
     * devices keep black.
     */
    private int defaultStatusBarColor = Color.BLACK;
    private int defaultNavigationBarColor = Color.BLACK;

    /**
     * Receivers added through mRegisterReceiver. The list is used to reject duplicate
     * registrations and unknown unregistrations.
     */
    private final ArrayList<BroadcastReceiver> childBroadCastReceivers = new ArrayList<>();

    ///////////////////////////////////////////////////////////////////////////
    // Inheritance
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments arrive nested under a single bundle extra rather than as top-level extras. A
        // missing bundle skips unpackArguments.
        Bundle extras = getIntent().getBundleExtra("bundle_extras");
        if (extras != null) {
            unpackArguments(extras);
        }

        // Set content view
        setContentView(onSetContentView());

        // Initialize
        bholder = onCreateViewHolder(this);
        // Must follow onCreateViewHolder, because the default onSetFragmentController reads
        // bholder.fragmentContainer.
        navigationController = new NavigationController(this, onSetFragmentController());
        navigationController.setNavigationScreenInterceptor(onSetNavigationScreenInterceptor());

        // Initialize view
        initializeView();
        onViewInitialized();

        // Initialized but check if any initialized fragments first!
        if (!navigationController.hasFragments()) {
            // Skipped when the controller already holds fragments, so existing fragments are not
            // joined by a second first fragment.
            loadFirstFragment();
        }


        // For default status an navigation bar color for later usage...
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Exposed through getDefaultStatusBarColor and getDefaultNavigationBarColor, so a
            // screen can restore the original bar colors after changing them.
            defaultStatusBarColor = getWindow().getStatusBarColor();
            defaultNavigationBarColor = getWindow().getNavigationBarColor();
        }
    }

    protected void unpackArguments(Bundle extras) {

    }

    ///////////////////////////////////////////////////////////////////////////
    // To override
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Called from {@link #onCreate(Bundle)}<br/>
     * This is used to inflate the root XML layout for this activity.
     */
    protected abstract int onSetContentView();

    /**
     * Called to create a view holder that should be used. the view-holder gets declared here.
     */
    protected abstract VH onCreateViewHolder(Activity activity);

    /**
     * Called as part of {@link #onCreate(Bundle)} after the view
     * {@link #onCreateViewHolder(Activity)} has been initialized.
     */
    protected void initializeView() {
    }

    /**
     * Called at the end of {@link #onCreate(Bundle)}, just after the view has been initialized i.e {@link #initializeView()} and logics have been assigned.
     */
    protected void onViewInitialized() {

    }

    /**
     * Called to load the first fragment in the {@link #bholder#fragmentContainer}.
     */
    protected void loadFirstFragment() {
    }

    /**
     * Can override this to assign custom controller
     */
    protected NavigationController.FragmentController onSetFragmentController() {
        // Returns null when the holder found no container, that is, when onCreateFragmentContainer
        // returned NO_ID or the id was not in the layout. A controller can still be supplied later
        // through setFragmentController.
        if (bholder.fragmentContainer == null) {
            return null;
        }

        return new NavigationController.FragmentController(getSupportFragmentManager(), bholder.fragmentContainer);
    }

    protected NavigationScreenInterceptor onSetNavigationScreenInterceptor() {
        return null;
    }


    public void showToast(String message) {
        GeneralUtils.showToast(this, message);
    }

    public void showToast(int message) {
        // Zero or negative values show nothing.
        if (message > 0) GeneralUtils.showToast(this, message);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Permissions
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Used to perform required action after permissions have been granted...
     */
    protected void onPermissionsRequestSuccess(int requestCode) {

    }

    protected void onPermissionsRequestFailure(int requestCode) {
        // The default reaction shows the no-permissions dialog for every request code. Subclasses
        // override this to react per code.
        DialogsManager.showNoPermissionsDialog(this, null);
    }

    ///////////////////////////////////////////////////////////////////////////
    // NavigationController
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void loadScreen(ScreenI screen, Bundle extras) {
        navigationController.loadScreen(screen, extras);
    }

    @Override
    public void loadScreenWithResult(ScreenI screen, Bundle extras, boolean forResult) {
        navigationController.loadScreen(screen, extras, forResult);
    }

    @Override
    public void backPressed() {
        // Routed through onBackPressed, so back requests from screens get the same keyboard hiding
        // and fragment-first order as the hardware key.
        onBackPressed();
    }

    @Override
    public boolean popToRoot() {
        return navigationController.popToRoot();
    }

    @Override
    public boolean popToScreen(ScreenI screen) {
        return navigationController.popToScreen(screen);
    }

    @Override
    public boolean popToScreen(ScreenI screen, boolean inclusive) {
        return navigationController.popToScreen(screen, inclusive);
    }

    @Override
    public boolean popScreens(int numberOfScreens) {
        return navigationController.popScreens(numberOfScreens);
    }

    @Override
    public boolean popScreens(int numberOfScreens, boolean inclusive) {
        return navigationController.popScreens(numberOfScreens, inclusive);
    }

    @Override
    public int findScreenBackOrder(ScreenI screen) {
        return navigationController.findScreenBackOrder(screen);
    }

    @Override
    public boolean sendBundle(ScreenI screen, Bundle extras, int requestCode, boolean clearExisting) {
        return navigationController.sendBundle(screen, extras, requestCode, clearExisting);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Override
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // Hide keyboard
        UIUtils.hideKeyboard(this);

        // Handleself
        boolean handled = handleBackPressed();
        // A fragment that consumed the press ends the chain here.
        if (handled) {
            return;
        }

        // Self-Handle before super
        if (selfHandle()) {
            return;
        }

        // Default handle...
        super.onBackPressed();
    }

    /**
     * Called to handle back-pressed event for self...
     * It first routes back pressed to top-fragment and if
     * it isn't handled, it handles here..
     */
    protected boolean selfHandle() {
        // With exactly one back-stack entry, the activity finishes rather than letting super pop
        // that entry. Zero entries, or more than one, fall through to super.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
            return true;
        }

        return false;
    }

    protected boolean handleBackPressed() {
        if (bholder.fragmentContainer == null) {
            return false;
        }

        // Only the fragment currently in the container is asked. A fragment that is not a
        // BaseFragment never sees the press.
        Fragment fragment = getSupportFragmentManager().findFragmentById(bholder.fragmentContainer.getId());
        if (fragment != null && fragment instanceof BaseFragment) {
            return ((BaseFragment) fragment).handleBackPressed();
        }

        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // PermissionsCompat
    ///////////////////////////////////////////////////////////////////////////
    protected boolean mCheckPermissions(String[] permissions) {
        return PermissionsUtils.mCheckPermissions(this, permissions);
    }

    public boolean mCheckAndRequestPermissions(String[] permissions, int requestCode) {
        // A true result from the helper runs the success hook synchronously and is returned to the
        // caller. On false no hook runs here.
        if (PermissionsUtils.checkAndRequestPermissions(this, permissions, requestCode)) {
            onPermissionsRequestSuccess(requestCode);
            return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A fragment's request carries its index in the upper 16 bits; super has routed it there.
        if ((requestCode & 0xffff0000) != 0) {
            return;
        }
        // Reached only for codes whose upper 16 bits are zero. For example, 5 continues here,
        // while 0x00010005 returned above.
        if (PermissionsUtils.allGranted(grantResults)) {
            onPermissionsRequestSuccess(requestCode);
        } else {
            onPermissionsRequestFailure(requestCode);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Other
    ///////////////////////////////////////////////////////////////////////////
    protected void setFragmentController(NavigationController.FragmentController fragmentController) {
        // Lets a subclass replace the fragment controller after onCreate, for example when the
        // default found no container.
        navigationController.setFragmentController(fragmentController);
    }

    public NavigationController getNavigationController() {
        return navigationController;
    }

    ///////////////////////////////////////////////////////////////////////////
    // BroadcastReceiver stuff
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onStart() {
        super.onStart();

        // Initialize intent filter for broadcast...
        IntentFilter intentFilter = onCreateBroadcastReceiverWithIntentFilter();
        // A subclass may supply its own filter and actions. The two built-in actions are always
        // appended to it.
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
        }
        intentFilter.addAction("broadcast_action_logout");
        intentFilter.addAction("broadcast_update_app_version");

        // A new receiver is created on each start and the previous one is unregistered in onStop,
        // so only one is registered at a time.
        broadcastReceiver = new MBroadCastReceiver();
        // Not exported: only this app can reach the logout and update handling. Before API 33 the
        // manifest's signature permission, which this app holds, stands in for the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // Indicate receiver is registered
        isReceiverRegistered = true;
    }

    protected IntentFilter onCreateBroadcastReceiverWithIntentFilter() {
        return null;
    }

    /**
     * Receives every matched action, including those a subclass added. Overrides should call super
     * so that logout and version-update handling keeps working.
     */
    protected void handleBroadcastAction(String action, Intent intent) {
        if (action.equals("broadcast_action_logout")) {
            onLogoutBroadcast();
        } else if (action.equals("broadcast_update_app_version")) {
            onUpdateVersionBroadcast();
        }
    }

    protected void onLogoutBroadcast() {
    }

    protected void onUpdateVersionBroadcast() {
    }

    private class MBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and null actions are dropped before dispatch, so handlers can safely
            // call equals on the action.
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    handleBroadcastAction(action, intent);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregister receiver
        if (isReceiverRegistered) {
            // Stop pairs with start, so the built-in receiver listens only while the activity is
            // visible.
            unregisterReceiver(broadcastReceiver);
            isReceiverRegistered = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Marks the holder dead before super tears the activity down, so isAlive turns false for
        // any callers that outlive the activity.
        if (bholder != null) {
            bholder.onDestroy();
        }
        super.onDestroy();
    }

    public boolean isAlive() {
        // False before onCreate builds the holder, and false again after onDestroy.
        return bholder != null && bholder.isAlive();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Fullscreen
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void requestFullscreen(boolean isFullscreen) {
        requestFullscreen(isFullscreen, null, null);
    }

    @Override
    public void requestFullscreen(boolean isFullscreen, View topLayout, View bottomLayout) {
        setFullScreenEnabled(isFullscreen, topLayout, bottomLayout);
    }

    protected void setFullScreenEnabled(boolean enable) {
        setFullScreenEnabled(enable, null, null);
    }

    protected void setFullScreenEnabled(boolean enable, View topLayout, View bottomLayout) {
        if (bholder.rootView == null) {
            return;
        }

        // Below KitKat the request is ignored entirely, including the disable path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (enable) {
                enableFullScreenSizeSettings(topLayout, bottomLayout);
            } else {
                disableFullScreenSizeSettings(topLayout, bottomLayout);
            }
        }
    }

    protected void enableFullScreenSizeSettings(View topLayout, View bottomLayout) {
        int statusBarHeight = UIUtils.getStatusBarHeight(this);
        int navBarHeight = UIUtils.getNavBarHeight(this);

        if (topLayout == null) {
            // Null arguments fall back to the holder, which by default returns the decor view for
            // both edges.
            topLayout = bholder.getRootForTopPadding();
        }

        if (bottomLayout == null) {
            bottomLayout = bholder.getRootForBottomPadding();
        }

        // A single shared view gets both paddings in one call, because a second setPadding would
        // wipe the first. Example: status bar 24 and navigation bar 48 give padding (0, 24, 0,
        // 48).
        if (topLayout == bottomLayout) {
            topLayout.setPadding(0, statusBarHeight, 0, navBarHeight);
        } else {
            bottomLayout.setPadding(0, 0, 0, navBarHeight);
            topLayout.setPadding(0, statusBarHeight, 0, 0);
        }

        // Lets the window draw under the system bars, while the paddings above keep content clear
        // of them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    protected void disableFullScreenSizeSettings(View topLayout, View bottomLayout) {
        if (topLayout == null) {
            topLayout = bholder.getRootForTopPadding();
        }

        if (bottomLayout == null) {
            bottomLayout = bholder.getRootForBottomPadding();
        }

        // Sets all four sides to zero, which also discards any padding the views had before
        // fullscreen.
        topLayout.setPadding(0, 0, 0, 0);
        bottomLayout.setPadding(0, 0, 0, 0);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    ///////////////////////////////////////////////////////////////////////////
    // BroadcastReceiver
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void mRegisterReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // A null receiver or filter is ignored, and a receiver already in the list is not
        // registered twice.
        if (broadcastReceiver == null || intentFilter == null) {
            return;
        }

        if (childBroadCastReceivers.contains(broadcastReceiver)) {
            return;
        }

        childBroadCastReceivers.add(broadcastReceiver);
        // Stays registered until mUnregisterReceiver is called, because onStop only unregisters
        // the built-in receiver.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void mUnregisterReceiver(BroadcastReceiver broadcastReceiver) {
        if (broadcastReceiver == null) {
            return;
        }

        // Only receivers registered through mRegisterReceiver are unregistered, so an unknown
        // receiver never reaches unregisterReceiver, which would throw.
        if (!childBroadCastReceivers.contains(broadcastReceiver)) {
            return;
        }

        unregisterReceiver(broadcastReceiver);
        childBroadCastReceivers.remove(broadcastReceiver);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public int getDefaultNavigationBarColor() {
        return defaultNavigationBarColor;
    }

    @Override
    public int getDefaultStatusBarColor() {
        return defaultStatusBarColor;
    }

    ///////////////////////////////////////////////////////////////////////////
    // inner class
    ///////////////////////////////////////////////////////////////////////////
    public static class ViewHolder {
        View rootView;
        ViewGroup fragmentContainer;

        private boolean isAlive;

        /**
         * ButterKnife binds the subclass's annotated fields first. The container id then comes
         * from the overridable onCreateFragmentContainer, which runs inside this constructor,
         * before any subclass field initializers have run.
         */
        public ViewHolder(Activity activity) {
            // Bind views
            ButterKnife.bind(this, activity);

            // Window's decor view
            rootView = activity.getWindow().getDecorView();

            // Assign any fragment container
            int containerResId = onCreateFragmentContainer();
            // NO_ID means no container: fragmentContainer stays null, and back handling and the
            // default fragment controller both skip fragments.
            if (containerResId != View.NO_ID) {
                fragmentContainer = rootView.findViewById(containerResId);
            }

            isAlive = true;
        }

        /**
         * Override to give fullscreen padding to a view other than the decor view.
         */
        protected View getRootForBottomPadding() {
            return rootView;
        }

        protected View getRootForTopPadding() {
            return rootView;
        }

        boolean isAlive() {
            return isAlive;
        }

        void onDestroy() {
            isAlive = false;
        }

        protected int onCreateFragmentContainer() {
            return View.NO_ID;
        }
    }
}
