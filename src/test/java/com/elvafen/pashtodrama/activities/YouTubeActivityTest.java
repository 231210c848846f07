/*
 * Opens YouTubeActivity under Robolectric with the extras of one fixed video. It checks that the
 * intent's id reaches the player. It checks that the favourite button adds the row and then
 * removes it, with the label following each change. It also checks where back leads with and
 * without a channelId.
 */
package com.elvafen.pashtodrama.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.elvafen.pashtodrama.R;
import com.elvafen.pashtodrama.entities.VideoItem;
import com.elvafen.pashtodrama.services.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YouTubeActivityTest {

    /**
     * Null leaves channelId out, as the favourites list does; any number acts like a channel list.
     */
    private static YouTubeActivity open(Integer channelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouTubeActivity.class)
                .putExtra("KEY_VIDEO_ID", "wat03xxxxxx")
                .putExtra("video_title", "Watan Pashto Drama Episode 3")
                .putExtra("video_url", "http://127.0.0.1/vi/wat03xxxxxx/default.jpg")
                .putExtra("video_activity", false);
        if (channelId != null) intent.putExtra("channelId", channelId);
        return Robolectric.buildActivity(YouTubeActivity.class, intent).setup().get();
    }

    @Test
    public void playsGivenVideoAndAddsThenRemovesFavourite() {
        YouTubeActivity activity = open(2);
        // The player view's text holds the id given to loadVideo, so this proves that the intent's
        // id was loaded.
        assertEquals("wat03xxxxxx", ((TextView) activity.findViewById(R.id.youtubePlayerView)).getText().toString());

        Button favourite = activity.findViewById(R.id.favouriteButton);
        // The table starts empty, so the label offers to add.
        assertEquals(activity.getString(R.string.add_favourite), favourite.getText().toString());
        favourite.performClick();
        // A fresh handler reads the same file the activity wrote.
        List<VideoItem> stored = new DatabaseHandler(activity).getAllFavouriteVideos();
        assertEquals(1, stored.size());
        assertEquals("Watan Pashto Drama Episode 3", stored.get(0).getTitle());
        // The stored thumbnail is the video_url extra.
        assertEquals("http://127.0.0.1/vi/wat03xxxxxx/default.jpg", stored.get(0).getThumbnailURL());
        assertEquals(activity.getString(R.string.remove_favourite), favourite.getText().toString());

        favourite.performClick();
        // The second click deletes the row and the label flips back.
        assertTrue(new DatabaseHandler(activity).getAllFavouriteVideos().isEmpty());
        assertEquals(activity.getString(R.string.add_favourite), favourite.getText().toString());
    }

    @Test
    public void backReturnsToTheChannelListItCameFrom() {
        YouTubeActivity fromChannel = open(4);
        fromChannel.onBackPressed();
        Intent started = shadowOf(fromChannel).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        // The list is reopened on the same channel, and the player itself finishes.
        assertEquals(4, started.getIntExtra("channelId", -1));
        assertTrue(fromChannel.isFinishing());

        // Opened from the favourites, which stay open: back only closes the player.
        YouTubeActivity fromFavourites = open(null);
        fromFavourites.onBackPressed();
        // There is no channelId, so nothing is started.
        assertNull(shadowOf(fromFavourites).getNextStartedActivity());
        assertTrue(fromFavourites.isFinishing());
    }
}
