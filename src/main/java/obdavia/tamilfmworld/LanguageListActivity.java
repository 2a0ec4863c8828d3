/*
 * Shows a list of radio languages fetched from a server, inside a screen with a navigation drawer,
 * a toolbar search box, an optional banner ad and a small player bar. onCreate wires the views and
 * calls loadLanguages, whose asynchronous response refills the shared languages list and installs
 * a new LanguageAdapter. The player bar follows the app-wide PlaylistManager: onResume fetches it
 * from App, registers this activity as playlist and progress listener and replays the current
 * state through syncPlaybackState, and onPause unregisters it. A non-blank search opens
 * FmListActivity with search extras.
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

import cz.msebera.android.httpclient.Header;
import com.bumptech.glide.RequestManager;
import com.loopj.android.http.AsyncHttpClient;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.adapters.LanguageAdapter;
import obdavia.tamilfmworld.models.FmItem;
import obdavia.tamilfmworld.models.LanguageItem;
import obdavia.tamilfmworld.manager.PlaylistManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself is the listener it registers with the playlist manager, so the playback
 * callbacks below reach it only between onResume and onPause.
 */
public class LanguageListActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        com.devbrackets.android.playlistcore.listener.PlaylistListener<FmItem>, com.devbrackets.android.playlistcore.listener.ProgressListener {

    /**
     * Both activity and context hold this activity, set in onCreate; the anonymous listeners use
     * them because inside a listener this means the listener.
     */
    public Activity activity;
    public Context context = null;
    /**
     * Glide request manager tied to this activity, used only to load the current station image
     * into fmImage.
     */
    public RequestManager imageManager;

    /**
     * Read from the "type" extra, defaulting to "FM LIST", and passed to every LanguageAdapter
     * built in loadLanguages.
     */
    public String listType;

    /**
     * Accumulates the request query string; while it is null the next parameter is prefixed with
     * "?", otherwise with "&".
     */
    public String query = null;
    // True while the resume sync replays the current state, so a replay reports nothing again.
    boolean replaying = false;
    /**
     * Launching intent extras, read by onCreate and by every parameter in loadLanguages.
     */
    public Bundle extras = null;
    public String tag = "LanguageListActivity";

    // RecyclerView instance that displays the languages.
    public RecyclerView recyclerView = null;
    /**
     * Shown when the adapter holds zero items and hidden otherwise, both on first load and on
     * later adapter changes.
     */
    public LinearLayout emptyView = null;

    /**
     * Created only when ads are enabled, so it stays null when either ad flag is set.
     */
    AdView adView = null;
    LanguageAdapter adapter = null;
    /**
     * One list instance for the activity's life: each successful response clears and refills it,
     * and it is the list handed to each new adapter.
     */
    List<LanguageItem> languages = new ArrayList<LanguageItem>();

    /**
     * Spinner for the language list fetch, separate from loadingBar, which belongs to the player
     * bar.
     */
    public ProgressBar listLoadingBar;
    public ImageView backButton;
    EditText searchText;
    ImageButton searchButton;

    public ProgressBar loadingBar;
    public ImageView fmImage;
    public ImageView playButton;
    public TextView fmNamePlayer;
    public TextView playbackStateView;

