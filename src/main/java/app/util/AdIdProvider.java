/*
 * Keeps one ad id for each placement in a map that all the static methods share under the class
 * lock. getAdId adds a placement the first time it is asked for, with an empty id, so the dialog
 * from buildView lists only placements already requested. Each field in that dialog writes its
 * edits back through setAdId.
 */
package app.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The debug ad ids: each placement that asks for an id is listed in the debug dialog, where an id
 * can be typed in for it. getAdId returns the typed id, or null while none is set.
 */
public class AdIdProvider {
    /**
     * LinkedHashMap keeps placements in the order they were first asked for, which is the order
     * the dialog lists them in.
     */
    private static final Map<String, String> ids = new LinkedHashMap<>();

    public static synchronized String getAdId(String placement) {
        // An empty string marks a placement as seen but without an id. Both it and a null stored
        // by setAdId come back as null.
        if (!ids.containsKey(placement)) {
            ids.put(placement, "");
        }
        String id = ids.get(placement);
        return id == null || id.isEmpty() ? null : id;
    }

    public static synchronized void setAdId(String placement, String id) {
        ids.put(placement, id);
    }

    public static synchronized View buildView(Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // Only the placements present now get a field; any requested later need a new view.
        for (Map.Entry<String, String> entry : ids.entrySet()) {
            final String placement = entry.getKey();
            TextView label = new TextView(context);
            label.setText(placement);
            container.addView(label);
            EditText edit = new EditText(context);
            edit.setSingleLine(true);
            edit.setText(entry.getValue());
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit stores the trimmed text, so "  abc " becomes "abc" and clearing
                    // the field makes getAdId return null again.
                    setAdId(placement, s.toString().trim());
                }
            });
            container.addView(edit);
        }
        return container;
    }
}
