/*
 * Builds CourseData for a course name from the JSON held by the current AppConfig session and
 * memoizes it in a process-wide map. Each entry in courseJson supplies keys that are looked up in
 * nameJson for the display name and description. It also supplies file names, which are joined to
 * the session path. clear empties the map, so later lookups rebuild from the session.
 */
package workout.course

import android.util.Log
import app.base.StringDecoder
import config.AppConfig
import app.workout2.CourseData
import java.io.File

object CourseCache {

    private val TAG = StringDecoder.decode("", "")
    /**
     * The map is not synchronized, and only courses found in courseJson are stored in it.
     */
    private val cache = mutableMapOf<String, CourseData>()

    fun clear() {
        cache.clear()
    }

    /**
     * Returns null when there is no loaded session or when either JSON object is missing. When the
     * name is absent from courseJson, it returns a fresh default CourseData that is not cached, so
     * the next call searches again.
     */
    fun loadCourse(courseName: String): CourseData? {
        if (cache.containsKey(courseName)) {
            return cache[courseName]
        }

        val courseData = CourseData()
        val session = AppConfig.getSession()
        
        if (session == null || !session.isLoaded) {
            return null
        }

        val courseJson = session.courseJson ?: return null
        val nameJson = session.nameJson ?: return null
        val pp = session.path

        if (courseJson.has(courseName)) {
            val cJson = courseJson.getJSONObject(courseName)
            val tv = cJson.optString(StringDecoder.decode("", ""))
            val dv = cJson.optString(StringDecoder.decode("", ""))
            val cv = cJson.optString(StringDecoder.decode("", ""))
            val tcv = cJson.optString(StringDecoder.decode("", ""))

            val uv = cJson.optInt(StringDecoder.decode("", ""))
            val cm = cJson.optDouble(StringDecoder.decode("", ""))
            val rts = cJson.optInt(StringDecoder.decode("", ""))
            val dts = cJson.optInt(StringDecoder.decode("", ""))

            // tv and dv are keys into nameJson, not the text itself.
            val tt = nameJson.optString(tv)
            val description = nameJson.optString(dv)

            courseData.level = uv
            courseData.description = description
            courseData.name = tt
            courseData.distance = cm
            courseData.reps = rts
            courseData.sets = dts
            // For example, path /data/x and file a.png give /data/x/a.png where the separator is
            // /.
            courseData.localizedNameMetric = pp + File.separator + cv
            courseData.localizedNameImperial = pp + File.separator + tcv

            cache[courseName] = courseData

            Log.i(TAG,"createWorkoutData: $tt")
        }
        
        return courseData
    }
}
