/*
 * Immutable pair of a title string and a numeric id.
 */
package app.dialog2

data class ReminderItem(val title: String, val rawId: Int)
