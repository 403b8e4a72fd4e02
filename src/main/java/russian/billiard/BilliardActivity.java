/*
 * Hosts the game screen: a BilliardView added into the layout, a banner ad, and buttons for a new
 * game, the sound toggle and the records screen. The sound flag and the best scores are kept in
 * the default SharedPreferences under "billiard_soundOff" and "billiard_stat". The view's pause
 * and resume follow the activity's lifecycle. showStat merges the view's strikeCount into the
 * stored records and then opens StatActivity, marked as game over.
 */
package russian.billiard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BilliardActivity extends AppCompatActivity {
    public int strikeCount = 0;
    public boolean soundOff = false;

    private BilliardView billiardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        // Locks the orientation to whichever side of the display is longer at launch, so turning
        // the device does not rotate the game.
        if (size.y > size.x) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The view is built before the layout is inflated, but it only appears once it is added to
        // GameLayout at the end of onCreate.
        billiardView = new BilliardView(this);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With no stored value the default is true, so sound starts off on first run.
        soundOff = preferences.getBoolean("billiard_soundOff",true);
        ImageButton controlSound = findViewById(R.id.controlSound);
        // Silent icon when sound is off, normal icon otherwise; controlSound_onClick repeats this
        // after each toggle.
        if (soundOff) {
            controlSound.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode));
        } else {
            controlSound.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode_off));
        }

        LinearLayout layout = findViewById(R.id.GameLayout);
        layout.addView(billiardView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        billiardView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        billiardView.resume();
    }

    public void startNewGame_onClick(View v)
    {
        billiardView.restart();
    }

    public void controlSound_onClick(View v)
    {
        soundOff = !soundOff;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("billiard_soundOff",soundOff);
        // commit writes synchronously, so the new flag is saved before the icon changes.
        editor.commit();

        ImageButton controlSound = findViewById(R.id.controlSound);
        if (soundOff) {
            controlSound.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode));
        } else {
            controlSound.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode_off));
        }
    }

    public void showStat_onClick(View v)
    {
        // gameOver false makes StatActivity's return button just finish, which leaves this game as
        // it was.
        Intent intent = new Intent(this, StatActivity.class);
        intent.putExtra("gameOver",false);
        startActivity(intent);
    }

    /**
     * Records hold up to ten distinct strike counts, and fewer is better. The array is sorted
     * ascending with empty slots as leading zeros. The new count goes into an empty slot, or
     * replaces the largest record when all ten are full and it beats at least one. Example: stored
     * {30, 45} and a count of 40 skips the zeros and 30, meets 45, finds slot 0 empty and stores
     * 40, which gives {30, 40, 45}. A count already present only rewrites the same value.
     */
    public void showStat() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Copied because the set returned by getStringSet must not be modified in place.
        Set<String> stat_set = new HashSet<String>(preferences.getStringSet("billiard_stat",new HashSet<String>()));
        int[] stat_array = new int[10];

        Iterator<String> stat_it = stat_set.iterator();
        for (int i = 0; stat_it.hasNext(); i++) {
            stat_array[i] = Integer.parseInt(stat_it.next());
        }
        Arrays.sort(stat_array);

        boolean insertStat = false;
        for (int i = 0; i < 10; i++) {
            if (billiardView.strikeCount > stat_array[i]) continue;

            if (billiardView.strikeCount == stat_array[i]) {
                stat_array[i] = billiardView.strikeCount;
            } else {
                if (stat_array[0] == 0) stat_array[0] = billiardView.strikeCount;
                else stat_array[9] = billiardView.strikeCount;
            }

            insertStat = true;
            break;
        }

        // A count above every record is kept only while a slot is still empty.
        if (!insertStat) {
            if (stat_array[0] == 0) stat_array[0] = billiardView.strikeCount;
        }

        // Zeros mark empty slots and are left out, and the set merges any equal counts.
        stat_set.clear();
        for (int i = 0; i < 10; i++) {
            if (stat_array[i] != 0) {
                stat_set.add(Integer.toString(stat_array[i]));
            }
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("billiard_stat",stat_set);
        editor.commit();

        Intent intent = new Intent(this, StatActivity.class);
        // gameOver true plus strikeCount let StatActivity bold this game's row, and its return
        // button then starts a new BilliardActivity.
        intent.putExtra("gameOver",true);
        intent.putExtra("strikeCount",billiardView.strikeCount);
        startActivity(intent);
    }
}
