/*
 * Runs an arithmetic quiz: the player picks addition, subtraction, division, multiplication or a
 * mixed mode with one of five radio options, starts with the calculation button, and then answers
 * each question by checking one of four options before an eight-second countdown ends.
 * handleAnswer is the hub, reached from the button, the countdown and the feedback timers; it
 * grades the checked option against the operands, passes to onCorrectAnswer or onWrongAnswer, and
 * calls nextQuestion, which builds a question with generateOperands and showAnswers. Session state
 * lives in shared fields (score, lives, operation, the selected and correct slots and several
 * flags), and setupViews reads them to redraw the screen after a layout reload, a reset or a
 * pause. Each mode's best score is kept in its own file, loaded in onCreate and rewritten when
 * beaten, and is sent to a Play Games leaderboard while signed in; losing all five lives ends the
 * session and resetGame returns to the idle state.
 */
package com.priraren.iocalcolo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**Class employed to implement the main activity of the app.*/
public class MainActivity extends BaseGameActivity implements View.OnClickListener {
    
    /**Variables employed to keep count of the time left to answer the question.*/
    private short secondsLeft = 0;
    /**
     * Question countdown, replaced by a new instance for each question in nextQuestion.
     * handleAnswer cancels it before doing anything else, and resetGame cancels it too, so it has
     * to hold a timer before the first answer; onCreate starts a short placeholder for that
     * reason.
     */
    private CountDownTimer timer;
    
    /**This variable will determine if the user is currently signed in.*/
    private boolean signedIn = false;
    
    /**Variables employed to keep count of the current operation (if and when needed), score and lifes for the 
    current session.*/
    private short operation = 0;
    /**
     * Correct answers in the current session. It sets the difficulty level in generateOperands,
     * one level per six points, is compared with the current mode's record in onCorrectAnswer, and
     * goes back to 0 in resetGame.
     */
    private long score = 0;
    /**
     * Starts at 5 and drops by one for each wrong answer in onWrongAnswer; when it reaches 0, the
     * feedback timer ends the session through resetGame, which sets it back to 5.
     */
    private short lives = 5;
    
    /**Variable containing the symbol of the operator, displayed on top of the screen as a part of the question.*/
    private String operatorSymbol = " ";
    
    /**Variables used to count taps on the info item, in order to show a fun Easter egg performing certain requisites 
    (if and when needed).*/
    private byte infoTapCount = 0;
    
    /**The full value of the user's records.*/
    private String record1Value = "0";
    private String record2Value = "0";
    private String record3Value = "0";
    private String record4Value = "0";
    private String record5Value = "0";
    
    /**These variables are used to keep track of the displayed answers.*/
    private String answer1Text = "0";
    private String answer2Text = "0";
    private String answer3Text = "0";
    private String answer4Text = "0";
    
    /**Variables employed to create files and read records.*/
    private File recordFile1;
    private File recordFile2;
    private File recordFile3;
    private File recordFile4;
    private File recordFile5;
    private String filesPath;
    private String record1FileName;
    private String record2FileName;
    private String record3FileName;
    private String record4FileName;
    private String record5FileName;
    
    /**Variables employed to manage user's preferences and the first loading of the records.*/
    private SharedPreferences prefs;
    /**
     * Cleared once onCreate has loaded or created the record files and started the placeholder
     * timer; while false, onCreate only shows the values already held in memory.
     */
    private boolean firstRun = true;
    
    /**The sound variable is the one on which background music ON / OFF depends. This also is one of the user's preferences.*/
    private boolean soundOn;
    /**
     * Background music, looping, created and started in onResume when this is null; onPause
     * releases it and sets it back to null only if it is playing, and the music menu item pauses
     * or starts it.
     */
    private MediaPlayer musicPlayer = null;
    
    /**Variables containing the found records.*/
    private TextView record1View;
    private TextView record2View;
    private TextView record3View;
    private TextView record4View;
    private TextView record5View;
    
    /**View showing the value of the score during the player's session.*/
    private TextView scoreView;
    
    /**View showing the value of the time left to answer the question.*/
    private TextView timerView;
    
    /**Views containing the radio buttons with the answers.*/
    private RadioButton option1View, option2View, option3View, option4View, option5View;
    
    /**The first and second operands for the operation.*/
    private long firstNumber;
    private long secondNumber;
    
    /**The layout for the app.*/
    private RelativeLayout mainLayout;
    private RelativeLayout recordsLayout;
    
    /**Selected option and correct option for the current operation execution session.*/
    private short correctOption;
    /**
     * Option 1 to 5 last checked by the user, 1 at start. With no session running it names the
     * chosen mode (5 being mixed), and handleAnswer copies it into operation; during a question it
     * is the answer slot that onWrongAnswer marks. correctOption is the slot 1 to 4 where
     * showAnswers put the right result.
     */
    private short selectedOption;
    
    /**The container of the text showing the question and the view showing it.*/
    private String questionText;
    private TextView questionView;
    
    /**The view containing the number of lives left and "Calculation" button.*/
    private TextView livesView;
    private Button calcButton;
    
    /**The banner ad view and its container, along with the app's fonts and state flags.*/
    private AdView adView;
    private LinearLayout adContainer;
    private Typeface boldFont, questionFont;
    /**
     * paused is true between onPause and onResume and makes resetGame skip the game-over sound.
     * answerLocked stays true from a wrong answer until its feedback ends and keeps the reset item
     * and the option listeners from changing mode. gameOver lasts from lives reaching 0 until the
     * delayed reset finishes and gives setupViews its red background. feedbackPending makes the
     * non-mixed path of handleAnswer stop before nextQuestion.
     */
    private boolean paused, answerLocked, gameOver, feedbackPending;
    
    /**Variable telling if the mixed operations mode is active.*/
    private boolean mixedMode;
    
    /**Variable employed to take into account when no question is displayed on screen, that is, when the user is 
    waiting for interaction with the app.*/
    private boolean waitingForQuestion = true;
    
    /**Variable employed to define if answers will be available to the user or not.*/
    private boolean answersEnabled = true;
    
    /**Variable telling that the first option has to be checked when the mixed mode starts.*/
    private boolean mixedPending;
    
    /**Audio players employed in order to execute Game Over music.*/
    private MediaPlayer gameOverSound = null;
    
