/*
 * Nothing is sent: scores and unlocks go into the client's collections, and submitScore keeps only
 * a higher score, whatever order the leaderboard ranks in.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**Stand-in for the Play Games leaderboards and achievements: no games service is reached here, so scores and
achievements are kept by the signed-in client.*/
public final class Games {

    private Games() {
    }

    public static final class Leaderboards {

        public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
        public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long best = client.bestScores.get(leaderboardId);
            if (best == null || score > best) {
                client.bestScores.put(leaderboardId, score);
            }
        }
    }

    public static final class Achievements {

        public static void unlock(GoogleApiClient client, String achievementId) {
            client.unlockedAchievements.add(achievementId);
        }
    }
}
