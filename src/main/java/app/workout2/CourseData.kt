package app.workout2

/**
 * A daily plan's course as the course list of the loaded configuration gives it: level, texts,
 * distance, sets and reps, and the paths of its pictures for metric and imperial units.
 */
class CourseData {
    var level: Int = 0
    var description: String = ""
    var name: String = ""
    var distance: Double = 0.0
    var reps: Int = 0
    var sets: Int = 0
    var localizedNameMetric: String = ""
    var localizedNameImperial: String = ""
}
