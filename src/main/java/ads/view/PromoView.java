package ads.view;

import android.view.View;

/**
 * The app's own promotion shown in the short wait before a full-screen ad: an optional view
 * (logo and name), its text, and the JSON of the count settings that replaces the stored ones.
 */
public class PromoView {
    public View view;
    public String text;
    public String json;
}
