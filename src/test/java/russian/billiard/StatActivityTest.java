/*
 * Tests of the records screen reached from a running game through its Records control, built on
 * BilliardActivityTest's helpers. Records are seeded into preferences before launch. The screen's
 * table is then checked row by row for order, wording and emphasis, and its Return and Remove
 * records controls for what they do to the activity and the stored data.
 */
package russian.billiard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static russian.billiard.BilliardActivityTest.*;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatActivityTest {

    private static StatActivity openFromTheGame(Integer... records) {
        preferences().edit().putStringSet("billiard_stat", set(records)).commit();
        BilliardActivity game = start().get();
        clickText(game, R.string.records);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Opened during play, the intent carries gameOver as false; the default of true makes a
        // missing extra fail.
        assertFalse(intent.getBooleanExtra("gameOver", true));
        return Robolectric.buildActivity(StatActivity.class, intent).setup().get();
    }

    @Test
    public void recordsListFromBestWithPluralAndTitleAndReturnFinishes() {
        // The records go into a HashSet, so the rows' order comes from the screen, not from this
        // list.
        StatActivity stat = openFromTheGame(75, 50, 40, 30, 22, 21, 20, 14, 11, 1);
        TableLayout table = stat.findViewById(R.id.tableLayout);
        // Best first. The plural goes by the number: 1 and 21 take strike1, 22 strike2, and 11 and
        // 14 strike5 though they end in 1 and 4; the title falls from god to beginner as the count
        // grows.
        int[][] expected = {
                {1, R.string.strike1, R.string.god}, {11, R.string.strike5, R.string.god},
                {14, R.string.strike5, R.string.god}, {20, R.string.strike5, R.string.champion},
                {21, R.string.strike1, R.string.champion}, {22, R.string.strike2, R.string.champion},
                {30, R.string.strike5, R.string.master}, {40, R.string.strike5, R.string.professional},
                {50, R.string.strike5, R.string.amateur}, {75, R.string.strike5, R.string.beginner}};
        assertEquals(expected.length, table.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            TextView row = (TextView) ((TableRow) table.getChildAt(i)).getChildAt(0);
            assertEquals(expected[i][0] + " " + stat.getString(expected[i][1]) + ": " + stat.getString(expected[i][2]),
                    row.getText().toString());
            // No game just ended, so no row is bold.
            assertNotEquals(Typeface.BOLD, row.getTypeface().getStyle());
        }

        clickText(stat, R.string.return_to_game);
        // Return finishes the screen and starts nothing, leaving the game beneath it.
        assertTrue(stat.isFinishing());
        assertNull(shadowOf(stat).getNextStartedActivity());
    }

    @Test
    public void resetEmptiesTheTableAndTheStoredRecords() throws Exception {
        StatActivity stat = openFromTheGame(30, 45);
        TableLayout table = stat.findViewById(R.id.tableLayout);
        assertEquals(2, table.getChildCount());
        // Sound turned on, to check that removing records leaves this key alone.
        preferences().edit().putBoolean("billiard_soundOff", false).commit();

        clickText(stat, R.string.remove_records);
        assertEquals(0, table.getChildCount());
        assertTrue(preferences().getStringSet("billiard_stat", null).isEmpty());
        // The removal reached the file on disk too.
        assertFalse(storedFile().contains("<string>30</string>"));
        assertFalse(preferences().getBoolean("billiard_soundOff", true));
    }
}
