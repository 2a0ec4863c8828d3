/*
 * Main screen of a radio station app: it builds a toolbar with search, a drawer that slides the
 * content, three horizontal station rows (recent, popular and new), a small player bar, a banner
 * ad and popups for push notifications. Playback goes through the app-wide PlaylistManager from
 * App: startPlayback loads one station list into it and either starts it or leaves it paused, and
 * the row setup methods use it to preload a first station when nothing is queued. The activity
 * listens to the manager only between onResume and onPause, and syncPlayerState replays the
 * manager's current state into the callbacks on each resume. Notification handlers store the
 * notification and a flag, which showNotificationPopup and onAttachedToWindow read.
 */
package obdavia.tamilfmworld;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.adapters.HorizontalFmAdapter;
import obdavia.tamilfmworld.models.FmItem;
import obdavia.tamilfmworld.manager.PlaylistManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the drawer's navigation listener and as the playlist and progress listener for FmItem
 * playback, so one instance drives both the menu and the player bar.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        com.devbrackets.android.playlistcore.listener.PlaylistListener<FmItem>, com.devbrackets.android.playlistcore.listener.ProgressListener {
    /**
     * These five player bar views are null until bindPlayerViews fills them. Playback callbacks
     * and setupMoreLinks depend on them.
     */
    public ProgressBar progressBar;
    public ImageView fmImage;
    public ImageView playButton;
    public RequestManager imageLoader;
    public TextView fmNameText;
    public TextView playbackStateText;
    EditText searchText;
    ImageButton searchButton;
    public Button closePopupButton;
    /**
     * Points to the most recent popup from showNotificationPopup. Each call replaces it.
     */
    public PopupWindow notificationPopup;
    /**
     * Set by the received handler and by NotificationOpenHandler. showNotificationPopup reads its
     * payload, and while it is still null that method's read fails inside its try block, so no
     * popup appears.
     */
    public OSNotification notification;
    public RelativeLayout mainLayout;
    public LinearLayout mainContent;
    /**
     * Both activity and context are set to this instance in onCreate. Listeners and helper calls
     * use them.
     */
    public Activity activity;
    public Context context = null;
    public String pendingAction = null;
    public Bundle intentExtras = null;
    public String logTag = "MainActivity";
    public RecyclerView popularList = null;
    public RecyclerView newList = null;
    public RecyclerView recentList = null;
    /**
     * Each empty view is shown while its adapter has zero items and hidden otherwise. Observers
     * registered in the setup methods keep it that way.
     */
    public LinearLayout popularEmptyView = null;
    public LinearLayout newEmptyView = null;
    public LinearLayout recentEmptyView = null;
    AdView adView = null;
    HorizontalFmAdapter popularAdapter = null;
    HorizontalFmAdapter newAdapter = null;
    HorizontalFmAdapter recentAdapter = null;
    /**
     * Fetched from App in startPlayback and in onResume. It stays null until one of those runs.
     */
    public PlaylistManager playerController = null;

    /**
     * Set true by either OneSignal handler. While true, onCreate skips the rate reminder and
     * onAttachedToWindow shows the popup.
     */
    public boolean notificationShown = false;
    // True while syncPlayerState replays the current state, so a replay reports nothing again.
    boolean replaying = false;
    /**
     * Holds the one station built from an alarm intent in onCreate. The "alarm" branch of
     * startPlayback queues this list.
     */
    public List<FmItem> playlistItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here. Later intents delivered to this instance do not refresh it.
        intentExtras = getIntent().getExtras();
        context = this;
        activity = this;
        // Publishes this instance through a static field of RadioUtils before any other setup.
        RadioUtils.mainActivity = this;
        setContentView(R.layout.activity_main);
        RadioUtils.applyTheme(activity);

        // Runs before loadAd and onCreateOptionsMenu, which both read RadioUtils.noAdToday.
        RadioUtils.checkNoAdDay();

        MobileAds.initialize(context, RadioUtils.appId);
        // The tables are created before favourites and recent stations are loaded. The recent load
        // must finish before setupRecentList reads RadioUtils.lastPlayed.
        RadioUtils.createTables(activity, context);
        RadioUtils.loadFavourites(context);
        RadioUtils.loadLastPlayed(context);

        // The ad manager is created and loaded here. onActivityResult forwards results to it and
        // onDestroy destroys it.
        RadioUtils.adManager = new AdManager(activity);
        RadioUtils.adManager.load();
        loadAd();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The Glide request manager is tied to this activity and loads station images in
        // onPlaylistItemChanged.
        imageLoader = Glide.with(this);

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            // permitAll removes StrictMode checks on this thread, so disk or network work on the
            // main thread is not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        mainContent = (LinearLayout) findViewById(R.id.main_content);

        // A transparent scrim keeps the main content undimmed while the drawer is open.
        drawer.setScrimColor(Color.TRANSPARENT);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Slide the main content along with the drawer
                float moveFactor = (drawerView.getWidth() * slideOffset);
                // A 300 px drawer at slideOffset 0.5 moves the layout 150 px. Fully open (1.0)
                // moves it the full drawer width, and closed (0) puts it back at 0.
                mainLayout.setTranslationX(moveFactor);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

        };
        drawer.addDrawerListener(toggle);
        // Sets the toolbar's drawer icon to match the drawer's current open or closed state.
        toggle.syncState();
        searchText = (EditText) toolbar.findViewById(R.id.search_text);
        searchButton = (ImageButton) toolbar.findViewById(R.id.search_button);
        // Blank or whitespace-only text does nothing. Otherwise the text is trimmed, so "  abc "
        // searches "abc", and FmListActivity opens sorted by listen count, descending, 100 per
        // page.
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

        // Only the keyboard's search action is handled, with the same extras as the button. It
        // returns true only when a search was launched, so other actions and blank text fall back
        // to default handling.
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
                    return false;
                }
                return false;
            }
        });
        Log.i(logTag, "CREATE");
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Hands the small player bar to RadioUtils, which attaches its click handling.
        RadioUtils.bindPlayerClick(findViewById(R.id.smallPlayer), context);


        // An intent with PLAY set to "PLAY" builds one FmItem from its extras and starts it at
        // once. Because that queues one item, the preload checks in setupRecentList and
        // setupPopularList then find a non-empty manager and load nothing.
        if (getIntent().getStringExtra("PLAY") != null) {
            if (getIntent().getStringExtra("PLAY").equals("PLAY")) {
                Log.e("MyScheduledReceiver", getIntent().getStringExtra("fmname"));
                playlistItems.add(new FmItem(true, getIntent().getStringExtra("fmid"), getIntent().getStringExtra("fmname"), getIntent().getStringExtra("fmurl"), getIntent().getStringExtra("fmgenre"), getIntent().getStringExtra("fmcity"), getIntent().getStringExtra("fmcountry"), getIntent().getStringExtra("fmlanguage"), getIntent().getStringExtra("fmimage"), true));
                startPlayback(true, 0, "alarm");
            }
        }

        recentList = (RecyclerView) findViewById(R.id.recent_list);
        LinearLayoutManager horizontalRecent = new LinearLayoutManager(getApplicationContext());
        horizontalRecent.setOrientation(LinearLayoutManager.HORIZONTAL);
        recentList.setLayoutManager(horizontalRecent);
        // The recent row, like the other two, scrolls horizontally and has its own empty view.
        recentEmptyView = (LinearLayout) findViewById(R.id.recentEmptyView);
        // This must run before setupPopularList. The "popular" branch of startPlayback calls
        // recentAdapter.notifyDataSetChanged(), and recentAdapter is created here.
        setupRecentList();

        popularList = (RecyclerView) findViewById(R.id.popular_list);
        // Only the popular row has nested scrolling turned off.
        ViewCompat.setNestedScrollingEnabled(popularList, false);

        LinearLayoutManager horizontalPopular = new LinearLayoutManager(getApplicationContext());
        horizontalPopular.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalPopular.setReverseLayout(false);
        horizontalPopular.setStackFromEnd(false);
        popularList.setLayoutManager(horizontalPopular);
        popularEmptyView = (LinearLayout) findViewById(R.id.popularEmptyView);
        setupPopularList();

        newList = (RecyclerView) findViewById(R.id.newlyadded_list);
        LinearLayoutManager horizontalNewlyAdded = new LinearLayoutManager(getApplicationContext());
        horizontalNewlyAdded.setOrientation(LinearLayoutManager.HORIZONTAL);
        newList.setLayoutManager(horizontalNewlyAdded);
        newEmptyView = (LinearLayout) findViewById(R.id.newEmptyView);
        setupNewList();

        RadioUtils.loadFavourites(this);

        // Must run before setupMoreLinks, which sets a click listener on playButton, and before
        // onResume, whose replayed callbacks write to these views.
        bindPlayerViews();

        setupMoreLinks();

        // Notifications that arrive while the app is in the foreground are shown as system
        // notifications, and the device unsubscribes when notifications are disabled. A received
        // notification is stored, flagged and shown as a popup at once, while an opened one is
        // only stored and flagged.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).setNotificationOpenedHandler(new NotificationOpenHandler()).setNotificationReceivedHandler(
                new OneSignal.NotificationReceivedHandler() {
                    @Override
                    public void notificationReceived(OSNotification received) {
                        notification = received;
                        notificationShown = true;
                        showNotificationPopup();
                    }

                }
        ).init();
        // Tags this device with the app's package name string, so notifications can target it.
        OneSignal.sendTag("appid", getString(R.string.APP_PACKAGENAME));


        // The rate reminder is skipped if a notification has already set the flag by this point.
        if (!notificationShown)
            RadioUtils.checkRateReminder(context);
    }

    /**
     * Hides the ad container when ads are hidden or turned off for today. It tests the same two
     * flags as loadAd.
     */
    public void hideAdLayout() {
        if (RadioUtils.adsHidden || RadioUtils.noAdToday) {
            ((LinearLayout) findViewById(R.id.adlayout)).setVisibility(View.GONE);
        }
    }

    /**
     * When neither flag is set, it creates a smart banner and adds it to the ad layout. The
     * request passes a maximum content rating of "G" through AdMob network extras. Each call adds
     * another AdView, and any exception is printed and ignored.
     */
    public void loadAd() {
        try {
            if (!RadioUtils.adsHidden && !RadioUtils.noAdToday) {
                LinearLayout adLayout = (LinearLayout) findViewById(R.id.adlayout);
                adView = new AdView(context);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(RadioUtils.adUnitId);
                adLayout.addView(adView);

                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", "G");
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                adView.loadAd(adRequest);

            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Looks the views up through activity. If activity is null, the fields keep their earlier
     * values.
     */
    public void bindPlayerViews() {
        if (activity != null) {
            progressBar = (ProgressBar) activity.findViewById(R.id.loading);
            fmImage = (ImageView) activity.findViewById(R.id.fm_image_player);
            playButton = (ImageView) activity.findViewById(R.id.playbutton);
            fmNameText = (TextView) activity.findViewById(R.id.fm_name_player);
            playbackStateText = (TextView) activity.findViewById(R.id.playbackstate_player);
        }
    }

    /**
     * The two "more" links open FmListActivity with type most_popular or recent. The play button
     * toggles through playerController, which must be set by the time it is clicked; onResume sets
     * it.
     */
    public void setupMoreLinks() {
        TextView popularMoreBtn = (TextView) findViewById(R.id.popular_more);
        TextView recentMoreBtn = (TextView) findViewById(R.id.recent_more);
        popularMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FmListActivity.class);
                intent.putExtra("type", "most_popular");
                context.startActivity(intent);
            }
        });

        recentMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FmListActivity.class);
                intent.putExtra("type", "recent");
                context.startActivity(intent);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerController.invokePausePlay();
            }
        });
    }

    /**
     * Shows the button instead of the spinner, then draws pause while playing and play otherwise.
     */
    public void updatePlaybackUi(boolean isPlaying) {
        showPlayButton();
        setPlayPauseIcon(isPlaying);
    }

    public void setPlayPauseIcon(boolean isPlaying) {
        int drawable = isPlaying ? R.drawable.playlistcore_ic_pause_black : R.drawable.playlistcore_ic_play_arrow_black;
        playButton.setImageResource(drawable);
    }

    public void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * INVISIBLE keeps each view's space in the layout, so the bar does not shift when it switches
     * between spinner and button.
     */
    public void showLoadingIndicator() {
        playButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * listType picks the source list: "popular" is popularStations, "new" is newStations,
     * "recent" is lastPlayed and "alarm" is playlistItems. Any other value sets no playlist but
     * still seeks in whatever is loaded. The method always returns true, even after a caught
     * exception.
     */
    public boolean startPlayback(boolean startIfPlaying, int position, String listType) {
        try {
            // Fetched again on every call. If App returns null, nothing is queued or played and
            // the method still returns true.
            playerController = ((App) getApplicationContext()).getPlaylistManager();
            if (playerController != null) {
                // The branches are separate ifs, but only one can match a given string. This
                // branch queues the shared popularStations list itself at position, records the
                // station as last played and refreshes the recent row.
                if (listType.equals("popular")) {
                    playerController.setParameters(RadioUtils.popularStations, position);
                    playerController.setId(4L);
                    playerController.setCurrentPosition(position);
                    // For position 2, the nine fields of popularStations.get(2) are passed with a
                    // final true. An out-of-range position throws here after the playlist was
                    // already set, and the catch below swallows it, so nothing is played.
                    RadioUtils.addLastPlayed(context, RadioUtils.popularStations.get(position).id, RadioUtils.popularStations.get(position).name, RadioUtils.popularStations.get(position).url, RadioUtils.popularStations.get(position).genre, RadioUtils.popularStations.get(position).city, RadioUtils.popularStations.get(position).country, RadioUtils.popularStations.get(position).language, RadioUtils.popularStations.get(position).image, true);
                    recentAdapter.notifyDataSetChanged();
                }
                if (listType.equals("new")) {
                    playerController.setParameters(RadioUtils.newStations, position);
                    playerController.setId(4L);
                    playerController.setCurrentPosition(position);
                    RadioUtils.addLastPlayed(context, RadioUtils.newStations.get(position).id, RadioUtils.newStations.get(position).name, RadioUtils.newStations.get(position).url, RadioUtils.newStations.get(position).genre, RadioUtils.newStations.get(position).city, RadioUtils.newStations.get(position).country, RadioUtils.newStations.get(position).language, RadioUtils.newStations.get(position).image, true);
                    recentAdapter.notifyDataSetChanged();
                }
                if (listType.equals("recent")) {
                    // A copy, as loadLastPlayed refills the shared list in place and would move
                    // the player's position onto another station.
                    playerController.setParameters(new ArrayList<>(RadioUtils.lastPlayed), position);
                    playerController.setId(4L);
                    playerController.setCurrentPosition(position);
                    // Unlike the popular and new branches, this passes false as the final argument
                    // and does not refresh recentAdapter. onResume refreshes it instead.
                    RadioUtils.addLastPlayed(context, RadioUtils.lastPlayed.get(position).id, RadioUtils.lastPlayed.get(position).name, RadioUtils.lastPlayed.get(position).url, RadioUtils.lastPlayed.get(position).genre, RadioUtils.lastPlayed.get(position).city, RadioUtils.lastPlayed.get(position).country, RadioUtils.lastPlayed.get(position).language, RadioUtils.lastPlayed.get(position).image, false);
                }
                if (listType.equals("alarm")) {
                    // Queues the alarm's playlistItems and records nothing in the last-played
                    // list.
                    playerController.setParameters(playlistItems, position);
                    playerController.setId(4L);
                    playerController.setCurrentPosition(position);
                }

                // startIfPlaying true passes false to play as startPaused, and false passes true. The onCreate
                // paths use false, the alarm path uses true.
                if (startIfPlaying) {
                    // The 0L argument starts the stream at offset zero in both calls.
                    playerController.play(0L, false);
                } else {
                    playerController.play(0L, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Loads the item's image into fmImage through Glide and shows its name. A null item leaves
     * both views as they were, and hasNext and hasPrevious are not used.
     */
    @Override
    public boolean onPlaylistItemChanged(FmItem currentItem, boolean hasNext, boolean hasPrevious) {
        if (currentItem != null) {
            imageLoader.load(currentItem.getImageUrl()).into(fmImage);
            fmNameText.setText(currentItem.getName());
        }
        return true;
    }

    /**
     * Maps each state to a label and button. RETRIEVING, PREPARING and SEEKING show "Loading" with
     * the spinner. PAUSED shows the play icon, and ERROR logs, shows the play icon and reports the
     * station. States not listed, such as STOPPED, change nothing.
     */
    @Override
    public boolean onPlaybackStateChanged(com.devbrackets.android.playlistcore.data.PlaybackState playbackState) {
        switch (playbackState) {
            case RETRIEVING:
            case PREPARING:
            case SEEKING:
                playbackStateText.setText("Loading");
                showLoadingIndicator();
                break;
            // Every PLAYING notification reports a listen, except the one replayed by
            // syncPlayerState on each resume while a station plays.
            case PLAYING:
                playbackStateText.setText("Playing");
                updatePlaybackUi(true);
                if(playerController != null && !replaying) {
                    if (playerController.getCurrentItem() != null) {
                        RadioUtils.reportListen(playerController.getCurrentItem().id);
                    }
                }
                break;
            case PAUSED:
                playbackStateText.setText("Paused");
                updatePlaybackUi(false);
                break;
            case ERROR:
                Log.e(logTag, "PLAYBACK ERROR");
                playbackStateText.setText("Error");
                updatePlaybackUi(false);
                // Uses the same replay guard as PLAYING, so resuming while the player is in ERROR
                // does not report the station again.
                if(playerController != null && playerController.getCurrentItem() != null && !replaying) {
                    RadioUtils.reportStationError(playerController.getCurrentItem().id);
                }

                break;
        }
        return true;
    }

    /**
     * Progress is received but not shown.
     */
    @Override
    public boolean onProgressUpdated(com.devbrackets.android.playlistcore.data.MediaProgress progress) {
        return true;
    }

    /**
     * Listeners are detached while paused, so this replays the current item, state and progress into
     * the callbacks on resume. STOPPED is not replayed, and the views keep their last content in
     * that case.
     */
    private void syncPlayerState() {
        // If there is no item change, the name and image keep their previous content. It needs
        // playerController set, which onResume does first.
        com.devbrackets.android.playlistcore.data.PlaylistItemChange<FmItem> item = playerController.getCurrentItemChange();
        if (item != null) {
            //Synchronizes the current item
            onPlaylistItemChanged(item.getCurrentItem(), item.getHasNext(), item.getHasPrevious());
        }

        com.devbrackets.android.playlistcore.data.PlaybackState state = playerController.getCurrentPlaybackState();
        if (state != com.devbrackets.android.playlistcore.data.PlaybackState.STOPPED) {
            //Synchronizes the current playback state
            replaying = true;
            onPlaybackStateChanged(state);
            replaying = false;
        }

        // A replayed progress value reaches onProgressUpdated, which ignores it.
        com.devbrackets.android.playlistcore.data.MediaProgress progress = playerController.getCurrentProgress();
        if (progress != null) {
            //Synchronizes the current progress
            onProgressUpdated(progress);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            showExitDialog();
        }
    }

    /**
     * Delegates to RadioUtils. Returning true makes the NavigationView mark the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        RadioUtils.handleNavigation(activity, item, context);
        return true;
    }

    /**
     * With no manager or an empty queue, the first recent station is loaded paused. For example,
     * on a cold start with three recent stations, this queues recent station 0 and
     * setupPopularList then skips its preload. The observer reacts only to onChanged, which
     * notifyDataSetChanged triggers.
     */
    public void setupRecentList() {
        try {
            if (playerController == null || playerController.getItemCount() <= 0) {
                if (RadioUtils.lastPlayed.size() > 0) {
                    Log.e(logTag, "SET UP FIRST FM RECENT");
                    startPlayback(false, 0, "recent");
                }
            }
            recentAdapter = new HorizontalFmAdapter(context, RadioUtils.lastPlayed, "recent");
            recentList.setAdapter(recentAdapter);
            recentEmptyView.setVisibility(recentAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            recentAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    updateEmptyView();
                }

                void updateEmptyView() {
                    recentEmptyView.setVisibility(recentAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preloads popular station 0 paused only if nothing is queued yet. For example, with zero
     * recent stations and a non-empty popular list, this branch runs. Its startPlayback call
     * refreshes recentAdapter, so the recent row shows the newly recorded station.
     */
    public void setupPopularList() {
        try {
            if (playerController == null || playerController.getItemCount() <= 0) {
                if (RadioUtils.popularStations.size() > 0) {
                    Log.e(logTag, "SET UP FIRST FM");
                    startPlayback(false, 0, "popular");
                }
            }
            popularAdapter = new HorizontalFmAdapter(context, RadioUtils.popularStations, "popular");
            popularList.setAdapter(popularAdapter);
            popularEmptyView.setVisibility(popularAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

            popularAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    updateEmptyView();
                }

                void updateEmptyView() {
                    popularEmptyView.setVisibility(popularAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new-stations row never preloads playback. It only binds the adapter and keeps its empty
     * view in step.
     */
    public void setupNewList() {
        try {
            newAdapter = new HorizontalFmAdapter(context, RadioUtils.newStations, "new");
            newList.setAdapter(newAdapter);
            newEmptyView.setVisibility(newAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            newAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    updateEmptyView();
                }

                void updateEmptyView() {
                    newEmptyView.setVisibility(newAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerController.unRegisterPlaylistListener(this);
        playerController.unRegisterProgressListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("MediaService", "Destroying MediaService.");
        ((NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(100);
        RadioUtils.adManager.destroy();
        playerController.invokeStop();
        playerController.unRegisterPlaylistListener(this);
        playerController.unRegisterProgressListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RadioUtils.applyTheme(activity);
        playerController = ((App) getApplicationContext()).getPlaylistManager();
        // This class implements both listener interfaces, so both registrations are needed, and
        // onPause and onDestroy remove them the same way.
        playerController.registerPlaylistListener(this);
        playerController.registerProgressListener(this);
        syncPlayerState();
        if (recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Records the opened notification and sets the flag without showing anything.
     * onAttachedToWindow turns the flag into a popup.
     */
    class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            try {
                notification = result.notification;
                Log.e("british", "NotificationOpenHandler");

                notificationShown = true;
            }catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * "Yes" ends the whole process through System.exit(0). "Review" opens the store listing for
     * RadioUtils.packageName. "Background" moves the task back without destroying the activity, so
     * playback continues. The dialog can be cancelled with back.
     */
    public void showExitDialog() {
        try {
            AlertDialog.Builder diag = new AlertDialog.Builder(this)
                    .setTitle("Really Exit?")
                    .setMessage("Are you sure you want to exit?")
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            System.exit(0);
                        }
                    })
                    .setNegativeButton("Review", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + RadioUtils.packageName)));
                        }
                    })
                    .setNeutralButton("Background", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            moveTaskToBack(true);
                        }
                    });
            diag.show();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Chooses the menu with the ad entry or the ad-free menu, using the same two flags as loadAd.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!RadioUtils.adsHidden && !RadioUtils.noAdToday) {
            getMenuInflater().inflate(R.menu.main, menu);
        } else {
            getMenuInflater().inflate(R.menu.main_no_ad, menu);
        }
        return true;
    }

    /**
     * All options go to RadioUtils together with the current playerController, which may still be
     * null before the first onResume.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        RadioUtils.handleOptionsItem(activity, item, context, playerController);
        return true;
    }


    /**
     * Forwards results to the ad manager only when one exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RadioUtils.adManager != null)
            RadioUtils.adManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Title and message come from notification, and any failure is printed and swallowed.
     * The popup fills the screen and is centred on mainContent.
     */
    public void showNotificationPopup() {
        try {
            // The title and body are read first, so a missing notification fails here before
            // anything is inflated.
            Log.e("british", "NotificationOpenHandler");
            String title = notification.payload.title;
            String message = notification.payload.body;

            LayoutInflater layoutInflater
                    = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            // Inflating with a null root ignores the layout's own root size. The popup is given
            // MATCH_PARENT for both width and height.
            View popupView = layoutInflater.inflate(R.layout.notification_popup, null);
            //Create a PopUp window; its buttons close this popup, not a later one in the field
            final PopupWindow popup = new PopupWindow(
                    popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ((TextView) popupView.findViewById(R.id.title)).setText(title);
            ((TextView) popupView.findViewById(R.id.message)).setText(message);

            // The open button is shown only when additionalData holds both "url" and "button". For
            // example, {"url": ..., "button": "Open"} shows a button labelled Open that views the
            // url. With only one of the two keys, the button row stays as inflated.
            if (notification.payload.additionalData != null) {
                JSONObject customJson = notification.payload.additionalData;
                final String url = customJson.optString("url", null);
                String openButton = customJson.optString("button", null);
                if (url != null && openButton != null) {
                    ((LinearLayout) popupView.findViewById(R.id.button_layout)).setVisibility(View.VISIBLE);

                    ((TextView) popupView.findViewById(R.id.openPopupBtn)).setText(openButton);
                    ((TextView) popupView.findViewById(R.id.openPopupBtn)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the url in a viewing activity first, then dismisses this
                            // popup.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            popup.dismiss();
                        }
                    });
                }
            }

            closePopupButton = (Button) popupView.findViewById(R.id.closePopupBtn);
            // The field is updated before the popup is shown, so it always names the newest popup,
            // even if an older one is still on screen.
            notificationPopup = popup;

            // The popup is centred over mainContent with no offset. A failure here is caught like
            // the rest of the method.
            notificationPopup.showAtLocation(mainContent, Gravity.CENTER, 0, 0);

            closePopupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(logTag, "onAttachedToWindow");
        if (notificationShown) {
            showNotificationPopup();
        }
    }
}
