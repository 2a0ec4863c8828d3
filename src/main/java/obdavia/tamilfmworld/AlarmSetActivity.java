/*
 * Lets the user pick a favourite station, a time, a weekday or Daily, and whether to repeat, then
 * stores the alarm through RadioUtils.insertAlarm and schedules it with AlarmManager. The station
 * list comes from RadioUtils.favourites and is refreshed on each onResume. The set button proceeds
 * only once stationId is non-null. It then builds the next trigger time, saves the alarm to get
 * its id, and schedules a broadcast to MyScheduledReceiver carrying the station fields and that
 * id. The activity finishes after a successful schedule.
 */
package obdavia.tamilfmworld;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.ads.AdView;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.adapters.AlarmFmAdapter;

import java.util.Calendar;

public class AlarmSetActivity extends AppCompatActivity {

    public Context context = null;
    public Bundle extras = null;
    public String logTag = "AlarmSetActivity";

    public RecyclerView recyclerView = null;
    public LinearLayout emptyView = null;

    public ProgressBar progressBar;

    public String type;
    public Activity activity;
    AdView adView = null;

    AlarmFmAdapter adapter = null;

    public RequestManager loader;

    /**
     * These station fields start null and are read only by the set button handler, which refuses
     * to schedule while stationId is null; nothing in this class assigns them.
     */
    public String stationId = null;
    public String stationName = null;
    public String stationUrl = null;
    public String stationGenre = null;
    public String stationCity = null;
    public String stationCountry = null;
    public String stationLanguage = null;
    public String stationImage = null;

    TimePicker timePicker = null;
    NumberPicker dayPicker = null;

    ToggleButton repeatToggle = null;
    Button setAlarmButton = null;
    /**
     * Only ever set to true, by the set button handler when the toggle is checked.
     */
    boolean repeat = false;

    /**
     * Index into dayNames: 0 is Daily, and 1 to 7 are Sunday to Saturday, matching Calendar.SUNDAY
     * (1) through Calendar.SATURDAY (7), so the value can go straight into DAY_OF_WEEK.
     */
    int selectedDay = 0;
    String[] dayNames = {"Daily", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getString("type", "FM LIST");
        }
        context = this;
        activity = this;
        setContentView(R.layout.activity_alarmset);

