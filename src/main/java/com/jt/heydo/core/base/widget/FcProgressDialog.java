/*
 * A progress dialog that always uses the FcDialog style, shows the fc_base_progress_dialog layout
 * in place of the default view, and can be closed with Back but not by a touch outside it.
 */
package com.jt.heydo.core.base.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.jt.heydo.R;

public class FcProgressDialog extends ProgressDialog {

    public FcProgressDialog(Context context, int theme) {
        super(context, R.style.FcDialog);
    }

    public FcProgressDialog(Context context) {
        super(context, R.style.FcDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so the custom layout replaces the view the base dialog
        // builds.
        setContentView(R.layout.fc_base_progress_dialog);
        setCanceledOnTouchOutside(false);
        setCancelable(true);

    }

}
