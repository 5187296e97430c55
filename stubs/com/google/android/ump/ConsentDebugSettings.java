// Stand-in for the User Messaging Platform (user-messaging-platform, not served): debug settings
// that a consent request may carry (a test geography, test devices); the app passes them through.
package com.google.android.ump;

public class ConsentDebugSettings {
}
