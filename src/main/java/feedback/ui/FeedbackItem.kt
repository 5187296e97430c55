package feedback.ui

/** One reason the feedback sheet offers: [key] goes into the message, [text] is shown. */
class FeedbackItem(val key: String, val text: String, private val selectable: Boolean = false) {
    private var checked = false

    fun isChecked(): Boolean = checked

    fun setChecked(value: Boolean) {
        checked = value
    }

    /** A selectable item opens the text input when it is checked. */
    fun isSelectable(): Boolean = selectable
}