        RadioUtils.applyTheme(activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        loader = Glide.with(this);
        progressBar = (ProgressBar) findViewById(R.id.listloading);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        emptyView = (LinearLayout) findViewById(R.id.mEmptyView);

        timePicker = (TimePicker) findViewById(R.id.choosetime);
        repeatToggle = (ToggleButton) findViewById(R.id.repeat);
        setAlarmButton = (Button) findViewById(R.id.setalarm);
        dayPicker = (NumberPicker) findViewById(R.id.daypicker);

        // Picker setup is skipped when the layout has no daypicker view.
        if (dayPicker != null) {
            String[] shortNames = {"All", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

            // Screens narrower than 560 pixels get the short labels; both arrays have 8 entries,
            // so the indices mean the same days.
            if (Resources.getSystem().getDisplayMetrics().widthPixels < 560)
                dayNames = shortNames;

            dayPicker.setMinValue(0);
            // Values run from 0 to 7, one per label, and wrap around at either end.
            dayPicker.setMaxValue(dayNames.length - 1);
            dayPicker.setDisplayedValues(dayNames);
            dayPicker.setWrapSelectorWheel(true);
            dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int i, int i2) {
                    String change = "Changed from " + dayNames[i] + " to " + dayNames[i2];
                }
            });
        }
        setupAdapter();

        setAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (stationId == null) {
                    Toast.makeText(context, "Please select a radio station !!", Toast.LENGTH_LONG).show();
                } else {

                    if (repeatToggle.isChecked()) repeat = true;

                    selectedDay = dayPicker.getValue();
                    // Starts from the current date and time and replaces only hour, minute, second
                    // and millisecond, so the date stays today unless the weekday or past-time
                    // steps below change it.
                    Calendar cal = (Calendar) Calendar.getInstance().clone();
                    // Before API 23 the picker is read with getCurrentHour and getCurrentMinute,
                    // since getHour and getMinute only exist from that level on.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                        cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                    } else {
                        cal.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                        cal.set(Calendar.MINUTE, timePicker.getMinute());
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        Log.e(logTag, "Hour  = " + String.valueOf(timePicker.getHour()));
                    }
                    // Moves the date to the chosen weekday inside the calendar's current week,
                    // which can land before today.
                    if (selectedDay > 0) cal.set(Calendar.DAY_OF_WEEK, selectedDay);
                    // Example: on a Wednesday at 10:00, choosing Daily at 08:00 gives today at
                    // 08:00, which has passed, so it moves to Thursday at 08:00. A weekday that
                    // has already passed this week moves 7 days ahead.
                    if (cal.getTimeInMillis() < System.currentTimeMillis()) {
                        Log.e(logTag, "time is in past");
                        if (selectedDay > 0) cal.add(Calendar.DAY_OF_YEAR, 7);
                        else cal.add(Calendar.DAY_OF_YEAR, 1);
                    }

                    // The stored hour and minute come from the adjusted calendar. The returned row
                    // id is cast to int and used both as the alarmid extra and as the
                    // PendingIntent request code, so alarms with different ids get separate
                    // PendingIntents instead of replacing one another.
                    int alarmId = (int) RadioUtils.insertAlarm(context, stationId, stationName, stationUrl, stationGenre, stationCity, stationCountry, stationLanguage, stationImage,
                            String.valueOf(cal.get(Calendar.HOUR_OF_DAY)), String.valueOf(cal.get(Calendar.MINUTE)), String.valueOf(selectedDay), String.valueOf(repeat));

                    Intent myIntent = new Intent(context, MyScheduledReceiver.class);
                    myIntent.putExtra("fmname", stationName);
                    myIntent.putExtra("fmurl", stationUrl);
                    myIntent.putExtra("fmimage", stationImage);
                    myIntent.putExtra("fmgenre", stationGenre);
                    myIntent.putExtra("fmid", stationId);
                    myIntent.putExtra("fmcity", stationCity);
                    myIntent.putExtra("fmcountry", stationCountry);
                    myIntent.putExtra("fmlanguage", stationLanguage);
                    myIntent.putExtra("alarmid", String.valueOf(alarmId));
                    // Lets the broadcast reach the receiver even while the app is in the stopped
                    // state.
                    myIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, myIntent, 0);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // A repeating alarm fires every 7 days for a chosen weekday and every day for
                    // Daily; without repeat, a single alarm is set at the computed time.
                    if (repeat) {
                        if (selectedDay > 0)
                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                        else
                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                    } else alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                    // The activity closes only on this success path; choosing no station keeps it
                    // open, showing just the toast.
                    Toast.makeText(context, "Setting Alarm Success!!", Toast.LENGTH_LONG).show();
                    finish();

                }

            }
        });

    }

    public void setupAdapter() {
        try {

            // Lists RadioUtils.favourites, the stations the alarm can play, with emptyView shown
            // when there are none.
            adapter = new AlarmFmAdapter(context, RadioUtils.favourites, type);
            recyclerView.setAdapter(adapter);
            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    updateEmptyView();
                }

                void updateEmptyView() {
                    emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            });

        } catch (Exception e) {
            // On failure the adapter may stay null, and onResume checks for null before notifying
            // it.
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        RadioUtils.applyTheme(activity);
        // Reloads the favourites on each resume so that changes made elsewhere appear on return.
        // The notify that follows also refreshes the empty view through the observer.
        RadioUtils.loadFavourites(context);
        if (adapter != null) adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow acts like Back and leaves without saving an alarm.
        onBackPressed();
        return true;
    }

}
