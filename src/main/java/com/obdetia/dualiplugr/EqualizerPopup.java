/*
 * Shows a popup of equalizer presets: the buttons labeled USER, FLAT, POP, CLASSIC and ROCK each
 * send Band3_EQ_req with their index 0 to 4 and then close the popup, while cancel closes it
 * without sending anything. The sixth and seventh buttons are blanked and hidden but still wired
 * to indices 5 and 6. refresh does nothing, so replies never change the popup.
 */
package com.obdetia.dualiplugr;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdetia.dualiplugr.common.CommunicationManager;

public class EqualizerPopup extends BaseActivity {

    Button option1btn;
    Button option2btn;
    Button option3btn;
    Button option4btn;
    Button option5btn;
    Button option6btn;
    Button option7btn;
    Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equalizer_screen);

        // Seven option slots are bound from the layout, of which the first five get preset labels.
        option1btn = (Button) findViewById(R.id.popup_button_option1);
        option2btn = (Button) findViewById(R.id.popup_button_option2);
        option3btn = (Button) findViewById(R.id.popup_button_option3);
        option4btn = (Button) findViewById(R.id.popup_button_option4);
        option5btn = (Button) findViewById(R.id.popup_button_option5);
        option6btn = (Button) findViewById(R.id.popup_button_option6);
        option7btn = (Button) findViewById(R.id.popup_button_option7);

        cancelButton = (Button) findViewById(R.id.popup_button_cancel);

        option1btn.setText("USER");
        option2btn.setText("FLAT");
        option3btn.setText("POP");
        option4btn.setText("CLASSIC");
        option5btn.setText("ROCK");
        option6btn.setText("");
        option7btn.setText("");

        // GONE takes the unused slots out of the layout so they use no space and cannot be tapped;
        // their listeners below act only if the slots are made visible again.
        option6btn.setVisibility(View.GONE);
        option7btn.setVisibility(View.GONE);

        option1btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each preset sends its zero-based button index as the byte code, here 0x00 for
                // USER, and closes the popup through onBackPressed without waiting for a reply.
                CommunicationManager.getInstance(EqualizerPopup.this).Band3_EQ_req((byte) 0x00);
                onBackPressed();
            }
        });
        option2btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommunicationManager.getInstance(EqualizerPopup.this).Band3_EQ_req((byte) 0x01);
                onBackPressed();
            }
        });
        option3btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommunicationManager.getInstance(EqualizerPopup.this).Band3_EQ_req((byte) 0x02);
                onBackPressed();
            }
        });
        option4btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommunicationManager.getInstance(EqualizerPopup.this).Band3_EQ_req((byte) 0x03);
                onBackPressed();
            }
        });
        option5btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommunicationManager.getInstance(EqualizerPopup.this).Band3_EQ_req((byte) 0x04);
                onBackPressed();
            }
        });
        option6btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reachable only if this hidden slot is shown again; it follows the same index
                // pattern with 0x05.
                CommunicationManager.getInstance(EqualizerPopup.this).Band3_EQ_req((byte) 0x05);
                onBackPressed();
            }
        });
        option7btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommunicationManager.getInstance(EqualizerPopup.this).Band3_EQ_req((byte) 0x06);
                onBackPressed();
            }
        });
        // Cancel closes the popup without sending any equalizer request.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Left empty: no reply from BaseActivity changes this popup, so every update is ignored.
     */
    @Override
    void refresh(int group, int command) {

    }
}
