/*
 * Shows a list of radio stations and a mini player bar. The "type" extra picks the list: the
 * shared favourites or recently played lists held in RadioUtils, or stations fetched from the
 * server. For fetched lists, fetchFmList builds a query string from intent extras, parses the JSON
 * reply into FmItem objects and shows them through FmListAdapter. Playback goes through the
 * application's PlaylistManager: playFmAt hands it a list and a position. Between onResume and
 * onPause the activity is registered as playlist and progress listener, updates the bar and calls
 * RadioUtils to report listens and station errors. onResume first replays the current player state
 * through syncPlaybackState.
 */
package obdavia.tamilfmworld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.adapters.FmListAdapter;
import obdavia.tamilfmworld.models.FmItem;
import obdavia.tamilfmworld.manager.PlaylistManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FmListActivity extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
		com.devbrackets.android.playlistcore.listener.PlaylistListener<FmItem>, com.devbrackets.android.playlistcore.listener.ProgressListener {
	/**
	 * Both fields point at this activity once onCreate has run, so the anonymous listeners below
	 * can reach it without qualified this.
	 */
	public Context context = null;
	public Activity activity;
	/**
	 * Null until fetchFmList runs; that method appends to whatever it already holds, and onCreate
	 * calls it at most once.
	 */
	public String queryString = null;
	// True while the resume sync replays the current state, so a replay reports nothing again.
	boolean replaying = false;

	/**
	 * The application's shared manager, stored by onResume and playFmAt; the play button and
	 * onPause use it and rely on onResume having set it first.
	 */
	public PlaylistManager playbackManager;
	public TextView fmNameView;
	public TextView playbackStateView;
	public ImageView fmImageView;
	public ImageView playButton;
	public ProgressBar loadingIndicator;
	public RequestManager imageLoader;
	
	/**
	 * onCreate reads these without a null check, so the launching intent must carry extras, at
	 * least "type".
	 */
	public Bundle extras = null;
	/**
	 * Chooses the list source in onCreate, is passed to each adapter, and tells playFmAt which
	 * list to hand to the player.
	 */
	public String listType;
	public String logTag = "FmListActivity";
	
	public ImageView backButton;
	EditText searchText;
	ImageButton searchButton;

	public ProgressBar listLoadingBar;
	
	public RecyclerView recyclerView = null;
	public LinearLayout emptyView = null;
	AdView adView = null;

	FmListAdapter adapter = null;
	/**
	 * Filled by the last successful fetch; cleared and refilled in place by onSuccess, and given
	 * to the player as is by playFmAt.
	 */
	List<FmItem> fmList = new ArrayList<FmItem>(); 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();
		// The default "FM LIST" matches none of the branches below, so such a launch shows no list
		// and starts no fetch.
		listType = extras.getString("type", "FM LIST");
		context = this;
		activity = this;
		setContentView(R.layout.activity_fmlist);

		RadioUtils.applyTheme(activity);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		// Glide requests bound to this activity's lifecycle; used only for the station artwork in
		// the mini player.
		imageLoader = com.bumptech.glide.Glide.with(this);
		listLoadingBar = (ProgressBar) findViewById(R.id.listloading);

		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.onBackPressed();
			}
		});
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		drawerLayout.setScrimColor(Color.TRANSPARENT);
		android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// Moves the content along with the drawer and shrinks the back button. Example: a
				// 300 px drawer at slideOffset 0.5 shifts the content 150 px and scales the button
				// to 0.5; fully open gives scale 0.
				float moveFactor = (drawerView.getWidth() * slideOffset);
				mainLayout.setTranslationX(moveFactor);
				backButton.setScaleX(1 - slideOffset);
				backButton.setScaleY(1 - slideOffset);
			}
		};
		drawerLayout.addDrawerListener(toggle);
		toggle.syncState();

		searchText = (EditText) toolbar.findViewById(R.id.search_text);
		searchButton = (ImageButton) toolbar.findViewById(R.id.search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only text does nothing. A search opens another
				// FmListActivity on top, typed "search", sorted by listen count descending, 100
				// per page; fetchFmList encodes the trimmed text carried in fm_name.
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
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled; returning false for other actions
				// or blank text leaves the event to the system.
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
					} else {
						return false;
					}
				}
				return false;
			}
		});

		// Taps on the mini player bar are handled by RadioUtils.
		RadioUtils.bindPlayerClick(findViewById(R.id.smallPlayer), context);
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);
		emptyView = (LinearLayout) findViewById(R.id.mEmptyView);
		// Each branch compares listType with a different string, so at most one runs. Favourites
		// and recent show the shared lists with no network call; the rest fetch with filters from
		// extras.
		if (listType.equals("most_popular")) {
			((TextView) findViewById(R.id.page_title)).setText("Most Popular");
			fetchFmList();
		}
		if (listType.equals("most_liked")) {
			((TextView) findViewById(R.id.page_title)).setText("Most Liked");
			fetchFmList();
		}
		if (listType.equals("favourites")) {
			((TextView) findViewById(R.id.page_title)).setText("Favourites");
			showFavourites();

		}
		if (listType.equals("recent")) {
			((TextView) findViewById(R.id.page_title)).setText("Recently Played");
			showRecent();

		}
		if (listType.equals("all_stations")) {
			((TextView) findViewById(R.id.page_title)).setText("All Stations");
			fetchFmList();
		}
		if (listType.equals("search")) {
			((TextView) findViewById(R.id.page_title)).setText("Search - " + extras.getString("fm_name", ""));
			fetchFmList();

		}
		if (listType.equals("genre_fmlist")) {
			((TextView) findViewById(R.id.page_title)).setText(extras.getString("page_title", "Genre FM List"));
			fetchFmList();
		}
		if (listType.equals("language_fmlist")) {
			((TextView) findViewById(R.id.page_title)).setText(extras.getString("page_title", "Language FM List"));
			fetchFmList();
		}
		if (listType.equals("city_fmlist")) {
			((TextView) findViewById(R.id.page_title)).setText(extras.getString("page_title", "City FM List"));
			fetchFmList();
		}
		// The banner is built only when both ad flags are false; any exception while building it
		// is printed and the screen carries on without an ad.
		try {
			if (!RadioUtils.adsHidden && !RadioUtils.noAdToday) {
				LinearLayout adLayout = (LinearLayout) findViewById(R.id.adlayout);
				adView = new AdView(context);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId(RadioUtils.adUnitId);
				adLayout.addView(adView);
				// This local Bundle hides the extras field; it only carries AdMob's
				// "max_ad_content_rating" set to "G".
				Bundle extras = new Bundle();
				extras.putString("max_ad_content_rating", "G");
				com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
				adView.loadAd(adRequest);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// Fills RadioUtils.favourites, which onSuccess scans to mark fetched stations as
		// favourites.
		RadioUtils.loadFavourites(this);
		//adding player code
		initViews();
        // Runs after initViews, because the listener is attached to the playButton that initViews
        // looks up.
        setPlayButtonListener();
		
	}
	
	/**
     * Retrieves and initialized the views associated with this object
     */
    public void initViews() {
        // Views of the mini player bar; the playlist callbacks below write to them.
        loadingIndicator = (ProgressBar)findViewById(R.id.loading);
        fmImageView = (ImageView)findViewById(R.id.fm_image_player);
        playButton = (ImageView)findViewById(R.id.playbutton);
        fmNameView = (TextView)findViewById(R.id.fm_name_player);
        playbackStateView = (TextView)findViewById(R.id.playbackstate_player);
    }
	
	//play button 
	/**
     * Sets the {@link android.view.View.OnClickListener} to call
     * the appropriate functions when the play button is clicked
     */
    public void setPlayButtonListener() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {	
					// Toggles pause and play on the shared manager stored by onResume.
					playbackManager.invokePausePlay();
            }
        });
    }
    
   
    
    /**
     * Swaps the spinner for the button, then shows a pause icon while playing and a play icon
     * otherwise.
     */
    public void setPlayingState(boolean isPlaying) {
        showPlayButton();
        setPlayIcon(isPlaying);
    }
    
    public void setPlayIcon(boolean isPlaying) {
        int id = isPlaying ? R.drawable.playlistcore_ic_pause_black : R.drawable.playlistcore_ic_play_arrow_black;
        playButton.setImageResource(id);
    }
    
    public void showPlayButton() {
        // INVISIBLE rather than GONE keeps both views' space, so the bar does not shift as they
        // swap.
        playButton.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.INVISIBLE);
    }
    
    public void showLoading() {
        playButton.setVisibility(View.INVISIBLE);
        loadingIndicator.setVisibility(View.VISIBLE);
    }
	
    /**
     * Plays the item at pos from the list this screen shows: a copy of the shared recent or
     * favourites list for those types, otherwise the fetched fmList. pos must be a valid index into that list. The
     * list is handed over before the position is set, and playback starts only when newFm is true.
     * Errors are printed and true is always returned.
     */
    public boolean playFmAt(boolean newFm, final int pos) {
		try {
			// Fetched again on each call rather than trusting the field.
			playbackManager = ((App) getApplicationContext()).getPlaylistManager();
			if (playbackManager != null) {
				if (listType.equals("recent")) {
					// Copies, as loadLastPlayed and loadFavourites refill the shared lists in place
					// and would move the player's position onto another station.
					playbackManager.setParameters(new ArrayList<>(RadioUtils.lastPlayed), pos);
					// All three branches set the same playlist id, then the position.
					playbackManager.setId(4L);
					playbackManager.setCurrentPosition(pos);
					// Reads the entry at pos from the shared list after the player got its copy.
					RadioUtils
							.addLastPlayed(context, RadioUtils.lastPlayed.get(pos).id, RadioUtils.lastPlayed.get(pos).name, RadioUtils.lastPlayed.get(pos).url, RadioUtils.lastPlayed.get(pos).genre, RadioUtils.lastPlayed.get(pos).city, RadioUtils.lastPlayed.get(pos).country, RadioUtils.lastPlayed.get(pos).language, RadioUtils.lastPlayed.get(pos).image, false);
				}

				else if (listType.equals("favourites")) {
					playbackManager.setParameters(new ArrayList<>(RadioUtils.favourites), pos);
					playbackManager.setId(4L);
					playbackManager.setCurrentPosition(pos);
					RadioUtils.addLastPlayed(context, RadioUtils.favourites.get(pos).id, RadioUtils.favourites.get(pos).name, RadioUtils.favourites.get(pos).url, RadioUtils.favourites.get(pos).genre, RadioUtils.favourites.get(pos).city, RadioUtils.favourites.get(pos).country, RadioUtils.favourites.get(pos).language, RadioUtils.favourites.get(pos).image, true);
				}

				else {
					 // The fetched list is handed over without a copy, so the player shares it
					 // with onSuccess, which clears and refills it.
					 playbackManager.setParameters(fmList, pos);
					 playbackManager.setId(4L);
					 playbackManager.setCurrentPosition(pos);
					 RadioUtils.addLastPlayed(context, fmList.get(pos).id, fmList.get(pos).name, fmList.get(pos).url, fmList.get(pos).genre, fmList.get(pos).city, fmList.get(pos).country, fmList.get(pos).language, fmList.get(pos).image, true);
				}
		
			// With newFm false, the list and position are set but nothing starts playing.
			if (newFm) {
				playbackManager.play(0L, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	return true;
	}
	
	    /**
     * Updates the UI to reflect the current playback state and item meta-data
     */
    private void syncPlaybackState() {
        // Pushes the current item through the same callback as a live change, so the bar shows the
        // right station on return.
        com.devbrackets.android.playlistcore.data.PlaylistItemChange<FmItem> itemChange = playbackManager.getCurrentItemChange();
        if (itemChange != null) {
            //Updates the item meta-data
            onPlaylistItemChanged(itemChange.getCurrentItem(), itemChange.getHasNext(), itemChange.getHasPrevious());
        }
        
        //Updates the playback state
        com.devbrackets.android.playlistcore.data.PlaybackState playbackState = playbackManager.getCurrentPlaybackState();
        // A STOPPED player is not replayed, so the bar keeps its layout state when nothing is
        // playing.
        if (playbackState != com.devbrackets.android.playlistcore.data.PlaybackState.STOPPED) {
            replaying = true;
            onPlaybackStateChanged(playbackState);
            replaying = false;
        }
        
        // Progress is replayed too, though onProgressUpdated ignores it.
        com.devbrackets.android.playlistcore.data.MediaProgress progressState = playbackManager.getCurrentProgress();
        if (progressState != null) {
            onProgressUpdated(progressState);
        }
    }
    
    
    @Override
    public boolean onProgressUpdated(com.devbrackets.android.playlistcore.data.MediaProgress progress) {
        return true;
    }
    
    @Override
    public boolean onPlaylistItemChanged(final FmItem currentItem, boolean hasNext, boolean hasPrevious) {
        if (currentItem != null) {
            // Glide loads the artwork asynchronously into the bar.
            imageLoader.load(currentItem.getImageUrl()).into(fmImageView);
            fmNameView.setText(currentItem.getName());
            
        }
        return true;
    }
    
    @Override
    public boolean onPlaybackStateChanged(com.devbrackets.android.playlistcore.data.PlaybackState playbackState) {
        switch (playbackState) {
            // All three preparation states show "Loading" with the spinner in place of the button.
            case PREPARING:
            case RETRIEVING:
            case SEEKING:
                playbackStateView.setText("Loading");
            	showLoading();
                break;
            case PLAYING:
                playbackStateView.setText("Playing");
                setPlayingState(true);
                // Runs on every transition into PLAYING, including resuming after a pause, but not
                // on the state replayed by syncPlaybackState.
                if (playbackManager != null && playbackManager.getCurrentItem() != null && !replaying) {
                	RadioUtils.reportListen(playbackManager.getCurrentItem().id);
                }
                break;
            case PAUSED:
                playbackStateView.setText("Paused");
                setPlayingState(false);
                break;
            // STOPPED leaves the bar as it is.
            case STOPPED:
                break;
            case ERROR:
            	playbackStateView.setText("Error");
                setPlayingState(false);  
                // Same guard as for PLAYING, so a replayed error is not reported again.
                if (playbackManager != null && playbackManager.getCurrentItem() != null && !replaying) {
                    RadioUtils.reportStationError(playbackManager.getCurrentItem().id);
                }
                break;
        }
        return true;
    }
	
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Back first closes an open drawer; only a back with the drawer closed leaves the screen.
		if (drawer.isDrawerOpen(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Navigation is left to RadioUtils; returning true lets the drawer show the item as
		// selected.
		RadioUtils.handleNavigation(activity, item, context);
		return true;
	}

	public void fetchFmList() {
		try {
			// On the first call queryString is null, so page takes "?" and every later parameter
			// "&". Example with only a type extra:
			// "?page=1&pagesize=150&sortby=true&sorttype=DESC&sortcolumn=fm_listen_count&groupcolumn=&..."
			if (queryString == null) {
				queryString = "?page=" + extras.getString("page", "1");
			} else {
				queryString = queryString + "&page=" + extras.getString("page", "1");
			}
			if (queryString == null) {
				queryString = "?pagesize=" + extras.getString("pagesize", "150");
			} else {
				queryString = queryString + "&pagesize=" + extras.getString("pagesize", "150");
			}

			if (queryString == null) {
				queryString = "?sortby=" + extras.getString("sortby", "true");
			} else {
				queryString = queryString + "&sortby=" + extras.getString("sortby", "true");
			}
			if (queryString == null) {
				queryString = "?sorttype=" + extras.getString("sorttype", "DESC");
			} else {
				queryString = queryString + "&sorttype=" + extras.getString("sorttype", "DESC");
			}
			if (queryString == null) {
				queryString = "?sortcolumn=" + extras.getString("sortcolumn", "fm_listen_count");
			} else {
				queryString = queryString + "&sortcolumn=" + extras.getString("sortcolumn", "fm_listen_count");
			}
			if (queryString == null) {
				queryString = "?groupcolumn=" + extras.getString("groupcolumn", "");
			} else {
				queryString = queryString + "&groupcolumn=" + extras.getString("groupcolumn", "");
			}
			if (queryString == null) {
				// Country, language and state fall back to RadioUtils values when extras lack
				// them; other filters default to empty and are still sent as empty parameters.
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
				// The state parameter falls back to RadioUtils.city, used here as it stands.
				queryString = "?fm_state_name=" + extras.getString("fm_state_name", RadioUtils.city);
			} else {
				queryString = queryString + "&fm_state_name=" + extras.getString("fm_state_name", RadioUtils.city);
			}
			// the search text is user input, so it is encoded before going into the query
			if (queryString == null) {
				queryString = "?fm_name=" + URLEncoder.encode(extras.getString("fm_name", ""), "UTF-8");
			} else {
				queryString = queryString + "&fm_name=" + URLEncoder.encode(extras.getString("fm_name", ""), "UTF-8");
			}
			if (queryString == null) {
				queryString = "?fm_id=" + extras.getString("fm_id", "");
			} else {
				queryString = queryString + "&fm_id=" + extras.getString("fm_id", "");
			}
			if (queryString == null) {
				queryString = "?fm_genre_id=" + extras.getString("fm_genre_id", "");
			} else {
				queryString = queryString + "&fm_genre_id=" + extras.getString("fm_genre_id", "");
			}
			if (queryString == null) {
				queryString = "?fm_city_id=" + extras.getString("fm_city_id", "");
			} else {
				queryString = queryString + "&fm_city_id=" + extras.getString("fm_city_id", "");
			}
			if (queryString == null) {
				queryString = "?fm_language_id=" + extras.getString("fm_language_id", "");
			} else {
				queryString = queryString + "&fm_language_id=" + extras.getString("fm_language_id", "");
			}
			// A new client per call; the handler is created on the main thread and delivers its
			// callbacks there, so they can touch views directly.
			com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
			Log.i(logTag, RadioUtils.baseUrl + "api/fmcolumn" + queryString);
			client.get(RadioUtils.baseUrl + "api/fmcolumn" + queryString, new com.loopj.android.http.AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					// The bar is hidden again by the success handler after the list is shown or
					// on a reply it cannot read, or by the failure handler.
					listLoadingBar.setVisibility(View.VISIBLE);

				}

				@Override
				public void onRetry(int arg0) {
				}

				@Override
				public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] arg1, byte[] response) {
					try {
						// Uses the platform default charset; a null body throws here and lands in
						// the catch below.
						String _response = new String(response);
						System.out.println("response::::" + _response);
						JSONObject jsonObject = new JSONObject(_response);
						// Cleared before the result check, so a reply whose result is not
						// "success" shows an empty list with the empty view visible.
						fmList.clear();
						if (jsonObject.getString("result").equals("success")) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject respObjectItem = jsonArray.getJSONObject(i);
								Log.i(logTag, "_response " + respObjectItem.optString("fm_name"));
								String fm_id = respObjectItem.optString("fm_id");
								String fm_name = respObjectItem.optString("fm_name");
								String fmRegionName = respObjectItem.optString("fm_region_name");
								String fmCountryName = respObjectItem.optString("fm_country_name");
								String fmCityName = respObjectItem.optString("fm_city_name");
								String fm_genre = respObjectItem.optString("fm_genre");
								String fm_genre_id = respObjectItem.optString("fm_genre_id");
								String fmregionId = respObjectItem.optString("fm_region_id");
								String fmcountryId = respObjectItem.optString("fm_country_id");
								String fmCityId = respObjectItem.optString("fm_city_id");
								String fm_image = respObjectItem.optString("fm_image");
								String fm_url = respObjectItem.optString("fm_url");
								String fmLanguageName = respObjectItem.optString("fm_language_name");
								String fmStream = respObjectItem.optString("fm_stream");
								
								String fmListenCount = respObjectItem.optString("fm_listen_count");
								String fmFavCount = respObjectItem.optString("fm_fav_count");
								boolean fav = false;
								// Linear scan of the favourites; once a match sets fav it stays
								// true.
								for (int j = 0; j < RadioUtils.favourites.size(); j++) {
									if (RadioUtils.favourites.get(j).id.equals(fm_id)) {
										fav = true;
									}
								}
								fmList.add(new FmItem(true, fm_id, fm_name, fmRegionName, fmCountryName, fmCityName, fm_genre,  fm_genre_id, fmregionId, fmcountryId, fmCityId, fm_image, fm_url, fmStream, 
										fmLanguageName, fmListenCount, fmFavCount, fav));
							}
						}
						// A new adapter on each success. The observer overrides only onChanged, so
						// notifyDataSetChanged updates the empty view but range notifications do
						// not.
						adapter = new FmListAdapter(context, fmList, listType);
						recyclerView.setAdapter(adapter);
						emptyView.setVisibility((adapter.getItemCount() == 0) ? View.VISIBLE : View.GONE);
						adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
							@Override
							public void onChanged() {
								super.onChanged();
								updateEmptyView();
							}

							void updateEmptyView() {
								emptyView.setVisibility((adapter.getItemCount() == 0) ? View.VISIBLE : View.GONE);
							}
						});
						listLoadingBar.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
						listLoadingBar.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
					// A failure only hides the bar; the empty view is not shown and nothing is
					// retried.
					listLoadingBar.setVisibility(View.GONE);

				}
			});

		} catch (Exception e) {
			// Only errors raised before the request is sent reach here, such as an encoding
			// failure or missing extras.
			e.printStackTrace();
		}
	}

	public void showFavourites() {
		try {
			// The adapter holds the shared favourites list itself, so when onResume refills it in
			// place, the notifyDataSetChanged call there shows the new content.
			adapter = new FmListAdapter(context, RadioUtils.favourites, listType);
			recyclerView.setAdapter(adapter);
			emptyView.setVisibility((adapter.getItemCount() == 0) ? View.VISIBLE : View.GONE);
			adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					updateEmptyView();
				}

				void updateEmptyView() {
					emptyView.setVisibility((adapter.getItemCount() == 0) ? View.VISIBLE : View.GONE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showRecent() {
		try {
			// Same pattern as showFavourites, backed by the shared recently played list.
			adapter = new FmListAdapter(context, RadioUtils.lastPlayed, listType);
			recyclerView.setAdapter(adapter);
			emptyView.setVisibility((adapter.getItemCount() == 0) ? View.VISIBLE : View.GONE);
			adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					updateEmptyView();
				}

				void updateEmptyView() {
					emptyView.setVisibility((adapter.getItemCount() == 0) ? View.VISIBLE : View.GONE);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the manager stops calling into this activity
        // while it is paused.
        playbackManager.unRegisterPlaylistListener(this);
        playbackManager.unRegisterProgressListener(this);
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// The theme is applied again on every resume as well as in onCreate.
		RadioUtils.applyTheme(activity);
        playbackManager = ((App) getApplicationContext()).getPlaylistManager();
        // Registers before syncing, so the bar shows the current state and then follows live
        // changes.
        playbackManager.registerPlaylistListener(this);
        playbackManager.registerProgressListener(this);
        syncPlaybackState();
        // Reloads the shared lists and redraws the adapter, so favourite marks and recent entries
        // reflect changes made while this screen was paused.
        RadioUtils.loadFavourites(context);
        RadioUtils.loadLastPlayed(context);
        if (adapter!=null) {
        	adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The menu choice follows the same two ad flags as the banner in onCreate.
		if (!RadioUtils.adsHidden && !RadioUtils.noAdToday) {
			getMenuInflater().inflate(R.menu.main, menu);
		} else {
			getMenuInflater().inflate(R.menu.main_no_ad, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every option item goes to RadioUtils along with the manager, and is always reported as
		// handled.
		RadioUtils.handleOptionsItem(activity, item, context, playbackManager);
		return true;
	}

	
}
