/*
 * Runs the radio player screen. It binds the views, wires the buttons to the playlist manager
 * taken from App, and mirrors the current station, playback state and position into the UI. The
 * activity registers itself as playlist and progress listener in onResume and unregisters in
 * onPause. After registering, syncWithPlayer replays what the manager already holds, so the screen
 * matches playback that was already under way. The volume bar reads and writes the music stream
 * through an AudioManager that setupListeners fetches during onCreate. A banner ad and the menu
 * variant both depend on the RadioUtils ad flags.
 */
package obdavia.tamilfmworld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.models.FmItem;
import obdavia.tamilfmworld.manager.PlaylistManager;

/**
 * Implements both playlistcore listener interfaces so the manager can push item, state and
 * progress updates straight into this activity while it is registered.
 */
public class AudioPlayerActivity extends AppCompatActivity implements PlaylistListener<FmItem>, com.devbrackets.android.playlistcore.listener.ProgressListener {
    /**
     * Shared instance held by App. It is fetched again in onResume, and every button handler calls
     * into it.
     */
    private PlaylistManager playlistManager;

    // Views
    private ProgressBar loadingBar;
    private ImageView imageView, imageBackgroundView;
    private TextView stationNameText, stationGenreText, positionText;
    private SeekBar volumeBar;
    private ImageButton previousButton, playPauseButton, nextButton, shareButton, favouriteButton;
    /**
     * True only while the user's finger is on the volume bar. It keeps the setProgress calls in
     * onResume and setupListeners from writing the system volume.
     */
    Boolean seeking = false;

    private RequestManager imageLoader;
    Activity activity;
    Context context;
    AudioManager audioManager;
    /**
     * Stays null when ads are hidden, or when building the ad throws before the assignment.
     */
    AdView adView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        this.context = this;

