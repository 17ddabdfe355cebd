/*
 * Drives the app through its screen as a user would. Helpers click radio buttons and Calc, open
 * menu items and press dialog buttons, and idle() moves the main looper's clock, so countdowns,
 * feedback pauses and the game-over delay run without real waiting. Each test starts through
 * Host.launch and reads results back from view texts, background resource ids, record files,
 * toasts and started intents. Answers are chosen by working out the question shown on screen, so
 * no test depends on which numbers were drawn.
 */
package com.priraren.iocalcolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**Tests of each feature of the app, through MainActivity as the start launches it, then of the rules they rest on.*/
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Five radio buttons: on the menu, 1 to 4 pick one operation and 5 picks mixed mode. During a
     * game only the first four hold answers.
     */
    private static final int[] OPTIONS = {R.id.opzione1, R.id.opzione2, R.id.opzione3, R.id.opzione4, R.id.opzione5};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void launch(boolean playServices) {
        controller = Host.launch(playServices);
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        // Texts are trimmed before comparing, so padding around a value does not matter.
        return ((TextView) view(id)).getText().toString().trim();
    }

    private int background(int id) {
        // Gives the drawable resource the background was created from, which lets tests compare it
        // with R.drawable ids.
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    private void idle(long millis) {
        // Moves the main looper's clock forward and runs every task due by then. idle(0) runs only
        // tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void calc() {
        view(R.id.buttonCalc).performClick();
    }

    /**Picks option 1 to 5 on the menu and presses Calc.*/
    private void play(int option) {
        view(OPTIONS[option - 1]).performClick();
        calc();
    }

    /**The right answer to the question on screen.*/
    private long rightAnswer() {
        // Reads the question as "a op b" split on single spaces. For example "12 : 4" gives 3. Any
        // operator other than +, - and : is taken as multiplication.
        String[] q = text(R.id.domanda).split(" ");
        long a = Long.parseLong(q[0]);
        long b = Long.parseLong(q[2]);
        switch (q[1]) {
            case "+": return a + b;
            case "-": return a - b;
            case ":": return a / b;
            default: return a * b;
        }
    }

    /**The index of the first answer option that is right, or wrong.*/
    private int option(boolean right) {
        // Only the first four options are checked. The right answer is worked out again on each
        // pass from the question on screen.
        for (int i = 0; i < 4; i++) {
            if ((Long.parseLong(text(OPTIONS[i])) == rightAnswer()) == right) {
                return i;
            }
        }
        // Reached when no option matches, for example option(false) when all four equal the right
        // answer.
        throw new AssertionError("no such option");
    }

    private void answer(boolean right) {
        view(OPTIONS[option(right)]).performClick();
        calc();
    }

    /**The options menu as the action bar holds it, once pending changes to it have run.*/
    private Menu optionsMenu() {
        // Runs queued menu updates first, so the items reflect the latest state.
        idle(0);
        // AppCompat puts the action bar in a Toolbar with this id.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    private void menu(int id) {
        // Runs the item as a tap would, through the activity's item handler.
        optionsMenu().performIdentifierAction(id, 0);
    }

    private Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**Presses a button of the latest dialog; its handler runs on the main looper.*/
    private void press(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
        idle(0);
    }

    private String message(Dialog dialog) {
        // AlertDialog shows its message in the view with android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void loseAllLives() {
        // Five wrong answers, each followed by 1.5 s so the feedback pause ends before the next
        // one. Lives go from 5 to 0.
        for (int life = 5; life > 0; life--) {
            answer(false);
            idle(1500);
        }
    }

    private String record(int mode) throws Exception {
        // Each mode keeps its record as text in r<mode>.gr under the app's files folder. For
        // example, mode 2 reads "r2.gr".
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), "r" + mode + ".gr").toPath()));
    }

    /**A new question is on screen: its 8 s countdown has just started.*/
    private void assertNextQuestion() {
        // The first tick shows 7, and each second lowers it by one, so 3 s later it reads 4.
        idle(0);
        assertEquals("Time: 7", text(R.id.tempo));
    }

    private void assertMenu() {
        // The menu is told apart from a game by the title in the question field, the visible fifth
        // option and the hidden timer. Score and lives are back at 0 and 5.
        assertEquals(activity.getString(R.string.app_name), text(R.id.domanda));
        assertEquals(activity.getString(R.string.opzione1), text(R.id.opzione1));
        assertEquals(View.VISIBLE, view(R.id.opzione5).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.tempo).getVisibility());
        assertEquals(R.drawable.somma, background(R.id.opzione1));
        assertEquals("Score: 0", text(R.id.punteggio));
        assertEquals("\u2665 5", text(R.id.vite));
    }

    /**
     * With Play services present, the sign-in button shows and the record panel stays hidden until
     * sign-in.
     */
    @Test
    public void startShowsMenuRulesRecordsAndMusic() throws Exception {
        launch(true);
        assertMenu();
        assertEquals(R.drawable.prodotto, background(R.id.opzione4));
        assertEquals(View.VISIBLE, view(R.id.sign_in_button).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.punteggiMigliori).getVisibility());
        AlertDialog rules = (AlertDialog) latestDialog();
        assertTrue(rules.isShowing());
        assertEquals(activity.getString(R.string.manualeGioco), message(rules));
        // Every mode gets a record file holding 0 on the first start.
        for (int mode = 1; mode <= 5; mode++) {
            assertEquals("0", record(mode));
        }
        assertEquals("0", text(R.id.valueRecord5));
        // Index 0 is the music, which starts looping at launch.
        assertTrue(Host.players.get(0).isPlaying());
        assertTrue(Host.players.get(0).isLooping());
    }

    /**
     * Each pass starts a game of one operation, answers at 3 s, and resets to the menu so the next
     * operation can be picked.
     */
    @Test
    public void oneOperationAsksRightAnswersScoreAndDrawNext() {
        launch(true);
        String[] symbols = {"+", "-", ":", "\u00D7"};
        for (int op = 1; op <= 4; op++) {
            play(op);
            assertEquals(symbols[op - 1], text(R.id.domanda).split(" ")[1]);
            idle(3000);
            assertEquals("Time: 4", text(R.id.tempo));
            answer(true);
            assertEquals("Score: 1", text(R.id.punteggio));
            // Option backgrounds go back to the plain answer drawable for the new question.
            assertEquals(R.drawable.risposte, background(R.id.opzione1));
            assertNextQuestion();
            menu(R.id.action_reset);
        }
    }

    /**
     * Trace: a wrong answer at 3 s marks both options and disables Calc. At 1.4 s the same
     * question is still shown; at 1.6 s a new one is up, with 4 lives and Calc enabled.
     */
    @Test
    public void wrongAnswerCostsLifeAndShowsRightOneForOneAndAHalfSeconds() {
        launch(true);
        play(1);
        int right = option(true);
        int wrong = option(false);
        idle(3000);
        String question = text(R.id.domanda);
        view(OPTIONS[wrong]).performClick();
        calc();
        assertEquals(R.drawable.sbagliata, background(OPTIONS[wrong]));
        assertEquals(R.drawable.giusta, background(OPTIONS[right]));
        assertFalse(view(R.id.buttonCalc).isEnabled());
        idle(1400);
        assertEquals(question, text(R.id.domanda));
        idle(200);
        assertEquals("\u2665 4", text(R.id.vite));
        assertEquals("Score: 0", text(R.id.punteggio));
        assertEquals(R.drawable.risposte, background(OPTIONS[wrong]));
        assertTrue(view(R.id.buttonCalc).isEnabled());
        assertNextQuestion();
    }

    /**
     * After the fifth wrong answer and the 1.5 s idle, the layout is tinted red and player 1, the
     * game-over sound, is playing. The menu returns between SOUND_MS + 1700 and SOUND_MS + 1800 ms
     * later.
     */
    @Test
    public void gameOverTurnsRedPlaysSoundThenShowsMenu() {
        launch(true);
        play(4);
        loseAllLives();
        assertEquals(0x99FF0000, ((ColorDrawable) view(R.id.mainLayout).getBackground()).getColor());
        assertEquals("\u2665 0", text(R.id.vite));
        assertTrue(Host.players.get(1).isPlaying());
        idle(Host.SOUND_MS + 1700);
        assertEquals("\u2665 0", text(R.id.vite));
        idle(100);
        assertMenu();
        // The main layout gets its menu background drawable back.
        assertEquals(R.drawable.gr, background(R.id.mainLayout));
    }

    /**
     * Relies on 40 random draws covering all four operators.
     */
    @Test
    public void mixedModeDrawsRandomOperationsAndKeepsItsOwnRecord() throws Exception {
        launch(true);
        play(5);
        // A game starts with the first answer already checked.
        assertTrue(((RadioButton) view(R.id.opzione1)).isChecked());
        Set<String> operators = new HashSet<>();
        for (int i = 1; i <= 40; i++) {
            operators.add(text(R.id.domanda).split(" ")[1]);
            idle(3000);
            answer(true);
            assertNextQuestion();
        }
        assertEquals(4, operators.size());
        assertEquals("Score: 40", text(R.id.punteggio));
        assertEquals("40", text(R.id.valueRecord5));
        // Mixed mode writes its own file and leaves mode 1's record at 0.
        assertEquals("40", record(5));
        assertEquals("0", record(1));
        idle(3000);
        answer(false);
        // Clicking the right option during the feedback pause does not undo the lost life.
        view(OPTIONS[option(true)]).performClick();
        idle(1500);
        assertEquals("\u2665 4", text(R.id.vite));
        assertNextQuestion();
        answer(true);
        // A score of 41 beats the record of 40, so the shown record rises at once.
        assertEquals("41", text(R.id.valueRecord5));
    }

    /**
     * Trace: two right answers make the record 2. After a reset, a score of 1 leaves it at 2.
     * After destroy and a new launch, 2 is read back from the file while other modes stay at 0.
     */
    @Test
    public void newRecordIsShownSavedAndLoadedAfterRestartButNotLowered() throws Exception {
        launch(true);
        play(2);
        answer(true);
        answer(true);
        assertEquals("2", text(R.id.valueRecord2));
        assertEquals("2", record(2));
        menu(R.id.action_reset);
        play(2);
        answer(true);
        assertEquals("2", text(R.id.valueRecord2));
        assertEquals("2", record(2));
        controller.pause().stop().destroy();
        launch(true);
        assertEquals("2", text(R.id.valueRecord2));
        assertEquals("0", text(R.id.valueRecord3));
    }

    /**
     * List items follow the mode order from 0: index 2 is division and index 4 is mixed. The click
     * passes no row view.
     */
    private void pickRecord(int index) {
        menu(R.id.action_record);
        AlertDialog list = (AlertDialog) latestDialog();
        list.getListView().performItemClick(null, index, index);
    }

    /**
     * Signed out, a record pick shows a toast. Signed in, it opens the chosen leaderboard for a
     * result with request code 5001.
     */
    @Test
    public void recordsMenuShowsRecordSignedOutAndLeaderboardSignedIn() {
        launch(true);
        play(3);
        answer(true);
        pickRecord(2);
        assertEquals("Division record = 1", ShadowToast.getTextOfLatestToast());
        view(R.id.sign_in_button).performClick();
        pickRecord(4);
        ShadowActivity.IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5001, leaderboard.requestCode);
        assertEquals(activity.getString(R.string.leaderboard_misto),
                leaderboard.intent.getStringExtra(Games.Leaderboards.EXTRA_LEADERBOARD_ID));
    }

    /**
     * Signing in swaps the button for the record panel. Two right product answers unlock the
     * product achievement and send 2 as the best score.
     */
    @Test
    public void signInShowsRecordPanelAndSendsNewRecords() {
        launch(true);
        view(R.id.sign_in_button).performClick();
        assertEquals(View.INVISIBLE, view(R.id.sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.punteggiMigliori).getVisibility());
        play(4);
        answer(true);
        answer(true);
        assertTrue(activity.getApiClient().unlockedAchievements.contains(activity.getString(R.string.achievement_prodotto)));
        assertEquals(Long.valueOf(2), activity.getApiClient().bestScores.get(activity.getString(R.string.leaderboard_prodotto)));
    }

    /**
     * The positive button opens the app's store page and the neutral button opens the publisher's
     * store search. Two opens above plus ten in the loop make twelve, and the twelfth shows the
     * picture dialog and vibrates for 120 ms.
     */
    @Test
    public void infoMenuShowsVersionOpensStoreAndEveryTwelfthTapShowsPicture() {
        launch(true);
        menu(R.id.action_info);
        assertTrue(message(latestDialog()).startsWith("Version: 1.0"));
        press(Dialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.priraren.iocalcolo",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        menu(R.id.action_info);
        press(Dialog.BUTTON_NEUTRAL);
        assertEquals("market://search?q=pub:Mario+Bianchi", shadowOf(activity).getNextStartedActivity().getData().toString());
        for (int tap = 3; tap <= 12; tap++) {
            menu(R.id.action_info);
        }
        AlertDialog picture = (AlertDialog) latestDialog();
        assertEquals(activity.getString(R.string.sircily), picture.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void proMenuOpensProVersionStorePage() {
        launch(true);
        menu(R.id.action_pro);
        assertEquals("market://details?id=com.priraren.iocalcolopro",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    /**
     * The start's rules dialog is dismissed first, so the dialog checked is the one the menu
     * opened.
     */
    @Test
    public void rulesMenuShowsRules() {
        launch(true);
        latestDialog().dismiss();
        menu(R.id.action_rules);
        AlertDialog rules = (AlertDialog) latestDialog();
        assertTrue(rules.isShowing());
        assertEquals(activity.getString(R.string.manualeGioco), message(rules));
    }

    /**
     * Reset does nothing during wrong-answer feedback: the marked option and the score stay. It
     * works once the 1.5 s pass, and does nothing after game over, when Calc stays disabled.
     */
    @Test
    public void resetShowsMenuButIsIgnoredDuringFeedbackAndGameOver() {
        launch(true);
        play(1);
        answer(true);
        int wrong = option(false);
        view(OPTIONS[wrong]).performClick();
        calc();
        menu(R.id.action_reset);
        assertEquals(R.drawable.sbagliata, background(OPTIONS[wrong]));
        assertEquals("Score: 1", text(R.id.punteggio));
        idle(1500);
        menu(R.id.action_reset);
        assertMenu();
        play(2);
        loseAllLives();
        menu(R.id.action_reset);
        assertEquals("\u2665 0", text(R.id.vite));
        assertFalse(view(R.id.buttonCalc).isEnabled());
    }

    private MenuItem musicItem() {
        return optionsMenu().findItem(R.id.action_music);
    }

    /**
     * Each toggle stops or restarts the music and switches the item's check, title and icon.
     */
    @Test
    public void musicMenuTogglesMusic() {
        launch(true);
        assertTrue(musicItem().isChecked());
        assertEquals(activity.getString(R.string.audioON), musicItem().getTitle().toString());
        menu(R.id.action_music);
        assertFalse(Host.players.get(0).isPlaying());
        assertFalse(musicItem().isChecked());
        assertEquals(activity.getString(R.string.audioOFF), musicItem().getTitle().toString());
        assertEquals(R.drawable.nomusic, shadowOf(musicItem().getIcon()).getCreatedFromResId());
        menu(R.id.action_music);
        assertTrue(Host.players.get(0).isPlaying());
        assertTrue(musicItem().isChecked());
        assertEquals(R.drawable.music, shadowOf(musicItem().getIcon()).getCreatedFromResId());
    }

    /**
     * No keeps the activity open. Yes stores the preferences, finishes the activity and calls
     * System.exit(0).
     */
    @Test
    public void backKeyAsksToExitAndYesStoresPreferencesAndFinishes() {
        launch(true);
        menu(R.id.action_music);
        activity.onBackPressed();
        press(Dialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        SecurityManager before = System.getSecurityManager();
        // checkExit throws instead of ending the JVM, so the test can read the status. The empty
        // checkPermission allows every other check, and the finally block puts back the earlier
        // manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            press(Dialog.BUTTON_POSITIVE);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(activity.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // FirstTime is stored false, and Sound is false because the music was muted above.
        assertFalse(prefs.getBoolean("FirstTime", true));
        assertFalse(prefs.getBoolean("Sound", true));
    }

    /**
     * Recreating the activity for landscape keeps the question, answers, score, lives and record.
     * The ad layout holds exactly one banner, and sign-in and play still work afterwards.
     */
    @Test
    public void rotationKeepsGameAndSignInButtonStillSignsIn() {
        launch(true);
        play(1);
        answer(true);
        answer(false);
        idle(1500);
        String question = text(R.id.domanda);
        String answers = text(R.id.opzione1) + text(R.id.opzione2) + text(R.id.opzione3) + text(R.id.opzione4);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals(question, text(R.id.domanda));
        assertEquals(answers, text(R.id.opzione1) + text(R.id.opzione2) + text(R.id.opzione3) + text(R.id.opzione4));
        assertEquals("Score: 1", text(R.id.punteggio));
        assertEquals("\u2665 4", text(R.id.vite));
        assertEquals("1", text(R.id.valueRecord1));
        assertEquals(1, ((LinearLayout) view(R.id.adViewLayout)).getChildCount());
        view(R.id.sign_in_button).performClick();
        assertEquals(View.INVISIBLE, view(R.id.sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.punteggiMigliori).getVisibility());
        answer(true);
        assertEquals("Score: 2", text(R.id.punteggio));
    }

    /**
     * Pausing stops the music and clears keep-screen-on. Resuming starts a new player at index 2,
     * after the music at 0 and the game-over sound at 1.
     */
    @Test
    public void pauseStopsMusicAndClearsKeepScreenOnAndResumeRestoresThem() {
        launch(true);
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
        controller.pause();
        assertFalse(Host.players.get(0).isPlaying());
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
        controller.resume();
        assertTrue(Host.players.get(2).isPlaying());
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
    }

    /**
     * The recovery dialog is the framework AlertDialog built by the Play services check. Sign-in
     * is hidden and the record panel shows at once.
     */
    @Test
    public void missingPlayServicesShowsRecoveryDialogAndRecordPanel() {
        launch(false);
        Dialog recovery = latestDialog();
        assertTrue(recovery instanceof android.app.AlertDialog);
        assertTrue(recovery.isShowing());
        assertEquals(View.INVISIBLE, view(R.id.sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.punteggiMigliori).getVisibility());
    }

    /**
     * Across 30 questions of each operation, the four answers always differ and exactly one equals
     * the worked-out result.
     */
    @Test
    public void answersAreDistinctWithExactlyOneRight() {
        launch(true);
        for (int op = 1; op <= 4; op++) {
            play(op);
            for (int question = 0; question < 30; question++) {
                Set<String> answers = new HashSet<>();
                int right = 0;
                for (int i = 0; i < 4; i++) {
                    answers.add(text(OPTIONS[i]));
                    right += Long.parseLong(text(OPTIONS[i])) == rightAnswer() ? 1 : 0;
                }
                assertEquals(4, answers.size());
                assertEquals(1, right);
                answer(true);
            }
            menu(R.id.action_reset);
        }
    }

    /**
     * Sixty division questions all have a divisor above 1 and no remainder, as in "12 : 4".
     */
    @Test
    public void divisionHasWholeQuotientAndDivisorAboveOne() {
        launch(true);
        play(3);
        for (int question = 0; question < 60; question++) {
            String[] q = text(R.id.domanda).split(" ");
            long dividend = Long.parseLong(q[0]);
            long divisor = Long.parseLong(q[2]);
            assertTrue(q[0] + " : " + q[2], divisor > 1 && dividend % divisor == 0);
            answer(true);
        }
    }

    /**
     * 18 points are three rises of six. For the next 15 questions both operands are at least 4.
     */
    @Test
    public void levelRisesEverySixPoints() {
        launch(true);
        play(1);
        for (int point = 0; point < 18; point++) {
            answer(true);
        }
        for (int question = 0; question < 15; question++) {
            String[] q = text(R.id.domanda).split(" ");
            assertTrue(text(R.id.domanda), Long.parseLong(q[0]) >= 4 && Long.parseLong(q[2]) >= 4);
            answer(true);
        }
    }

    /**
     * At 8 s without Calc, the checked option is graded: a right one scores, and a wrong one is
     * marked and costs a life after the 1.5 s pause.
     */
    @Test
    public void timeOutGradesTheCheckedOption() {
        launch(true);
        play(1);
        view(OPTIONS[option(true)]).performClick();
        idle(8000);
        assertEquals("Score: 1", text(R.id.punteggio));
        int wrong = option(false);
        view(OPTIONS[wrong]).performClick();
        idle(8000);
        assertEquals(R.drawable.sbagliata, background(OPTIONS[wrong]));
        idle(1500);
        assertEquals("\u2665 4", text(R.id.vite));
    }

    /**
     * With music off, the game-over sound does not play. Counting the 1.5 s idle after the last
     * answer, the game is still over 3.9 s after that answer and the menu shows at 4 s.
     */
    @Test
    public void mutedGameOverShowsMenuAfterTwoAndAHalfSeconds() {
        launch(true);
        menu(R.id.action_music);
        play(1);
        loseAllLives();
        assertFalse(Host.players.get(1).isPlaying());
        idle(2400);
        assertEquals("\u2665 0", text(R.id.vite));
        idle(100);
        assertMenu();
    }

    /**
     * Only the https store page has a handler registered. checkActivities(true) makes starting an
     * intent that nothing resolves throw, so the market link fails and the web page is opened.
     */
    @Test
    public void storeFallsBackToWebPageWithoutMarketApp() {
        launch(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.priraren.iocalcolopro"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        menu(R.id.action_pro);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
