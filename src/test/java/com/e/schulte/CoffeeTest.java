/*
 * Tests the coffee screen: it opens the screen from the menu, checks that the seek bar position
 * sets the buy button's title, and checks that each buy sends the matching product id to the
 * billing client. It then checks that the restore button's toast depends on which products the
 * billing client reports as owned. The billing client keeps its requested and owned products in
 * static collections that outlive a test, so setUp and tearDown clear them.
 */
package com.e.schulte;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.e.schulte.GoogleAPI.GooglePlayBuy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collection;
import java.util.List;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class CoffeeTest {

    @Before
    public void setUp() {
        // reset() points the process-wide state at this test's Application; clearing the
        // first-launch flag skips the first-launch path so the menu is reachable.
        new com.e.schulte.Welcome.PrefManager(TestSupport.reset()).setFirstTimeLaunch(false);
        // Clearing here as well as in tearDown keeps purchases asked for by an earlier test out of
        // this test's equality check.
        requested().clear();
    }

    @After
    public void tearDown() {
        owned().clear();
        requested().clear();
    }

    @SuppressWarnings("unchecked")
    private static List<String> requested() {
        // A null target makes getField read the static field.
        return (List<String>) TestSupport.getField(null, BillingClient.class, "requestedPurchases");
    }

    @SuppressWarnings("unchecked")
    private static Collection<String> owned() {
        return (Collection<String>) TestSupport.getField(null, BillingClient.class, "ownedProducts");
    }

    @Test
    public void seekBarTitlesBuyAndRestore() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_coffee);
        // Runs what the menu click posted, so the coffee views exist before they are looked up.
        ShadowLooper.idleMainLooper();
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        Button buy = activity.findViewById(R.id.button);
        TextView text = activity.findViewById(R.id.userData);

        // The title is one past the progress: progress 3 gives coffee_btn_4 and buys
        // PRODUCT_LIST[3], and progress 6 gives coffee_btn_7 and PRODUCT_LIST[6].
        seekBar.setProgress(3);
        assertEquals(activity.getString(R.string.coffee_btn_4), buy.getText().toString());
        assertEquals(activity.getString(R.string.coffee_btn_4), text.getText().toString());
        click(buy);
        seekBar.setProgress(6);
        assertEquals(activity.getString(R.string.coffee_btn_7), buy.getText().toString());
        click(buy);
        assertEquals(java.util.Arrays.asList(GooglePlayBuy.PRODUCT_LIST[3], GooglePlayBuy.PRODUCT_LIST[6]), requested());

        // With nothing owned, restore shows the "no" toast; once PRODUCT_LIST[6] is owned, the
        // same tap shows the "yes" toast.
        click(activity.findViewById(R.id.button2));
        assertEquals(activity.getString(R.string.coffee_load_prod_no), ShadowToast.getTextOfLatestToast());
        owned().add(GooglePlayBuy.PRODUCT_LIST[6]);
        click(activity.findViewById(R.id.button2));
        assertEquals(activity.getString(R.string.coffee_load_prod_yes), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the view and lets the main looper run what the tap posted (also ButterKnife's re-enable). */
    static void click(android.view.View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
