/*
 * Confirmation popup whose Power Off button sends power_onoff(0) to the unit and then closes with
 * no exit animation, while Cancel only closes it; replies through refresh are ignored.
 */
package com.obdetia.dualiplugr;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdetia.dualiplugr.common.CommunicationManager;

public class PowerOptionPopup extends BaseActivity {

    Button power_btn, cancel_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_power);
        power_btn = (Button) findViewById(R.id.popup_button_power);
        cancel_btn = (Button) findViewById(R.id.popup_button_cancel);

        // The label is set in code and replaces the text from the layout.
        power_btn.setText("Power Off");
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        power_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunicationManager.getInstance(PowerOptionPopup.this).power_onoff(0);
                finish();
                // Passing 0 for both animations drops the closing transition; it has to come right
                // after finish to apply to it.
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    void refresh(int group, int command) {

    }



}
