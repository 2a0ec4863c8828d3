/*
 * Shows a list of radio genres fetched from a web API and keeps a small player bar in step with
 * the app's shared playlist manager. onCreate wires up the toolbar, navigation drawer, search box,
 * optional banner ad and list, then loadGenres builds a query from the launch extras and fills the
 * RecyclerView from the JSON reply. onResume fetches the playlist manager from App, registers this
 * activity for playlist and progress callbacks and replays the current player state into them;
 * onPause unregisters both listeners. Playback callbacks update the bar and report listens or
 * station errors through RadioUtils, and the replaying flag keeps a replayed state from being
 * reported twice.
 */
package obdavia.tamilfmworld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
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
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.adapters.GenreAdapter;
import obdavia.tamilfmworld.manager.PlaylistManager;
import obdavia.tamilfmworld.models.FmItem;
import obdavia.tamilfmworld.models.GenreItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the drawer menu listener and the PlaylistCore playlist and progress listeners itself:
 * onCreate hands it to the NavigationView, and onResume registers it with the playlist manager, so
 * all three kinds of events land in the methods below.
 */
public class GenresListActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, com.devbrackets.android.playlistcore.listener.PlaylistListener<FmItem>, com.devbrackets.android.playlistcore.listener.ProgressListener {

    /**
     * Both context and activity point at this activity once onCreate runs, and the anonymous
     * listeners use them in place of an outer this.
     */
    public Context context = null;
    /**
     * Query string for the genre request; it is null until loadGenres starts it with "?" and is
     * then kept on the field.
     */
    public String query = null;
    // True while the resume sync replays the current state, so a replay reports nothing again.
    boolean replaying = false;
    /**
     * Screen type taken from the launch extras, "FM LIST" when absent, and handed unchanged to
     * each new GenreAdapter.
     */
    public String type;
    public Activity activity;
    /**
     * Launch extras read in onCreate; loadGenres takes every query value from this bundle, each
     * with its own default.
     */
    public Bundle extras = null;
    public String logTag = "GenresListActivity";
    public ProgressBar loadingProgress;
    public RecyclerView recyclerView = null;
    public LinearLayout emptyView = null;
    AdView adView = null;
    GenreAdapter adapter = null;
    /**
     * Backing list for the adapter, reused across replies: each successful reply clears it and
     * then refills it.
     */
    List<GenreItem> genres = new ArrayList<GenreItem>();
    /**
     * Spinner for the genre request; loadingProgress, set in initViews, is the separate spinner in
     * the player bar.
     */
    public ProgressBar listLoadingProgress;
    public ImageView backButton;
    EditText searchText;
    ImageButton searchButton;

