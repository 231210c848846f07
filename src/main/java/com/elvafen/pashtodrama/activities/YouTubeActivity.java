/*
 * Shows the YouTube player for the id in the intent, with a button whose label mirrors whether
 * that id has a row in DatabaseHandler. onCreate reads the id before it starts the player, because
 * onInitializationSuccess loads that field. Each click changes the row and then reads the table
 * again to set the label. On back, a channelId in the intent reopens that channel's list before
 * the player closes.
 */
package com.elvafen.pashtodrama.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elvafen.pashtodrama.R;
import com.elvafen.pashtodrama.entities.VideoItem;
import com.elvafen.pashtodrama.services.DatabaseHandler;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Plays the video given as KEY_VIDEO_ID, and adds it to the favourites or removes it from them.
 */
public class YouTubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private DatabaseHandler db;
    private Button favouriteButton;
    private String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        db = new DatabaseHandler(this);
        // Set before initialize below, because the success callback may arrive during that call
        // and it loads this field.
        videoId = getIntent().getStringExtra("KEY_VIDEO_ID");

        YouTubePlayerView playerView = findViewById(R.id.youtubePlayerView);
        playerView.initialize(getString(R.string.youtube_api_key), this);

        favouriteButton = findViewById(R.id.favouriteButton);
        // Runs before any click so the label matches the table at once; a video that is already
        // stored opens with the remove text.
        showFavouriteState();
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The table decides, not the label, so a row changed by another screen still
                // toggles the right way.
                if (db.isFavourite(videoId)) {
                    db.removeFavouriteVideo(videoId);
                } else {
                    // The thumbnail comes from the video_url extra; the date is empty because the
                    // table keeps none.
                    db.addFavouriteVideo(new VideoItem(videoId, getIntent().getStringExtra("video_title"),
                            getIntent().getStringExtra("video_url"), ""));
                }
                showFavouriteState();
            }
        });
    }

    private void showFavouriteState() {
        favouriteButton.setText(db.isFavourite(videoId) ? R.string.remove_favourite : R.string.add_favourite);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its own video, so loadVideo runs only on a fresh start.
        if (!wasRestored)
            player.loadVideo(videoId);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        result.getErrorDialog(this, 1).show();
    }

    /**
     * A video opened from a channel list returns to that list, which closed itself when the video
     * opened.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().hasExtra("channelId")) {
            Intent intent = new Intent(this, HomeActivity.class);
            // The default 0 is never used because hasExtra was checked; the list gets the same
            // channel back.
            intent.putExtra("channelId", getIntent().getIntExtra("channelId", 0));
            startActivity(intent);
        }
        // Runs in both cases and finishes the player after any list has been started.
        super.onBackPressed();
    }
}
