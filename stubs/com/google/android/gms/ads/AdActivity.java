// Stand-in for the Google Mobile Ads API (com.google.android.gms:play-services-ads-api, not
// served; play-services-ads 25.5.0 holds only the SDK internals).
// The activity that full-screen ads show in.
package com.google.android.gms.ads;

import android.app.Activity;

public final class AdActivity extends Activity {
}
