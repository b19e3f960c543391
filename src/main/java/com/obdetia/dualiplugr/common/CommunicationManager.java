/*
 * Routes every command the app sends to the device over one of two transports: a Bluetooth LE
 * manager and a Bluetooth classic manager. Each manager is created only when the build lists
 * models for it. The process-wide instance from getInstance registers itself as listener on both
 * managers, so their connect, disconnect, timeout and bonding events pass through here before
 * reaching the one listener set with setListener. Each request method packs a group byte, a
 * command byte and a small parameter array and hands them to writeTodualiplug, which picks the
 * transport from a stored preference that onConnect rewrites on each connection. mConnectionMode
 * is set by onResume and read by onDisconnect to choose which transport to restart. Several
 * senders read their values from the Comm singleton at call time, so its fields must be set before
 * those methods are called.
 */
package com.obdetia.dualiplugr.common;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.obdetia.dualiplugr.BuildConfig;
import com.obdetia.dualiplugr.bluetooth.BluetoothClassicManager;
import com.obdetia.dualiplugr.bluetoothLE.BluetoothLEManager;
import com.obdetia.dualiplugr.listener.BluetoothConnectListener;
import com.obdetia.dualiplugr.utils.DLog;
import com.obdetia.dualiplugr.utils.SMode;
import com.obdetia.dualiplugr.utils.SharedPrefHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CommunicationManager implements BluetoothConnectListener {

    /**
     * Context from the first getInstance call; later calls with another context do not replace it
     * until onDestroy clears the instance.
     */
    private Context mContext;
    /**
     * Preference key whose boolean selects the transport in writeTodualiplug and
     * writeToOneWayRemote: true means LE. It defaults to false, so writes go to the classic
     * manager until onConnect records an LE link.
     */
    private static String KEY_BLE_MODE = "key_ble";
    private BluetoothLEManager mBluetoothLEManager;
    private BluetoothClassicManager mBluetoothClassicManager;
    /**
     * Shared instance; null again after onDestroy, so the next getInstance call builds new
     * managers.
     */
    private static CommunicationManager mCommnucationManager;
    private BluetoothConnectListener connectListener;
    /**
     * Adapter kept from the last onResume so onDisconnect can call onResume again without a caller
     * supplying it.
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Values of mConnectionMode. 0 is the start value and is also set by onConnect. PREVIOUS means
     * only the classic path is left to retry. CLASSIC and BLE record which manager onResume last
     * started.
     */
    private final int CONNECTION_MODE_PREVIOUS = 1;
    private final int CONNECTION_MODE_CLASSIC = 2;
    private final int CONNECTION_MODE_BLE = 3;
    private int mConnectionMode = 0;
    private int mCurrentBTMode = 0;

    public static final int MODE_BLUETOOTH_LE = 0x01;
    public static final int MODE_BLUETOOTH_CLASSIC = 0x02;

    /**
     * A manager is built only when its model list from the build is non-empty, so either field can
     * stay null and the methods that use them check for null first. For example, a build with no
     * LE models never creates mBluetoothLEManager, so isConnected returns false there.
     */
    private CommunicationManager(Context context){
        mContext = context;
        if (BuildConfig.bleModelList.length > 0) {
            mBluetoothLEManager = new BluetoothLEManager(context);
            mBluetoothLEManager.setListener(this);
        }

        if (BuildConfig.onewayModelList.length + BuildConfig.twowayModelList.length > 0) {
            mBluetoothClassicManager = new BluetoothClassicManager(context);
            mBluetoothClassicManager.setListener(this);
        }
    }

    /**
     * Lazily creates the shared instance without synchronization; the context passed matters only
     * on the first call after start or after onDestroy.
     */
    public static CommunicationManager getInstance(Context context) {
        if (mCommnucationManager == null) {
            mCommnucationManager = new CommunicationManager(context);
        }
        return mCommnucationManager;
    }

    /**
     * Reports only the LE link state; a connected classic link is not counted here.
     */
    public boolean isConnected() {
        if(mBluetoothLEManager != null)
            return mBluetoothLEManager.isConnected();
        return false;
    }

    public void forceBLEDisconnect() {
        if(mBluetoothLEManager != null)
            mBluetoothLEManager.forceDisconnect();
    }

    /**
     * Picks which transport to start. Unless mode is already CLASSIC, a classic manager with a
     * bonded device wins and mode becomes CLASSIC. Otherwise the LE manager is started and mode
     * becomes BLE. Example: after onDisconnect in CLASSIC mode with both managers present, mode is
     * still CLASSIC here, so the classic check is skipped and LE is started instead.
     */
    public void onResume(BluetoothAdapter adapter) {
        mBluetoothAdapter = adapter;
        if (mConnectionMode != CONNECTION_MODE_CLASSIC) {
            if (mBluetoothClassicManager != null && mBluetoothClassicManager.hasBondedDevice(adapter)) {
                mBluetoothClassicManager.onResume(adapter);
                mConnectionMode = CONNECTION_MODE_CLASSIC;
                return;
            }
        }
        if (mBluetoothLEManager != null) {
            mBluetoothLEManager.onResume(adapter);
            mConnectionMode = CONNECTION_MODE_BLE;
        } else if (mBluetoothClassicManager != null && !mBluetoothClassicManager.hasBondedDevice(adapter)) {
            if(connectListener != null)
                connectListener.noBondedDevice();
        }
    }

    /**
     * Only one outward listener is kept; a second call replaces the first, and null stops all
     * forwarding.
     */
    public void setListener(BluetoothConnectListener listener){
        connectListener = listener;
    }

    /**
     * Starts an LE scan; builds without the LE manager do nothing.
     */
    public void reScan() {
       if(mBluetoothLEManager != null)
           mBluetoothLEManager.scanLeDevice(true);
    }

    /**
     * Both managers are torn down and dropped, then the static instance is cleared. A reference
     * kept after this call finds both managers null, so its writes send nothing.
     */
    public void onDestroy() {
        if(mBluetoothLEManager != null) {
            mBluetoothLEManager.onDestroy();
            mBluetoothLEManager = null;
        }
        if(mBluetoothClassicManager != null) {
            mBluetoothClassicManager.onDestroy();
            mBluetoothClassicManager = null;
        }
        mCommnucationManager = null;

    }

    /**
     * Replays a connection event with sysAsk and isReConnected both false, so no startup request
     * is sent. The mode reset and preference update in onConnect still happen, but only while a
     * listener is set.
     */
    public void connected() {
        if(connectListener != null)
            onConnect(false,false);
    }

    /**
     * Routes one frame. The preference is read on each call, so the transport follows the last
     * onConnect. If it says LE but no LE manager exists, the frame goes to the classic manager
     * instead; if neither exists, nothing is sent. Every path returns false, whichever manager
     * took the frame.
     */
    public Boolean writeTodualiplug(byte group, byte command, byte[] params, byte param_len) {
        // Hex of group and command for the log line, e.g. group 0x03 and command 0x10 give "0310
        // ".
        String log = String.format("%02x%02x ", group, command);
        DLog.i("writeTodualiplug " + log + ", isBle ? : " + SharedPrefHelper.getBool(mContext, KEY_BLE_MODE, false));

        if (SharedPrefHelper.getBool(mContext, KEY_BLE_MODE, false)){
            if (mBluetoothLEManager != null) {
                mBluetoothLEManager.writeValue(group, command, params, param_len);
                return false;
            }
        }
        if (mBluetoothClassicManager != null) {
            mBluetoothClassicManager.writeValue(group, command, params, param_len);
        }
        return false;
    }
    /**
     * Same routing rule as writeTodualiplug for the three-byte one-way frame of command, data and
     * complement, without a return value.
     */
    public void writeToOneWayRemote(byte command, byte data, byte complement) {
        if (SharedPrefHelper.getBool(mContext, KEY_BLE_MODE, false)){
            if (mBluetoothLEManager != null) {
                mBluetoothLEManager.writeOneWayValue(command, data, complement);
                return;
            }
        }
        if (mBluetoothClassicManager != null) {
            mBluetoothClassicManager.writeOneWayValue(command, data, complement);
        }
    }
    /**
     * Sends a one-byte zero array with a declared length of 0.
     */
    public void openCameraView() {
        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_OPEN_CAMERA_VIEW_REQ, new byte[1], (byte) 0);
    }

    /**
     * Only the low byte of vol is sent, taken from index 3 of intToByteArray. Examples: vol 25
     * gives 0x19, vol 300 (0x12C) gives 0x2C, and vol -1 gives 0xFF. The byte[4] allocated first
     * is replaced by the returned array.
     */
    public void set_Volume(byte zone_num, int vol) {

        byte[] send_data = new byte[2];
        byte[] vol_array = new byte[4];

        vol_array = intToByteArray(vol);

        send_data[0] = zone_num;
        send_data[1] = vol_array[3];

        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_SET_VOL_REQ, send_data, (byte) 2);
    }

    /**
     * Sends the current Comm.Volume_Mute flag as 1 or 0; the caller sets the flag first, and this
     * method does not toggle it.
     */
    public void mute() {

        byte[] send_data = new byte[1];


        if (Comm.getInstance().Volume_Mute == true)
            send_data[0] = 0x01;
        else send_data[0] = 0x00;

        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_MUTE_REQ, send_data, (byte) 1);
    }

    /**
     * Declares length 1 for its zero byte, unlike current_vol_req in the same group, which
     * declares 0.
     */
    public void main_volume_info_req() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_INFO, Comm.NS_MAIN_VOL_INFO_REQ, send_dual, (byte) 1);

    }

    /**
     * The media information requests that follow each send one zero byte with length 1 and differ
     * only in the command byte.
     */
    public void requestMediaID3() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_MEDIA, Comm.NS_MEDIA_TEXT_INFO_REQ, send_dual, (byte) 1);
    }

    public void requestMediaInfo() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_MEDIA, Comm.NS_MEDIA_PLAY_TOTAL_INFO_REQ, send_dual, (byte) 1);
    }

    public void requestMediaTrack() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_MEDIA, Comm.NS_MEDIA_START_INFO_REQ, send_dual, (byte) 1);
    }

    public void requestDiskType() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_DISC, Comm.NS_DISC_TYPE_REQ, send_dual, (byte) 1);
    }

    public void requestMediaTitle() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_MEDIA, Comm.NS_MEDIA_TITLE_REQ, send_dual, (byte) 1);
    }

    public void requestMediaArtist() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_MEDIA, Comm.NS_MEDIA_ARTIST_REQ, send_dual, (byte) 1);
    }

    public void requestMediaAlbum() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_MEDIA, Comm.NS_MEDIA_ALBUM_REQ, send_dual, (byte) 1);
    }

    /**
     * Asks for control status under the system group, not the media group.
     */
    public void requestPlayState() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_CONTROL_STATUS_REQ, send_dual, (byte) 1);
    }

    /**
     * Maps the enum to a mode command; an enum value without a case leaves send_type 0, so command
     * 0 is sent in the mode group. A null mode throws NullPointerException at the switch. Only
     * sub_mode 1 yields 0x01; 0 and any other value leave the zero-filled byte at 0x00.
     */
    public void modeChange(SMode mode, int sub_mode) {
        int send_type = 0;

        switch (mode) {
	        case MODE_RADIO:	send_type = Comm.NS_MODE_RADIO_REQ;				break;
	        case MODE_WEATHER:	send_type = Comm.NS_MODE_WEATHER_REQ;				break;
	        case MODE_USB:		send_type = Comm.NS_MODE_USB_REQ;				break;
	        case MODE_BLUETOOTH: send_type = Comm.NS_MODE_BLUETOOTH_REQ;				break;
	        case MODE_IPOD: 	send_type = Comm.NS_MODE_IPOD_REQ;               break;
	        case MODE_PANDORA: send_type = Comm.NS_MODE_PANDORA_REQ;				break;
	        case MODE_AUXIN:	send_type = Comm.NS_MODE_AUXIN_REQ;               break;
	        case MODE_DISC:		send_type = Comm.NS_MODE_DISC_REQ;               break;
	        case MODE_VIDEO:		send_type = Comm.NS_MODE_VIDEOIN_REQ;           break;
	        case MODE_AUXIN2:		send_type = Comm.NS_MODE_AUXIN2_REQ;           break;
	        default:
	            break;
        }

        byte[] send_data = new byte[1];
        switch (sub_mode) {
            case 0:		send_data[0] = 0x00;	break;
            case 1:		send_data[0] = 0x01;	break;
            default:
                break;
        }

        writeTodualiplug(Comm.NS_GROUP_MODE_CHANGE, (byte) send_type, send_data, (byte) 1);
    }

    /**
     * Integer form of the same mapping, with 0 to 9 in the same order as the enum cases above.
     * Outside that range the command byte is 0, and sub_mode works as in the enum version.
     */
    public void modeChange(int mode, int sub_mode) {
        int send_type = 0;

        switch (mode) {
            case 0:	        send_type = Comm.NS_MODE_RADIO_REQ;				    break;
            case 1:		    send_type = Comm.NS_MODE_WEATHER_REQ;				break;
            case 2:		    send_type = Comm.NS_MODE_USB_REQ;				break;
            case 3:	send_type = Comm.NS_MODE_BLUETOOTH_REQ;				    break;
            case 4: 	        send_type = Comm.NS_MODE_IPOD_REQ;
                break;
            case 5: send_type = Comm.NS_MODE_PANDORA_REQ;				break;
            case 6:	            send_type = Comm.NS_MODE_AUXIN_REQ;
                break;
            case 7:		            send_type = Comm.NS_MODE_DISC_REQ;
                break;
            case 8:		send_type = Comm.NS_MODE_VIDEOIN_REQ;
                break;
            case 9:		send_type = Comm.NS_MODE_AUXIN2_REQ;
                break;
            default:
                break;
        }

        byte[] send_data = new byte[1];
        switch (sub_mode) {
            case 0:		send_data[0] = 0x00;	break;
            case 1:		send_data[0] = 0x01;	break;
            default:
                break;
        }

        writeTodualiplug(Comm.NS_GROUP_MODE_CHANGE, (byte) send_type, send_data, (byte) 1);
    }

    /**
     * Packs state as its low byte, then the time as a 16-bit big-endian value from indexes 2 and 3
     * of intToByteArray. Example: currentTime 300 (0x0000012C) sends 0x01 0x2C. For currentTime
     * 70000 (0x00011170) only 0x11 0x70 are kept, so values above 65535 wrap.
     */
    public void sendPlayInformation(int state, int currentTime) {
        byte[] send_dual = new byte[3];

        send_dual[0] = (byte) state;

        byte[] retArray = intToByteArray(currentTime);
        send_dual[0] = (byte) state;
        send_dual[1] = retArray[2];
        send_dual[2] = retArray[3];
        writeTodualiplug(Comm.NS_GROUP_MEDIA, Comm.NS_MEDIA_PLAY_REQ, send_dual, (byte) 3);
    }

    /**
     * The transport commands from here through media_prev_req pass a one-byte zero array but
     * declare length 0.
     */
    public void media_play_req() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_PLAY_REQ, send_dual, (byte) 0);
    }

    public void media_pause_req() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_PAUSE_REQ, send_dual, (byte) 0);
    }

    public void media_ff_req() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_FF_REQ, send_dual, (byte) 0);
    }

    public void media_rew_req() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_REW_REQ, send_dual, (byte) 0);
    }

    public void media_fastend_req() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_FAST_END_REQ, send_dual, (byte) 0);
    }

    public void media_next_req() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_NEXT_REQ, send_dual, (byte) 0);
    }

    public void media_prev_req() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_PREV_REQ, send_dual, (byte) 0);
    }

    /**
     * Same command and layout as media_random_req and media_intro_req. option and sel are each cut
     * to their low byte, so 257 becomes 1.
     */
    public void media_repeat_req(int option, int sel) {
        byte[] send_dual = new byte[] {
                (byte) option,
                (byte) sel
        };

        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_PMODE_MEDIA_OPTION_REQ, send_dual, (byte) 0x02);
    }

    /**
     * Uses the same command 0x51 as repeat and intro; only option tells the device which setting is
     * meant.
     */
    public void media_random_req(int option, int sel) {
        byte[] send_dual = new byte[] {
                (byte) option,
                (byte) sel
        };

        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_PMODE_MEDIA_OPTION_REQ, send_dual, (byte) 0x02);
    }

    public void media_intro_req(int option, int sel) {
        byte[] send_dual = new byte[] {
                (byte) option,
                (byte) sel
        };

        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_PMODE_MEDIA_OPTION_REQ, send_dual, (byte) 0x02);
    }

    /**
     * Asks for the current mode with a declared length of 0.
     */
    public void mode_current_req() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_MODE_CHANGE, Comm.NS_MODE_CURRENT_REQ, send_dual, (byte) 0x00);
    }

    /**
     * Only sub_mode 0 sends 0x00; every other value, negative ones included, sends 0x01. This is
     * unlike modeChange, where unknown values send 0x00.
     */
    public void media_playtime_req(int sub_mode) {

        byte[] send_dual = new byte[1];
        if (sub_mode == 0) {
            send_dual[0] = 0x00;
        }else {
            send_dual[0] = 0x01;
        }
        writeTodualiplug(Comm.NS_GROUP_MEDIA, Comm.NS_MEDIA_PLAY_TIME_REQ, send_dual, (byte) 0x01);
    }

    public void current_vol_req() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_INFO, Comm.NS_VOL_INFO_REQ, send_dual, (byte) 0x00);
    }

    /**
     * These relative volume commands carry no level; set_Volume is the sender that carries an
     * explicit value.
     */
    public void volume_up() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_VOL_UP_REQ, send_dual, (byte) 0x00);
    }

    public void volume_down() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_VOL_DOWN_REQ, send_dual, (byte) 0x00);
    }

    /**
     * Sends four on/off bytes in the order front, zone 1, zone 2, zone 3, read from the Comm flags
     * at call time.
     */
    public void set_Speaker_Status() {

        byte[] send_data = new byte[4];

        if(Comm.getInstance().front_flag == false)
            send_data[0] = 0x00;
        else send_data[0] = 0x01;

        if(Comm.getInstance().zone1_flag == false)
            send_data[1] = 0x00;
        else send_data[1] = 0x01;

        if(Comm.getInstance().zone2_flag == false)
            send_data[2] = 0x00;
        else send_data[2] = 0x01;

        if(Comm.getInstance().zone3_flag == false)
            send_data[3] = 0x00;
        else send_data[3] = 0x01;

        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_ZONE_SEL_REQ, send_data, (byte) 4);

    }


    public void zone_info_req() {
        byte[] send_data = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_INFO, Comm.NS_ZONE_INFO_REQ, send_data, (byte) 0x00);
    }


    /**
     * Sends the value held in Comm.EQ_TypeNo, narrowed to a byte; the overload below sends a
     * caller-given byte under the same command.
     */
    public void Band3_EQ_req() {

        byte[] send_dual = new byte[1];

        send_dual[0] = (byte) Comm.getInstance().EQ_TypeNo;
        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_3BAND_EQ_REQ, send_dual, (byte) 1);
    }

    public void Band3_EQ_req(byte params) {

        byte[] send_dual = new byte[1];

        send_dual[0] = params;
        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_3BAND_EQ_REQ, send_dual, (byte) 1);
    }

    /**
     * Sends type, bass, middle and treble from Comm in that order, each narrowed to its low byte,
     * so a level of -3 would go out as 0xFD.
     */
    public void User_EQ_req() {

        byte[] send_dual = new byte[4];

        send_dual[0] = (byte) Comm.getInstance().EQ_TypeNo;
        send_dual[1] = (byte) Comm.getInstance().EQ_Bass;
        send_dual[2] = (byte) Comm.getInstance().EQ_Middle;
        send_dual[3] = (byte) Comm.getInstance().EQ_Treble;

        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_USER_EQ_REQ, send_dual, (byte) 4);
    }

    /**
     * Builds four bytes. Loudness is sent as 0, 1 or 2, with any EQ_MyLoud other than 0 or 1
     * becoming 2. Beep is sent as 0 or 1, with any nonzero value becoming 1. Then come the low
     * bytes of balance and fader. Example: balance -2 is 0xFFFFFFFE, so byte 2 is 0xFE.
     */
    public void ToneFuncReq()
    {
        byte[] send_data = new byte[4];
        byte[] balance_array = new byte[4];
        byte[] fader_array = new byte[4];

        if(Comm.getInstance().EQ_MyLoud == 0x00)
        {
            send_data[0] = 0x00;
        }
        else if(Comm.getInstance().EQ_MyLoud == 0x01)
        {
            send_data[0] = 0x01;
        }
        else
            send_data[0] = 0x02;

        if(Comm.getInstance().EQ_MyBeep == 0x00)
        {
            send_data[1] = 0x00;
        }
        else
            send_data[1] = 0x01;

        balance_array = intToByteArray(Comm.getInstance().EQ_Balance);
        send_data[2] = balance_array[3];

        fader_array = intToByteArray(Comm.getInstance().EQ_Fader);
        send_data[3] = fader_array[3];

        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_TONE_FUNC_REQ, send_data, (byte) 4);
    }

    public void EQ_info_req() {
        byte[] send_data = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_INFO, Comm.NS_EQ_INFO_REQ, send_data, (byte) 0x00);
    }

    public void cd_eject() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_CD_EJECT_REQ, send_dual, (byte) 0x00);
    }

    /**
     * Both radio queries here declare length 1 for their zero byte, while the tune and seek
     * commands after them declare 0.
     */
    public void radio_area() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_RADIO, Comm.NS_RAD_AREA_REQ, send_dual, (byte) 0x01);
    }

    public void get_latest_frequence_information() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_RADIO, Comm.NS_RAD_FREQ_INFO_REQ, send_dual, (byte) 0x01);
    }

    public void radio_tune_up() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_RADIO, Comm.NS_RAD_TUNE_UP_REQ, send_dual, (byte) 0x00);
    }

    public void radio_tune_down() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_RADIO, Comm.NS_RAD_TUNE_DOWN_REQ, send_dual, (byte) 0x00);
    }

    public void radio_seek_down() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_RADIO, Comm.NS_RAD_SEEK_DOWN_REQ, send_dual, (byte) 0x00);
    }

    public void radio_seek_up() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_RADIO, Comm.NS_RAD_SEEK_UP_REQ, send_dual, (byte) 0x00);
    }

    /**
     * Only send_type 1 gives 0x01; 0 and any other value send 0x00, so an unexpected value is sent
     * the same way as 0.
     */
    public void power_onoff(int send_type) {
        byte[] send_data = new byte[1];
        switch (send_type) {
            case 0:									send_data[0] = 0x00;				break;
            case 1:									send_data[0] = 0x01;				break;
            default:																			break;
        }
        writeTodualiplug(Comm.NS_GROUP_SYSTEM, Comm.NS_SYS_POWER_REQ, send_data, (byte) 0x01);
    }

    public void radio_autoStore() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_RADIO, Comm.NS_RAD_AUTO_STORE_REQ, send_dual, (byte) 0x00);
    }

    public void radio_presetScan() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_RADIO, Comm.NS_RAD_PRESET_SCAN_REQ, send_dual, (byte) 0x00);
    }

    public void radio_functionRelease() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_RADIO, Comm.NS_RAD_FUNC_RELEASE_REQ, send_dual, (byte) 0x00);
    }

    /**
     * index is cut to its low byte, so 256 would be sent as 0.
     */
    public void radio_psinfo_save(int index) {
        byte[] send_data = new byte[1];
        send_data[0] = (byte) index;
        writeTodualiplug(Comm.NS_GROUP_RADIO, Comm.NS_RAD_PS_SAVE_REQ, send_data, (byte) 0x01);
    }

    /**
     * Maps 0 to 7 onto the band constants, with NS_BAND_CHANGE_WB at 7; any other value leaves the
     * zero-filled byte unchanged.
     */
    public void band_change_command(int mode) {

        byte[] send_data = new byte[1];

        switch (mode) {
            case 0:	send_data[0] = Comm.NS_BAND_CHANGE_FM1;	break;
            case 1:	send_data[0] = Comm.NS_BAND_CHANGE_FM2;	break;
            case 2:	send_data[0] = Comm.NS_BAND_CHANGE_FM3;	break;
            case 3:	send_data[0] = Comm.NS_BAND_CHANGE_AM1;	break;
            case 4:	send_data[0] = Comm.NS_BAND_CHANGE_AM2;	break;
            case 5:	send_data[0] = Comm.NS_BAND_CHANGE_RDS1;	break;
            case 6:	send_data[0] = Comm.NS_BAND_CHANGE_RDS2;	break;
            case 7:	send_data[0] = Comm.NS_BAND_CHANGE_WB;	break;
            default:
                break;
        }

        writeTodualiplug(Comm.NS_GROUP_RADIO, Comm.NS_RAD_BAND_CHANGE_REQ, send_data, (byte) 1);
    }

    /**
     * Byte 0 is the current band index from Comm plus one, so band 2 sends 3; the first assignment
     * of 0 is overwritten. Byte 1 is the preset for mode 0 to 6; other values leave it 0.
     */
    public void preset_change_command(int mode) {

        byte[] send_data = new byte[2];
        send_data[0] = 0x00;
        send_data[0] = (byte) (Comm.getInstance().NS_Freq_Current_Band + 0x01);

        switch (mode) {
            case 0:	send_data[1] = Comm.NS_PRESET_NO1;	break;
            case 1:	send_data[1] = Comm.NS_PRESET_NO2;	break;
            case 2:	send_data[1] = Comm.NS_PRESET_NO3;	break;
            case 3:	send_data[1] = Comm.NS_PRESET_NO4;	break;
            case 4:	send_data[1] = Comm.NS_PRESET_NO5;	break;
            case 5:	send_data[1] = Comm.NS_PRESET_NO6;	break;
            case 6:	send_data[1] = Comm.NS_PRESET_NO7;	break;
            default:
                break;
        }

        writeTodualiplug(Comm.NS_GROUP_RADIO, Comm.NS_RAD_TUNE_PS_REQ, send_data, (byte) 2);
    }

    /**
     * Uses the same command as preset_change_command, but with a single zero byte and length 1
     * instead of band and preset.
     */
    public void preset_Tunning_Command() {
        byte[] send_dual = new byte[] { (byte) 0x00 };
        writeTodualiplug(Comm.NS_GROUP_RADIO, Comm.NS_RAD_TUNE_PS_REQ, send_dual, (byte) 1);
    }

    /**
     * type 0 sends 0x00 and any other value sends 0x01 in the mode group. The type is logged
     * through android.util.Log rather than DLog.
     */
    public void modeChangeUSB(int type) {

        byte[] send_data = new byte[1];
        Log.d("dual", String.format("type = %d", type));
        if (type == 0)
            send_data[0] = (byte) 0x00;
        else
            send_data[0] = (byte) 0x01;

        writeTodualiplug(Comm.NS_GROUP_MODE_CHANGE, Comm.NS_MODE_USB_REQ, send_data, (byte) 0x01);
    }

    /**
     * Same band mapping as band_change_command but only for 0 to 6; 7 here leaves the byte at 0
     * instead of selecting NS_BAND_CHANGE_WB.
     */
    public void sendRadioBandChange(int mode) {
        byte[] send_data = new byte[1];
        switch (mode) {
	        case 0: send_data[0] = Comm.NS_BAND_CHANGE_FM1; break;
	        case 1: send_data[0] = Comm.NS_BAND_CHANGE_FM2; break;
	        case 2:	send_data[0] = Comm.NS_BAND_CHANGE_FM3; break;
	        case 3:	send_data[0] = Comm.NS_BAND_CHANGE_AM1; break;
	        case 4:	send_data[0] = Comm.NS_BAND_CHANGE_AM2; break;
	        case 5:	send_data[0] = Comm.NS_BAND_CHANGE_RDS1; break;
	        case 6:	send_data[0] = Comm.NS_BAND_CHANGE_RDS2; break;
	        default:
		        break;
        }
        writeTodualiplug(Comm.NS_GROUP_RADIO, Comm.NS_RAD_BAND_CHANGE_REQ, send_data, (byte) 0x01);
    }

    /**
     * Returns the four bytes of param, most significant first, so 300 gives 00 00 01 2C. A new
     * ByteBuffer is big-endian by default, so putInt already writes this order; the order call
     * after putInt does not change bytes already written.
     */
    private byte[] intToByteArray(int param) {
        ByteBuffer dbuf = ByteBuffer.allocate(4);

        dbuf.putInt(param);
        dbuf.order(ByteOrder.BIG_ENDIAN);

        return dbuf.array();
    }

    /**
     * Sends any general-group command byte with a one-byte zero array and length 0; onConnect uses
     * it for the startup request.
     */
    public void requestSysInfo(byte sysCommand) {
        writeTodualiplug(Comm.NS_GROUP_GENERAL, sysCommand, new byte[1], (byte) 0x00);
    }

    /**
     * Maps 0 to 7 onto general-group request commands; other values send command 0. The frame has
     * the same shape as in requestSysInfo.
     */
    public void sendDeviceInformation(int event) {
        int send_type = 0;

        switch (event) {
            case 0:	      send_type = Comm.NS_GEN_STARTUP_REQ; break;
            case 1:		      send_type = Comm.NS_GEN_FEATURE_REQ; break;
            case 2:		      send_type = Comm.NS_GEN_FWVER_REQ; break;
            case 3:	      send_type = Comm.NS_GEN_HWVER_REQ; break;
            case 4: 	   send_type = Comm.NS_GEN_MODELNUM_REQ; break;
            case 5:	 send_type = Comm.NS_GEN_MAKER_REQ; break;
            case 6:	    send_type = Comm.NS_GEN_FUNCLIST_REQ; break;
            case 7:		  send_type = Comm.NS_GEN_FUNCTYPE_REQ; break;
            default:
                break;
        }

        byte[] send_data = new byte[1];
        writeTodualiplug(Comm.NS_GROUP_GENERAL, (byte)send_type, send_data, (byte)0x00);
    }

    @Override
    public void onConnect(boolean sysAsk, boolean isReConnected) {
        // Clearing the mode makes a later onDisconnect take its last branch, which reports only
        // when neither link is up instead of restarting a transport.
        mConnectionMode = 0;//connect reset
        // The classic check runs second, so if both links report connected the preference ends
        // false and writes go to classic.
        if(mBluetoothLEManager != null && mBluetoothLEManager.isConnected())
            SharedPrefHelper.setBool(mContext, KEY_BLE_MODE, true);
        if (mBluetoothClassicManager != null && mBluetoothClassicManager.isConnected())
            SharedPrefHelper.setBool(mContext, KEY_BLE_MODE, false);

        if (connectListener != null) {
            // On a reconnection the startup request is sent before the listener hears of it; the
            // whole block, request included, is skipped when no listener is set.
            if (isReConnected) {
                requestSysInfo(Comm.NS_GEN_STARTUP_REQ);
            }
            connectListener.onConnect(sysAsk, isReConnected);
        }
    }

    /**
     * Returns at once after onDestroy has nulled both managers. Otherwise the mode left by
     * onResume decides. PREVIOUS retries onResume as is. CLASSIC destroys the classic manager and
     * retries: with an LE manager present this skips classic and starts LE, and without one it
     * sets PREVIOUS so classic is tried again if bonded. BLE clears the mode so onResume first
     * retries classic. Mode 0, set by onConnect, means an established link dropped.
     */
    @Override
    public void onDisconnect(int code) {
        if (mBluetoothLEManager == null && mBluetoothClassicManager == null) {
            return;
        }
        if (mConnectionMode == CONNECTION_MODE_PREVIOUS) {
            onResume(mBluetoothAdapter);
        } else if (mConnectionMode == CONNECTION_MODE_CLASSIC) {
            if (mBluetoothClassicManager != null) {
                // The manager reference is kept after its onDestroy, so later onResume calls still
                // reach the same object.
                mBluetoothClassicManager.onDestroy();
            }
            if (mBluetoothLEManager == null) {
                mConnectionMode = CONNECTION_MODE_PREVIOUS;
            }
            onResume(mBluetoothAdapter);
        }else if (mConnectionMode == CONNECTION_MODE_BLE) {
            mConnectionMode = 0;
            onResume(mBluetoothAdapter);
        } else {

            // The listener hears of a disconnect only when neither link is still up, so losing one
            // link while the other stays connected is not reported.
            boolean isBleConnected = false;
            boolean isBtConnected = false;
            if (mBluetoothLEManager != null && mBluetoothLEManager.isConnected()) {
                isBleConnected = true;
            }
            if (mBluetoothClassicManager != null && mBluetoothClassicManager.isConnected()) {
                isBtConnected = true;
            }
            if (!isBleConnected && !isBtConnected) {
                if (connectListener != null) {
                    connectListener.onDisconnect(code);
                }
            }
        }
    }

    /**
     * Passed straight to the outward listener, if one is set.
     */
    @Override
    public void connectTimeout() {
        if (connectListener != null) {
            connectListener.connectTimeout();
        }
    }

    /**
     * Manager reports arrive here, while onResume calls the outward listener directly for the same
     * event.
     */
    @Override
    public void noBondedDevice() {
        if (connectListener != null) {
            connectListener.noBondedDevice();
        }
    }

    /**
     * A2DP state is asked of the LE manager only; without it the answer is false.
     */
    public boolean checkA2DP() {
        if (mBluetoothLEManager != null) {
            if (mBluetoothLEManager.checkA2DPConnected()) {
                return true;
            }
        }
        return false;
    }
}