    public ImageView playerImage;
    public TextView fmNameText;
    public ImageView playButton;
    public TextView playbackStateText;
    /**
     * Shared manager from App, assigned only in onResume, so it is still null while onCreate runs.
     */
    public PlaylistManager playlistManager;
    public RequestManager imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch intent must carry extras, since type is read here and loadGenres reads every
        // query value from this bundle.
        extras = getIntent().getExtras();
        type = extras.getString("type", "FM LIST");
        context = this;
        activity = this;
        setContentView(R.layout.activity_fmlist);
        // The theme is applied after the layout is set, and again on each onResume.
        RadioUtils.applyTheme(activity);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Glide request manager tied to this activity's lifecycle; onPlaylistItemChanged uses it
        // to load station art into the player bar.
        this.imageLoader = com.bumptech.glide.Glide.with(this);
        listLoadingProgress = (ProgressBar) findViewById(R.id.listloading);
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        // A transparent scrim keeps the main content undimmed while it slides along with the
        // drawer.
        drawer.setScrimColor(Color.TRANSPARENT);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            // Moves the main content along with the drawer and shrinks the back button
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Worked example: with a 300 px drawer half open (slideOffset 0.5), the content
                // shifts 150 px to the right and the back button is drawn at half size; fully
                // open, the button scales to zero.
                float moveFactor = (drawerView.getWidth() * slideOffset);
                mainLayout.setTranslationX(moveFactor);
                backButton.setScaleX(1 - slideOffset);
                backButton.setScaleY(1 - slideOffset);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }
        };
        drawer.addDrawerListener(drawerToggle);
        // syncState sets the toggle icon to match the drawer's current open or closed state.
        drawerToggle.syncState();
        searchText = (EditText) mToolbar.findViewById(R.id.search_text);
        searchButton = (ImageButton) mToolbar.findViewById(R.id.search_button);
        // The button and the keyboard search action build the same request, and blank or
        // whitespace-only text is ignored. For example, "  Hits " opens FmListActivity with
        // fm_name "Hits", sorted by fm_listen_count in descending order, 100 per page.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchText.getText().toString().trim().equals("")) {
                    Intent fmlist1 = new Intent(context, FmListActivity.class);

                    fmlist1.putExtra("type", "search");
                    fmlist1.putExtra("sorttype", "DESC");
                    fmlist1.putExtra("sortcolumn", "fm_listen_count");
                    fmlist1.putExtra("pagesize", "100");
                    fmlist1.putExtra("fm_name", searchText.getText().toString().trim());
                    context.startActivity(fmlist1);
                }
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only when a search was launched; other actions and blank text
                // return false, so the keyboard's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!searchText.getText().toString().trim().equals("")) {
                        Intent fmlist1 = new Intent(context, FmListActivity.class);

                        fmlist1.putExtra("type", "search");
                        fmlist1.putExtra("sorttype", "DESC");
                        fmlist1.putExtra("sortcolumn", "fm_listen_count");
                        fmlist1.putExtra("pagesize", "100");
                        fmlist1.putExtra("fm_name", searchText.getText().toString().trim());
                        context.startActivity(fmlist1);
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
        // Vertical linear list built with the application context.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(mLayoutManager);
        emptyView = (LinearLayout) findViewById(R.id.mEmptyView);
        ((TextView) findViewById(R.id.page_title)).setText("Genres");
        // This only starts the request; the reply arrives asynchronously and may land after
        // onResume has already run.
        loadGenres();
        try {
            // The banner is built only when neither flag is set, and any exception while building
            // it is printed so that the rest of onCreate still runs.
            if (RadioUtils.adsHidden||RadioUtils.noAdToday) {
            } else {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.adlayout);
                this.adView = new AdView(this.context);
                this.adView.setAdSize(AdSize.SMART_BANNER);
                this.adView.setAdUnitId(RadioUtils.adUnitId);
                linearLayout.addView(this.adView);
                // This local Bundle hides the extras field, so the launch extras that loadGenres
                // reads stay untouched; it only carries the maximum ad content rating to the AdMob
                // adapter.
                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", "G");
                AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                this.adView.loadAd(request);
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }

        RadioUtils.updateNavigationMenu(this);

        // initViews must run before initPlayButtonListener, which dereferences playButton.
        initViews();
        initPlayButtonListener();
    }

    /**
     * Looks up the player bar views; the playback callbacks write into these fields, so this must
     * run before onResume registers the listeners.
     */
    public void initViews() {
        loadingProgress = (ProgressBar) findViewById(R.id.loading);
        playerImage = (ImageView) findViewById(R.id.fm_image_player);
        playButton = (ImageView) findViewById(R.id.playbutton);
        fmNameText = (TextView) findViewById(R.id.fm_name_player);
        playbackStateText = (TextView) findViewById(R.id.playbackstate_player);
    }

    /**
     * Each tap toggles play and pause on the shared manager; playlistManager is assigned only in
     * onResume, so this relies on taps arriving after the activity has resumed.
     */
    public void initPlayButtonListener() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistManager.invokePausePlay();
            }
        });
    }

    /**
     * Swaps the spinner for the button, then shows the pause icon while playing and the play icon
     * otherwise.
     */
    public void setPlaying(boolean isPlaying) {
        showPlayButton();
        updatePlayIcon(isPlaying);
    }

    public void updatePlayIcon(boolean playing) {
        int resId = playing ? R.drawable.playlistcore_ic_pause_black : R.drawable.playlistcore_ic_play_arrow_black;
        playButton.setImageResource(resId);
    }

    public void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Both swaps use INVISIBLE rather than GONE, so the button and spinner keep their space and
     * the bar does not reflow.
     */
    public void showLoading() {
        playButton.setVisibility(View.INVISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
    }
    /**
     * Pushes the manager's current state through the same callbacks that live events use, so the
     * bar is correct after a resume: the item first, then the playback state unless STOPPED, then
     * the progress.
     */
    private void restorePlayerState() {
        com.devbrackets.android.playlistcore.data.PlaylistItemChange<FmItem> itemChange = playlistManager.getCurrentItemChange();
        if (itemChange != null) {
            onPlaylistItemChanged(itemChange.getCurrentItem(), itemChange.getHasNext(), itemChange.getHasPrevious());
        }
        com.devbrackets.android.playlistcore.data.PlaybackState currentState = playlistManager.getCurrentPlaybackState();
        if (currentState != com.devbrackets.android.playlistcore.data.PlaybackState.STOPPED) {
            // The flag is set only around the state replay, so onPlaybackStateChanged skips the
            // listen or error report for a state already seen before the pause.
            replaying = true;
            onPlaybackStateChanged(currentState);
            replaying = false;
        }
        com.devbrackets.android.playlistcore.data.MediaProgress currentProgress = playlistManager.getCurrentProgress();
        if (currentProgress != null) {
            onProgressUpdated(currentProgress);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every drawer item goes to RadioUtils, and returning true marks the item as selected.
        RadioUtils.handleNavigation(activity, item, context);
        return true;
    }

    /**
     * Appends thirteen parameters from the launch extras, each with a fixed or RadioUtils default,
     * then GETs api/fmcolumn asynchronously. With no extras, the query begins
     * "?page=1&pagesize=150&sortby=true&sorttype=DESC&sortcolumn=columncount&groupcolumn=fm_genre_id&fm_country_name="
     * followed by RadioUtils.country.
     */
    public void loadGenres() {
        try {
            // Only a parameter appended while query is null gets "?"; from then on query is
            // non-null, so every later parameter is joined with "&".
            if(query==null){
                query = "?page="+extras.getString("page", "1");
            }else{
                query = query+"&page="+extras.getString("page", "1");
            }
            if(query==null){
                query = "?pagesize="+extras.getString("pagesize", "150");
            }else{
                query = query+"&pagesize="+extras.getString("pagesize", "150");
            }
            if(query==null){
                query = "?sortby="+extras.getString("sortby", "true");
            }else{
                query = query+"&sortby="+extras.getString("sortby", "true");
            }
            if(query==null){
                query = "?sorttype="+extras.getString("sorttype", "DESC");
            }else{
                query = query+"&sorttype="+extras.getString("sorttype", "DESC");
            }
            if(query==null){
                query = "?sortcolumn="+extras.getString("sortcolumn", "columncount");
            }else{
                query = query+"&sortcolumn="+extras.getString("sortcolumn", "columncount");
            }
            if(query==null){
                query = "?groupcolumn="+extras.getString("groupcolumn", "fm_genre_id");
            }else{
                query = query+"&groupcolumn="+extras.getString("groupcolumn", "fm_genre_id");
            }
            if(query==null){
                query = "?fm_country_name="+extras.getString("fm_country_name", RadioUtils.country);
            }else{
                query = query+"&fm_country_name="+extras.getString("fm_country_name", RadioUtils.country);
            }
            if(query==null){
                query = "?fm_genre_name="+extras.getString("fm_genre_name", "");
            }else{
                query = query+"&fm_genre_name="+extras.getString("fm_genre_name", "");
            }
            if(query==null){
                query = "?fm_language_name="+extras.getString("fm_language_name", RadioUtils.language);
            }else{
                query = query+"&fm_language_name="+extras.getString("fm_language_name", RadioUtils.language);
            }
            if(query==null){
                query = "?fm_city_name="+extras.getString("fm_city_name","");
            }else{
                query = query+"&fm_city_name="+extras.getString("fm_city_name","");
            }
            if(query==null){
                query = "?fm_state_name="+extras.getString("fm_state_name", RadioUtils.city);
            }else{
                query = query+"&fm_state_name="+extras.getString("fm_state_name", RadioUtils.city);
            }
            if(query==null){
                query = "?fm_name="+extras.getString("fm_name","");
            }else{
                query = query+"&fm_name="+extras.getString("fm_name","");
            }
            if(query==null){
                query = "?fm_id="+extras.getString("fm_id","");
            }else{
                query = query+"&fm_id="+extras.getString("fm_id","");
            }

            // A new client is created for each call, and its handler callbacks show and hide
            // listLoadingProgress around the request.
            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            Log.i(logTag, RadioUtils.baseUrl + "api/fmcolumn" + query);
            client.get(RadioUtils.baseUrl + "api/fmcolumn" + query, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    listLoadingProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes) {
                    try {
                        // The body is decoded with the platform default charset.
                        String strResponse = new String(bytes);
                        System.out.println("response::::" + strResponse);
                        JSONObject response = new JSONObject(strResponse);
                        // The list is cleared before result is checked, so a reply whose result is
                        // not "success" leaves an empty list and shows emptyView.
                        genres.clear();
                        if (response.getString("result").equals("success")) {
                            JSONArray data = response.getJSONArray("data");
                            for (int index = 0; index < data.length(); index++) {
                                JSONObject rowObject = data.getJSONObject(index);
                                Log.i(logTag, "_response " + rowObject.optString("fm_name"));
                                String genre = rowObject.optString("fm_genre");
                                String genre_id = rowObject.optString("fm_genre_id");
                                String columncount = rowObject.optString("columncount");
                                genres.add(new GenreItem(genre, genre_id, columncount));
                            }
                        }
                        // Each successful reply creates a new adapter and attaches the observer to
                        // it, so later notifyDataSetChanged calls from onResume re-check the empty
                        // view.
                        adapter = new GenreAdapter(context, genres, type);
                        recyclerView.setAdapter(adapter);
                        //Check if the adapter is empty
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
                        listLoadingProgress.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        // For a reply that is not JSON or has no result key, the error is printed
                        // and only the spinner is hidden.
                        ex.printStackTrace();
                        listLoadingProgress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable throwable) {
                    // A network or HTTP failure only hides the spinner; the list and empty view
                    // stay as they were.
                    listLoadingProgress.setVisibility(View.GONE);
                }

                @Override
                public void onRetry(int i) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These removals pair with the additions in onResume, so no callbacks arrive while paused.
        playlistManager.unRegisterPlaylistListener(this);
        playlistManager.unRegisterProgressListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RadioUtils.applyTheme(activity);
        playlistManager = ((App) getApplicationContext()).getPlaylistManager();
        playlistManager.registerPlaylistListener(this);
        playlistManager.registerProgressListener(this);

        restorePlayerState();
        RadioUtils.loadFavourites(context);
        RadioUtils.loadLastPlayed(context);
        if(adapter!=null) adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onPlaylistItemChanged(FmItem currentItem, boolean hasNext, boolean hasPrevious) {
        if (currentItem != null) {
            imageLoader.load(currentItem.getImageUrl()).into(playerImage);
            fmNameText.setText(currentItem.getName());
        }
        return true;
    }

    @Override
    public boolean onPlaybackStateChanged(com.devbrackets.android.playlistcore.data.PlaybackState state) {
        switch (state) {
            case RETRIEVING:
            case PREPARING:
            case SEEKING:
                playbackStateText.setText("Loading");
                showLoading();
                break;
            case PLAYING:
                playbackStateText.setText("Playing");
                setPlaying(true);
                // Every PLAYING callback reports a listen for the current station, including a
                // return to PLAYING after a pause, but not the state replayed by restorePlayerState.
                if(playlistManager!=null && playlistManager.getCurrentItem()!=null && !replaying) {
                    final FmItem item = playlistManager.getCurrentItem();
                    RadioUtils.reportListen(item.id);
                }
                break;
            case ERROR:
                playbackStateText.setText("Error");
                setPlaying(false);
                // An error report is sent only for a live ERROR that has a current item.
                final FmItem item = playlistManager.getCurrentItem();
                if(item!=null && !replaying)
                    RadioUtils.reportStationError(item.id);
                break;
            case PAUSED:
                playbackStateText.setText("Paused");
                setPlaying(false);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onProgressUpdated(com.devbrackets.android.playlistcore.data.MediaProgress currentProgress) {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(RadioUtils.adsHidden||RadioUtils.noAdToday) {
            getMenuInflater().inflate(R.menu.main_no_ad, menu);
        }else{
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions go to RadioUtils together with the manager, which is null until the first
        // onResume.
        RadioUtils.handleOptionsItem(activity, item, context, playlistManager);
        return true;
    }
}
