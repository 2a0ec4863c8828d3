/*
 * Shows a splash screen while it checks that a host name resolves, then fetches two ten-item
 * station lists into RadioUtils and opens MainActivity once both requests have settled. onCreate
 * first loads settings, favourites, last-played and alarms into RadioUtils and copies string
 * resources into its static fields. It then starts a polling thread and a CheckConnectionTask. The
 * task either fires the two HTTP loads or swaps in a no-internet layout whose retry button starts
 * a new task. Each HTTP callback sets popularLoaded or newLoaded, and the polling thread watches
 * both flags to hand over to MainActivity, passing playback extras when the launching intent asks
 * to play.
 */
package obdavia.tamilfmworld;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.models.FmItem;

import java.net.InetAddress;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry screen whose loaded data is kept in RadioUtils static fields rather than in this activity.
 */
public class SplashActivity extends AppCompatActivity {
    public Context context = null;
    public String queryString = null;
    public Bundle extras = null;
    public String tag = "SplashActivity";
    public Activity activity;
    /**
     * Set by the popular-stations callbacks and read by pollThread, which opens MainActivity only
     * once this and newLoaded are both true.
     */
    public boolean popularLoaded = false;

    public boolean newLoaded = false;

    /**
     * Counts failed connection checks in this activity and picks the retry wording in
     * onPostExecute; no code resets it, so it only grows.
     */
    public int retryCount = 0;
    /**
     * Runs the lookup in isOnline off the main thread, then, on the main thread, either starts
     * both station loads or shows the no-internet layout. It sets the visibility of splashLayout
     * and noInternetLayout, so it must start after onCreate has found them.
     */
    public class CheckConnectionTask  extends AsyncTask<String, Void, String> {
        /**
         * Written in the background step and read in onPostExecute; it stays false if isOnline
         * throws.
         */
        boolean connected = false;
        private final Context context;

        Activity activity;
        public CheckConnectionTask(Activity activity) {
            this.context = activity;
            this.activity = activity;
        }

        /**
         * Switches back to the splash view on every run, so a retry from the no-internet screen
         * shows the splash again while it checks.
         */
        protected void onPreExecute() {
            splashLayout.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
        }

        protected String checkInternet(String... arg0) {
            try {
                connected = isOnline();
            }catch (Exception ex){ex.printStackTrace();}
            // The returned status is ignored; onPostExecute reads connected instead.
            return "success";
        }