    /**
     * Joins all lines of the stream with the line breaks dropped, so a one-line record file yields
     * just its digits and an empty stream yields an empty string.
     */
    private String readStream(InputStream stream) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(stream));
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        return sb.toString();
    }
    
    /**
     * The path is filesPath, which ends with a separator, followed by the name. An IOException
     * reaches the caller; onCreate catches it separately for each record.
     */
    private String readFile(String file) throws IOException {
        FileInputStream stream = new FileInputStream(filesPath + file);
        String text = readStream(stream);
        stream.close();
        return text;
    }
    
    /**Sets all the answer options' views text values.*/
    private void showAnswers(long rightAnswer) {
        
        // Displays the current question.
        questionText = firstNumber + operatorSymbol + secondNumber;
        // questionText keeps the bare text so setupViews can show it again after the layout is
        // rebuilt; the extra spaces only pad the view.
        questionView.setText(" " + questionText + " ");
        
        // Creates a number to associate with one of the answer options.
        long random = 0;
        long random2 = 0;
        long random3 = 0;
        long random4 = 0;
        // Each pass fills one slot. The draws form a shuffle of 1 to 4: random holds slot 1's
        // draw, random3 and random4 keep the draws of slots 2 and 3, and random2 is redrawn until
        // it differs from every earlier one. The slot that draws 1 gets the right result and sets
        // correctOption; every other slot shows the result shifted by its draw. Example: right
        // result 7, addition, draws 3, 1, 4, 2 give the labels 10, 7, 3, 5 and correctOption 2.
        for (int i = 1; i < 5; ++i) {
            if (i == 1) {
                // Math.random() * 4 + 1 lies in [1, 5), so the cast gives 1 to 4 with equal
                // chance.
                random = (int) (Math.random() * 4 + 1);
                if (random == 1) {
                    correctOption = 1;
                    answer1Text = String.valueOf(rightAnswer);
                    option1View.setText(answer1Text);
                } else {
                    // Here the draw is 2, 3 or 4, so this wrong label lies just above the right
                    // result.
                    answer1Text = String.valueOf(rightAnswer + random);
                    option1View.setText(answer1Text);
                }
                random2 = random;
            } else if (i == 2) {
                // random2 starts equal to random, so this loop draws at least once.
                while (random2 == random) {
                    random2 = (int) (Math.random() * 4 + 1);
                }
                if (random2 == 1) {
                    correctOption = 2;
                    answer2Text = String.valueOf(rightAnswer);
                    option2View.setText(answer2Text);
                } else {
                    // Outside division, a draw of 3 becomes an offset of 10 and a draw of 2 or 4
                    // is used as it is. The other slots' offsets are at most 4 and all differ, so
                    // the four labels stay distinct.
                    if (operation != 3) {
                        if ((random2 & 1) == 1) {
                            answer2Text = String.valueOf(rightAnswer + 10);
                        } else {
                            answer2Text = String.valueOf(rightAnswer + random2);
                        }
                    } else {
                        answer2Text = String.valueOf(rightAnswer + random2);
                    }
                    option2View.setText(answer2Text);
                }
                random3 = random2;
            } else if (i == 3) {
                while (random2 == random || random2 == random3) {
                    random2 = (int) (Math.random() * 4 + 1);
                }
                if (random2 == 1) {
                    correctOption = 3;
                    answer3Text = String.valueOf(rightAnswer);
                    option3View.setText(answer3Text);
                } else {
                    // A subtraction result can be zero or negative, so its distractor is result
                    // minus draw in every case. For the other operations a value below 1 is
                    // avoided by adding the draw instead: a result of 2 with a draw of 3 gives 5
                    // rather than -1.
                    if (operation == 2) {
                        answer3Text = String.valueOf(rightAnswer - random2);
                        option3View.setText(answer3Text);
                    } else {
                        if ((rightAnswer - random2) < 1) {
                            answer3Text = String.valueOf(rightAnswer + random2);
                            option3View.setText(answer3Text);
                        } else {
                            answer3Text = String.valueOf(rightAnswer - random2);
                            option3View.setText(answer3Text);
                        }
                    }
                }
                random4 = random2;
            } else if (i == 4) {
                while (random2 == random || random2 == random3 || random2 == random4) {
                    random2 = (int) (Math.random() * 4 + 1);
                }
                if (random2 == 1) {
                    correctOption = 4;
                    answer4Text = String.valueOf(rightAnswer);
                    option4View.setText(answer4Text);
                    continue;
                }
                // Slot 4 follows the same rule as slot 3.
                if (operation == 2) {
                    answer4Text = String.valueOf(rightAnswer - random2);
                    option4View.setText(answer4Text);
                } else if ((rightAnswer - random2) < 1) {
                    answer4Text = String.valueOf(rightAnswer + random2);
                    option4View.setText(answer4Text);
                } else {
                    answer4Text = String.valueOf(rightAnswer - random2);
                    option4View.setText(answer4Text);
                }
            }
        }
    }
    
    /**Used to write the app data to the specified file.*/
    private void writeFile(String information, String file) {
        // Replaces the file's contents with the string's bytes in the platform default charset. A
        // failure is printed and not rethrown, so after a failed write the displayed record can be
        // ahead of the stored one.
        try {
            FileOutputStream stream = new FileOutputStream(filesPath + file);
            stream.write(information.getBytes());
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**Toggled on the user's call for help on the "Game rules" init option, as well as the first time the user 
    accesses to the app.*/
    private void showRules() {
        // The title joins the rules heading with the app name. This dialog opens on launch from
        // onCreate while FirstTime is unset, and from the rules menu item.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.rules) + " " + getString(R.string.app_name))
                .setMessage(getString(R.string.manualeGioco)).setInverseBackgroundForced(true)
                .setCancelable(true).setIcon(R.drawable.helpd)
                .setPositiveButton(getString(android.R.string.ok), null);
        AlertDialog alert = builder.create();
        // No dialog is shown when the activity is finishing, as there would be no live window for
        // it.
        if (!isFinishing()) {
            alert.show();
        }
    }
    
    /** Displays information about the app when the user taps on the information item of the main menu.*/
    private void showInfo() {
        // Counts taps on the info item. The twelfth tap vibrates for 120 ms and shows an image
        // dialog instead of the info dialog, then sets the count back to 0, so the image comes up
        // on every twelfth tap.
        ++infoTapCount;
        if (infoTapCount == 12) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(120);
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.sircily);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true).setView(imageView)
                .setNegativeButton(getString(R.string.sircily), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
            AlertDialog alert = builder.create();
            alert.show();
            infoTapCount = 0;
            return;
        }
        String version;
        // versionName comes from the package manager; if the package cannot be found, a fixed
        // fallback string is shown instead.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "MB";
        }
        String msg = getString(R.string.version) + ": " + version + "\n\n"
                + getString(R.string.powered) + " Mario Bianchi.";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name)).setMessage(msg).setInverseBackgroundForced(true)
                .setCancelable(true).setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(getString(R.string.rateIt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Tries the Play Store app's market URI first. If no activity handles it,
                        // or starting it is refused, the same page opens as a web URL, and a
                        // second failure is ignored.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                    + getPackageName())));
                        } catch (SecurityException | ActivityNotFoundException e) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + getPackageName())));
                            } catch (SecurityException | ActivityNotFoundException e2) {
                            }
                        }
                    }
                }).setNeutralButton(getString(R.string.myApps), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Same two-step fallback, used for the publisher's listing.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://search?q=pub:Mario+Bianchi")));
                        } catch (SecurityException | ActivityNotFoundException e) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("http://play.google.com/store/apps/developer?id=Mario+Bianchi")));
                            } catch (SecurityException | ActivityNotFoundException e2) {
                            }
                        }
                    }
                }).setNegativeButton(android.R.string.ok, null);
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**Opens the Google Play Store page of the pro version.*/
    private void openProVersion() {
        // Same fallback as the rate button, with "pro" appended to this app's package name to form
        // the target id.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName() + "pro")));
        } catch (SecurityException | ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                        + "pro")));
            } catch (SecurityException | ActivityNotFoundException e2) {
            }
        }
    }
    
    /**Writes all of the user's preferences to the shared preferences so that these don't get lost and retain their values.*/
    private void savePreferences() {
        // FirstTime is stored as false so onCreate stops opening the rules on its own, and Sound
        // keeps the music choice. apply() writes in the background. In this class it runs only
        // when the user confirms exit.
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("FirstTime", false);
        ed.putBoolean("Sound", soundOn);
        ed.apply();
    }
    
    /**Manages AdWords ad displaying process.*/
    private void setupAds() {
        // Each call builds a new AdView and adds it to the ad container of the current layout, so
        // onConfigurationChanged destroys and removes the old one before calling this again. The
        // smart banner size fits the banner to the screen width.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);
        adContainer = findViewById(R.id.adViewLayout);
        adContainer.addView(adView);
        AdRequest adReq = new AdRequest.Builder().build();
        adView.loadAd(adReq);
    }
    
    /**Sets all of the views that are related to the app's main User Interface layout.*/
    private void setupViews() {
        // Looks up every view again after setContentView and repaints it from the state fields, so
        // it can run after a layout reload, after a reset or in onPause without losing the
        // session. It reads questionText, which has to be set before the first call.
        mainLayout = findViewById(R.id.mainLayout);
        recordsLayout = findViewById(R.id.punteggiMigliori);
        // Translucent red while a game over is shown, the normal backdrop otherwise.
        if (gameOver) {
            mainLayout.setBackgroundColor(0x99FF0000);
        } else {
            mainLayout.setBackgroundResource(R.drawable.gr);
        }
        // When signed in, the records panel takes the place of the sign-in button.
        if (signedIn) {
            findViewById(R.id.sign_in_button).setVisibility(View.INVISIBLE);
            recordsLayout.setVisibility(View.VISIBLE);
        } else {
            recordsLayout.setVisibility(View.INVISIBLE);
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        option1View = findViewById(R.id.opzione1);
        option2View = findViewById(R.id.opzione2);
        option3View = findViewById(R.id.opzione3);
        option4View = findViewById(R.id.opzione4);
        option5View = findViewById(R.id.opzione5);
        // Each listener unchecks the other four so that only one option stays checked; the
        // listeners fired by unchecking ignore the event. Before a question is shown, picking 1 to
        // 4 leaves mixed mode and option 5 enters it. waitingForQuestion is also true during mixed
        // mode's wrong-answer feedback, when answerLocked is set and mixed mode stays on.
        option1View.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    option1View.setChecked(true);
                    option2View.setChecked(false);
                    option3View.setChecked(false);
                    option4View.setChecked(false);
                    option5View.setChecked(false);
                    if (waitingForQuestion && !answerLocked) {
                        mixedMode = false;
                        mixedPending = false;
                    }
                    selectedOption = 1;
                }
            }
        });
        option2View.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    option1View.setChecked(false);
                    option2View.setChecked(true);
                    option3View.setChecked(false);
                    option4View.setChecked(false);
                    option5View.setChecked(false);
                    if (waitingForQuestion && !answerLocked) {
                        mixedMode = false;
                        mixedPending = false;
                    }
                    selectedOption = 2;
                }
            }
        });
        option3View.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    option1View.setChecked(false);
                    option2View.setChecked(false);
                    option3View.setChecked(true);
                    option4View.setChecked(false);
                    option5View.setChecked(false);
                    if (waitingForQuestion && !answerLocked) {
                        mixedMode = false;
                        mixedPending = false;
                    }
                    selectedOption = 3;
                }
            }
        });
        option4View.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    option1View.setChecked(false);
                    option2View.setChecked(false);
                    option3View.setChecked(false);
                    option4View.setChecked(true);
                    option5View.setChecked(false);
                    if (waitingForQuestion && !answerLocked) {
                        mixedMode = false;
                        mixedPending = false;
                    }
                    selectedOption = 4;
                }
            }
        });
        option5View.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    option1View.setChecked(false);
                    option2View.setChecked(false);
                    option3View.setChecked(false);
                    option4View.setChecked(false);
                    option5View.setChecked(true);
                    mixedMode = true;
                    mixedPending = true;
                    selectedOption = 5;
                }
            }
        });
        // Restores the saved checked option; where this changes a view's state, its listener above
        // runs and applies the mixed-mode rules again.
        switch (selectedOption) {
            case 1: option1View.setChecked(true); break;
            case 2: option2View.setChecked(true); break;
            case 3: option3View.setChecked(true); break;
            case 4: option4View.setChecked(true); break;
            case 5: option5View.setChecked(true); break;
        }
        // operation is 0 only while no session runs; during one, the saved answer labels are put
        // back, because a reloaded layout would show its default texts.
        if (operation != 0) {
            option1View.setText(answer1Text);
            option2View.setText(answer2Text);
            option3View.setText(answer3Text);
            option4View.setText(answer4Text);
        }
        questionView = findViewById(R.id.domanda);
        livesView = findViewById(R.id.vite);
        timerView = findViewById(R.id.tempo);
        scoreView = findViewById(R.id.punteggio);
        record1View = findViewById(R.id.valueRecord1);
        record1View.setText(record1Value);
        record2View = findViewById(R.id.valueRecord2);
        record2View.setText(record2Value);
        record3View = findViewById(R.id.valueRecord3);
        record3View.setText(record3Value);
        record4View = findViewById(R.id.valueRecord4);
        record4View.setText(record4Value);
        record5View = findViewById(R.id.valueRecord5);
        record5View.setText(record5Value);
        calcButton = findViewById(R.id.buttonCalc);
        // Keeps the button disabled while wrong-answer or game-over feedback is on screen.
        if (answersEnabled) {
            calcButton.setEnabled(true);
        } else {
            calcButton.setEnabled(false);
        }
        calcButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleAnswer();
            }
        });
        // questionText equals the app name only between sessions, as set by onCreate and
        // resetGame, so it picks the look. During play, the timer and the answer backgrounds show
        // and the mixed option is hidden; between sessions, the four operation icons and the mixed
        // option show and the timer is hidden.
        if (!questionText.equals(getString(R.string.app_name))) {
            timerView.setText(" " + getString(R.string.time) + ": " + secondsLeft + " ");
            option5View.setVisibility(View.INVISIBLE);
            timerView.setVisibility(View.VISIBLE);
            option1View.setBackgroundResource(R.drawable.risposte);
            option2View.setBackgroundResource(R.drawable.risposte);
            option3View.setBackgroundResource(R.drawable.risposte);
            option4View.setBackgroundResource(R.drawable.risposte);
        } else {
            timerView.setVisibility(View.INVISIBLE);
            option1View.setBackgroundResource(R.drawable.somma);
            option2View.setBackgroundResource(R.drawable.differenza);
            option3View.setBackgroundResource(R.drawable.divisione);
            option4View.setBackgroundResource(R.drawable.prodotto);
            option5View.setVisibility(View.VISIBLE);
        }
        // Fonts are applied only once loaded; onCreate loads both before its first call here.
        if (boldFont != null) {
            timerView.setTypeface(boldFont);
            scoreView.setTypeface(boldFont);
            livesView.setTypeface(boldFont);
            option1View.setTypeface(boldFont);
            option2View.setTypeface(boldFont);
            option3View.setTypeface(boldFont);
            option4View.setTypeface(boldFont);
            option5View.setTypeface(boldFont);
        }
        if (questionFont != null) {
            questionView.setTypeface(questionFont);
        }
        // U+2665 is a heart symbol, shown before the number of lives left.
        livesView.setText(" " + "\u2665" + " " + lives + " ");
        questionView.setText(" " + questionText + " ");
        scoreView.setText(" " + getString(R.string.punteggio) + ": " + score + " ");
    }
    
    /**Takes the chosen answer and compares it to the right answer providing visual feedback - and taking action - according 
    to the user's answer.*/
    private void handleAnswer() {
        // This method is reached from the calculation button, from the countdown's end (which
        // grades whatever option is checked at that moment) and from the feedback timers.
        // Cancelling first keeps the countdown from calling it again after an answer.
        timer.cancel();
        // In mixed mode waitingForQuestion alternates: false means a question is on screen and is
        // graded here, and true means the next question has to be set up. Grading returns early,
        // and onCorrectAnswer or the wrong-answer feedback then calls back in to move on.
        if (mixedMode) {
            if (!waitingForQuestion) {
                waitingForQuestion = true;
                // Takes the first checked option among 1 to 3, or option 4 when none of those is
                // checked, and parses its label, which showAnswers filled with a number.
                long userAnswer = Long.valueOf((option1View.isChecked() ?
                        option1View : option2View.isChecked() ?
                        option2View : option3View.isChecked() ?
                        option3View : option4View).getText().toString());
                if (operation == 1) {
                    if ((firstNumber + secondNumber) == userAnswer) {
                        onCorrectAnswer();
                    } else {
                        onWrongAnswer();
                    }
                } else if (operation == 2) {
                    if ((firstNumber - secondNumber) == userAnswer) {
                        onCorrectAnswer();
                    } else {
                        onWrongAnswer();
                    }
                } else if (operation == 3) {
                    // Integer division is exact here, because generateOperands only keeps division
                    // operands where the second divides the first.
                    if ((firstNumber / secondNumber) == userAnswer) {
                        onCorrectAnswer();
                    } else {
                        onWrongAnswer();
                    }
                } else if (operation == 4) {
                    if ((firstNumber * secondNumber) == userAnswer) {
                        onCorrectAnswer();
                    } else {
                        onWrongAnswer();
                    }
                }
                return;
            } else {
                // Coming from the idle screen or a graded question, the options get the answer
                // background.
                waitingForQuestion = false;
                option1View.setBackgroundResource(R.drawable.risposte);
                option2View.setBackgroundResource(R.drawable.risposte);
                option3View.setBackgroundResource(R.drawable.risposte);
                option4View.setBackgroundResource(R.drawable.risposte);
            }
            // On the first mixed question option 5 is still checked and about to be hidden, so
            // option 1 gets checked instead. waitingForQuestion was cleared just above, so option
            // 1's listener keeps mixed mode on.
            if (mixedPending) {
                mixedPending = false;
                option1View.setChecked(true);
            }
            // A new operation for every mixed question: the cast of Math.random() * 4 gives 0 to
            // 3, so operation is 1 to 4 with equal chance.
            operation = (short) (1 + (int) (Math.random() * 4));
            switch (operation) {
                case 1: operatorSymbol = " + "; break;
                case 2: operatorSymbol = " - "; break;
                case 3: operatorSymbol = " : "; break;
                case 4: operatorSymbol = " " + "\u00D7" + " "; break;
            }
        } else {
            // With no session running, the checked option 1 to 4 becomes the operation for the
            // whole session, and the first question is set up below.
            if (operation == 0) {
                operation = selectedOption;
                option1View.setBackgroundResource(R.drawable.risposte);
                option2View.setBackgroundResource(R.drawable.risposte);
                option3View.setBackgroundResource(R.drawable.risposte);
                option4View.setBackgroundResource(R.drawable.risposte);
            } else {
                // Same grading as the mixed branch; here multiplication, operation 4, is the final
                // else.
                long userAnswer = Long.valueOf((option1View.isChecked() ?
                        option1View : option2View.isChecked() ?
                        option2View : option3View.isChecked() ?
                        option3View : option4View).getText().toString());
                if (operation == 1) {
                    if ((firstNumber + secondNumber) == userAnswer) {
                        onCorrectAnswer();
                    } else {
                        onWrongAnswer();
                    }
                } else if (operation == 2) {
                    if ((firstNumber - secondNumber) == userAnswer) {
                        onCorrectAnswer();
                    } else {
                        onWrongAnswer();
                    }
                } else if (operation == 3) {
                    if ((firstNumber / secondNumber) == userAnswer) {
                        onCorrectAnswer();
                    } else {
                        onWrongAnswer();
                    }
                } else {
                    if ((firstNumber * secondNumber) == userAnswer) {
                        onCorrectAnswer();
                    } else {
                        onWrongAnswer();
                    }
                }
            }
            // Maps operation 1 to 4 to its displayed operator, with U+00D7 as the multiplication
            // sign.
            operatorSymbol = operation == 1 ? " + " : operation == 2 ? " - " : operation == 3 ? " : " : " " + "\u00D7" + " ";
            // A wrong answer sets feedbackPending, so this path stops here and the feedback timer
            // in onWrongAnswer shows the next question after 1.5 seconds. A correct answer leaves
            // it false and goes on to nextQuestion.
            if (feedbackPending) {
                feedbackPending = false;
                return;
            }  
        }
        nextQuestion();
    }
    
    /**Displays the next operation in the series.*/
    private void nextQuestion() {
        // generateOperands has to run first: it sets firstNumber and secondNumber and returns the
        // result that showAnswers spreads over the options.
        showAnswers(generateOperands());
        scoreView.setText(" " + getString(R.string.punteggio) + ": " + score + " ");
        option5View.setVisibility(View.INVISIBLE);
        timerView.setVisibility(View.VISIBLE);
        // Eight seconds per question, ticking each second. The shown value is whole seconds left
        // minus one, so a tick with 5400 ms left shows 4, and the text changes only when that
        // value does. When time runs out, handleAnswer grades the option checked at that moment.
        timer = new CountDownTimer(8000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (secondsLeft != (short)((millisUntilFinished / 1000) - 1)) {
                    secondsLeft = (short)((millisUntilFinished / 1000) - 1);
                    timerView.setText(" " + getString(R.string.time) + ": " + secondsLeft + " ");
                }
            }
            public void onFinish() {
                handleAnswer();
            }
        }.start();
    }
    
    /**Increases the score if the user gives a right answer and updates the user's record associated to the executing operation.*/
    private void onCorrectAnswer() {
        ++score;
        scoreView.setText(" " + getString(R.string.punteggio) + ": " + score + " ");
        // Each mode compares the score with the number in its record view. When the score beats
        // it, the record field, the view and the file are updated, and while signed in the mode's
        // achievement is unlocked and the score is sent to its leaderboard.
        if (mixedMode) {
            long r = Long.valueOf(record5View.getText().toString());
            if (score > r) {
                record5Value = String.valueOf(score);
                record5View.setText(record5Value);
                // The achievement and leaderboard score are sent only while signed in; the local
                // record is updated either way.
                if (isSignedIn()) {
                    Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_misto));
                    Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_misto),
                            score);
                }
                try {
                    writeFile(record5Value, record5FileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Mixed-mode grading in handleAnswer returned early, so calling it again, now with
            // waitingForQuestion true, sets up the next question.
            handleAnswer();
        } else {
            // Outside mixed mode the record follows operation: 1 addition, 2 subtraction, 3
            // division, anything else multiplication, with record 5 kept for mixed mode. Control
            // then returns to handleAnswer, which goes on to nextQuestion.
            if (operation == 1) {
                long r = Long.valueOf(record1View.getText().toString());
                if (score > r) {
                    record1Value = String.valueOf(score);
                    record1View.setText(record1Value);
                    if (isSignedIn()) {
                        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_somma));
                        Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_somma),
                                score);
                    }
                    try {
                        writeFile(record1Value, record1FileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (operation == 2) {
                long r = Long.valueOf(record2View.getText().toString());
                if (score > r) {
                    record2Value = String.valueOf(score);
                    record2View.setText(record2Value);
                    if (isSignedIn()) {
                        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_differenza));
                        Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_differenza),
                                score);
                    }
                    try {
                        writeFile(record2Value, record2FileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (operation == 3) {
                long r = Long.valueOf(record3View.getText().toString());
                if (score > r) {
                    record3Value = String.valueOf(score);
                    record3View.setText(record3Value);
                    if (isSignedIn()) {
                        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_divisione));
                        Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_divisione),
                                score);
                    }
                    try {
                        writeFile(record3Value, record3FileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                long r = Long.valueOf(record4View.getText().toString());
                if (score > r) {
                    record4Value = String.valueOf(score);
                    record4View.setText(record4Value);
                    if (isSignedIn()) {
                        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_prodotto));
                        Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_prodotto),
                                score);
                    }
                    try {
                        writeFile(record4Value, record4FileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**Displays feedback if the user gives a wrong answer and, if there are lifes left, proceeds to the next 
    question or asks the user to retry.*/
    private void onWrongAnswer() {
        // Locks input during the feedback: answerLocked keeps the reset item and the option
        // listeners from changing mode, feedbackPending stops handleAnswer from showing the next
        // question itself, and the calculation button is disabled.
        answerLocked = true;
        feedbackPending = true;
        answersEnabled = false;
        calcButton.setEnabled(false);
        --lives;
        // The checked slot is marked wrong and the slot holding the result is marked right; a
        // selectedOption other than 1 to 3 marks option 4.
        View userAnswer = selectedOption == 1 ? option1View : selectedOption == 2 ? option2View
                : selectedOption == 3 ? option3View : option4View;
        View rightAnswer = correctOption == 1 ? option1View : correctOption == 2 ? option2View
                : correctOption == 3 ? option3View : option4View;
        userAnswer.setBackgroundResource(R.drawable.sbagliata);
        rightAnswer.setBackgroundResource(R.drawable.giusta);
        // After 1.5 seconds the session either ends, when no lives are left, or the normal look
        // returns and play goes on: mixed mode through handleAnswer, whose grading already set
        // waitingForQuestion, and the other modes through nextQuestion.
        new CountDownTimer(1500, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                if (lives == 0) {
                    gameOver = true;
                    resetGame();
                    feedbackPending = false;
                } else {
                    option1View.setBackgroundResource(R.drawable.risposte);
                    option2View.setBackgroundResource(R.drawable.risposte);
                    option3View.setBackgroundResource(R.drawable.risposte);
                    option4View.setBackgroundResource(R.drawable.risposte);
                    answersEnabled = true;
                    calcButton.setEnabled(true);
                    livesView.setText(" " + "\u2665" + " " + lives + " ");
                    answerLocked = false;
                    if (mixedMode) {
                        handleAnswer();
                    } else {
                        nextQuestion();
                    }
                }
            }
        }.start();
    }
    
    /**Resets the game and its settings, after a game over or on the user's request.*/
    private void resetGame() {
        // On game over the screen turns red and input is disabled, then returns to the idle state
        // after a delay.
        if (gameOver) {
            livesView.setText(" " + "\u2665" + " 0 ");
            answersEnabled = false;
            calcButton.setEnabled(false);
            mainLayout.setBackgroundColor(0x99FF0000);
            // When paused or muted, a plain 2.5 second wait stands in for the game-over sound;
            // otherwise the sound plays and a 1747 ms timer starts when it completes.
            if (paused || !soundOn) {
                new CountDownTimer(2500, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        mainLayout.setBackgroundResource(R.drawable.gr);
                        option1View.setBackgroundResource(R.drawable.risposte);
                        option2View.setBackgroundResource(R.drawable.risposte);
                        option3View.setBackgroundResource(R.drawable.risposte);
                        option4View.setBackgroundResource(R.drawable.risposte);
                        answersEnabled = true;
                        calcButton.setEnabled(true);
                        answerLocked = false;
                        gameOver = false;
                        feedbackPending = false;
                        // The fields go back to their start values before setupViews, which draws
                        // from them: questionText equal to the app name, lives 5, score 0. With
                        // operation at 0, setupViews leaves the option labels alone, so the
                        // operation names are set afterwards.
                        option1View.setChecked(true);
                        score = 0; operation = 0;
                        mixedMode = false;
                        mixedPending = false;
                        waitingForQuestion = true;
                        operatorSymbol = " "; lives = 5;
                        questionText = getString(R.string.app_name);
                        option5View.setVisibility(View.VISIBLE);
                        timerView.setVisibility(View.INVISIBLE);
                        timer.cancel();
                        setupViews();
                        option1View.setText(getString(R.string.opzione1));
                        option2View.setText(getString(R.string.opzione2));
                        option3View.setText(getString(R.string.opzione3));
                        option4View.setText(getString(R.string.opzione4));
                    }
                }.start();
            } else {
                // The player is created non-looping in onResume, so the completion callback fires
                // when the sound ends.
                gameOverSound.start();
                gameOverSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer player) {
                        new CountDownTimer(1747, 1000) {
                            public void onTick(long millisUntilFinished) {
                            }
                            public void onFinish() {
                                mainLayout.setBackgroundResource(R.drawable.gr);
                                option1View.setBackgroundResource(R.drawable.risposte);
                                option2View.setBackgroundResource(R.drawable.risposte);
                                option3View.setBackgroundResource(R.drawable.risposte);
                                option4View.setBackgroundResource(R.drawable.risposte);
                                answersEnabled = true;
                                calcButton.setEnabled(true);
                                answerLocked = false;
                                gameOver = false;
                                feedbackPending = false;
                                option1View.setChecked(true);
                                score = 0; operation = 0;
                                mixedMode = false;
                                mixedPending = false;
                                waitingForQuestion = true;
                                operatorSymbol = " "; lives = 5;
                                questionText = getString(R.string.app_name);
                                option5View.setVisibility(View.VISIBLE);
                                timerView.setVisibility(View.INVISIBLE);
                                timer.cancel();
                                setupViews();
                                option1View.setText(getString(R.string.opzione1));
                                option2View.setText(getString(R.string.opzione2));
                                option3View.setText(getString(R.string.opzione3));
                                option4View.setText(getString(R.string.opzione4));
                            }
                        }.start();
                    }
                });
            }
        } else {
            // Manual reset, with no feedback shown: state goes straight back to idle. Both callers
            // clear feedbackPending right after this returns.
            feedbackPending = true;
            option1View.setChecked(true);
            score = 0;
            operation = 0;
            mixedMode = false;
            mixedPending = false;
            waitingForQuestion = true;
            operatorSymbol = " ";
            lives = 5;
            questionText = getString(R.string.app_name);
            timerView.setVisibility(View.INVISIBLE);
            timer.cancel();
            setupViews();
            option1View.setText(getString(R.string.opzione1));
            option2View.setText(getString(R.string.opzione2));
            option3View.setText(getString(R.string.opzione3));
            option4View.setText(getString(R.string.opzione4));
        }
    }
    
    /**Generates the operands to be used in the current executing operation / operation set.*/
    private long generateOperands() {
        // Level is score / 6 + 1: scores 0 to 5 give level 1 and 6 to 11 give level 2. Every range
        // below grows with the level.
        int lev = (int) ((score / 6) + 1);
        // Division redraws until the second operand divides the first, differs from it and is
        // above 1; the seed values 3 and 2 fail that test, so at least one draw happens. At level
        // 1 the first operand is 1 to 21 and the second 1 to 15, so 18 and 6 give 3.
        if (operation == 3) {
            firstNumber = 3;
            secondNumber = 2;
            while ((firstNumber % secondNumber != 0) || (firstNumber == secondNumber) || (secondNumber <= 1)) {
                firstNumber = (int) (Math.random() * (((21 * lev) - 1) + 1)) + lev;
                secondNumber = (lev / 2) + 1 + (int) (Math.random() * (((15 * lev) - 1) + 1));
            }
        } else if (operation == 4) {
            // Multiplication: the first operand is lev + 1 to 17·lev and the second lev/2 + 1 to
            // lev/2 + 6·lev, so at level 1 they are 2 to 17 and 1 to 6.
            firstNumber = (int) (Math.random() * (((16 * lev) - 1) + 1)) + lev + 1;
            secondNumber = (lev / 2) + (int) (Math.random() * (((6 * lev) - 1) + 1)) + 1;
        } else {
            // Addition and subtraction: the first operand is lev to 22·lev − 1 and the second lev
            // to 16·lev − 1, so at level 1 they are 1 to 21 and 1 to 15, and a difference can be
            // negative.
            firstNumber = (int) (Math.random() * (((21 * lev) - 1) + 1)) + lev;
            secondNumber = lev + (int) (Math.random() * (((15 * lev) - 1) + 1));
        }
        // Returns the exact result, which showAnswers puts into one slot.
        if (operation == 1) {
            return firstNumber + secondNumber;
        } else if (operation == 2) {
            return firstNumber - secondNumber;
        } else if (operation == 3){
            return firstNumber / secondNumber;
        } else {
            return firstNumber * secondNumber;
        }
    }
    
    /**Creates a dialog listing the operations; the chosen one shows its leaderboard if the user is signed in, 
    otherwise its local record.*/
    private void showRecords() {
        // The labels are the same resources as the five mode options, in the same order; the click
        // handler finds the choice by comparing label text. Leaderboards open with request code
        // 5001.
        final CharSequence[] options = {
                getString(R.string.opzione1),
                getString(R.string.opzione2),
                getString(R.string.opzione3),
                getString(R.string.opzione4),
                getString(R.string.opzione5)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.punteggiMigliori));
        builder.setIcon(R.drawable.podium);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Signed in, the chosen mode's leaderboard opens; otherwise the local record is
                // shown in a toast.
                if (isSignedIn()) {
                    if (options[id].equals(getString(R.string.opzione1))) {
                        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),
                                getString(R.string.leaderboard_somma)), 5001);
                    } else if (options[id].equals(getString(R.string.opzione2))) {
                        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),
                                getString(R.string.leaderboard_differenza)), 5001);
                    } else if (options[id].equals(getString(R.string.opzione3))) {
                        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),
                                getString(R.string.leaderboard_divisione)), 5001);
                    } else if (options[id].equals(getString(R.string.opzione4))) {
                        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),
                                getString(R.string.leaderboard_prodotto)), 5001);
                    } else if (options[id].equals(getString(R.string.opzione5))) {
                        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),
                                getString(R.string.leaderboard_misto)), 5001);
                    }
                } else {
                    if (options[id].equals(getString(R.string.opzione1))) {
                        Toast.makeText(MainActivity.this, getString(R.string.record1) + " = " + record1Value,
                                Toast.LENGTH_SHORT).show();
                    } else if (options[id].equals(getString(R.string.opzione2))) {
                        Toast.makeText(MainActivity.this, getString(R.string.record2) + " = " + record2Value,
                                Toast.LENGTH_SHORT).show();
                    } else if (options[id].equals(getString(R.string.opzione3))) {
                        Toast.makeText(MainActivity.this, getString(R.string.record3) + " = " + record3Value,
                                Toast.LENGTH_SHORT).show();
                    } else if (options[id].equals(getString(R.string.opzione4))) {
                        Toast.makeText(MainActivity.this, getString(R.string.record4) + " = " + record4Value,
                                Toast.LENGTH_SHORT).show();
                    } else if (options[id].equals(getString(R.string.opzione5))) {
                        Toast.makeText(MainActivity.this, getString(R.string.record5) + " = " + record5Value,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**Analyzes if Google Play services are available on the device.*/
    private boolean checkPlayServices() {
        // Returns true only when Play services report success. A problem the user can resolve
        // opens the library's error dialog; any other problem finishes the activity. onResume
        // calls this on every resume.
        int checkGooglePlayServices = GooglePlayServicesUtil
        .isGooglePlayServicesAvailable(this);
        if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil
                    .isUserRecoverableError(checkGooglePlayServices)) {
                showPlayServicesError(checkGooglePlayServices);
            } else {
                finish();
            }
            return false;
        }
        return true;
    }
    
    @Override
    public void onSignInFailed() {
        signedIn = true;
        findViewById(R.id.sign_in_button).setVisibility(View.INVISIBLE);
        recordsLayout.setVisibility(View.VISIBLE);
    }
    
    /**Shows an alert dialog asking the user to download Google Play Services.*/
    void showPlayServicesError(int errorcodeGooglePlayServices) {
        // The error dialog uses request code 1001.
        GooglePlayServicesUtil
        .getErrorDialog(errorcodeGooglePlayServices, this, 1001).show();
    }

    @Override
    public void onSignInSucceeded() {
        // Hides the sign-in button and shows the records panel; setupViews does the same from
        // signedIn after any layout reload.
        signedIn = true;
        findViewById(R.id.sign_in_button).setVisibility(View.INVISIBLE);
        recordsLayout.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onBackPressed() {
        // Asks before leaving. Confirming saves the preferences, resets the game, sends the task
        // to the back, finishes the activity and ends the process; an error from moveTaskToBack is
        // ignored so the exit still goes ahead.
        new AlertDialog.Builder(this)
        .setIcon(R.drawable.exit)
        .setTitle(getString(R.string.app_name))
        .setMessage(getString(R.string.exit))
        .setPositiveButton(getString(android.R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        savePreferences();
                        resetGame();
                        feedbackPending = false;
                        try {
                            moveTaskToBack(true);
                        } catch (Throwable e) {}
                        finish();
                        System.exit(0);
                    }
                }).setNegativeButton(getString(android.R.string.no), null)
                .show();
    }

    @Override
    public void onClick(View view) {
        // Only the sign-in button is routed here; the options and the calculation button have
        // their own listeners.
        if (view.getId() == R.id.sign_in_button) {
            beginUserInitiatedSignIn();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the layout for the new configuration and redraws it from the state fields. The
        // old banner is destroyed and removed through adContainer, which still points at the old
        // container until setupAds looks up the new one.
        setContentView(R.layout.activity_main);
        setupViews();
        if (adView != null) adView.destroy();
        adContainer.removeView(adView);
        setupAds();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // FirstTime reads true until savePreferences stores false, so the rules open on each
        // launch until the user has once left through the exit dialog.
        boolean firstTime = prefs.getBoolean("FirstTime", true);
        soundOn = prefs.getBoolean("Sound", true);
        boldFont = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        questionFont = Typeface.createFromAsset(getAssets(), "itckrist.ttf");
        if (firstTime) {
            showRules();
        }
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        setupAds();
        // setupViews reads questionText and selectedOption, so both are set before it: the app
        // name marks the idle state, and option 1 starts checked.
        questionText = getString(R.string.app_name);
        selectedOption = 1;
        setupViews();
        if (firstRun) {
            // Records live in five files in the app's files directory, r1.gr to r5.gr, one per
            // mode in record order. Each is read if it exists or created holding 0, inside its own
            // try block, so a failure on one leaves the others loaded.
            filesPath = getFilesDir() + File.separator;
            record1FileName = "r1.gr";
            record2FileName = "r2.gr";
            record3FileName = "r3.gr";
            record4FileName = "r4.gr";
            record5FileName = "r5.gr";
            try {
                recordFile1 = new File(getFilesDir(), record1FileName);
                if (!recordFile1.exists()) {
                    record1Value = "0";
                    writeFile(record1Value, record1FileName);
                } else {
                    record1Value = readFile(record1FileName);
                }
                record1View.setText(record1Value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recordFile2 = new File(getFilesDir(), record2FileName);
                if (!recordFile2.exists()) {
                    record2Value = "0";
                    writeFile(record2Value, record2FileName);
                } else {
                    record2Value = readFile(record2FileName);
                }
            record2View.setText(record2Value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recordFile3 = new File(getFilesDir(), record3FileName);
                if (!recordFile3.exists()) {
                    record3Value = "0";
                    writeFile(record3Value, record3FileName);
                } else {
                    record3Value = readFile(record3FileName);
                }
                record3View.setText(record3Value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recordFile4 = new File(getFilesDir(), record4FileName);
                if (!recordFile4.exists()) {
                    record4Value = "0";
                    writeFile(record4Value, record4FileName);
                } else {
                    record4Value = readFile(record4FileName);
                }
                record4View.setText(record4Value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recordFile5 = new File(getFilesDir(), record5FileName);
                if (!recordFile5.exists()) {
                    record5Value = "0";
                    writeFile(record5Value, record5FileName);
                } else {
                    record5Value = readFile(record5FileName);
                }
                record5View.setText(record5Value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Short placeholder timer, so that the timer field is set before the first answer is handled.
            timer = new CountDownTimer(1, 1000) {
                public void onTick(long millisUntilFinished) {}
                public void onFinish() {}
            }.start();
            firstRun = false;
        } else {
            // Already initialised: the record values held in memory are shown again.
            record1View.setText(record1Value);
            record2View.setText(record2Value);
            record3View.setText(record3Value);
            record4View.setText(record4Value);
            record5View.setText(record5Value);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_info) {
            showInfo();
            return true;
        } else if (id == R.id.action_pro) {
            openProVersion();
            return true;
        } else if (id == R.id.action_rules) {
            showRules();
            return true;
        } else if (id == R.id.action_reset) {
            // Reset is ignored while a wrong answer's feedback is running; feedbackPending, which
            // resetGame sets, is cleared straight afterwards.
            if (!answerLocked) {
                resetGame();
                feedbackPending = false;
            }
            return true;
        } else if (id == R.id.action_record) {
            showRecords();
            return true;
        } else if (id == R.id.action_music) {
            // The toggle reads the item's checked state, which onPrepareOptionsMenu syncs from
            // soundOn, along with the title and icon, once the menu is invalidated. The choice is
            // stored only when savePreferences runs.
            if (item.isChecked()) {
                item.setChecked(false);
                soundOn = false;
                musicPlayer.pause();
            } else {
                item.setChecked(true);
                soundOn = true;
                musicPlayer.start();
            }
            invalidateOptionsMenu();
            return true;
        }
        
        return false;
    }
    
    @Override
    public void onPause() {
        // Pauses the banner, marks the activity paused for resetGame and lets the screen turn off
        // again; setupViews redraws the current state.
        if (adView != null) { adView.pause(); }
        super.onPause();
        paused = true;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupViews();
        // Only a playing player is released and dropped; a muted one is kept. onResume creates a
        // new player only when the field is null.
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.stop();
                musicPlayer.reset();
                musicPlayer.release();
                musicPlayer = null;
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The item's checked state, title and icon all follow soundOn.
        if (menu.findItem(R.id.action_music) != null) {
            if (soundOn) {
                menu.findItem(R.id.action_music).setChecked(true);
                menu.findItem(R.id.action_music).setTitle(getString(R.string.audioON));
                menu.findItem(R.id.action_music).setIcon(R.drawable.music);
            } else {
                menu.findItem(R.id.action_music).setChecked(false);
                menu.findItem(R.id.action_music).setTitle(getString(R.string.audioOFF));
                menu.findItem(R.id.action_music).setIcon(R.drawable.nomusic);
            }
        }
        return true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
        // When Play services are unavailable, the sign-in button is hidden and the records panel
        // shown, as after a sign-in.
        if (!checkPlayServices()) {
            signedIn = true;
            findViewById(R.id.sign_in_button).setVisibility(View.INVISIBLE);
            recordsLayout.setVisibility(View.VISIBLE);
        }
        // The screen stays on while the activity is in the foreground; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        paused = false;
        // A player is still here only if onPause kept it because it was not playing; otherwise a
        // new looping one is created and started only when sound is on.
        if (musicPlayer == null) {
            musicPlayer = MediaPlayer.create(this, R.raw.da_act);
            musicPlayer.setLooping(true);
            if (soundOn) {
                musicPlayer.start();
            }
        }
        // These variables are used for Game Over Sound.
        if (gameOverSound == null) {
            // Created once and not looping, so resetGame gets a completion callback when the sound
            // ends.
            gameOverSound = MediaPlayer.create(this, R.raw.nicola);
            gameOverSound.setLooping(false);
        }
    }
    
    @Override 
    protected void onStart() {
        super.onStart();
    }
    
}
