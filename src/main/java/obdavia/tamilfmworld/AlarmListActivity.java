/*
 * Shows the saved alarms in a vertical list backed by the shared RadioUtils.alarms list, with an
 * empty-state view when it has no items, and a button that opens AlarmSetActivity to create
 * another. onCreate builds the views and the adapter once. Each onResume reloads alarms through
 * RadioUtils and notifies the adapter, whose data observer then shows or hides the empty view. Up
 * navigation behaves like Back.
 */
package obdavia.tamilfmworld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.ads.AdView;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.adapters.AlarmAdapter;

public class AlarmListActivity extends AppCompatActivity {

    public Context context = null;
    public Bundle extras = null;
    public String logTag = "AlarmListActivity";
    public RecyclerView recyclerView = null;
    public LinearLayout emptyView = null;

    public ProgressBar progressBar;

    /**
     * Taken from the "type" extra, defaulting to "FM LIST"; it stays null when the intent has no
     * extras and is passed to the adapter as is.
     */
    public String type;
    public Activity activity;
    AdView adView = null;
    AlarmAdapter adapter = null;

    public RequestManager loader;
    Button setAlarmButton = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getString("type", "FM LIST");
        }
        context = this;
        activity = this;
        setContentView(R.layout.activity_alarmlist);

        RadioUtils.applyTheme(activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        loader = Glide.with(this);
        progressBar = (ProgressBar) findViewById(R.id.listloading);

        // Must come before the getSupportActionBar calls below, which otherwise get no action bar
        // to configure.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        emptyView = (LinearLayout) findViewById(R.id.mEmptyView);

        // Runs only after recyclerView and emptyView are found, since setupAdapter uses both.
        setupAdapter();

        setAlarmButton = (Button) findViewById(R.id.setalarm);
        setAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Coming back here from AlarmSetActivity triggers onResume, which reloads the
                // alarms so a newly set one can appear.
                Intent intent = new Intent(context, AlarmSetActivity.class);
                context.startActivity(intent);
            }
        });

    }

    public void setupAdapter() {
        try {

            adapter = new AlarmAdapter(context, RadioUtils.alarms, type);
            recyclerView.setAdapter(adapter);
            // Sets the empty view once now, because the observer below only reacts to later
            // data-set changes such as the notifyDataSetChanged in onResume.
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
        // The reload runs on every resume, including the first one after onCreate.
        // notifyDataSetChanged then redraws the list and fires onChanged, which updates the empty
        // view.
        RadioUtils.loadAlarms(context);
        if (adapter != null) adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