    /**
     * Assigned only in onResume, so the play button, playback callbacks and options menu depend on
     * onResume having run.
     */
    public PlaylistManager playlistManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry extras, because both the next line and loadLanguages read
        // from this Bundle without a null check.
        extras = getIntent().getExtras();
        // Without a "type" extra the list type falls back to "FM LIST".
        listType = extras.getString("type", "FM LIST");
        context = this;
        activity = this;
        setContentView(R.layout.activity_fmlist);
        RadioUtils.applyTheme(activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        imageManager = com.bumptech.glide.Glide.with(this);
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
        // A transparent scrim keeps the content from dimming while the drawer opens, since the
        // content slides instead.
        drawer.setScrimColor(Color.TRANSPARENT);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The main layout shifts by drawer width times slide offset, for example a 280 px
                // drawer at offset 0.5 moves it 140 px; the back button shrinks to half size then
                // and to nothing when the drawer is fully open.
                float moveFactor = (drawerView.getWidth() * slideOffset);
                mainLayout.setTranslationX(moveFactor);
                backButton.setScaleX(1 - slideOffset);
                backButton.setScaleY(1 - slideOffset);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }
        };
        drawer.addDrawerListener(toggle);
        // Aligns the toolbar drawer icon with the drawer's current open or closed state.
        toggle.syncState();

        searchText = (EditText) toolbar.findViewById(R.id.search_text);
        searchButton = (ImageButton) toolbar.findViewById(R.id.search_button);

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Blank or whitespace-only text does nothing; otherwise FmListActivity opens with
                // the trimmed text as fm_name, sorted by fm_listen_count descending, 100 per page.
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

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action with non-blank text is consumed by returning true; any
                // other action or blank text returns false so default handling continues.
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
        // Setting up the RecyclerView

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        emptyView = (LinearLayout) findViewById(R.id.mEmptyView);

        TextView pageTitle = (TextView) findViewById(R.id.page_title);
        pageTitle.setText("Languages");
        // The request is asynchronous, so onCreate carries on and the list fills in when the
        // response arrives.
        loadLanguages();

        try {
            // The banner is built only when both ad flags are false; any exception is caught so ad
            // setup cannot stop initViews and setupPlayButton below.
            if (!RadioUtils.adsHidden && !RadioUtils.noAdToday) {


                LinearLayout adLayout = (LinearLayout) findViewById(R.id.adlayout);
                adView = new AdView(context);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(RadioUtils.adUnitId);
                adLayout.addView(adView);
                // This local Bundle shadows the extras field and only carries the G content rating
                // for the ad request.
                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", "G");
                AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RadioUtils.updateNavigationMenu(this);
        // initViews must run before setupPlayButton, which attaches its listener to the playButton
        // found here.
        initViews();
        setupPlayButton();
    }

    /**
     * Looks up the player bar views that setupPlayButton and the playback callbacks write to; they
     * are null until this runs.
     */
    public void initViews() {
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        fmImage = (ImageView) findViewById(R.id.fm_image_player);
        playButton = (ImageView) findViewById(R.id.playbutton);
        fmNamePlayer = (TextView) findViewById(R.id.fm_name_player);
        playbackStateView = (TextView) findViewById(R.id.playbackstate_player);
    }

    public void setupPlayButton() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //Toggle the playback state on the current list
                playlistManager.invokePausePlay();
            }
        });
    }

    /**
     * Swaps the loading bar back to the button, then picks the icon: true shows pause (something
     * is playing), false shows play.
     */
    public void updatePlayButton(boolean showPause) {

        showPlayButton();
        setPlayIcon(showPause);
    }

    public void setPlayIcon(boolean showPause) {
        int iconRes = showPause ? R.drawable.playlistcore_ic_pause_black : R.drawable.playlistcore_ic_play_arrow_black;
        playButton.setImageResource(iconRes);
    }

    public void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Reverse of showPlayButton, used while a stream is being retrieved, prepared or seeked.
     */
    public void showLoading() {
        playButton.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Pushes the manager's current item, playback state and progress through the listener
     * callbacks, so the player bar reflects changes made while this activity was paused. A STOPPED
     * state is not replayed, leaving the bar as it was; the replaying flag is raised only around
     * the state replay so no listen or error is reported again.
     */
    private void syncPlaybackState() {
        com.devbrackets.android.playlistcore.data.PlaylistItemChange<FmItem> itemChange = playlistManager.getCurrentItemChange();
        if (itemChange != null) {
            onPlaylistItemChanged(itemChange.getCurrentItem(), itemChange.getHasNext(), itemChange.getHasPrevious());
        }

        com.devbrackets.android.playlistcore.data.PlaybackState currentPlaybackState = playlistManager.getCurrentPlaybackState();
        if (currentPlaybackState != com.devbrackets.android.playlistcore.data.PlaybackState.STOPPED) {
            replaying = true;
            onPlaybackStateChanged(currentPlaybackState);
            replaying = false;
        }

        com.devbrackets.android.playlistcore.data.MediaProgress playerInfo = playlistManager.getCurrentProgress();
        if (playerInfo != null) {
            // onProgressUpdated ignores its argument, so this call has no visible effect.
            onProgressUpdated(playerInfo);
        }
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer closed does it leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        RadioUtils.handleNavigation(activity, item, context);
        // Returning true marks the tapped drawer item as selected.
        return true;
    }

    /**
     * Builds the query from thirteen extras in a fixed order, each with a default, then fetches
     * language rows. With no extras and query null the result begins
     * "?page=1&pagesize=150&sortby=true&sorttype=ASC&sortcolumn=fm_language.language&groupcolumn=fm_language_id"
     * followed by the country, genre, language, city, state, name and id parameters.
     */
    public void loadLanguages() {

        try {

            // Only this first check can find query null; from the page parameter on, every later
            // block appends with "&".
            if (query == null) {
                query = "?page=" + extras.getString("page", "1");
            } else {
                query = query + "&page=" + extras.getString("page", "1");
            }

            if (query == null) {
                query = "?pagesize=" + extras.getString("pagesize", "150");
            } else {
                query = query + "&pagesize=" + extras.getString("pagesize", "150");
            }

            if (query == null) {
                query = "?sortby=" + extras.getString("sortby", "true");
            } else {
                query = query + "&sortby=" + extras.getString("sortby", "true");
            }

            if (query == null) {
                query = "?sorttype=" + extras.getString("sorttype", "ASC");
            } else {
                query = query + "&sorttype=" + extras.getString("sorttype", "ASC");
            }

            if (query == null) {
                query = "?sortcolumn=" + extras.getString("sortcolumn", "fm_language.language");
            } else {
                query = query + "&sortcolumn=" + extras.getString("sortcolumn", "fm_language.language");
            }

            if (query == null) {
                query = "?groupcolumn=" + extras.getString("groupcolumn", "fm_language_id");
            } else {
                query = query + "&groupcolumn=" + extras.getString("groupcolumn", "fm_language_id");
            }

            // Country
            if (query == null) {
                query = "?fm_country_name=" + extras.getString("fm_country_name", RadioUtils.country);
            } else {
                query = query + "&fm_country_name=" + extras.getString("fm_country_name", RadioUtils.country);
            }
            //Genre
            if (query == null) {
                query = "?fm_genre_name=" + extras.getString("fm_genre_name", "");
            } else {
                query = query + "&fm_genre_name=" + extras.getString("fm_genre_name", "");
            }
            // Language
            if (query == null) {
                query = "?fm_language_name=" + extras.getString("fm_language_name", RadioUtils.language);
            } else {
                query = query + "&fm_language_name=" + extras.getString("fm_language_name", RadioUtils.language);
            }

            // City
            if (query == null) {
                query = "?fm_city_name=" + extras.getString("fm_city_name", "");
            } else {
                query = query + "&fm_city_name=" + extras.getString("fm_city_name", "");
            }
            // State
            if (query == null) {
                query = "?fm_state_name=" + extras.getString("fm_state_name", RadioUtils.city);
            } else {
                query = query + "&fm_state_name=" + extras.getString("fm_state_name", RadioUtils.city);
            }

            // Name based search
            if (query == null) {
                query = "?fm_name=" + extras.getString("fm_name", "");
            } else {
                query = query + "&fm_name=" + extras.getString("fm_name", "");
            }
            // Id based search
            if (query == null) {
                query = "?fm_id=" + extras.getString("fm_id", "");
            } else {
                query = query + "&fm_id=" + extras.getString("fm_id", "");
            }


            // A new client per call; the request goes to RadioUtils.baseUrl plus "api/fmcolumn"
            // plus the built query.
            AsyncHttpClient client = new AsyncHttpClient();

            Log.i(tag, RadioUtils.baseUrl + "api/fmcolumn" + query);
            client.get(RadioUtils.baseUrl + "api/fmcolumn" + query, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // The spinner shown here is hidden on success, on a parse exception and on
                    // failure.
                    listLoadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try {

                        String response = new String(responseBody);
                        System.out.println("response::::" + response);

                        JSONObject jObject = new JSONObject(response);

                        // The list is cleared before the result check, so a reply whose result is
                        // not "success" produces an empty list and shows emptyView.
                        languages.clear();
                        if (jObject.getString("result").equals("success")) {
                            JSONArray dataArray = jObject.getJSONArray("data");


                            for (int d = 0; d < dataArray.length(); d++) {

                                JSONObject objects = dataArray.getJSONObject(d);
                                Log.i(tag, "_response " + objects.optString("fm_name"));

                                String fm_language_name = objects.optString("fm_language_name");
                                String fm_language_id = objects.optString("fm_language_id");
                                // optString returns an empty string for a missing key, so a row
                                // lacking a field still becomes a LanguageItem.
                                String column_count = objects.optString("columncount");

                                languages.add(new LanguageItem(fm_language_name, fm_language_id, column_count));
                            }
                        }
                        // A fresh adapter is installed on each success, wrapping the same
                        // languages list.
                        adapter = new LanguageAdapter(context, languages, listType);
                        recyclerView.setAdapter(adapter);
                        // Sets the empty view for the initial contents; the observer below only
                        // fires on later changes such as the notifyDataSetChanged in onResume.
                        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                            @Override
                            public void onChanged() {
                                super.onChanged();
                                checkIfEmpty();
                            }

                            void checkIfEmpty() {
                                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                            }
                        });

                        listLoadingBar.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        // A malformed body or a missing "result" key lands here; the spinner is
                        // hidden and no adapter is set by this call.
                        ex.printStackTrace();
                        listLoadingBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed request only hides the spinner, leaving whatever list and adapter
                    // were already shown.
                    listLoadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onRetry(int count) {
                }
            });
        } catch (Exception e) {
            // Catches failures while building the query, for example when extras is null.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering stops playback callbacks from reaching a paused activity; onResume
        // registers again.
        playlistManager.unRegisterPlaylistListener(this);
        playlistManager.unRegisterProgressListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();

        RadioUtils.applyTheme(activity);
        // Fetched again on every resume from the application object, then registered before
        // syncPlaybackState so no later change is missed.
        playlistManager = ((App) getApplicationContext()).getPlaylistManager();
        playlistManager.registerPlaylistListener(this);
        playlistManager.registerProgressListener(this);
        syncPlaybackState();
        RadioUtils.loadFavourites(context);
        RadioUtils.loadLastPlayed(context);

        // The adapter is null until the first successful response; afterwards rows are redrawn on
        // each resume, after the favourites and last-played reloads above.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public boolean onPlaylistItemChanged(FmItem currentItem, boolean hasNext, boolean hasPrevious) {

        // A null item leaves the previous image and name in place.
        if (currentItem != null) {
            imageManager.load(currentItem.getImageUrl())
                    .into(fmImage);

            fmNamePlayer.setText(currentItem.getName());
        }
        return true;
    }

    @Override
    public boolean onProgressUpdated(com.devbrackets.android.playlistcore.data.MediaProgress playerInfo) {
        // Progress updates are accepted and ignored.
        return true;
    }

    @Override
    public boolean onPlaybackStateChanged(com.devbrackets.android.playlistcore.data.PlaybackState playbackState) {
        // RETRIEVING, PREPARING and SEEKING show the loading bar; PLAYING shows the pause icon;
        // ERROR and PAUSED show the play icon; any other state, such as STOPPED, leaves the bar
        // unchanged.
        switch (playbackState) {
            case RETRIEVING:
            case PREPARING:
            case SEEKING:
                playbackStateView.setText("Loading");
                showLoading();
                break;
            case PLAYING:
                playbackStateView.setText("Playing");
                updatePlayButton(true);
                // Each move into PLAYING reports a listen. syncPlaybackState replays the current
                // state on every onResume, and that replay reports nothing again.
                if (playlistManager != null && playlistManager.getCurrentItem() != null && !replaying) {
                    RadioUtils.reportListen(playlistManager.getCurrentItem().id);
                }
                break;
            case ERROR:
                playbackStateView.setText("Error");
                updatePlayButton(false);
                // Like the PLAYING branch, a station error is reported only for a real change, not
                // during the resume replay.
                if (playlistManager.getCurrentItem() != null && !replaying)
                    RadioUtils.reportStationError(playlistManager.getCurrentItem().id);
                break;
            case PAUSED:
                playbackStateView.setText("Paused");
                updatePlayButton(false);
                break;
        }
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Picks the menu layout from the same two ad flags that decide whether the banner is
        // built.
        if (RadioUtils.adsHidden || RadioUtils.noAdToday) {
            getMenuInflater().inflate(R.menu.main_no_ad, menu);
        } else {
            getMenuInflater().inflate(R.menu.main, menu);

        }
        return true;


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every option is passed to RadioUtils with the current playlistManager, and true is
        // returned whatever the item.
        RadioUtils.handleOptionsItem(activity, item, context, playlistManager);
        return true;
    }
}
