/*
 * Shows a list of cities fetched from a web API, together with a navigation drawer, a toolbar
 * search box, an optional banner ad and a small player bar. onCreate builds the views and calls
 * loadCities. loadCities turns the intent extras into a query string, fetches JSON, fills the
 * shared cities list and gives the RecyclerView a new CityAdapter. onResume takes the
 * PlaylistManager from the App, registers this activity as playlist and progress listener, and
 * replays the current playback through the same callbacks; onPause unregisters it. Playback state
 * callbacks switch the play button and loading spinner, and report listens or station errors
 * except during that replay.
 */
package obdavia.tamilfmworld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.devbrackets.android.playlistcore.data.MediaProgress;
import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.devbrackets.android.playlistcore.data.PlaylistItemChange;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.adapters.CityAdapter;
import obdavia.tamilfmworld.manager.PlaylistManager;
import obdavia.tamilfmworld.models.CityItem;
import obdavia.tamilfmworld.models.FmItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own drawer-item listener and as the playlist and progress listener; the two playback
 * listeners are attached only between onResume and onPause.
 */
public class CityListActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        PlaylistListener<FmItem>, ProgressListener {

    public Context context = null;
    /**
     * Starts null so that loadCities gives the first parameter a leading "?" and every later one a
     * leading "&"; in the shown code only loadCities writes it.
     */
    public String queryString = null;
    // True while the resume sync replays the current state, so a replay reports nothing again.
    boolean replaying = false;
    /**
     * Set from the launching intent at the start of onCreate and read again by loadCities, so it
     * must be assigned before loadCities runs; the intent has to carry extras, since the next line
     * calls getString on it.
     */
    public Bundle extras = null;
    public String tag = "CityListActivity";
    public RecyclerView recyclerView = null;
    public LinearLayout emptyView = null;
    AdView adView = null;
    CityAdapter adapter = null;

    /**
     * Assigned only in onResume from the App, so it is null until the first onResume; the play
     * button handler and onOptionsItemSelected rely on resume having run first.
     */
    public PlaylistManager playbackManager;
    /**
     * One list reused across loads: each successful response clears and refills it before it is
     * handed to a new CityAdapter.
     */
    List<CityItem> cities = new ArrayList<>();

    /**
     * Comes from the "type" extra, defaulting to "FM LIST", and is passed unchanged to
     * CityAdapter.
     */
    public String type;

