package com.priraren.iocalcolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**One test a job of the app, through MainActivity as the start launches it, then the rules the jobs rest on.*/
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
        return ((TextView) view(id)).getText().toString().trim();
    }

    private int background(int id) {
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    private void idle(long millis) {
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
        for (int i = 0; i < 4; i++) {
            if ((Long.parseLong(text(OPTIONS[i])) == rightAnswer()) == right) {
                return i;
            }
        }
        throw new AssertionError("no such option");
    }

    private void answer(boolean right) {
        view(OPTIONS[option(right)]).performClick();
        calc();
    }

    private void menu(int id) {
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        bar.getMenu().performIdentifierAction(id, 0);
    }

    private Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private String record(int mode) throws Exception {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), "r" + mode + ".gr").toPath()));
    }

    private void assertMenu() {
        assertEquals(activity.getString(R.string.app_name), text(R.id.domanda));
        assertEquals(activity.getString(R.string.opzione1), text(R.id.opzione1));
        assertEquals(View.VISIBLE, view(R.id.opzione5).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.tempo).getVisibility());
        assertEquals(R.drawable.somma, background(R.id.opzione1));
        assertEquals("Score: 0", text(R.id.punteggio));
        assertEquals("\u2665 5", text(R.id.vite));
    }

    @Test
    public void startShowsMenuRulesRecordsAndMusic() throws Exception {
        launch(true);
        assertMenu();
        assertEquals(R.drawable.prodotto, background(R.id.opzione4));
        assertEquals(View.VISIBLE, view(R.id.sign_in_button).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.punteggiMigliori).getVisibility());
        AlertDialog rules = (AlertDialog) latestDialog();
        assertTrue(rules.isShowing());
        assertEquals(activity.getString(R.string.manualeGioco),
                ((TextView) rules.findViewById(android.R.id.message)).getText().toString());
        for (int mode = 1; mode <= 5; mode++) {
            assertEquals("0", record(mode));
        }
        assertEquals("0", text(R.id.valueRecord5));
        assertTrue(Host.players.get(0).isPlaying());
        assertTrue(Host.players.get(0).isLooping());
    }
}