        protected void onPostExecute(String status) {
            try {
                if(connected){
                    loadPopularStations();
                    loadNewStations();
                }else{

                    Button retry = (Button)findViewById(R.id.retry);
                    TextView retryText = (TextView)findViewById(R.id.retry_text);
                    // Worked trace: on the first failure retryCount is 0, so neither branch runs
                    // and the layout's own texts stay. The second and third failures (count 1 and
                    // 2) show "RETRY AGAIN (1)" and "(2)" with the retry-failed text. From the
                    // fourth failure (count 3) on, the text points to the internet settings.
                    if(retryCount >0 && retryCount < 3) {
                        retry.setText("RETRY AGAIN (" + retryCount + ")");
                        retryText.setText("No internet connection. Retry failed :(");
                    }
                    if(retryCount >= 3) {
                        retry.setText("RETRY AGAIN (" + retryCount + ")");
                        retryText.setText("No internet connection. Please check your internet settings !!");
                    }
                    retryCount ++;
                    splashLayout.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);

                    // A listener is set on each failure and replaces the previous one, so a click
                    // starts exactly one new task built from the stored activity.
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckConnectionTask task = new SplashActivity.CheckConnectionTask(activity);
                            // From API 11 the thread pool lets this task run beside other
                            // AsyncTasks instead of queuing behind them on the serial default
                            // executor; older versions use plain execute.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            else task.execute();
                        }
                    });
                }
            }catch (Exception e){ e.printStackTrace();}
        }

        @Override
        protected String doInBackground(String... arg0) {
            // All the work is in checkInternet, which this runs off the main thread.
            return checkInternet(arg0);
        }
    }

    /**
     * Built by pollThread only once both flags are set; it stays null otherwise.
     */
    Intent nextIntent = null;
    Thread pollThread = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        context = this;
        activity = this;


        setContentView(R.layout.activity_splash);
        RadioUtils.applyTheme(activity);
        RadioUtils.createTables(activity, context);
        RadioUtils.loadFavourites(context);
        RadioUtils.loadLastPlayed(context);
        RadioUtils.loadAlarms(context);
        // These static values must be set before CheckConnectionTask runs, since both loads read
        // country, language and city to build their queries.
        RadioUtils.country = context.getString(R.string.COUNTRY);
        RadioUtils.language = context.getString(R.string.LANGUAGE);
        RadioUtils.packageName = context.getString(R.string.APP_PACKAGENAME);
        // countryCode, imageUrl and sortOrder take the string resources named on the right, not what
        // their names suggest.
        RadioUtils.adUnitId = context.getString(R.string.ADUNIT_ID);
        RadioUtils.countryCode = context.getString(R.string.VIDEOADUNIT_ID);
        RadioUtils.appId = context.getString(R.string.APP_ID);
        RadioUtils.city = context.getString(R.string.STATE);
        RadioUtils.imageUrl = context.getString(R.string.SKU_REMOVE_ADS);
        RadioUtils.sortOrder = context.getString(R.string.base64EncodedPublicKey);

        // Both layouts must be found before the task starts, because its onPreExecute sets their
        // visibility.
        splashLayout = (RelativeLayout)findViewById(R.id.splash);
        noInternetLayout = (RelativeLayout)findViewById(R.id.nointernet);


        Log.i(tag, "CREATE");
        // Polls until both station lists have loaded, then opens the main screen
        pollThread = new Thread() {
            public void run() {
                try {
                    int waited = 0;
                    // Each pass sleeps 700 ms but adds only 100 to waited, so reaching 50000 takes
                    // 500 passes, about 350 seconds. On the 500th pass waited equals 50000 and the
                    // inner test fails, so the flags are checked at most 499 times.
                    while (waited < 50000) {
                        sleep(700);
                        waited += 100;

                        if (waited < 50000 && newLoaded && popularLoaded) {
                            // Closes a MainActivity still recorded in RadioUtils before the new
                            // one is started.
                            if(RadioUtils.mainActivity != null){
                                RadioUtils.mainActivity.finish();
                            }
                            nextIntent = new Intent(context, MainActivity.class);
                            // Playback extras are copied only when the launching intent's PLAY
                            // extra is exactly "PLAY"; otherwise MainActivity starts with no
                            // extras.
                            if(getIntent().getStringExtra("PLAY") != null && getIntent().getStringExtra("PLAY").equals("PLAY")) {
                                nextIntent.putExtra("PLAY", getIntent().getStringExtra("PLAY"));
                                nextIntent.putExtra("fmname", getIntent().getStringExtra("fmname"));
                                nextIntent.putExtra("fmurl", getIntent().getStringExtra("fmurl"));
                                nextIntent.putExtra("fmimage", getIntent().getStringExtra("fmimage"));
                                nextIntent.putExtra("fmgenre", getIntent().getStringExtra("fmgenre"));
                                nextIntent.putExtra("fmid", getIntent().getStringExtra("fmid"));
                                nextIntent.putExtra("fmcity", getIntent().getStringExtra("fmcity"));
                                nextIntent.putExtra("fmcountry", getIntent().getStringExtra("fmcountry"));
                                nextIntent.putExtra("fmlanguage", getIntent().getStringExtra("fmlanguage"));
                                nextIntent.putExtra("alarmid", getIntent().getStringExtra("alarmid"));
                                nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                Log.e("MyScheduledReceiver",getIntent().getStringExtra("alarmid"));
                                // Deletes the alarm named by the alarmid extra, then reloads
                                // alarms so the RadioUtils copy reflects the deletion.
                                RadioUtils.deleteNoRepeatAlarm(context,getIntent().getStringExtra("alarmid"));
                                RadioUtils.loadAlarms(context);
                            }
                            startActivity(nextIntent);
                            // Setting waited to the limit ends the loop after this pass, so
                            // MainActivity is started once.
                            waited = 50000;
                            finish();
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // This runs on every exit, so the splash closes after that wait, or once
                    // onDestroy interrupts the wait, and no next screen is opened.
                    finish();
                }
            }
        };
        // The thread starts before the connection check, so its timeout runs even while the
        // no-internet screen waits for a retry; after about 350 seconds the finally block closes
        // the splash there too.
        pollThread.start();

        CheckConnectionTask task = new CheckConnectionTask(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else task.execute();
    }

    RelativeLayout splashLayout = null;
    RelativeLayout noInternetLayout = null;


    /**
     * Returns true when resolving the host name succeeds and false when it throws. An InetAddress
     * never equals a String, so flag stays false and the lookup's outcome alone decides the
     * result. The lookup blocks, which is why it runs in the task's background step.
     */
    public boolean isOnline() {
        boolean flag = false;

        try {
            flag =  InetAddress.getByName("google.com").equals("");
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return !flag;

    }

    /**
     * Requests the first page of ten stations sorted by listen count, descending, filtered by the
     * RadioUtils country, language and city (sent as the state name), and fills
     * RadioUtils.popularStations. The request is asynchronous: this returns at once and the
     * handler sets popularLoaded later.
     */
    public void loadPopularStations(){
        try {
            // queryString is a shared field that loadNewStations also writes. This works because
            // each method builds its full URL and passes it to client.get before the other one
            // overwrites the field.
            queryString = "?page=" + 1;
            queryString = queryString + "&pagesize=" + 10;
            // The boolean is concatenated as the text "true", so the query begins
            // "?page=1&pagesize=10&sortby=true&sorttype=DESC". Filters left empty, such as
            // groupcolumn and fm_genre_name, are still sent with no value.
            queryString = queryString + "&sortby=" + true;
            queryString = queryString + "&sorttype=DESC";
            queryString = queryString + "&sortcolumn=" + "fm_listen_count";
            queryString = queryString + "&groupcolumn=";
            queryString = queryString + "&fm_country_name=" + RadioUtils.country;
            queryString = queryString + "&fm_genre_name=";
            queryString = queryString + "&fm_language_name=" + RadioUtils.language;
            queryString = queryString + "&fm_city_name=";
            queryString = queryString + "&fm_state_name=" + RadioUtils.city;
            queryString = queryString + "&fm_name=";
            queryString = queryString + "&fm_id=";

            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            Log.i(tag, RadioUtils.baseUrl + "api/fmcolumn" + queryString);

            client.get(RadioUtils.baseUrl + "api/fmcolumn" + queryString, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        // The bytes are decoded with the platform default charset.
                        String result = new String(bytes);
                        JSONObject obj = new JSONObject(result);
                        // Clearing first makes the list hold only this reply's items, with nothing
                        // left in RadioUtils from before.
                        RadioUtils.popularStations.clear();
                        if (obj.getString("result").equals("success")) {
                            JSONArray list = obj.getJSONArray("data");
                            for (int i1 = 0; i1 < list.length(); i1++) {
                                JSONObject item = list.getJSONObject(i1);

                                // optString yields an empty string for any missing key, so a
                                // record with gaps still becomes an FmItem.
                                RadioUtils.popularStations.add(new FmItem(true, item.optString("fm_id"), item.optString("fm_name"), item.optString("fm_region_name")
                                        , item.optString("fm_country_name"), item.optString("fm_city_name"), item.optString("fm_genre"), item.optString("fm_genre_id"),
                                        item.optString("fm_region_id"), item.optString("fm_country_id"), item.optString("fm_city_id"),
                                        item.optString("fm_image"), item.optString("fm_url"),item.optString("fm_stream")
                                        , item.optString("fm_language_name"), item.optString("fm_listen_count"), item.optString("fm_fav_count"), false));
                            }
                        }
                        // This is set even when result is not "success", which leaves
                        // popularStations empty. A parse exception or the failure callback sets it
                        // too, so the main screen opens with the row as it is.
                        popularLoaded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        popularLoaded = true;
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Network errors also count as loaded, so a failed request does not hold the
                    // splash for the full poll time.
                    popularLoaded = true;
                }

                @Override
                public void onRetry(int i) {

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Same request as loadPopularStations, but sorted by fm_list_new.id descending; it fills
     * RadioUtils.newStations and sets newLoaded.
     */
    public void loadNewStations(){
        try {
            queryString = "?page=" + 1;
            queryString = queryString + "&pagesize=" + 10;
            queryString = queryString + "&sortby=" + true;
            queryString = queryString + "&sorttype=DESC";
            queryString = queryString + "&sortcolumn=" + "fm_list_new.id";
            queryString = queryString + "&groupcolumn=";
            queryString = queryString + "&fm_country_name=" + RadioUtils.country;
            queryString = queryString + "&fm_genre_name=";
            queryString = queryString + "&fm_language_name=" + RadioUtils.language;
            queryString = queryString + "&fm_city_name=";
            queryString = queryString + "&fm_state_name=" + RadioUtils.city;
            queryString = queryString + "&fm_name=";
            queryString = queryString + "&fm_id=";

            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            Log.i(tag, RadioUtils.baseUrl + "api/fmcolumn" + queryString);

            client.get(RadioUtils.baseUrl + "api/fmcolumn" + queryString, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String result = new String(bytes);
                        JSONObject obj = new JSONObject(result);
                        // Cleared before the result check for the same reason as popularStations,
                        // so the list holds only this reply's entries.
                        RadioUtils.newStations.clear();
                        if (obj.getString("result").equals("success")) {
                            JSONArray list = obj.getJSONArray("data");
                            for (int i1 = 0; i1 < list.length(); i1++) {
                                JSONObject item = list.getJSONObject(i1);

                                RadioUtils.newStations.add(new FmItem(true, item.optString("fm_id"), item.optString("fm_name"), item.optString("fm_region_name")
                                        , item.optString("fm_country_name"), item.optString("fm_city_name"), item.optString("fm_genre"), item.optString("fm_genre_id"),
                                        item.optString("fm_region_id"), item.optString("fm_country_id"), item.optString("fm_city_id"),
                                        item.optString("fm_image"), item.optString("fm_url"),item.optString("fm_stream")
                                        , item.optString("fm_language_name"), item.optString("fm_listen_count"), item.optString("fm_fav_count"), false));
                            }
                        }
                        // Same rule as popularLoaded: this is set after any reply, and in the
                        // failure callback.
                        newLoaded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        newLoaded = true;
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    newLoaded = true;
                }

                @Override
                public void onRetry(int i) {

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the poll, so a splash the user left opens no main screen later.
        pollThread.interrupt();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The theme is applied again on every return to this screen, not only in onCreate.
        RadioUtils.applyTheme(activity);
    }
}
