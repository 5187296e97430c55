/*
 * Builds a WorkoutRecord from a workout id and a category id, with type and progress set to 0. Its
 * four text fields are filled from WorkoutCategoryResolver lookups on that same workout id.
 */
package workout.course

import app.data.WorkoutRecord
import android.content.Context

object WorkoutRecordFactory {

    /**
     * 创建训练记录
     * @param l 训练id
     * @param i 类别id
     */

    fun createRecord(context: Context, l:Long, i:Int, from:String):WorkoutRecord = WorkoutRecord().apply {
        workoutId = l
        categoryId = i
        recordType = 0
        progress = 0
        unitCategoryName = WorkoutCategoryResolver.getUnitCategoryName(context,l)
        categoryDescription = WorkoutCategoryResolver.getCategoryDescription(context,l)
        localizedCategoryName = WorkoutCategoryResolver.getLocalizedCategoryName(context,l)
        categoryName = WorkoutCategoryResolver.getCategoryName(context,l)
    }

}