    public Activity activity;
    public ImageView backButton;
    public RequestManager imageLoader;
    public ProgressBar loadingIndicator;
    public ProgressBar listLoadingBar;
    public ImageView playerImage;
    EditText searchText;
    ImageButton searchButton;
    public ImageView playButton;
    public TextView playerTitle;
    public TextView playbackStateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        type = extras.getString("type", "FM LIST");
        context = this;
        activity = this;
        setContentView(R.layout.activity_fmlist);
        RadioUtils.applyTheme(activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        imageLoader = com.bumptech.glide.Glide.with(this);
        listLoadingBar = (ProgressBar) findViewById(R.id.listloading);
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        // A transparent scrim keeps the content undimmed, because onDrawerSlide pushes the content
        // sideways instead of covering it.
        drawer.setScrimColor(Color.TRANSPARENT);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Move the content along with the drawer and shrink the back button as it opens
                float moveFactor = (drawerView.getWidth() * slideOffset);
                mainLayout.setTranslationX(moveFactor);
                backButton.setScaleX(1 - slideOffset);
                backButton.setScaleY(1 - slideOffset);

            }
        };
        drawer.addDrawerListener(toggle);
        // Syncs the toolbar toggle icon with whether the drawer is currently open.
        toggle.syncState();
        searchText = (EditText) toolbar.findViewById(R.id.search_text);
        searchButton = (ImageButton) toolbar.findViewById(R.id.search_button);
        // Blank or whitespace-only input is ignored; otherwise the trimmed text goes to
        // FmListActivity as fm_name, sorted by listen count descending with a page size of 100.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchText.getText().toString().trim().equals("")) {
                    Intent intent = new Intent(context, FmListActivity.class);
                    intent.putExtra("type", "search");
                    intent.putExtra("sorttype", "DESC");
                    intent.putExtra("sortcolumn", "fm_listen_count");
                    intent.putExtra("pagesize", "100");
                    intent.putExtra("fm_name", searchText.getText().toString().trim());
                    context.startActivity(intent);
                }
            }
        });

        // The keyboard search action starts the same search as the button. It returns true only
        // when a search was started, so other actions and blank input fall through to the default
        // handling.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (!searchText.getText().toString().trim().equals("")) {
                        Intent intent = new Intent(context, FmListActivity.class);
                        intent.putExtra("type", "search");
                        intent.putExtra("sorttype", "DESC");
                        intent.putExtra("sortcolumn", "fm_listen_count");
                        intent.putExtra("pagesize", "100");
                        intent.putExtra("fm_name", searchText.getText().toString().trim());
                        context.startActivity(intent);
                        return true;

                    }


                }
                return false;
            }
        });

        RadioUtils.bindPlayerClick(findViewById(R.id.smallPlayer), context);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        emptyView = (LinearLayout) findViewById(R.id.mEmptyView);
        TextView pageTitle=(TextView) findViewById(R.id.page_title);
        pageTitle.setText("Cities");
        // Runs before initViews, which is fine because it only touches recyclerView, emptyView and
        // listLoadingBar, all found above, and its response arrives later.
        loadCities();

        try {
            // The banner is added only when both ad flags are false; any exception during ad setup
            // is printed and the rest of onCreate still runs.
            if (!RadioUtils.adsHidden && !RadioUtils.noAdToday) {
                LinearLayout adLayout = (LinearLayout) findViewById(R.id.adlayout);
                adView = new AdView(context);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(RadioUtils.adUnitId);
                adLayout.addView(adView);
                Bundle extras = new Bundle();
                // This network extras bundle asks AdMob to limit served ads to the "G" content
                // rating.
                extras.putString("max_ad_content_rating", "G");
                AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                adView.loadAd(adRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        RadioUtils.updateNavigationMenu(this);
        // initViews must run before setupPlayButton, which sets a listener on playButton.
        initViews();

        setupPlayButton();
    }

    public void initViews() {
        loadingIndicator = (ProgressBar) findViewById(R.id.loading);
        playerImage = (ImageView) findViewById(R.id.fm_image_player);
        playButton = (ImageView) findViewById(R.id.playbutton);
        playerTitle = (TextView) findViewById(R.id.fm_name_player);
        playbackStateText = (TextView) findViewById(R.id.playbackstate_player);
    }

    public void setupPlayButton() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playbackManager.invokePausePlay();
            }
        });
    }

    /**
     * Replaces the loading spinner with the button, then chooses the pause icon while playing and
     * the play icon otherwise.
     */
    public void setPlaying(boolean playing) {
        showPlayButton();
        updatePlayIcon(playing);
    }

    public void updatePlayIcon(boolean playing) {
        int imageIdentifier;
        if (playing) {
            imageIdentifier = R.drawable.playlistcore_ic_pause_black;
        } else {
            imageIdentifier = R.drawable.playlistcore_ic_play_arrow_black;
        }

        playButton.setImageResource(imageIdentifier);
    }

    public void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.INVISIBLE);
    }

    public void showLoading() {
        playButton.setVisibility(View.INVISIBLE);
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Pushes the manager's current item, state and progress through the listener callbacks, so the
     * player bar matches playback that changed while this activity was paused. A STOPPED state is
     * not replayed, so the bar keeps its previous text and icon.
     */
    private void syncPlaybackState() {


        PlaylistItemChange<FmItem> item = playbackManager.getCurrentItemChange();
        if (item != null) {
            onPlaylistItemChanged(item.getCurrentItem(), item.getHasNext(), item.getHasPrevious());
        }

        PlaybackState state = playbackManager.getCurrentPlaybackState();
        if (state != PlaybackState.STOPPED) {
            // The flag is raised only around this call, so the PLAYING and ERROR branches skip
            // their reports for a state that was already reported when it first happened.
            replaying = true;
            onPlaybackStateChanged(state);
            replaying = false;
        }

        MediaProgress position = playbackManager.getCurrentProgress();
        if (position != null) {
            onProgressUpdated(position);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        RadioUtils.handleNavigation(activity, item, context);
        return true;
    }


    /**
     * Every parameter is appended from the extras with a default. With no extras but "type", the
     * string starts
     * "?page=1&pagesize=500&sortby=true&sorttype=ASC&sortcolumn=fm_city.city&groupcolumn=fm_city_id&fm_country_name=",
     * followed by RadioUtils.country and the remaining parameters. Any exception while building or
     * sending is printed and nothing is shown.
     */
    public void loadCities() {

        try {
            if (queryString == null) {
                queryString = "?page=" + extras.getString("page", "1");
            } else {
                queryString = queryString + "&page=" + extras.getString("page", "1");
            }
            // queryString is non-null from here on, so this check and each one after it take the
            // else branch and append with "&".
            if (queryString == null) {
                queryString = "?pagesize=" + extras.getString("pagesize", "500");
            } else {
                queryString = queryString + "&pagesize=" + extras.getString("pagesize", "500");
            }
            if (queryString == null) {
                queryString = "?sortby=" + extras.getString("sortby", "true");
            } else {
                queryString = queryString + "&sortby=" + extras.getString("sortby", "true");
            }
            if (queryString == null) {
                queryString = "?sorttype=" + extras.getString("sorttype", "ASC");
            } else {
                queryString = queryString + "&sorttype=" + extras.getString("sorttype", "ASC");
            }

            if (queryString == null) {
                queryString = "?sortcolumn=" + extras.getString("sortcolumn", "fm_city.city");
            } else {
                queryString = queryString + "&sortcolumn=" + extras.getString("sortcolumn", "fm_city.city");
            }
            if (queryString == null) {
                queryString = "?groupcolumn=" + extras.getString("groupcolumn", "fm_city_id");
            } else {
                queryString = queryString + "&groupcolumn=" + extras.getString("groupcolumn", "fm_city_id");
            }
            if (queryString == null) {
                queryString = "?fm_country_name=" + extras.getString("fm_country_name", RadioUtils.country);
            } else {
                queryString = queryString + "&fm_country_name=" + extras.getString("fm_country_name", RadioUtils.country);
            }
            if (queryString == null) {
                queryString = "?fm_genre_name=" + extras.getString("fm_genre_name", "");
            } else {
                queryString = queryString + "&fm_genre_name=" + extras.getString("fm_genre_name", "");
            }
            if (queryString == null) {
                queryString = "?fm_language_name=" + extras.getString("fm_language_name", RadioUtils.language);
            } else {
                queryString = queryString + "&fm_language_name=" + extras.getString("fm_language_name", RadioUtils.language);
            }
            if (queryString == null) {
                queryString = "?fm_city_name=" + extras.getString("fm_city_name", "");
            } else {
                queryString = queryString + "&fm_city_name=" + extras.getString("fm_city_name", "");
            }
            if (queryString == null) {
                queryString = "?fm_state_name=" + extras.getString("fm_state_name", RadioUtils.city);
            } else {
                queryString = queryString + "&fm_state_name=" + extras.getString("fm_state_name", RadioUtils.city);
            }
            if (queryString == null) {
                queryString = "?fm_name=" + extras.getString("fm_name", "");
            } else {
                queryString = queryString + "&fm_name=" + extras.getString("fm_name", "");
            }
            if (queryString == null) {
                queryString = "?fm_id=" + extras.getString("fm_id", "");
            } else {
                queryString = queryString + "&fm_id=" + extras.getString("fm_id", "");
            }

            // Despite the variable name this is the asynchronous loopj client; its response
            // handler reports back on the thread that made the request, so the callbacks below can
            // update views directly.
            com.loopj.android.http.AsyncHttpClient syncHttpClient = new com.loopj.android.http.AsyncHttpClient();

            Log.i(tag, RadioUtils.baseUrl + "api/fmcolumn" + queryString);
            syncHttpClient.get(RadioUtils.baseUrl + "api/fmcolumn" + queryString, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onRetry(int progress) {

                }

                @Override
                public void onStart() {
                    listLoadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody);
                        System.out.println("response::::" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        // The list is cleared before the result is checked, so a response whose
                        // result is not "success" produces an empty adapter and shows the empty
                        // view.
                        cities.clear();
                        if (jsonObject.getString("result").equals("success")) {
                            JSONArray fmList = jsonObject.getJSONArray("data");


                            for (int index = 0; index < fmList.length(); index++) {
                                JSONObject _response = fmList.getJSONObject(index);
                                Log.i(tag, "_response " + _response.optString("fm_name"));
                                // optString returns an empty string for a missing key, so an entry
                                // lacking a field still becomes a CityItem with empty values
                                // rather than failing.
                                String title = _response.optString("fm_city_name");
                                String id = _response.optString("fm_city_id");

                                String count = _response.optString("columncount");

                                cities.add(new CityItem(title, id, count));

                            }
                        }
                        // A new adapter is built on every success. The empty view is set here
                        // directly because the observer registered below fires only on later
                        // changes, such as the notifyDataSetChanged call in onResume.
                        adapter = new CityAdapter(context, cities, type);
                        recyclerView.setAdapter(adapter);
                        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

                            @Override
                            public void onChanged() {
                                super.onChanged();
                                updateEmptyView();
                            }

                            // Same check as the line after setAdapter: zero items shows the empty
                            // view, one or more hides it.
                            void updateEmptyView() {
                                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                            }
                        });

                        listLoadingBar.setVisibility(View.GONE);


                    } catch (Exception ex) {
                        // A body that is not valid JSON or lacks "result" only hides the loading
                        // bar; the RecyclerView is not given a new adapter.
                        ex.printStackTrace();
                        listLoadingBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                    // On an HTTP failure the loading bar is hidden and the empty view is left as
                    // it was; no retry is made.
                    listLoadingBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so the manager stops calling into this activity
        // while it is not in the foreground.
        playbackManager.unRegisterPlaylistListener(this);
        playbackManager.unRegisterProgressListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        RadioUtils.applyTheme(activity);
        // Fetched again on each resume rather than cached from onCreate, which is why it stays
        // null until the first resume.
        playbackManager = ((App) getApplicationContext()).getPlaylistManager();
        playbackManager.registerPlaylistListener(this);
        playbackManager.registerProgressListener(this);
        // Runs after registering, so changes made after this point reach the callbacks directly
        // while the current state is replayed once.
        syncPlaybackState();

        RadioUtils.loadFavourites(context);
        RadioUtils.loadLastPlayed(context);
        // adapter is null until the first successful load; otherwise rows are rebound after the
        // favourites and last-played data are reloaded, and the observer rechecks the empty view.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override

    public boolean onPlaylistItemChanged(FmItem currentItem, boolean hasNext, boolean hasPrevious) {
        // A null item leaves the previous image and title in place; the method returns true in
        // either case.
        if (currentItem != null) {
            imageLoader
                    .load(currentItem.getImageUrl())
                    .into(playerImage);
            playerTitle.setText(currentItem.getName());
        }
        return true;
    }

    @Override

    public boolean onPlaybackStateChanged(PlaybackState state) {
        switch (state) {
            // STOPPED leaves the state text, button and spinner unchanged.
            case STOPPED:
                break;
            case PLAYING:


                playbackStateText.setText("Playing");
                setPlaying(true);
                // The listen is reported only when there is a manager and a current item, and not
                // for the state replayed by syncPlaybackState.
                if (playbackManager != null && playbackManager.getCurrentItem() != null && !replaying)
                    RadioUtils.reportListen(playbackManager.getCurrentItem().id);
                break;
            case ERROR:
                playbackStateText.setText("Error");
                setPlaying(false);
                // Reports the failing station by the current item's id, unless this state is being
                // replayed by syncPlaybackState.
                if (playbackManager.getCurrentItem() != null && !replaying)
                    RadioUtils.reportStationError(playbackManager.getCurrentItem().id);
                break;
            case PAUSED:
                playbackStateText.setText("Paused");
                setPlaying(false);
                break;

            // All three transitional states share the "Loading" text and swap the play button for
            // the spinner until a later state brings the button back.
            case PREPARING:
            case RETRIEVING:
            case SEEKING:
                playbackStateText.setText("Loading");
                showLoading();
                break;
        }

        return true;
    }

    @Override

    public boolean onProgressUpdated(MediaProgress position) {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!RadioUtils.adsHidden && !RadioUtils.noAdToday) {
            getMenuInflater().inflate(R.menu.main, menu);
        } else {
            getMenuInflater().inflate(R.menu.main_no_ad, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hands every option to RadioUtils, passing the playback manager set in onResume, and
        // always reports the item as handled.
        RadioUtils.handleOptionsItem(activity, item, context, playbackManager);
        return true;
    }


}
