/*
 * Sets up Robolectric's shadows before each launch, then builds MainActivity from a launcher
 * intent. The create listener appends each new MediaPlayer to the shared players list in creation
 * order, and tests pick players from it by index. launch clears the list first, so index 0 is
 * always the music of the current launch.
 */
package com.priraren.iocalcolo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**Does the host's part of a start, as a device would, then starts MainActivity as the launcher does.*/
final class Host {

    /**Length of every sound, since Robolectric plays none: the music loops over it, the game-over sound ends after
    it. It is long because Robolectric's looping player doubles its pending events at each loop.*/
    static final int SOUND_MS = 20000;

    /**The players that the app created since the last launch, in order: the music first, then the game-over sound.*/
    static final List<MediaPlayer> players = new ArrayList<>();

    private Host() {
    }

    /**Launches MainActivity (create, start, resume, visible) on a device with or without Play services.*/
    static ActivityController<MainActivity> launch(boolean playServices) {
        // The provider answers for every data source, so each player gets this length and a
        // preparation delay of 0, which means it is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        if (playServices) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            // The Play services stub checks only for this package. When playServices is false
            // nothing is installed, and the stub reports the service as missing.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // setup() runs create, start, postCreate, resume and visible, so the start's dialog and
        // music already exist when the test gets the activity.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
