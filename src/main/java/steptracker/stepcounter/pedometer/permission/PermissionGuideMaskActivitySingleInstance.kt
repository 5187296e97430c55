package steptracker.stepcounter.pedometer.permission

/**
 * The guide mask in a task of its own (launchMode singleInstance in the manifest), for when the
 * guide opens over another app's settings screen.
 */
class PermissionGuideMaskActivitySingleInstance : PermissionGuideMaskActivity()
