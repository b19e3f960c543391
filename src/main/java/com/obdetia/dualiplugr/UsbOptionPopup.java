/*
 * Shows a popup with Audio, Video and Photo choices on the shared popup_screen layout. Every
 * button, cancel included, only calls onBackPressed. No result is set and no command is sent, so
 * the opener cannot tell which choice was made.
 */
package com.obdetia.dualiplugr;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class UsbOptionPopup extends BaseActivity {

    Button option1btn;
    Button option2btn;
    Button option3btn;
    Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_screen);

        option1btn=(Button)findViewById(R.id.popup_button_option1);
        option2btn=(Button)findViewById(R.id.popup_button_option2);
        option3btn=(Button)findViewById(R.id.popup_button_option3);
        cancelButton=(Button)findViewById(R.id.popup_button_cancel);


        option1btn.setText("Audio");
        option2btn.setText("Video");
        option3btn.setText("Photo");

        // The three option handlers are identical, so each choice behaves like cancel.
        option1btn.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        option2btn.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        option3btn.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Device replies leave this popup unchanged, so refresh is empty.
     */
    @Override
    void refresh(int group, int command) {

    }
}
