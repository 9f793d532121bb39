package beta.framework.android.ui.base;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * Commands a screen host (BaseActivity) offers to its children, such as receivers registered
 * through the host.
 */
public interface BaseCommandsInterface {

    void mRegisterReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter);

    void mUnregisterReceiver(BroadcastReceiver broadcastReceiver);
}
