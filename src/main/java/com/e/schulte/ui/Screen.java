/*
 * Lists the app's screens for the framework's navigation. On each constant, ScreenHolder names the
 * activity or fragment class to show and how it treats the back stack. BundleArgs declares the
 * typed arguments a screen expects, and ARG_KEY holds the key names used in those bundles.
 */
package com.e.schulte.ui;

import beta.framework.android.controls.screencontrols.BundleArgs;
import beta.framework.android.controls.screencontrols.ScreenHolder;
import beta.framework.android.controls.screencontrols.ScreenI;

import com.e.schulte.MainActivity;
import com.e.schulte.ui.FragmentMain.FragmentMain;
import com.e.schulte.ui.fragmentAbout.FragmentAbout;
import com.e.schulte.ui.fragmentCoffee.FragmentCoffee;
import com.e.schulte.ui.fragmentFinal.FragmentFinal;
import com.e.schulte.ui.fragmentInstruction.FragmentInstruction;
import com.e.schulte.ui.fragmentStatistics.FragmentStatistics;
import com.e.schulte.ui.fragmentTest.FregmentTest;

public enum Screen implements ScreenI {
    @ScreenHolder(MainActivity.class)
    MAIN,
    @ScreenHolder(value = FregmentTest.class,dontAddToBackstack = true)
    FRAGMENT_TEST,
    /**
     * The other screens go back here, so it starts a clean back stack: back on it leaves the app.
     */
    @ScreenHolder(value = FragmentMain.class, shouldCleanBackStack = true)
    FRAGMENT_MAIN,
    /**
     * keys and types are parallel arrays, so this screen expects a single Long stored under
     * ARG_TIMER.
     */
    @BundleArgs(keys = {ARG_KEY.ARG_TIMER},
            types = {Long.class})
    @ScreenHolder(value = FragmentFinal.class,dontAddToBackstack = true)
    FRAGMENT_FINAL_TEST,
    @ScreenHolder(value = FragmentCoffee.class,dontAddToBackstack = true)
    FRAGMENT_COFFEE,
    @ScreenHolder(value = FragmentAbout.class,dontAddToBackstack = true)
    FRAGMENT_ABOUT,
    @ScreenHolder(value = FragmentInstruction.class,dontAddToBackstack = true)
    FRAGMENT_INSTRUCTION,
    @ScreenHolder(value = FragmentStatistics.class,dontAddToBackstack = true)
    FRAGMENT_STATISTICS,

    /**
     * The lone semicolon ends the constant list so the nested class can follow.
     */
    ;
    public static class ARG_KEY{
        public final static String ARG_TIMER="test_timer";
    }

}
