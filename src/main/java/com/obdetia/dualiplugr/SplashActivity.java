package com.obdetia.dualiplugr;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.CommunicationManager;
import com.obdetia.dualiplugr.listener.BluetoothConnectListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SplashActivity extends BaseActivity {

    private TextView mCopyRight;

    private ImageView mWaitingView;

    /**
     * Matched in onRequestPermissionsResult to recognise the reply to this activity's permission
     * request.
     */
    private final int REQUEST_CODE_PERMISSIONS = 100;
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private CommunicationManager mCommunicationManager;

    /**
     * Set by onConnect and cleared by onDisconnect and onBackPressed; refresh reads it to decide
     * whether to move on.
     */
    private boolean isConnected = false;
    private BluetoothAdapter mBluetoothAdapter = null;
    private final int REQUEST_ENABLE_BT = 1;
    /**
     * Remembers whether the connected unit is one-way, as reported by onConnect.
     */
    boolean mIsOneWay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        mWaitingView = (ImageView) findViewById(R.id.iv_waiting);

        mCopyRight = (TextView) findViewById(R.id.tv_copyright);

        int year = Calendar.getInstance().get(Calendar.YEAR);
        mCopyRight.setText(String.format(getResources().getString(R.string.copyright), year));

        ((AnimationDrawable)mWaitingView.getBackground()).start();

        // Runtime permission requests exist only from Android 6.0. Only the permissions not yet
        // granted are collected, and when none are missing no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> requestPermissions = new ArrayList<>();

            for (String permission : PERMISSIONS) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.add(permission);
                }
            }

            // toArray fills this pre-sized array, which requestPermissions takes as a String
            // array.
            if (requestPermissions.size() > 0) {
                String[] permissions = new String[requestPermissions.size()];
                requestPermissions.toArray(permissions);
                requestPermissions(permissions, REQUEST_CODE_PERMISSIONS);
            }
        }

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        mCommunicationManager = CommunicationManager.getInstance(getApplicationContext());
        mCommunicationManager.setListener(new BluetoothConnectListener() {
            @Override
            public void onConnect(boolean isOneWay, boolean isUnion) {
                // refresh needs isConnected before leaving this screen. A one-way unit sends no
                // replies, so its remote opens as soon as it connects.
                mIsOneWay = isOneWay;
                isConnected = true;
                // For a unit that is not one-way nothing happens here; the move waits for refresh.
                if (mIsOneWay) {
                    // Posted through runOnUiThread so the screen switch runs on the UI thread,
                    // whichever thread delivers onConnect.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(SplashActivity.this, OnewayRemote.class));
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onDisconnect(int reason) {
                // Clearing the flag keeps a later NS_GEN_FUNCTYPE_RES from opening the launcher.
                isConnected = false;
            }

            @Override
            public void connectTimeout() {
                    // OK opens the Bluetooth settings and leaves this screen open. Cancel retries
                    // by calling the manager's onResume with the same adapter.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);

                            builder.setTitle(R.string.app_name)
                                    .setMessage(R.string.wait_timeout)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            final Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mCommunicationManager.onResume(mBluetoothAdapter);
                                        }
                                    });
                            builder.create().show();
                        }
                    });
            }

            @Override
            public void noBondedDevice() {
                // Without a paired device, both buttons close this screen; OK first opens the
                // Bluetooth settings.
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);

                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.pairing_first)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                builder.show();
            }
        });

        // When Bluetooth is off the connection is not started here. onResume requests enabling,
        // and onActivityResult starts the connection after the user agrees.
        if (mBluetoothAdapter.isEnabled()) {
            mCommunicationManager.onResume(mBluetoothAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the screen resumes with Bluetooth off, the system enable request is shown
        // again.
        if(!mBluetoothAdapter.isEnabled()) {
            final Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    public void onBackPressed() {
        // The manager's onDestroy is called and isConnected is cleared before finishing, so
        // refresh ignores a reply that arrives later.
        if(mCommunicationManager!=null) {
            mCommunicationManager.onDestroy();
            isConnected = false;
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Bluetooth-enable request is handled; other request codes are ignored.
        switch(requestCode) {
            case REQUEST_ENABLE_BT:
                // Agreeing to enable Bluetooth starts the connection; refusing shows a toast and
                // closes this screen.
                if (resultCode == Activity.RESULT_OK) {
                    mCommunicationManager.onResume(mBluetoothAdapter);
                } else {
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    finish();
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS :
                // If any permission is denied, the method returns without asking again. When every
                // permission is granted, nothing further happens.
                if (grantResults.length > 0) {
                    for (int i : grantResults) {
                        if (i != PackageManager.PERMISSION_GRANTED)
                            return;
                    }

                } else {
                    // An empty result, as when the request is interrupted, asks again for each
                    // missing permission in a separate request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (String permission : PERMISSIONS) {
                            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{permission}, REQUEST_CODE_PERMISSIONS);
                            }
                        }
                    }
                }
                break;

            default :
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    void refresh(int group, int command) {
        // Go on only when the serial number reply arrives after onConnect has set isConnected; the
        // same reply before the connection is ignored.
        if (Comm.NS_GROUP_GENERAL == group) {

            // move on to the launcher once the device reports the connection
            if (Comm.NS_GEN_FUNCTYPE_RES == command && isConnected) {
                // If starting the launcher throws, the stack trace is printed and the splash
                // screen stays.
                try {
                    Intent intent = new Intent(this, LauncherActivity.class);
                    startActivity(intent);
                    finish();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
