/*
 * Drives screen navigation for one BaseActivity. A ScreenI describes the target, and loadScreen
 * either starts an activity (plain, single-top, task-clearing or for result) or replaces the
 * fragment in a container, with an optional back-stack entry and target fragment. An optional
 * NavigationScreenInterceptor may swap the requested screen and set transaction animations. The
 * pop and query methods work on the fragment manager's back stack, keyed by each screen's enum
 * name, which also serves as the fragment tag and the back-stack entry name. Fragment operations
 * do nothing, or return false, null or POSITION_NONE, until a ready FragmentController is set.
 */
package beta.framework.android.controls.screencontrols;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import beta.framework.android.exceptions.screenI.WrongScreenClassException;
import beta.framework.android.ui.base.BaseActivity;
import beta.framework.android.ui.base.BaseFragment;
import beta.framework.android.util.GeneralUtils;
import beta.framework.android.util.UIUtils;

import java.util.List;

public class NavigationController {

 /**
  * findScreenBackOrder returns this when no fragment carries the screen's tag or when fragments
  * are unavailable.
  */
 public static final int POSITION_NONE = -1;

 private BaseActivity appCompatActivity;
 /**
  * May be null, or replaced later through setFragmentController; each fragment path checks it
  * before use.
  */
 private FragmentController fragmentController;

 private NavigationScreenInterceptor navigationScreenInterceptor;

 public NavigationController(BaseActivity appCompatActivity, FragmentController fragmentController) {
  this.appCompatActivity = appCompatActivity;
  this.fragmentController = fragmentController;
 }

 /**
  * A plain load with no request code, so an activity is started for result only if the screen
  * always asks for that.
  */
 public void loadScreen(ScreenI screen, Bundle extras) throws WrongScreenClassException {
  loadScreen(screen, extras, false, false);
 }

 /**
  * Always passes useRequestCode as true; withResult only decides whether the result goes to the
  * current fragment instead of the activity.
  */
 public void loadScreen(ScreenI screen, Bundle extras, boolean withResult) throws WrongScreenClassException {
  loadScreen(screen, extras, true, withResult);
 }

    /**
     * Loads a screen.
     * @param screen The screen to load. It may be an activity or a fragment. @see ScreenI
     * @param extras Data to be sent to the activity or fragment.
     * @param useRequestCode Pass the request code defined in the screen param. @see ScreenI#requestCode()
     * @param resultInFragment The result must be sent to a fragment. Valid only on activities.
     * @throws WrongScreenClassException
     */
    public void loadScreen(ScreenI screen, Bundle extras, boolean useRequestCode, boolean resultInFragment) throws WrongScreenClassException {
        // locked stops the interceptor from replacing screens that opt out; overridden records
        // that a replacement happened, which the activity branch checks before starting for
        // result.
        boolean locked = false;
        boolean overridden = false;

        if(screen != null && screen.ignoreOverrideScreen()) {
            locked = true;
        }

        ScreenI finalScreen = screen;

        // The interceptor receives the original screen, which may be null; if it returns null, the
        // original screen is kept.
        if(!locked && navigationScreenInterceptor != null) {
            ScreenI replacedScreen = navigationScreenInterceptor.getOverridedScreen(screen);
            if(replacedScreen != null) {
                finalScreen = replacedScreen;
                overridden = true;
            }
        }

        // Does nothing without an activity or a screen, including a null screen that the
        // interceptor did not replace.
        if(appCompatActivity == null || finalScreen == null) return;

        Object screenObj = finalScreen.getScreen();
        if(screenObj == null) return;

        // getScreen yields an instance, but for activities only its class is used to build the
        // Intent.
        if(screenObj instanceof Activity) {
            Activity activity = (Activity) screenObj;

            boolean mustStartForResult = false;

            // an overridden screen is never started for result
            if(!overridden && (finalScreen.alwaysStartForResult() || useRequestCode)) {
                mustStartForResult = true;
            }

            if(mustStartForResult) {
                startSimpleActivityForResult(activity.getClass(), finalScreen.requestCode(), extras, resultInFragment);
            } else {
                changeActivity(activity.getClass(), extras, finalScreen.isSimpleActivity(), finalScreen.isUnique());
            }

        } else if(fragmentController != null && fragmentController.isReady()) {
            // Fragment screens need a ready FragmentController; without one, the call falls
            // through and nothing happens. A screen object that is neither an Activity nor a
            // Fragment throws here.
            if(!(screenObj instanceof Fragment)) throw new WrongScreenClassException();

            // A unique screen that is already present is not recreated: it gets the new extras,
            // and the back stack is popped down to its entry, not inclusive, so it ends up on top.
            if(finalScreen.isUnique()) {
                Fragment fragment = fragmentController.fragmentManager.findFragmentByTag(finalScreen.getEnumName());

                if(fragment != null) {
                    fragment.setArguments(extras);
                    popToScreen(finalScreen);
                    return;
                }
            }

            // Unlike the activity branch, this branch does not look at overridden, so a replaced
            // fragment screen can still get a target for its result.
            boolean reqRes = false;
            if(finalScreen.alwaysStartForResult() || useRequestCode) {
                reqRes = true;
            }

            changeFragment((Fragment) screenObj, finalScreen.getEnumName(), finalScreen.shouldCleanBackStack(), finalScreen.dontAddToBackstack(), reqRes, finalScreen.requestCode(), extras);
        }



    }

