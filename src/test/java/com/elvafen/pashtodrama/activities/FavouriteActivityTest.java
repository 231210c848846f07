/*
 * Drives FavouriteActivity through Robolectric using rows written by a real DatabaseHandler.
 * Duplicates are listed once, in the order they were added. The list is read again after the
 * screen comes back, and an empty table shows the empty view. A click starts the player only after
 * a delay, while the list stays open.
 */
package com.elvafen.pashtodrama.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elvafen.pashtodrama.R;
import com.elvafen.pashtodrama.entities.VideoItem;
import com.elvafen.pashtodrama.services.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FavouriteActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test builds its own handler on the test
     * application.
     */
    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    /**
     * The title and thumbnail derive from the id, for example gul01xxxxxx gives Title gul01xxxxxx,
     * so the asserts can predict them.
     */
    private static VideoItem video(String id) {
        return new VideoItem(id, "Title " + id, "http://127.0.0.1/vi/" + id + "/default.jpg", "");
    }

    @Test
    public void listsEachStoredVideoOnceAndReloadsOnResume() {
        db.addFavouriteVideo(video("gul01xxxxxx"));
        db.addFavouriteVideo(video("khy02xxxxxx"));
        // The table ignores the repeated id, so the list below holds two rows, not three.
        db.addFavouriteVideo(video("gul01xxxxxx"));
        ActivityController<FavouriteActivity> controller = Robolectric.buildActivity(FavouriteActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.videoListFavourite);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Title gul01xxxxxx", ((VideoItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Title khy02xxxxxx", ((VideoItem) list.getAdapter().getItem(1)).getTitle());

        // The row is removed while the activity is stopped; a count of 1 after resuming shows that
        // the list is read again, not kept from onCreate.
        controller.pause().stop();
        db.removeFavouriteVideo("gul01xxxxxx");
        controller.restart().start().resume();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("khy02xxxxxx", ((VideoItem) list.getAdapter().getItem(0)).getId());
    }

    @Test
    public void showsEmptyViewWhenNoneStored() {
        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.videoListFavourite)).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyElementFavourite).getVisibility());
    }

    @Test
    public void clickOpensPlayerAfterDelayAndListStaysOpen() {
        db.addFavouriteVideo(video("min03xxxxxx"));
        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.videoListFavourite)).performItemClick(null, 0, 0);
        // Nothing has started right after the click, because the player starts after a delay.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Advancing the main looper's clock by three seconds runs the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("min03xxxxxx", started.getStringExtra("KEY_VIDEO_ID"));
        assertEquals("Title min03xxxxxx", started.getStringExtra("video_title"));
        assertEquals("http://127.0.0.1/vi/min03xxxxxx/default.jpg", started.getStringExtra("video_url"));
        // There is no channelId, so back in the player only closes it and returns here.
        assertFalse(started.hasExtra("channelId"));
        assertFalse(activity.isFinishing());
        // The latest dialog must exist and be closed by the time the player starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
