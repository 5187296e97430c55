/*
 * Shows a sheet dialog with four buttons. Each button sends one fixed message code to a Handler
 * supplied by the caller, and then the dialog closes. The constructor inflates the content layout,
 * makes this object the click listener of every button and installs the view. onClick reaches the
 * Handler only through a weak reference.
 */
package dialogs;

import app.dialog2.SheetDialog;
import steptracker.stepcounter.pedometer.R;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.ref.WeakReference;

public class ClickHandlerDialog extends SheetDialog implements View.OnClickListener {

    /**
     * Held weakly so the open dialog does not keep the Handler alive; get() returns null once it
     * has been collected.
     */
    private WeakReference<Handler> handlerRef;

    public ClickHandlerDialog(
            Context  context,
            Handler  handler) {
        super(context, 2131951866);

        handlerRef = new WeakReference<Handler>(handler);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogContentView  = inflater.inflate(R.layout.dialog_scrolling_content, null);

        // Listeners must be bound before the view is handed to the sheet, so no button is ever
        // shown without its listener.
        bindClickListeners(dialogContentView);
        setSheetContentView(dialogContentView);
    }

    private void bindClickListeners(View dialogContentView) {
        dialogContentView.findViewById(R.id.btn_previous).setOnClickListener(this);
        dialogContentView.findViewById(R.id.btn_next).setOnClickListener(this);
        dialogContentView.findViewById(R.id.btn_rotate_plus).setOnClickListener(this);
        dialogContentView.findViewById(R.id.btn_rotate_minus).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Handler handler = handlerRef.get();
        // If the Handler is gone, the click sends nothing but still closes the dialog.
        if (handler != null) {
            // Each button id maps to a distinct message code, for example btn_next sends 1282.
            switch (v.getId()) {
                case R.id.btn_previous: {
                    handler.sendEmptyMessage(1280);
                    break;
                }

                case R.id.btn_next: {
                    handler.sendEmptyMessage(1282);
                    break;
                }

                case R.id.btn_rotate_plus: {
                    handler.sendEmptyMessage(1281);
                    break;
                }

                case R.id.btn_rotate_minus: {
                    handler.sendEmptyMessage(1283);
                    break;
                }
            }
        }
        // Runs after every click, whatever the button and whether or not a message was sent.
        dismiss();
    }
}
