/*
 * Only in-memory score and achievement stores, with no connection.
 */
package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**Stand-in for the signed-in Play Games client: no games service is reached here, so it keeps in memory the
best score of each leaderboard and the unlocked achievements.*/
public class GoogleApiClient {

    public final Map<String, Long> bestScores = new HashMap<>();
    public final Set<String> unlockedAchievements = new HashSet<>();
}
