/*
 * Shows a flower's logo, name and ticket count, taken from the string extras flowerlog, flowername
 * and flowerticket on the launching intent. A close button finishes the activity.
 */
package com.jt.heydo.im.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jt.heydo.R;

public class OpenFlowerActitivy extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_flower);
        SimpleDraweeView img_flower_logo = (SimpleDraweeView) findViewById(R.id.img_flower_logo);
        TextView tv_flower_name = (TextView) findViewById(R.id.tv_flower_name);
        TextView tv_flower_ticket = (TextView) findViewById(R.id.tv_flower_price);
        // The logo is parsed only when its extra is present, while the name and ticket are set
        // directly.
        if(getIntent().getStringExtra("flowerlog")!=null)img_flower_logo.setImageURI(Uri.parse(getIntent().getStringExtra("flowerlog")));
        tv_flower_name.setText(getIntent().getStringExtra("flowername"));
        // The ticket count is prefixed with x, so an extra of 5 displays as x5.
        tv_flower_ticket.setText("x"+getIntent().getStringExtra("flowerticket"));
        ImageView img_close_btn = (ImageView) findViewById(R.id.img_close_btn);
        img_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
