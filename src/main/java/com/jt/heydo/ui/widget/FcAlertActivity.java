/*
 * Builds an alert's content in code and hands it to FcAlertController for this activity's window.
 * The panel is white and vertical and holds, in order, the title, the message, any custom view,
 * then a row of buttons. Each part is optional: a null field leaves it out, and the button row is
 * added even when it is empty.
 */
package com.jt.heydo.ui.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An activity shown as an alert at the bottom of the screen: subclasses fill mAlertParams in
 * onCreate and call setupAlert(). Button 0 reports BUTTON_POSITIVE, button 1 BUTTON_NEGATIVE.
 */
public class FcAlertActivity extends Activity {

    protected AlertParams mAlertParams = new AlertParams();

    public static class AlertParams {
        public View customView;
        public DialogInterface.OnClickListener onClickListener;
        public String titleText;
        public String contentText;
        public String[] btn_text;
        public int[] btnColors;
    }

    /**
     * Call this only after mAlertParams is filled, because the texts, colours and custom view are
     * read here once; onClickListener is read again at each click, so it can still be swapped
     * later.
     */
    protected void setupAlert() {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(30, 30, 30, 30);
        if (mAlertParams.titleText != null) {
            TextView title = new TextView(this);
            title.setText(mAlertParams.titleText);
            title.setTextColor(Color.BLACK);
            title.setTextSize(18);
            content.addView(title);
        }
        if (mAlertParams.contentText != null) {
            TextView text = new TextView(this);
            text.setText(mAlertParams.contentText);
            text.setTextColor(Color.DKGRAY);
            content.addView(text);
        }
        if (mAlertParams.customView != null) {
            content.addView(mAlertParams.customView);
        }
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        if (mAlertParams.btn_text != null) {
            for (int i = 0; i < mAlertParams.btn_text.length; i++) {
                // Every button after the first reports BUTTON_NEGATIVE, so with three texts,
                // buttons 1 and 2 send the same value to the listener.
                final int which = i == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
                Button button = new Button(this);
                button.setText(mAlertParams.btn_text[i]);
                // Colours match buttons by index, so a btnColors shorter than btn_text leaves the
                // remaining buttons in the default text colour.
                if (mAlertParams.btnColors != null && i < mAlertParams.btnColors.length) {
                    button.setTextColor(mAlertParams.btnColors[i]);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAlertParams.onClickListener != null) {
                            // No Dialog exists here, so the listener's dialog argument is always
                            // null and only which tells the buttons apart.
                            mAlertParams.onClickListener.onClick(null, which);
                        }
                    }
                });
                // Width 0 with weight 1 gives each button an equal share of the row, e.g. two
                // buttons take half each.
                buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        content.addView(buttons);
        // The panel is passed to the controller before installContent, so it is in place when the
        // content is installed.
        FcAlertController controller = new FcAlertController(this, getWindow());
        controller.setContentView(content);
        controller.installContent();
    }
}
