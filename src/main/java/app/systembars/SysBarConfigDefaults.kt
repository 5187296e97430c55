/*
 * Builds a fresh config with both main switches off and the splash switch on.
 */
package app.systembars

object SysBarConfigDefaults {
    fun defaultConfig(): SysBarConfig {
        return SysBarConfig(false, false, true)
    }
}
