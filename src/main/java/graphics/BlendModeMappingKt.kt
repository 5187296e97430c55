/*
 * Converts an integer blend mode id into the platform BlendMode or the older PorterDuff.Mode. Each
 * id is compared through BlendModeIds.isSameMode against the named ids. Both functions test the
 * ids in a fixed order, return the first match and fall back to SRC_OVER for any id that matches
 * none. toPorterDuffMode checks fewer ids: those from colorDodge to the end of toBlendMode's list
 * are not tested there and also come back as SRC_OVER.
 */
package graphics

import android.graphics.BlendMode
import android.graphics.PorterDuff

/**
 * BlendMode exists only from API 29, while PorterDuff.Mode is available on every level.
 */
fun Int.toBlendMode(): BlendMode {
    return when {
        // The first branch whose isSameMode check succeeds wins, so order decides the result if
        // one value ever matched several ids.
        BlendModeIds.isSameMode(this, BlendModeIds.clear) -> BlendMode.CLEAR
        BlendModeIds.isSameMode(this, BlendModeIds.src) -> BlendMode.SRC
        BlendModeIds.isSameMode(this, BlendModeIds.dst) -> BlendMode.DST
        BlendModeIds.isSameMode(this, BlendModeIds.srcOver) -> BlendMode.SRC_OVER
        BlendModeIds.isSameMode(this, BlendModeIds.dstOver) -> BlendMode.DST_OVER
        BlendModeIds.isSameMode(this, BlendModeIds.srcIn) -> BlendMode.SRC_IN
        BlendModeIds.isSameMode(this, BlendModeIds.dstIn) -> BlendMode.DST_IN
        BlendModeIds.isSameMode(this, BlendModeIds.srcOut) -> BlendMode.SRC_OUT
        BlendModeIds.isSameMode(this, BlendModeIds.dstOut) -> BlendMode.DST_OUT
        BlendModeIds.isSameMode(this, BlendModeIds.srcAtop) -> BlendMode.SRC_ATOP
        BlendModeIds.isSameMode(this, BlendModeIds.dstAtop) -> BlendMode.DST_ATOP
        BlendModeIds.isSameMode(this, BlendModeIds.xor) -> BlendMode.XOR
        BlendModeIds.isSameMode(this, BlendModeIds.plus) -> BlendMode.PLUS
        BlendModeIds.isSameMode(this, BlendModeIds.modulate) -> BlendMode.MODULATE
        BlendModeIds.isSameMode(this, BlendModeIds.screen) -> BlendMode.SCREEN
        BlendModeIds.isSameMode(this, BlendModeIds.overlay) -> BlendMode.OVERLAY
        BlendModeIds.isSameMode(this, BlendModeIds.darken) -> BlendMode.DARKEN
        BlendModeIds.isSameMode(this, BlendModeIds.lighten) -> BlendMode.LIGHTEN
        BlendModeIds.isSameMode(this, BlendModeIds.colorDodge) -> BlendMode.COLOR_DODGE
        BlendModeIds.isSameMode(this, BlendModeIds.colorBurn) -> BlendMode.COLOR_BURN
        BlendModeIds.isSameMode(this, BlendModeIds.hardLight) -> BlendMode.HARD_LIGHT
        BlendModeIds.isSameMode(this, BlendModeIds.softLight) -> BlendMode.SOFT_LIGHT
        BlendModeIds.isSameMode(this, BlendModeIds.difference) -> BlendMode.DIFFERENCE
        BlendModeIds.isSameMode(this, BlendModeIds.exclusion) -> BlendMode.EXCLUSION
        BlendModeIds.isSameMode(this, BlendModeIds.multiply) -> BlendMode.MULTIPLY
        BlendModeIds.isSameMode(this, BlendModeIds.hue) -> BlendMode.HUE
        BlendModeIds.isSameMode(this, BlendModeIds.saturation) -> BlendMode.SATURATION
        BlendModeIds.isSameMode(this, BlendModeIds.color) -> BlendMode.COLOR
        BlendModeIds.isSameMode(this, BlendModeIds.luminosity) -> BlendMode.LUMINOSITY
        else -> BlendMode.SRC_OVER
    }
}

/**
 * Uses the same ids, order and SRC_OVER fallback as toBlendMode, but returns PorterDuff.Mode
 * values.
 */
fun Int.toPorterDuffMode(): PorterDuff.Mode {
    return when {
        BlendModeIds.isSameMode(this, BlendModeIds.clear) -> PorterDuff.Mode.CLEAR
        BlendModeIds.isSameMode(this, BlendModeIds.src) -> PorterDuff.Mode.SRC
        BlendModeIds.isSameMode(this, BlendModeIds.dst) -> PorterDuff.Mode.DST
        BlendModeIds.isSameMode(this, BlendModeIds.srcOver) -> PorterDuff.Mode.SRC_OVER
        BlendModeIds.isSameMode(this, BlendModeIds.dstOver) -> PorterDuff.Mode.DST_OVER
        BlendModeIds.isSameMode(this, BlendModeIds.srcIn) -> PorterDuff.Mode.SRC_IN
        BlendModeIds.isSameMode(this, BlendModeIds.dstIn) -> PorterDuff.Mode.DST_IN
        BlendModeIds.isSameMode(this, BlendModeIds.srcOut) -> PorterDuff.Mode.SRC_OUT
        BlendModeIds.isSameMode(this, BlendModeIds.dstOut) -> PorterDuff.Mode.DST_OUT
        BlendModeIds.isSameMode(this, BlendModeIds.srcAtop) -> PorterDuff.Mode.SRC_ATOP
        BlendModeIds.isSameMode(this, BlendModeIds.dstAtop) -> PorterDuff.Mode.DST_ATOP
        BlendModeIds.isSameMode(this, BlendModeIds.xor) -> PorterDuff.Mode.XOR
        // plus maps to ADD, the PorterDuff name for the same additive mode.
        BlendModeIds.isSameMode(this, BlendModeIds.plus) -> PorterDuff.Mode.ADD
        BlendModeIds.isSameMode(this, BlendModeIds.screen) -> PorterDuff.Mode.SCREEN
        BlendModeIds.isSameMode(this, BlendModeIds.overlay) -> PorterDuff.Mode.OVERLAY
        BlendModeIds.isSameMode(this, BlendModeIds.darken) -> PorterDuff.Mode.DARKEN
        BlendModeIds.isSameMode(this, BlendModeIds.lighten) -> PorterDuff.Mode.LIGHTEN
        // modulate maps to PorterDuff MULTIPLY, which multiplies source and destination color and
        // alpha as BlendMode.MODULATE does.
        BlendModeIds.isSameMode(this, BlendModeIds.modulate) -> PorterDuff.Mode.MULTIPLY
        else -> PorterDuff.Mode.SRC_OVER
    }
}
