/*
 * Final class that declares no members and cannot be subclassed.
 */
package app.lottie;

public final class UiConstants {
}
