/*
 * Thin accessors over CourseCache.loadCourse, each returning one field of a course. They return an
 * empty string or zero when the course cannot be loaded. The category variants delegate to the
 * course methods, and each call goes through the cache.
 */
package workout.course

import android.content.Context
import app.util.AppSettings
import app.workout2.CourseData

class CourseNames {

    companion object CourseInfo{
        private fun findCourse(courseName: String): CourseData? = CourseCache.loadCourse(courseName)

        fun getCategoryName(ctx: Context, cateName:String):String = getName(ctx,cateName)

        fun getCategoryDescription(ctx:Context, cateName:String):String = getDescription(ctx,cateName)

        fun getName(ctx: Context, courseName:String):String = findCourse(courseName)?.name ?: ""

        fun getLocalizedName(ctx: Context, courseName:String):String {
            // Takes the metric path when the week-start-day setting is 0, and the imperial path
            // otherwise.
            val isMetric = AppSettings.getWeekStartDay(ctx) == 0
            val courseData = findCourse(courseName)
            return if(isMetric){
                courseData?.localizedNameMetric ?: ""
            }else{
                courseData?.localizedNameImperial ?: ""
            }
        }

        fun getDescription(ctx: Context, courseName:String):String = findCourse(courseName)?.description?:""

        fun getDistance(ctx: Context, courseName:String):Double = findCourse(courseName)?.distance?:0.0

        fun getSets(ctx: Context, courseName:String):Int = findCourse(courseName)?.sets?:0

        fun getReps(ctx: Context, courseName:String):Int = findCourse(courseName)?.reps?:0
    }
}
