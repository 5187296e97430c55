/*
 * Empty final class in app.base that holds no fields or methods.
 */
package app.base;

public final class AppConstants {
}
