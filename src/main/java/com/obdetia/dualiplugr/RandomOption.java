/*
 * Presents a three-choice popup for random playback on the shared popup_screen layout and reports
 * the choice as an activity result. The first, second and third buttons each set RESULT_OK with an
 * int extra "value" of 0, 1 or 2 and then call onBackPressed. The cancel button calls
 * onBackPressed without calling setResult, so no value extra is returned.
 */
package com.obdetia.dualiplugr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class RandomOption extends BaseActivity {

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

        option1btn.setText("Random Off");
        option2btn.setText("Random Folder");
        option3btn.setText("Random All");

        // These labels are applied after the ones just above, so they are the texts the buttons
        // show.
        option1btn.setText("Random Off");
        option2btn.setText("Random Album");
        option3btn.setText("Random All");

        // Each option hands its value back to the screen that opened this one, which sends it.
        option1btn.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                // setResult has to run before onBackPressed, because an activity's result is fixed
                // once it finishes.
                setResult(RESULT_OK, new Intent().putExtra("value", 0));
                onBackPressed();
            }
        });
        option2btn.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("value", 1));
                onBackPressed();
            }
        });
        option3btn.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("value", 2));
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
     * No device reply changes this popup, so refresh has nothing to do.
     */
    @Override
    void refresh(int group, int command) {

    }
}
