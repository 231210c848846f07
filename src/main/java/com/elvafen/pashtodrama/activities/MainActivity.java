package com.elvafen.pashtodrama.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elvafen.pashtodrama.R;

/**
 * The launcher: opens the main video list, one of the five drama lists, or the favourites.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /**
     * Opens HomeActivity with the button's tag as channelId; the main list's button has none.
     */
    public void openChannel(View button) {
        Intent intent = new Intent(this, HomeActivity.class);
        if (button.getTag() != null)
            intent.putExtra("channelId", Integer.parseInt(button.getTag().toString()));
        startActivity(intent);
    }

    public void openFavourites(View button) {
        startActivity(new Intent(this, FavouriteActivity.class));
    }
}
