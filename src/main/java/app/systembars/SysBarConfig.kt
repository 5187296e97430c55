/*
 * Holds three mutable boolean switches that the loader fills from stored JSON.
 */
package app.systembars

data class SysBarConfig(
    var mainBannerSwitch: Boolean,
    var mainBarSwitch: Boolean,
    var splashBarSwitch: Boolean
)