 /**
  * popBackStack only queues the pop, so findFragmentById below still sees the fragment in the
  * container now; the queued pop runs before this transaction, because pending actions execute in
  * order.
  */
 private void changeFragment(Fragment fragment, String enumName, boolean cleanBackStack, boolean dontAddToBackStack, boolean alwaysStartForResult, int requestCode, Bundle extras) {
  UIUtils.hideKeyboard(appCompatActivity);

  if(cleanBackStack) {
   fragmentController.fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }

  // Arguments are set before the commit; null extras leave the fragment with no arguments.
  fragment.setArguments(extras);

  // The fragment now in the container becomes the target and can receive the result under
  // requestCode; when the container is empty, no target is set.
  if(alwaysStartForResult) {
   Fragment targetFragment = fragmentController.fragmentManager.findFragmentById(fragmentController.fragmentContainerId);
   if(targetFragment != null) fragment.setTargetFragment(targetFragment, requestCode);
  }

  FragmentTransaction transaction = fragmentController.fragmentManager.beginTransaction();
  // Custom animations apply only to operations added after them, so this call must come before
  // replace.
  if(navigationScreenInterceptor != null)navigationScreenInterceptor.onSetCustomAnimation(transaction);

  // The enum name is the tag that findFragmentByTag, sendBundle and getCurrentFragmentName rely
  // on.
  transaction.replace(fragmentController.fragmentContainerId, fragment, enumName);

  // The same name labels the back-stack entry, so popToScreen can pop to it by name; a screen
  // loaded without an entry cannot be popped to by name.
  if(!dontAddToBackStack) {
   transaction.addToBackStack(enumName);
  }

  transaction.commit();
 }

 /**
  * Non-simple activities start with NEW_TASK and CLEAR_TOP, and the current activity is then
  * finished, so it does not stay below the new one; simple activities stack on top of it. Extras
  * travel as one nested bundle under bundle_extras.
  */
 private void changeActivity(Class<? extends Activity> activity, Bundle extras, boolean isSimpleActivity, boolean isUnique) {
  Intent intent = new Intent(appCompatActivity, activity);
  if(extras != null) {
   intent.putExtra("bundle_extras", extras);
  }
  // With SINGLE_TOP, an instance already on top is reused instead of a new one being created.
  if(isUnique) {
   intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
  }
  if(!isSimpleActivity) {
   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }
  appCompatActivity.startActivity(intent);
  if(!isSimpleActivity) {
   appCompatActivity.finish();
  }
 }

 public void setFragmentController(FragmentController fragmentController) {
  this.fragmentController = fragmentController;
 }

 /**
  *
  * @param activity The activity to start for result
  * @param requestCode requestCode
  * @param extras Bundle object that may be send to simple screen
  */
 private void startSimpleActivityForResult(Class<? extends Activity> activity, int requestCode, Bundle extras, boolean withFragmentResult) {

  Intent intent = new Intent(appCompatActivity, activity);

  if(extras != null) {
   intent.putExtra("bundle_extras", extras);
  }

  // With withFragmentResult, the fragment now in the container receives the result; if there is no
  // controller or no such fragment, nothing is started at all.
  if(!withFragmentResult) {
   appCompatActivity.startActivityForResult(intent, requestCode);
  } else {
   // Exceptions from starting the activity are printed and not rethrown, so the caller gets no
   // signal.
   try {
    if(fragmentController != null && fragmentController.fragmentManager != null) {

     Fragment currentFragment = fragmentController.fragmentManager.findFragmentById(fragmentController.fragmentContainerId);

     if (currentFragment == null) {
      return;
     }

     currentFragment.startActivityForResult(intent, requestCode);

    }
   } catch (Exception e) {
    e.printStackTrace();
   }
  }
 }

 public void setNavigationScreenInterceptor(NavigationScreenInterceptor navigationScreenInterceptor) {
  this.navigationScreenInterceptor = navigationScreenInterceptor;
 }

 /**
  * Returns the tag of whatever fills the container, which is the screen's enum name when
  * changeFragment loaded it.
  */
 public String getCurrentFragmentName() {
  if(fragmentController != null && fragmentController.isReady()) {
   Fragment fragment = fragmentController.fragmentManager.findFragmentById(fragmentController.fragmentContainerId);
   if(fragment == null) return null;
   return fragment.getTag();
  }
  return null;
 }

 /**
  * Counts back-stack entries, not added fragments, so a single fragment loaded with
  * dontAddToBackstack gives false.
  */
 public boolean hasFragments() {
  if(fragmentController != null && fragmentController.isReady()) {
   return fragmentController.fragmentManager.getBackStackEntryCount() > 0;
  } else {
   return false;
  }
 }

