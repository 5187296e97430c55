/*
 * Full-width, content-height popup that shows a single message from the popup_message layout. It
 * takes no focus and ignores outside touches. Its transparent background leaves all drawing to the
 * layout.
 */
package ui.dialogs;

import res.LayoutIds;
import res.ViewIds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

public class MessagePopup extends PopupWindow {


    public MessagePopup(Context context) {
        super(context);


        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setFocusable(false);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        setContentView(LayoutInflater.from(context).inflate(LayoutIds.popup_message, null, false));

    }

    public void setMessage(String message) {
        // message_text is looked up in the constructor's inflated view on each call, so this
        // depends on that layout staying the content view.
        TextView messageText = getContentView().findViewById(ViewIds.message_text);
        messageText.setText(message);

    }
}
