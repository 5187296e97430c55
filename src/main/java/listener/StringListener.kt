/*
 * Declares a single callback that receives one String value.
 */
package listener

interface StringListener {
    fun onValue(value: String)
}
