/*
 * A dialog that, when given a layout, makes itself non-cancelable and sends the back key to
 * cancelDialog. cancelDialog tells an attached manager the dialog's id and then dismisses. The
 * manager hears onAttached when it is set and onDetached whenever the dialog stops. Helper methods
 * change buttons, HTML text and visibility on views looked up by id in the content.
 */
package com.telvorix.androidgamesdk.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CustomDialog extends Dialog {
    /* interfaces */
    public interface CustomDialogManager {
        void onCancel(int id);

        void onAttached(CustomDialog dialog);

        void onDetached(CustomDialog dialog);
    }

    /* static fields */
    private static int defaultLayoutId = -1;

    /* fields */
    private CustomDialogManager manager;
    private int dialogId;

    public CustomDialog(Context context, int theme) {
        super(context, theme);

        // This runs during construction, so an override must not depend on fields of the subclass,
        // which are not yet set.
        int layoutId = getDefaultLayoutId();
        // With the default of -1, no layout is set up and no back-key listener is installed, and
        // dialogId keeps the int default of 0.
        if (layoutId != defaultLayoutId)
            setupLayout(layoutId);
    }
    
    private void setupLayout(int layoutId) {
        setContentView(layoutId);
        // The system will not cancel on back or on an outside touch, so back reaches the manager
        // only through the listener below.
        setCancelable(false);
        // Stays -1 until setDialogId is called; this is the value that onCancel receives.
        dialogId = -1;
        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only back is consumed; other keys, such as volume, go on to the system.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancelDialog();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The manager hears onCancel first; dismiss then stops the dialog, which makes onStop send
     * onDetached.
     */
    protected void cancelDialog() {
        if (manager != null)
            manager.onCancel(dialogId);
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Runs on every stop, whatever caused it; the manager is kept, so a later show and stop
     * notifies it again.
     */
    @Override
    protected void onStop() {
        if (manager != null)
            manager.onDetached(this);
        super.onStop();
    }


    @Override
    public void show() {
        // Any exception thrown while showing is dropped, and the dialog does not appear.
        try {
            super.show();
        }
        catch (Exception e) {
        }
    }

    /**
     * A null text or listener leaves that part of the button unchanged; buttonId must name a
     * Button in the content view.
     */
    public void setButton(int buttonId, String text, View.OnClickListener listener) {
        Button button = (Button) findViewById(buttonId);
        if (text != null)
            button.setText(text);
        if (listener != null)
            button.setOnClickListener(listener);
    }

    /**
     * Uses the given layout directly and never consults getDefaultLayoutId.
     */
    public CustomDialog(Context context, int theme, int layoutId) {
        super(context, theme);
        setupLayout(layoutId);
    }
    
    /**
     * An id with no view in the content is ignored; the text is parsed as HTML, so tags become
     * styling.
     */
    public void setHtmlText(int textViewId, String text) {
        TextView textView = (TextView) findViewById(textViewId);
        if (textView != null)
            textView.setText(Html.fromHtml(text));
    }

    protected int getDefaultLayoutId() {
        return defaultLayoutId;
    }

    public void setViewVisibility(int viewId, int visibility) {
        View view = findViewById(viewId);
        if (view != null)
            view.setVisibility(visibility);
    }

    /* properties */
    public int getDialogId() {
        return dialogId;
    }

    public void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }

    /**
     * A null manager is ignored and any earlier manager is kept; a non-null one is stored and then
     * told it is attached.
     */
    public void setManager(CustomDialogManager manager) {
        if (manager != null) {
            this.manager = manager;
            manager.onAttached(this);
        }
    }
}
