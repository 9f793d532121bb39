/*
 * Inherits all photo and video picking from BasePhotoPickerFragment unchanged.
 */
package beta.framework.android.ui.fragments;

import beta.framework.android.ui.base.BaseFragment;

public abstract class BasePhotoVideoPickerFragment<T extends BaseFragment.ViewHolder> extends BasePhotoPickerFragment<T> {

}
