/*
 * Shows a finished test's elapsed time and stores it as a new result. The time arrives through
 * unpackArguments and is formatted as minutes, seconds and milliseconds in onViewCreated. It is
 * then wrapped in a test entity and inserted asynchronously through the repository. The holder's
 * buttons open preferences or start a new test, and back returns to the main screen. The aw field
 * holds the pending insert, and each insert cancels the previous one first.
 */
package com.e.schulte.ui.fragmentFinal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import beta.framework.android.annotations.Container;
import beta.framework.android.ui.base.BaseFragment;
import beta.framework.android.util.async.AsyncWorker;

import butterknife.BindView;
import butterknife.OnClick;

import com.e.schulte.App;
import com.e.schulte.PrefActivity;
import com.e.schulte.R;
import com.e.schulte.model.TestEntity;
import com.e.schulte.ui.Screen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

@Container(layout = R.layout.fragment_final)

public class FragmentFinal extends BaseFragment<FragmentFinal.ViewHolder> {

    /**
     * Stays null until arguments are unpacked; while null, onViewCreated neither displays nor
     * saves anything.
     */
    Long timerArg = null;

    AsyncWorker aw;

    public void cancelAW(AsyncWorker aw) {
        if (aw == null) {
            return;
        }
        aw.cancel();
    }

    public class ViewHolder extends BaseFragment.ViewHolder {

        @BindView(R.id.timer)

        TextView timerValue;


        @OnClick({R.id.settings})

        void onSettings() {
            Intent act=new Intent(getContext(),PrefActivity.class);
            startActivity(act);
        }

        @OnClick({R.id.newTest})
        void onNewTest() {

            loadScreen(Screen.FRAGMENT_TEST,null);
        }


        public ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new FragmentFinal.ViewHolder(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        if (timerArg == null) {
            return;
        }

        bholder.timerValue.setText("" + getFormetString(timerArg));
        TestEntity test=TestEntity.init(timerArg);
        // Cancelling before reassigning keeps at most one insert tracked in aw.
        cancelAW(aw);
        aw = App.getRep().insertTestAsync(test, null);
    }


    @Override
    public boolean handleBackPressed() {
        loadScreen(Screen.FRAGMENT_MAIN,null);
        return true;
    }

    @Override
    protected void unpackArguments(Bundle args) {
        // Bundle.getLong yields 0 when the key is absent, so once this runs timerArg is never
        // null.
        timerArg = args.getLong(Screen.ARG_KEY.ARG_TIMER);
        super.unpackArguments(args);
    }

    /**
     * Formats elapsed milliseconds as minutes and seconds only, in UTC, e.g. 65432 gives
     * "01:05.432" and 3725000 gives "02:05.000".
     */
    private String getFormetString(Long l){
        Calendar a = Calendar.getInstance();

        // long to calendar
        a.setTimeInMillis(l);

        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss.SSS");
        // Formatting in UTC keeps the local zone offset out of the elapsed value.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format (a.getTime());
    }

    // Fills the database with random test results spread over the past 400 days.
    private void generateDataBease(){
        Random rand = new Random();
        ArrayList <TestEntity> data = new ArrayList<TestEntity>();


            // Each of 400 days back from today gets 0 to 19 entries, since nextInt(20) excludes
            // 20.
            for (int i = 0; i < 400; i++) {
                int range = (20-0);
                int targetRandom = rand.nextInt(range);
                for (int j = 0; j < targetRandom; j++) {
                    TestEntity test=TestEntity.init(timerArg);

                    // Sizes are squares from 1 to 81 and times range from 0 to 9999; for example,
                    // t1 = 5 gives size 25.
                    int t1 = rand.nextInt(9)+1;
                    int t2 = rand.nextInt(10000);

                    test.setTime((long) t2);
                    test.setSize(t1*t1);

                    // getReverseDays(i) moves the current moment back i days, so all entries for
                    // one day share a timestamp.
                    long dateLong = getReverseDays(i);

                    test.setMdate(dateLong);

                    data.add(test);

                }
            }
        cancelAW(aw);
        aw = App.getRep().insertTestsAsync(data, null);

    }

    /**
     * Returns now minus the given number of days in epoch milliseconds; 0 gives now, and 1 gives
     * the same clock time yesterday.
     */
    public static long getReverseDays(int daysGoBack) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, (daysGoBack*-1));
        return cal.getTimeInMillis();
    }
}
