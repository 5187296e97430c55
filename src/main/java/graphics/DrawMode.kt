/*
 * Wraps an Int mode with two named values, 0 and 1.
 */
package graphics

@JvmInline
value class DrawMode(val value: Int) {
    companion object {
        val Default = DrawMode(0)
        val Alternate = DrawMode(1)
    }
}
