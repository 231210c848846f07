/*
 * Clicks each launcher control and checks the intent it starts: HomeActivity for the six lists and
 * FavouriteActivity for the favourites.
 */
package com.elvafen.pashtodrama.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvafen.pashtodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachControlStartsItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportActionBar().isShowing());

        // The array index is the channelId each button must send from its tag; index 0 is the main
        // list, which sends none.
        int[] lists = {R.id.mainList, R.id.firstDrama, R.id.secondDrama, R.id.thirdDrama,
                R.id.fourthDrama, R.id.fifthDrama};
        for (int channelId = 0; channelId < lists.length; channelId++) {
            activity.findViewById(lists[channelId]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // intent from its own click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
            // The main list is started without a channelId.
            assertEquals(channelId == 0 ? -1 : channelId, started.getIntExtra("channelId", -1));
        }

        activity.findViewById(R.id.favourites).performClick();
        assertEquals(FavouriteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
