/*
 * Shows the stored records from "billiard_stat" in ascending order, one row per strike count. Each
 * row carries the word form that suits the number and a rank picked from fixed thresholds. The
 * count passed in as "strikeCount" is shown in bold. The records can be cleared, and the return
 * button either starts a new game or just closes this screen, depending on the "gameOver" extra.
 */
package russian.billiard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stat);

        updateStat();
    }

    private void updateStat() {
        // Defaults to 0 when opened from the menu, and since zero counts are never listed, no row
        // is bolded then.
        int lastStat = getIntent().getIntExtra("strikeCount",0);

        TableLayout recordTableLayout = findViewById(R.id.tableLayout);
        // Needed because updateStat runs again after clearing, and old rows would otherwise
        // remain.
        recordTableLayout.removeAllViews();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Only read here, so the returned set is used without copying.
        Set<String> stat_set = preferences.getStringSet("billiard_stat",new HashSet<String>());
        int[] stat_array = new int[10];

        Iterator<String> stat_it = stat_set.iterator();
        for (int i = 0; stat_it.hasNext(); i++) {
            stat_array[i] = Integer.parseInt(stat_it.next());
        }
        // Empty slots stay zero and sort first, so the loop below skips them and lists records
        // from fewest strikes up.
        Arrays.sort(stat_array);

        for (int i = 0; i < 10; i++) {
            if (stat_array[i] != 0) {
                TableRow recordRow = new TableRow(this);
                TextView recordText = new TextView(this);
                String strike = getResources().getString(R.string.strike5);
                // Chooses the word form from the last digits: 1, 21 and 31 take strike1; 2–4, 22
                // and 23 take strike2; 11–14 and everything else take strike5.
                if (stat_array[i] % 10 == 1 && stat_array[i] % 100 != 11) {
                    strike = getResources().getString(R.string.strike1);
                } else if (stat_array[i] % 10 == 2 && stat_array[i] % 100 != 12 || stat_array[i] % 10 == 3 && stat_array[i] % 100 != 13 || stat_array[i] % 10 == 4 && stat_array[i] % 100 != 14) {
                    strike = getResources().getString(R.string.strike2);
                }
                String qualification;
                // Fewer strikes give a higher rank: 75 or more gives the first string and under 20
                // gives the last. For example, 35 falls in the 30–39 band and gets master.
                if (stat_array[i] >= 75) {
                    qualification = getResources().getString(R.string.beginner);
                } else if (stat_array[i] >= 50) {
                    qualification = getResources().getString(R.string.amateur);
                } else if (stat_array[i] >= 40) {
                    qualification = getResources().getString(R.string.professional);
                } else if (stat_array[i] >= 30) {
                    qualification = getResources().getString(R.string.master);
                } else if (stat_array[i] >= 20) {
                    qualification = getResources().getString(R.string.champion);
                } else{
                    qualification = getResources().getString(R.string.god);
                }

                recordText.setText(String.format("%1$d %2$s: %3$s", stat_array[i], strike, qualification));
                recordText.setTextSize(30);
                // Several rows cannot match at once, since the stored set holds each count only
                // once.
                if (lastStat == stat_array[i]) {
                    recordText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }

                recordRow.addView(recordText);
                recordTableLayout.addView(recordRow);
            }
        }
    }

    /**
     * Empties the records; other keys in the file, such as the sound flag, stay.
     */
    public void removeStat_onClick(View v)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Set<String> stat_set = new HashSet<String>(preferences.getStringSet("billiard_stat",new HashSet<String>()));

        // Writes back an empty set rather than removing the key.
        stat_set.clear();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("billiard_stat",stat_set);
        editor.commit();

        updateStat();
    }

    public void returnToGame_onClick(View v)
    {
        // A finished game starts a fresh game screen, and otherwise finish returns to the game
        // still running underneath.
        if(getIntent().getBooleanExtra("gameOver",false)) {
            startActivity(new Intent(this, BilliardActivity.class));
        }
        else{
            finish();
        }
    }
}