        // Must come before any findViewById call, including the toolbar lookup and bindViews.
        setContentView(R.layout.audio_player_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        imageLoader = Glide.with(this);

        // Setup our toolbar
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Shows the Up arrow, which onSupportNavigateUp turns into a Back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //Gets the manager from the application for interaction with the playback
        playlistManager = ((App) getApplicationContext()).getPlaylistManager();

        // Also reapplied in onResume.
        RadioUtils.applyTheme(activity);

        // playlistManager is already assigned at this point, which bindViews relies on to set the
        // initial heart icon.
        readIntentExtras();
        setupViews();

        //Load the advertisement
        try {
            // The ad is built only when both flags are false; the same flags pick the menu in
            // onCreateOptionsMenu.
            if (!RadioUtils.adsHidden && !RadioUtils.noAdToday) {
                LinearLayout adlayout = (LinearLayout) findViewById(R.id.adlayout);
                adView = new AdView(context);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(RadioUtils.adUnitId);
                adlayout.addView(adView);

                Bundle extras = new Bundle();
                // Network extras passed to the AdMob adapter restrict the banner to content rated
                // G.
                extras.putString("max_ad_content_rating", "G");

                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                adView.loadAd(adRequest);
            }
        } catch (Exception ex) {
            // Any failure while creating or loading the ad is only printed, and the screen works
            // without a banner.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so no callbacks touch these views while the
        // activity is not in the foreground.
        playlistManager.unRegisterPlaylistListener(this);
        playlistManager.unRegisterProgressListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RadioUtils.applyTheme(activity);

        //Gets the manager from the application for interaction with the playback
        playlistManager = ((App) getApplicationContext()).getPlaylistManager();

        //Registers the listeners to receive playback updates
        playlistManager.registerPlaylistListener(this);
        playlistManager.registerProgressListener(this);

        // Runs after registration, so the pulled snapshot is applied and later changes arrive as
        // callbacks.
        syncWithPlayer();

        // audioManager was set in setupListeners during onCreate. The volume may have changed
        // elsewhere meanwhile, and because seeking is false here, updating the bar does not write
        // the volume back.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //Sets the SeekBar level to the device's current media volume.
        volumeBar.setProgress(currentVolume);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onPlaylistItemChanged(FmItem currentItem, boolean hasNext, boolean hasPrevious) {
        // Next and previous are updated even when there is no current item. Only the artwork,
        // text and heart wait for a non-null item.
        nextButton.setEnabled(hasNext);
        previousButton.setEnabled(hasPrevious);

        // A null item leaves the previous artwork, texts and heart in place.
        if (currentItem != null) {
            imageLoader.load(currentItem.getImageUrl()).into(imageView);
            imageLoader.load(currentItem.getImageUrl()).into(imageBackgroundView);
            stationNameText.setText(currentItem.getName());
            stationGenreText.setText(currentItem.getGenre());
            // The heart follows the item's in-memory favourite flag, which the favourite button's
            // click handler also flips.
            favouriteButton.setImageResource(currentItem.favourite ? R.drawable.heart_filled : R.drawable.heart_empty);
        }
        return true;
    }

    @Override
    public boolean onPlaybackStateChanged(com.devbrackets.android.playlistcore.data.PlaybackState playbackState) {
        // PLAYING shows the pause icon. STOPPED, PAUSED and ERROR show the play icon. RETRIEVING,
        // PREPARING and SEEKING swap the controls for the spinner, and any other state leaves the
        // UI unchanged.
        switch (playbackState) {
            case STOPPED:
                showPlayingState(false);
                break;
            case PAUSED:
                showPlayingState(false);
                break;
            case PLAYING:
                showPlayingState(true);
                break;
            case ERROR:
                showPlayingState(false);
                break;
            case RETRIEVING:
            case PREPARING:
            case SEEKING:
                showLoading();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onProgressUpdated(com.devbrackets.android.playlistcore.data.MediaProgress progress) {
        // Only the position is shown; the rest of the progress object is not used here.
        positionText.setText(com.devbrackets.android.exomedia.util.TimeFormatUtil.formatMs(progress.getPosition()));
        return true;
    }

    private void syncWithPlayer() {
        //Sync the UI state with the item information
        com.devbrackets.android.playlistcore.data.PlaylistItemChange<FmItem> itemChange = playlistManager.getCurrentItemChange();
        // Null when the manager has no item change to report, in which case the item views keep
        // their current content.
        if (itemChange != null) {
            onPlaylistItemChanged(itemChange.getCurrentItem(), itemChange.getHasNext(), itemChange.getHasPrevious());
        }

        //Sync the UI state with the playback state
        com.devbrackets.android.playlistcore.data.PlaybackState currentPlaybackState = playlistManager.getCurrentPlaybackState();
        // STOPPED is skipped, so the controls keep whatever visibility and icon they already have
        // instead of being forced to the play state.
        if (currentPlaybackState != com.devbrackets.android.playlistcore.data.PlaybackState.STOPPED) {
            onPlaybackStateChanged(currentPlaybackState);
        }

        //Sync the UI state with the playback progress
        com.devbrackets.android.playlistcore.data.MediaProgress currentProgress = playlistManager.getCurrentProgress();
        if (currentProgress != null) {
            onProgressUpdated(currentProgress);
        }
    }

    /**
     * Reads the intent extras; nothing is taken from them yet.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
    }

    private void setupViews() {
        bindViews();
        setupListeners();
        imageLoader = Glide.with(this);
    }

    /**
     * Pass true while playing. The controls are made visible again in every case, which undoes
     * showLoading.
     */
    private void showPlayingState(boolean showPauseButton) {
        showControls();
        setPlayPauseIcon(showPauseButton);
    }

    private void setPlayPauseIcon(boolean showPauseButton) {
        // While playing, the button shows pause, so it always offers the opposite of the current
        // state.
        @DrawableRes int drawableId = showPauseButton ? R.drawable.playlistcore_ic_pause_white : R.drawable.playlistcore_ic_play_arrow_white;
        playPauseButton.setImageResource(drawableId);
    }

    public void showControls() {
        playPauseButton.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the spinner's layout space, so the controls do not
        // shift when the two swap.
        loadingBar.setVisibility(View.INVISIBLE);
    }

    public void showLoading() {
        playPauseButton.setVisibility(View.INVISIBLE);
        previousButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void bindViews() {
        loadingBar = (ProgressBar) findViewById(R.id.audio_player_loading);
        imageView = (ImageView) findViewById(R.id.audio_player_image);
        imageBackgroundView = (ImageView) findViewById(R.id.audio_player_image_bg);
        stationNameText = (TextView) findViewById(R.id.fm_name);
        stationGenreText = (TextView) findViewById(R.id.fm_genre);
        positionText = (TextView) findViewById(R.id.audio_player_position);
        volumeBar = (SeekBar) findViewById(R.id.volume_bar);

        previousButton = (ImageButton) findViewById(R.id.audio_player_previous);
        playPauseButton = (ImageButton) findViewById(R.id.audio_player_play_pause);
        nextButton = (ImageButton) findViewById(R.id.audio_player_next);
        shareButton = (ImageButton) findViewById(R.id.share);
        favouriteButton = (ImageButton) findViewById(R.id.favouritebutton);

        // Only the filled heart is set here. Otherwise the layout's icon stays until
        // onPlaylistItemChanged runs with an item.
        if (playlistManager != null && playlistManager.getCurrentItem() != null) {
            if (playlistManager.getCurrentItem().favourite) {
                favouriteButton.setImageResource(R.drawable.heart_filled);
            }
        }
    }

    private void setupListeners() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioUtils.shareApp(context);
            }
        });
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on whatever item the manager holds now. Nothing happens when there is none.
                FmItem fmItem = playlistManager.getCurrentItem();
                if (fmItem != null) {
                    if (!fmItem.favourite) {
                        //Add to Favourites
                        RadioUtils.addFavourite(context, fmItem.id, fmItem.name, fmItem.url,
                                fmItem.genre, fmItem.city, fmItem.country, fmItem.language, fmItem.image);
                        // The flag is set on the shared FmItem object, so onPlaylistItemChanged
                        // shows the matching heart for this item later.
                        fmItem.favourite = true;
                        favouriteButton.setImageResource(R.drawable.heart_filled);
                    } else {
                        //Remove from Favourites
                        fmItem.favourite = false;
                        RadioUtils.removeFavourite(context, fmItem.id);
                        favouriteButton.setImageResource(R.drawable.heart_empty);
                    }
                }
            }
        });


        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //Gets the maximum volume
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //Gets the current volume
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);


        //Sets the max volume to the SeekBar
        volumeBar.setMax(maxVolume);
        volumeBar.setProgress(currentVolume);


        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i("SeekBar", "Not Touched");
                // Cleared on release, so later programmatic progress changes no longer set the
                // volume.
                seeking = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.i("SeekBar", "Touched");
                seeking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                Log.i("SeekBar", "Progress Changed");
                //If Touched
                if (seeking) {
                    //Sets the STREAM_MUSIC volume
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is enabled only when onPlaylistItemChanged reported a previous item;
                // hasNext does the same for the next button.
                playlistManager.invokePrevious();
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is not changed here; it follows the state callback that the manager
                // sends back.
                playlistManager.invokePausePlay();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playlistManager.invokeNext();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without ads, the menu variant without the ad entry is inflated.
        if (RadioUtils.adsHidden || RadioUtils.noAdToday) {
            getMenuInflater().inflate(R.menu.main_no_ad, menu);
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // RadioUtils gets the first chance at every item, and only unhandled ones fall through to
        // the default handling.
        if (RadioUtils.handleOptionsItem(activity, item, context, playlistManager)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
