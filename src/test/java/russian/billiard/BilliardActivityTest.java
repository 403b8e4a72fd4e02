/*
 * Robolectric tests that drive the game as a user would: each test launches the launcher activity,
 * lets the table be laid out, then touches balls, clicks controls by their text and advances the
 * main looper clock so that BilliardView's frame runnable plays the shots. Results are read back
 * through the static BilliardConstants.billiardBall array, which restart points at the view's own
 * balls. They are also read from the default shared preferences and the file those are written to,
 * and from the intents the activity starts. BilliardBallTest and StatActivityTest reuse the
 * helpers here.
 */
package russian.billiard;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static russian.billiard.BilliardConstants.*;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BilliardActivityTest {

    /** Starts the launcher activity as Android does and lets the table be laid out. */
    static ActivityController<BilliardActivity> start() {
        // Resolving the launch intent through the package manager checks that the manifest makes
        // BilliardActivity the launcher entry, not only that the class can be built.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("russian.billiard");
        assertEquals(BilliardActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<BilliardActivity> controller = Robolectric.buildActivity(BilliardActivity.class, launch).setup();
        // Running what is queued on the main looper means that, by the time start returns, the
        // view has a size and onSizeChanged has set the geometry and racked the balls, so tests
        // may read BilliardConstants at once.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    static BilliardView view(Activity activity) {
        // The table is the first child of the GameLayout container.
        return (BilliardView) ((LinearLayout) activity.findViewById(R.id.GameLayout)).getChildAt(0);
    }

    static void idle(long millis) {
        // BilliardView reposts its step every 20 ms and each step plays 20 ms of motion in 1 ms
        // moves, so idle(100) plays about five frames.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Touches the ball, drags the finger to (dx, dy) from it and lets go. */
    static void strike(View view, BilliardBall ball, double dx, double dy) {
        // ACTION_DOWN at the ball's own centre gives a squared distance of 0, under the
        // 4·ballRadius² catch area, so this ball becomes the aimed one unless some ball is
        // rolling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) ball.x, (float) ball.y, 0));
        // BilliardView has no case for ACTION_MOVE; the event only updates the finger position
        // that onDraw uses for the cue.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, (float) (ball.x + dx), (float) (ball.y + dy), 0));
        // On release the ball leaves away from the finger at min(maxSpeed,
        // pull·2·maxSpeed/fieldXSize); fieldXSize is 30 radii, so a pull of 5 radii gives
        // maxSpeed/3 and one of 10 radii two thirds of maxSpeed.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (float) (ball.x + dx), (float) (ball.y + dy), 0));
    }

    static void clickText(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches any view in the window that shows the given string; get(0) throws if none does.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static SharedPreferences preferences() {
        // The same preferences the activity keeps billiard_soundOff and billiard_stat in.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The preferences file as written to disk, which is what the next launch reads. */
    static String storedFile() throws Exception {
        // Default preferences are kept in shared_prefs/<package>_preferences.xml under the data
        // directory; reading the file rather than the in-memory object shows whether a change
        // reached disk.
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getDataDir(),
                "shared_prefs/russian.billiard_preferences.xml").toPath()));
    }

    private static int icon(ImageButton button) {
        // Robolectric records which drawable resource an image was created from, which tells the
        // muted and unmuted icons apart.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static boolean ballSoundPlayed() throws Exception {
        // soundPool is private to BilliardBall, so reflection reaches each ball's pool to ask its
        // shadow whether the ballball sound was played.
        Field pool = BilliardBall.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        for (BilliardBall ball : billiardBall) {
            if (shadowOf((SoundPool) pool.get(ball)).wasResourcePlayed(R.raw.ballball)) return true;
        }
        return false;
    }

    @Test
    public void startShowsTheRackedTableMuted() {
        BilliardActivity activity = start().get();

        BilliardView view = view(activity);
        // A zero size would mean onSizeChanged never ran and the geometry in BilliardConstants is
        // unset.
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        assertNotNull(activity.findViewById(R.id.adView));
        // Robolectric begins each test with empty preferences, so this checks that sound defaults
        // to off.
        assertTrue(activity.soundOff);
        assertEquals(android.R.drawable.ic_lock_silent_mode, icon(activity.findViewById(R.id.controlSound)));
        // restart racks 15 pyramid balls in rows of 1 to 5, plus the cue ball.
        assertEquals(16, ballCount);
        assertEquals(0, view.strikeCount);
        for (BilliardBall ball : billiardBall) {
            // With fieldYSize = 60 radii, the back row of the pyramid lies 15 − 4·2.02·√3/2 ≈ 8
            // radii below the top cushion, so every ball starts strictly inside.
            assertTrue(ball.active && ball.x > lWallX && ball.x < rWallX && ball.y > uWallY && ball.y < dWallY);
        }
    }

    @Test
    public void aShotMovesTheBallAndCountsOnceWhileBallsRoll() {
        BilliardView view = view(start().get());
        // rack fills indices 0 to 14 with the pyramid and puts the cue ball, type 1, last at index
        // 15.
        BilliardBall cue = billiardBall[15];
        assertEquals(1, cue.type);
        double y = cue.y;

        // A finger 5 radii below the cue sends it up the table towards the pyramid at a third of
        // maxSpeed.
        strike(view, cue, 0, 5 * ballRadius);
        idle(100);
        assertTrue(cue.y < y);
        assertEquals(1, view.strikeCount);

        // The cue is still rolling, so ACTION_DOWN refuses the touch, aimBall stays null and the
        // release strikes nothing: the count and ball 3's rest are unchanged.
        strike(view, billiardBall[3], 0, 5 * ballRadius);
        assertEquals(1, view.strikeCount);
        assertEquals(0.0, billiardBall[3].speedY, 0.0);
    }

    @Test
    public void soundButtonFlipsSavesAndSoundsTheBalls() throws Exception {
        BilliardActivity activity = start().get();
        ImageButton controlSound = activity.findViewById(R.id.controlSound);
        // A stored record shows below that saving the sound setting keeps the other key.
        preferences().edit().putStringSet("billiard_stat", set(30)).commit();

        controlSound.performClick();
        assertFalse(activity.soundOff);
        assertFalse(preferences().getBoolean("billiard_soundOff", true));
        assertEquals(set(30), preferences().getStringSet("billiard_stat", null));
        assertEquals(android.R.drawable.ic_lock_silent_mode_off, icon(controlSound));
        // A 10-radius pull drives the cue into the pyramid within 2000 ms, and with sound on that
        // contact plays the ballball sound.
        strike(view(activity), billiardBall[15], 0, 10 * ballRadius);
        idle(2000);
        assertTrue(ballSoundPlayed());

        controlSound.performClick();
        assertTrue(activity.soundOff);
        assertTrue(preferences().getBoolean("billiard_soundOff", false));
        assertEquals(android.R.drawable.ic_lock_silent_mode, icon(controlSound));
    }

    @Test
    public void mutedBallsStaySilent() throws Exception {
        BilliardActivity activity = start().get();
        // The same shot with the default muted setting, which each frame passes to update.
        strike(view(activity), billiardBall[15], 0, 10 * ballRadius);
        idle(2000);
        assertFalse(ballSoundPlayed());
    }

    @Test
    public void newGameRacksAgainWithCountZero() {
        BilliardActivity activity = start().get();
        BilliardView view = view(activity);
        BilliardBall cue = billiardBall[15];
        double y = cue.y;
        strike(view, cue, 0, 5 * ballRadius);
        idle(100);

        // rack reuses the ball objects already in the array and resets their fields, so the cue
        // reference taken before the shot still names the racked cue ball.
        clickText(activity, R.string.new_game);
        assertEquals(0, view.strikeCount);
        // Back exactly on its rack spot, so the delta is zero.
        assertEquals(y, cue.y, 0.0);
        assertEquals(0.0, cue.speedY, 0.0);
    }

    @Test
    public void pauseStopsTheBallsAndResumeGoesOn() {
        ActivityController<BilliardActivity> controller = start();
        BilliardBall cue = billiardBall[15];
        strike(view(controller.get()), cue, 0, 5 * ballRadius);
        idle(100);

        // Pausing has to stop the frame runnable: over the next 500 ms the rolling cue's y must
        // not change at all.
        controller.pause();
        double y = cue.y;
        idle(500);
        assertEquals(y, cue.y, 0.0);

        controller.resume();
        idle(100);
        assertTrue(cue.y < y);
    }

    @Test
    public void pocketingTheLastBallStoresTheCountAndShowsItInBold() {
        BilliardActivity activity = start().get();
        // With every other ball inactive, pocketing this one makes pocketedAll true across all 16.
        for (BilliardBall ball : billiardBall) ball.active = false;
        BilliardBall last = billiardBall[15];
        last.active = true;
        last.x = lWallX + 10 * ballRadius;
        last.y = uWallY + fieldYSize / 2;
        preferences().edit().putBoolean("billiard_soundOff", false).commit();

        // The ball sits 10 radii right of the left cushion at middle height; a finger 5 radii to
        // its right drives it left at maxSpeed/3, straight at the left middle pocket.
        strike(view(activity), last, 5 * ballRadius, 0);
        idle(2000);
        assertFalse(last.active);
        // The single strike became the only stored record, and the sound key set above survived
        // the write.
        assertEquals(set(1), preferences().getStringSet("billiard_stat", null));
        assertFalse(preferences().getBoolean("billiard_soundOff", true));

        // Game over starts StatActivity with gameOver and the count; the view's gameOver flag
        // keeps later frames from starting it again, so the second poll is null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StatActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("gameOver", false));
        assertEquals(1, intent.getIntExtra("strikeCount", 0));
        assertNull(shadowOf(activity).getNextStartedActivity());

        StatActivity stat = Robolectric.buildActivity(StatActivity.class, intent).setup().get();
        TableLayout table = stat.findViewById(R.id.tableLayout);
        TextView row = (TextView) ((TableRow) table.getChildAt(0)).getChildAt(0);
        // The record just set is shown in bold.
        assertEquals(Typeface.BOLD, row.getTypeface().getStyle());
        // After a finished game, Return starts BilliardActivity anew, whereas the records screen
        // opened during play only finishes.
        clickText(stat, R.string.return_to_game);
        assertEquals(BilliardActivity.class.getName(), shadowOf(stat).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Seeds the stored records, sets the view's count and calls showStat directly as the game-over
     * frame does, then returns what was stored.
     */
    private static Set<String> merge(BilliardActivity activity, int count, Integer... records) {
        preferences().edit().putStringSet("billiard_stat", set(records)).commit();
        view(activity).strikeCount = count;
        activity.showStat();
        return preferences().getStringSet("billiard_stat", null);
    }

    static Set<String> set(Integer... records) {
        Set<String> set = new HashSet<>();
        for (Integer record : records) set.add(record.toString());
        return set;
    }

    @Test
    public void gameOverMergesTheCountIntoTenRecords() throws Exception {
        BilliardActivity activity = start().get();

        // A count better than the worst of fewer than ten records is added.
        assertEquals(set(30, 40, 45), merge(activity, 40, 30, 45));
        // An equal count merges into the existing entry, since records are a set of strings.
        assertEquals(set(30, 45), merge(activity, 30, 30, 45));
        // With ten records, 15 enters and the worst, 100, drops out, keeping ten.
        assertEquals(set(10, 15, 20, 30, 40, 50, 60, 70, 80, 90),
                merge(activity, 15, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100));
        // The new record reached the file on disk as well.
        assertTrue(storedFile().contains("<string>15</string>"));
        // 110 is worse than all ten records, so nothing changes.
        assertEquals(set(10, 20, 30, 40, 50, 60, 70, 80, 90, 100),
                merge(activity, 110, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100));
    }
}
