/*
 * Merges local and remote lists, starting from the remote list. Recent workouts are matched by
 * workoutId and the newer lastTime wins. History entries are matched by endTime and the newer
 * updateTime wins. The flags on the shared MergeResult are only ever set to true here.
 */
@file:JvmName("WorkoutMerger")

package workout.course

import app.backup.BackupMerger.MergeResult
import com.zaldadex.workout.data.model.RecentWorkout
import com.zaldadex.workout.data.model.Workout

fun mergeRecentWorkouts(
    localRecentList: List<RecentWorkout>,
    remoteRecentList: List<RecentWorkout>,
    result: MergeResult
): List<RecentWorkout> {
    val merged = mutableListOf<RecentWorkout>()
    merged.addAll(remoteRecentList)

    // Each local entry removes one occurrence from this list, so whatever is left is remote ids
    // with no local counterpart.
    val remoteWorkoutIds = remoteRecentList.map { it.workoutId }.toMutableList()

    for (localRecent in localRecentList) {
        remoteWorkoutIds.remove(localRecent.workoutId)
        val remoteItem = merged.find { it.workoutId == localRecent.workoutId }
        if (remoteItem == null) {
            merged.add(localRecent)
            result.hasChanges = true
        } else {
            // Equal timestamps count as not newer, so the remote item is kept and needsResolve is
            // set.
            if (localRecent.lastTime > remoteItem.lastTime) {
                val index = merged.indexOf(remoteItem)
                if (index >= 0) {
                    merged[index] = localRecent
                    result.hasChanges = true
                }
            } else {
                result.needsResolve = true
            }
        }
    }

    // For example, with remote ids [1,2] and local [1], id 2 remains, so needsResolve is set even
    // though merged still holds it.
    if (remoteWorkoutIds.isNotEmpty()) {
        result.needsResolve = true
    }

    return merged
}

fun mergeWorkoutHistory(
    localHistoryList: List<Workout>,
    remoteHistoryList: List<Workout>,
    result: MergeResult
): List<Workout> {
    val merged = mutableListOf<Workout>()
    merged.addAll(remoteHistoryList)

    // Same scheme as above, with endTime as the identity key.
    val remoteEndTimes = remoteHistoryList.map { it.endTime }.toMutableList()

    for (localHistory in localHistoryList) {
        remoteEndTimes.remove(localHistory.endTime)
        val remoteItem = merged.find { it.endTime == localHistory.endTime }
        if (remoteItem == null) {
            merged.add(localHistory)
            result.hasChanges = true
        } else {
            if (localHistory.updateTime > remoteItem.updateTime) {
                val index = merged.indexOf(remoteItem)
                if (index >= 0) {
                    merged[index] = localHistory
                    result.hasChanges = true
                }
            } else {
                result.needsResolve = true
            }
        }
    }

    if (remoteEndTimes.isNotEmpty()) {
        result.needsResolve = true
    }

    return merged
}