 /**
  * Delivers extras to an existing fragment found by the screen's tag, without navigating. Returns
  * false when fragments are unavailable, no fragment has that tag, or the fragment is not a
  * BaseFragment.
  */
 public boolean sendBundle(ScreenI delegate, Bundle extras, int requestCode, boolean resultExists) {
  if(fragmentController == null || fragmentController.fragmentManager == null || !fragmentController.isReady()) return false;

  Fragment fragment = fragmentController.fragmentManager.findFragmentByTag(delegate.getEnumName());
  if(fragment == null) return false;
  if(fragment instanceof BaseFragment) {
   BaseFragment bf = (BaseFragment) fragment;
   bf.receiveBundle(requestCode,extras, resultExists);
   return true;
  }

  return false;
 }

 public boolean popToScreen(ScreenI delegate) {
  return popToScreen(delegate, false);
 }

 /**
  * Pops synchronously down to the entry named by the screen's enum name, and inclusive removes
  * that entry too. Returns false when nothing was popped, for example when no entry has that name.
  */
 public boolean popToScreen(ScreenI delegate, boolean inclusive) {
  UIUtils.hideKeyboard(appCompatActivity);
  if(fragmentController == null || !fragmentController.isReady()) return false;

  return fragmentController.fragmentManager.popBackStackImmediate(delegate.getEnumName(), inclusive ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
 }

 /**
  * With Integer.MAX_VALUE, popScreens clamps to entry 0 and keeps it, so only the first back-stack
  * entry remains.
  */
 public boolean popToRoot() {
  return popScreens(Integer.MAX_VALUE, true);
 }

 /**
  * Scans the manager's fragments from last to first and returns the index of the latest one whose
  * tag matches the enum name under GeneralUtils.compareStrings; the index is into getFragments,
  * not into the back stack.
  */
 public int findScreenBackOrder(ScreenI delegate) {
  if(fragmentController == null || !fragmentController.isReady()) return POSITION_NONE;

  List<Fragment> fragments = fragmentController.fragmentManager.getFragments();
  Fragment fragment;
  String auxEnumName;

  for(int fragPos = fragments.size() - 1; fragPos >= 0; fragPos--) {
   fragment = fragments.get(fragPos);
   auxEnumName = fragment.getTag();
   if(GeneralUtils.compareStrings(auxEnumName, delegate.getEnumName())) return fragPos;
  }
  return POSITION_NONE;
 }

 public boolean popScreens(int n) {
  return popScreens(n, true);
 }

 public boolean popScreens(int n, boolean keepLast) {
  UIUtils.hideKeyboard(appCompatActivity);

  if(fragmentController == null || !fragmentController.isReady()) return false;

  int backStackCount = fragmentController.fragmentManager.getBackStackEntryCount();
  // An empty stack returns false here, before getBackStackEntryAt is asked for index 0.
  if(backStackCount == 0) return false;

  // 0 1 2 3 4 5 6 7 8
  // 0 --> 5
  // 8 -- 3
  int firstScreenIndex = Math.max(0, backStackCount - n - 1);

  // For example, with 9 entries and n = 5, firstScreenIndex = max(0, 9 - 5 - 1) = 3. With
  // keepLast, popping to entry 3 removes entries 4 to 8 and leaves 3 on top; without it, entry 3
  // is removed too. Any n of 8 or more clamps to entry 0.
  int id = fragmentController.fragmentManager.getBackStackEntryAt(firstScreenIndex).getId();

  return fragmentController.fragmentManager.popBackStackImmediate(id, keepLast ? 0 : FragmentManager.POP_BACK_STACK_INCLUSIVE);
 }

 /**
  * Holds the manager and container used for fragment transactions. The container id is read once
  * in the constructor, so the container must be non-null there, even though isReady checks it
  * again later.
  */
 public static class FragmentController {
  int fragmentContainerId;
  ViewGroup fragmentContainer;
  FragmentManager fragmentManager;

  public FragmentController(FragmentManager fragmentManager, ViewGroup fragmentContainer) {
   this.fragmentManager = fragmentManager;
   this.fragmentContainer = fragmentContainer;
   this.fragmentContainerId = fragmentContainer.getId();
  }

  boolean isReady() {
   return fragmentContainer != null && fragmentManager != null;
  }
 }

 /**
  * A contract for navigation callers such as BottomNavigationListener; NavigationController itself
  * does not implement it.
  */
 public interface NavigationControllerInterface {
  void loadScreen(ScreenI delegate, Bundle extras);
  void loadScreenWithResult(ScreenI delegate, Bundle extras, boolean resultExist);
  int findScreenBackOrder(ScreenI delegate);
  boolean popScreens(int n);
  boolean popScreens(int n, boolean keepLast);
  boolean popToRoot();
  boolean popToScreen(ScreenI delegate);
  boolean popToScreen(ScreenI delegate, boolean inclusive);
  boolean sendBundle(ScreenI delegate, Bundle extras, int requestCode, boolean resultExist);
  void backPressed();
 }


}
