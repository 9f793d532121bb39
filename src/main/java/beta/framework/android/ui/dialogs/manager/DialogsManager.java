/*
 * Static shortcuts that build dialogs through DialogsBuilder and show them at once, returning the
 * dialog so callers can keep or dismiss it. Plain dialogs go through showDialog(Dialog), which
 * ignores a null dialog and swallows any failure from show. DialogFragments go through
 * showDialogFragment. If showing one fails, it is handed to the last BaseFragment in the manager
 * through showDialogAfterOnStart.
 */
package beta.framework.android.ui.dialogs.manager;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import beta.framework.android.R;
import beta.framework.android.ui.base.BaseFragment;
import beta.framework.android.ui.dialogs.ChooserDialog;

import java.util.ArrayList;
import java.util.List;

public class DialogsManager {

    //region Default Dialogs

    public static Dialog showNoPermissionsDialog(Context context) {
        // Shows the no-permissions text as the description, with the left button hidden. The right
        // button only dismisses unless a callback is given.
        return showInfoDialog(context,R.string.no_permissions, null);
    }

    public static Dialog showNoPermissionsDialog(Context context, DialogsBuilder.DialogCallback callback) {
        return showInfoDialog(context,R.string.no_permissions, callback);
    }

    public static Dialog showInfoDialog(Context context, int textRes) {
        return showInfoDialog(context, textRes, null);
    }

    public static Dialog showInfoDialog(Context context, String text) {
        return showInfoDialog(context,text, null);
    }

    /**
     * No title is set, so the default layout's own title text stays visible. Only the right button
     * remains, and its callback receives true.
     */
    public static Dialog showInfoDialog(Context context, String text, DialogsBuilder.DialogCallback rightButtonCallback) {
        Dialog infoDialog = new DialogsBuilder(context)
                .buildDefaultDialog()
                .setDescription(text)
                .hideLeftButton()
                .setRightButtonCallback(rightButtonCallback)
                .build();

        // The dialog can be null when the context is null or finishing. showDialog ignores that
        // case, and the null is returned.
        showDialog(infoDialog);
        return infoDialog;
    }

    public static Dialog showInfoDialog(Context context, int textRes, DialogsBuilder.DialogCallback rightButtonCallback) {
        Dialog infoDialog = new DialogsBuilder(context)
                .buildDefaultDialog()
                .setDescription(textRes)
                .hideLeftButton()
                .setRightButtonCallback(rightButtonCallback)
                .build();

        showDialog(infoDialog);
        return infoDialog;
    }

    public static Dialog showDialog(Context context,
                                    String title,
                                    String description,
                                    String leftButtonText,
                                    String rightButtonText,
                                    DialogsBuilder.DialogCallback leftButtonCallback,
                                    DialogsBuilder.DialogCallback rightButtonCallback) {

        // Builds through the static DialogsBuilder chain and then shows the dialog. Null arguments
        // keep the layout defaults.
        Dialog dialog = DialogsBuilder.buildDefaultDialog(context,
                title,
                description,
                leftButtonText,
                rightButtonText,
                leftButtonCallback,
                rightButtonCallback);

        showDialog(dialog);
        return dialog;
    }

    public static Dialog showDialog(Context context,
                                    Integer titleResID,
                                    Integer descriptionResID,
                                    Integer leftButtonTextResID,
                                    Integer rightButtonTextResID,
                                    DialogsBuilder.DialogCallback leftButtonCallback,
                                    DialogsBuilder.DialogCallback rightButtonCallback) {

        Dialog dialog = DialogsBuilder.buildDefaultDialog(context,
                titleResID,
                descriptionResID,
                leftButtonTextResID,
                rightButtonTextResID,
                leftButtonCallback,
                rightButtonCallback);

        showDialog(dialog);
        return dialog;
    }

    //endregion

    //region Chooser Dialogs

    public static ChooserDialog showChooserDialog(FragmentManager fragmentManager,
                                                  ArrayList<ChooserDialog.ChooserItem> chooserItems,
                                                  ChooserDialog.ItemClickListener itemClickListener,
                                                  ChooserDialog.DialogCustomizer customizer) {
        // A null manager returns null before any ChooserDialog is created.
        if (fragmentManager == null) {
            return null;
        }

        ChooserDialog chooserDialog = ChooserDialog.getInstance(chooserItems, itemClickListener, customizer);
        showDialogFragment(fragmentManager, chooserDialog);

        return chooserDialog;
    }

    //endregion


    //region Base Controllers

    public static void showDialogFragment(FragmentManager fragmentManager, DialogFragment dialogFragment) {
        if (fragmentManager == null) {
            return;
        }

        if (dialogFragment == null) {
            return;
        }

        // showNow commits the fragment immediately under its current tag. Any exception it throws
        // leads to the fallback below.
        try {
            dialogFragment.showNow(fragmentManager, dialogFragment.getTag());
        } catch (Exception e) {
            // The last entry of getFragments is taken as the fragment to hand off to. If it is a
            // BaseFragment, it receives the dialog through showDialogAfterOnStart; otherwise the
            // dialog is not shown.
            List<Fragment> activityFragments = fragmentManager.getFragments();

            // An empty list leaves no fragment to take the dialog, so nothing is shown.
            if (activityFragments.isEmpty()){
                return;
            }

            Fragment activeFragment = activityFragments.get(activityFragments.size() - 1);

            if (activeFragment != null && activeFragment instanceof BaseFragment)
                ((BaseFragment) activeFragment).showDialogAfterOnStart(dialogFragment);

        }
    }

    public static void showDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }

        // Any exception from show is discarded, so the caller still gets the dialog back even when
        // it never appeared.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    //endregion
}
