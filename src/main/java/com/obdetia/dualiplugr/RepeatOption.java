/*
 * Shows a repeat-mode popup on the shared popup_screen layout and returns the pick as an activity
 * result with an int extra "value". The first button ends up invisible, which leaves "Repeat Song"
 * (value 0) and "Repeat All" (value 2); the hidden first button would give 1. touch_flag lets only
 * the first tap set a result, and cancel finishes without one.
 */
package com.obdetia.dualiplugr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class RepeatOption extends BaseActivity {

    Button option1btn;
    Button option2btn;
    Button option3btn;
    Button cancelButton;
    Boolean touch_flag=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_screen);

        option1btn=(Button)findViewById(R.id.popup_button_option1);
        option2btn=(Button)findViewById(R.id.popup_button_option2);
        option3btn=(Button)findViewById(R.id.popup_button_option3);
        cancelButton=(Button)findViewById(R.id.popup_button_cancel);

        option1btn.setVisibility(View.VISIBLE);
        option1btn.setText("Repeat Track");
        option2btn.setText("Repeat Folder");
        option3btn.setText("Repeat All");
        // Hiding the button after labelling it overrides the VISIBLE setting above. The texts that
        // follow replace the earlier second and third labels.
        option1btn.setVisibility(View.INVISIBLE);
        option2btn.setText("Repeat Song");
        option3btn.setText("Repeat All");

        option1btn.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                // A second tap while the popup is closing returns here, so setResult and
                // onBackPressed run at most once.
                if(touch_flag) return;
                touch_flag=true;
                setResult(RESULT_OK, new Intent().putExtra("value", 1));
                onBackPressed();
            }
        });
        option2btn.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                if(touch_flag) return;
                touch_flag=true;
                setResult(RESULT_OK, new Intent().putExtra("value", 0));
                onBackPressed();
            }
        });
        option3btn.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                if(touch_flag) return;
                touch_flag=true;
                setResult(RESULT_OK, new Intent().putExtra("value", 2));
                onBackPressed();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                // Calling finish without setResult leaves the opener with a cancelled result and
                // no value extra.
                finish();
            }
        });
    }

    @Override
    void refresh(int group, int command) {

    }
}
