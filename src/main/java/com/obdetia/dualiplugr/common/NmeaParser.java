/*
 * Reassembles framed messages from a byte stream one byte at a time and turns each frame whose
 * checksum matches into updates of the shared Comm singleton. seqRcvByte steps through header,
 * group, command, length, payload and checksum positions. When the XOR from calc_checksum matches,
 * it hands the group code, command code, shared receive buffer and length to seqProcessCommand.
 * That method branches first on the group code and then on the command code, decoding fixed byte
 * positions into Comm fields, and every group except the general one ends with
 * IPlugApplication.getApp().refresh(group, command). Several general-group replies send the next
 * request through CommunicationManager, so the startup, feature, firmware and model-number queries
 * follow one another as replies arrive. The receive buffer and length are static, so all instances
 * share them, and bytes must be fed in arrival order from a single stream.
 */
package com.obdetia.dualiplugr.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obdetia.dualiplugr.IPlugApplication;
import com.obdetia.dualiplugr.utils.DLog;
import com.obdetia.dualiplugr.utils.SMode;

public class NmeaParser {
    /**
     * Capacity of the static receive buffer. The length check at position 4 rejects any frame
     * whose payload plus checksum byte would not fit in it.
     */
    private static int rcvBufSize = 512;
    /**
     * Context handed to CommunicationManager.getInstance when a reply triggers the next request.
     */
    private Context mContext;
    /**
     * Position of the next expected byte in the current frame: 0 header, 1 second header byte, 2
     * group, 3 command, 4 length, then payload followed by the checksum. It is a byte, so
     * positions above 127 cannot be counted, and the length check keeps frames within that limit.
     */
    public byte rcvIdx = 0;
    /**
     * Payload bytes land from index 0 upward and the checksum byte lands right after them, at
     * index rcvLen. The array itself is passed to seqProcessCommand, so handlers see a 512-byte
     * array and data.length there is 512 rather than the payload length.
     */
    private static byte[] rcvBuf = new byte[rcvBufSize];
    public static int receiveLogData = 0;
    /**
     * Payload length taken from position 4 of the frame being received. It is static like the
     * buffer, so it is shared among instances.
     */
    private static byte rcvLen;

    /**
     * Stores the context that the reply handlers use to reach CommunicationManager.
     */
    public NmeaParser(Context context, float version) {
        mContext = context;
    }

    /**
     * Delegates to the two-argument constructor with a fixed float value.
     */
    public NmeaParser(Context context) {
        this(context, 5.0F);
    }

    /**
     * Group and command codes captured at positions 2 and 3 of the current frame and passed on
     * once the checksum matches. They are public, so callers can read the last values seen.
     */
    public byte group_code = 0;
    public byte command_code = 0;
    /**
     * Feed each received byte here in arrival order; rcvIdx advances by one per accepted byte.
     * Example with payload length 2: header at 0, 0x18 at 1, group at 2, command at 3, 0x02 at 4,
     * payload at 5 and 6 into rcvBuf[0..1], checksum at 7 into rcvBuf[2]. Position 7 equals 2 + 5,
     * so the checksum is compared and rcvIdx returns to 0.
     */
    public void seqRcvByte(byte data) {
        switch (rcvIdx) {
            case 0:
                // While hunting for a frame, bytes other than the header are dropped without
                // advancing, so bytes before a frame are skipped one at a time.
                if(data != Comm.header_first) return;
                break;
            case 1:
                // A wrong second byte restarts the hunt, and returning before the increment keeps
                // rcvIdx at 0.
                if(data != (byte)0x18) {
                    rcvIdx = 0; return;
                }
                break;
            case 2:
                group_code = data; break;
            case 3:
                command_code = data; break;
            case 4:
                rcvLen = data;
                // Rejects a negative length (a received byte of 0x80 or more). It also rejects a
                // length whose last position rcvLen + 5 would pass 127 and overflow the byte
                // counter, and one whose payload plus checksum would not fit in 512 bytes. The 127
                // limit is the tighter one, so payloads are at most 122 bytes; a length of 123 is
                // dropped because 128 > 127.
                if(rcvLen < 0 || rcvLen + 5 > Byte.MAX_VALUE || rcvLen + 1 > rcvBufSize) {
                    rcvIdx = 0; return;
                }
                break;
            default:
                // Every byte after the length, including the final checksum byte, is stored at
                // rcvIdx - 5, which is why the buffer check counts rcvLen + 1 slots.
                rcvBuf[rcvIdx - 5] = data; //Receive data
                // Position rcvLen + 5 is the checksum byte. For a zero-length payload it is
                // position 5, right after the length byte.
                if(rcvIdx == (rcvLen + 5)) {
                    // The received checksum is compared with an XOR over group, command, length
                    // and the rcvLen payload bytes. A mismatching frame is dropped with no log or
                    // callback.
                    if(data == calc_checksum(group_code, command_code, rcvLen, rcvBuf)) {
                        seqProcessCommand(group_code, command_code, rcvBuf, rcvLen);
                    }

                    // Resetting after both a good and a bad checksum makes the next byte be
                    // treated as a possible header.
                    rcvIdx = 0; return;
                }
                if (rcvIdx > rcvBufSize) rcvIdx = 0;
                break;
        }
        rcvIdx++; return;
    }

    /**
     * XORs the group code, command code and length byte with the first p_len bytes of data and
     * returns the result. Example: group 0x01, command 0x02, length 0x01, payload 0x04 gives 0x01
     * ^ 0x02 = 0x03, then ^ 0x01 = 0x02, then ^ 0x04 = 0x06. A zero or negative p_len skips the
     * loop, leaving only the three header bytes.
     */
    public byte calc_checksum(byte gp_code, byte cmd_code, byte p_len, byte[] data) {
        int i = 0;
        byte chk = 0;

        chk ^= gp_code;
        chk ^= cmd_code;
        chk ^= p_len;

        while(i < p_len) {
            chk ^= data[i];
            i++;
        }
        return chk;
    }

    int mu_cnt = 0;
    boolean firm_flag = false;
    boolean hw_flag = false;
    boolean model_flag = false;
    boolean maker_flag = false;
    /**
     * Applies one verified frame to the Comm singleton. data is the shared receive buffer, so the
     * checksum sits at data[p_len] and later bytes are left from earlier frames; most branches
     * read fixed positions without comparing them with p_len. An unrecognised group code changes
     * nothing. An unrecognised command in any group but the general one still reaches that group's
     * closing refresh.
     */
    public void seqProcessCommand(byte gp_code, byte cmd_code, byte[] data, byte p_len) {

        if(gp_code == Comm.NS_GROUP_GENERAL) {
            // The startup reply starts the query chain by requesting the function list, function
            // type and feature replies in that order. The feature reply then asks for the firmware
            // version, and the firmware reply asks for the model number.
            if(cmd_code == Comm.NS_GEN_STARTUP_RES) {//System 파라미터 응답(MCU -> DUALi)
                CommunicationManager.getInstance(mContext).requestSysInfo(Comm.NS_GEN_FUNCLIST_REQ);
                CommunicationManager.getInstance(mContext).requestSysInfo(Comm.NS_GEN_FUNCTYPE_REQ);
                CommunicationManager.getInstance(mContext).requestSysInfo(Comm.NS_GEN_FEATURE_REQ);
            }
            else if(cmd_code == Comm.NS_GEN_FEATURE_RES) {//Support Function Information
                // The three payload bytes form a 24-bit big-endian mask; for example 0x01, 0x02,
                // 0x03 give 0x010203. Each shifted byte is masked because a byte of 0x80 or more
                // sign-extends when promoted to int.
                int Tmp_Function_Code = 0;

                Tmp_Function_Code |= 0xFF0000 & (data[0] << 16);
                Tmp_Function_Code |= 0x00FF00 & (data[1] << 8);
                Tmp_Function_Code |= 0x0000FF & data[2];

                // Each test needs every bit of the Comm mask to be present in the reply. Flags are
                // only set to true in this branch, so a later reply without a bit does not clear a
                // feature reported earlier.
                if((Tmp_Function_Code & Comm.getInstance().NS_INT_RADIO) == Comm.getInstance().NS_INT_RADIO) {            Comm.getInstance().NS_FEATURE_RADIO = true;}
                if((Tmp_Function_Code & Comm.getInstance().NS_INT_DISC) == Comm.getInstance().NS_INT_DISC) {               Comm.getInstance().NS_FEATURE_DISC = true;}
                if((Tmp_Function_Code & Comm.getInstance().NS_INT_USB) == Comm.getInstance().NS_INT_USB) {             Comm.getInstance().NS_FEATURE_USB = true;}
                if((Tmp_Function_Code & Comm.getInstance().NS_INT_USB2) == Comm.getInstance().NS_INT_USB2) {             Comm.getInstance().NS_FEATURE_USB2 = true;}
                if((Tmp_Function_Code & Comm.getInstance().NS_INT_SD) == Comm.getInstance().NS_INT_SD) {             Comm.getInstance().NS_FEATURE_SD = true;}
                if((Tmp_Function_Code & Comm.getInstance().NS_INT_BLUETOOTH) == Comm.getInstance().NS_INT_BLUETOOTH) {             Comm.getInstance().NS_FEATURE_BLUETOOTH = true;}
                if((Tmp_Function_Code & Comm.getInstance().NS_INT_IPOD) == Comm.getInstance().NS_INT_IPOD) {             Comm.getInstance().NS_FEATURE_IPOD = true;}
                if((Tmp_Function_Code & Comm.getInstance().NS_INT_PANDORA) == Comm.getInstance().NS_INT_PANDORA) {              Comm.getInstance().NS_FEATURE_PANDORA = true;}
                if((Tmp_Function_Code & Comm.getInstance().NS_INT_AUX) == Comm.getInstance().NS_INT_AUX) {             Comm.getInstance().NS_FEATURE_AUXIN = true;}
                if((Tmp_Function_Code & Comm.getInstance().NS_INT_AUX2) == Comm.getInstance().NS_INT_AUX2) {               Comm.getInstance().NS_FEATURE_AUXIN2 = true;}
                if((Tmp_Function_Code & Comm.getInstance().NS_INT_VIDEOIN) == Comm.getInstance().NS_INT_VIDEOIN) {             Comm.getInstance().NS_FEATURE_VIDEOIN = true;}
                if((Tmp_Function_Code & Comm.getInstance().NS_INT_SIRIUSXM) == Comm.getInstance().NS_INT_SIRIUSXM) {            Comm.getInstance().NS_FEATURE_SIRIUSXM = true;}
                if((Tmp_Function_Code & Comm.getInstance().NS_INT_WEATHER) == Comm.getInstance().NS_INT_WEATHER) {             Comm.getInstance().NS_FEATURE_WEATHER = true;}
                if((Tmp_Function_Code & Comm.getInstance().NS_INT_2ZONE) == Comm.getInstance().NS_INT_2ZONE) {             Comm.getInstance().NS_FEATURE_2ZONE = true;}

                // Requested only after the feature flags are stored, continuing the startup chain.
                CommunicationManager.getInstance(mContext).requestSysInfo(Comm.NS_GEN_FWVER_REQ);
            }
            else if(cmd_code == Comm.NS_GEN_FWVER_RES) {//Firmware Version 응답(MCU -> DUALi)
                // The bytes are read unsigned, so 0x02, 0x00, 0x00 becomes 2.0.0. The radio preset
                // handlers compare against exactly that string to choose the FM scaling.
                int firmver1 = data[0]&0xFF;
                int firmver2 = data[1]&0xFF;
                int firmver3 = data[2]&0xFF;

                Comm.getInstance().NS_FIRMWARE_VER = (String.format("%d.%d.%d", firmver1, firmver2, firmver3));
                DLog.d("NS_FIRMWARE_VER " + Comm.getInstance().NS_FIRMWARE_VER);
                // Uses the argument-less refresh, unlike the other branches, which pass the group
                // and command codes.
                IPlugApplication.getApp().refresh();

                CommunicationManager.getInstance(mContext).requestSysInfo(Comm.NS_GEN_MODELNUM_REQ);
            }
            else if(cmd_code == Comm.NS_GEN_HWVER_RES) {//HW Version 응답(MCU -> DUALi)

                // When hw_flag is false the reply also asks for the model number. When it is true
                // the request is skipped and the flag is cleared, so each setting of the flag
                // skips one request.
                if(hw_flag == false) {
                    //########### HW 버젼 예외처리 ###########
                    CommunicationManager.getInstance(mContext).requestSysInfo(Comm.NS_GEN_MODELNUM_REQ);
                    //########### HW 버젼 예외처리 ###########
                }
                else {
                    hw_flag = false;
                }

                int hardver1 = data[0]&0xFF;
                int hardver2 = data[1]&0xFF;
                int hardver3 = data[2]&0xFF;

                Comm.getInstance().NS_HARDWARE_VER = (String.format("%d.%d.%d", hardver1, hardver2, hardver3));
                DLog.d("NS_HARDWARE_VER " + Comm.getInstance().NS_HARDWARE_VER);
            }
            else if(cmd_code == Comm.NS_GEN_MODELNUM_RES) {//Model No(Main) 응답(MCU -> DUALi)
                // refresh runs before the early return below, so a repeated model reply still
                // triggers it even though the stored value stays the same.
                IPlugApplication.getApp().refresh(gp_code, cmd_code);
                // The first non-empty model number is kept, and later replies do not replace it.
                if (!TextUtils.isEmpty(Comm.getInstance().NS_MODEL_NO)) {
                    return;
                }
                // Decodes exactly p_len payload bytes with the platform default charset.
                Comm.getInstance().NS_MODEL_NO = new String(data, 0, p_len);
            }
            else if(cmd_code == Comm.NS_GEN_MAKER_RES) {//Maker 응답(MCU -> DUALi)

                Comm.getInstance().NS_MAKER = new String(data, 0, p_len);
                Log.i("test", " rev-data-k-MARKER = " + Comm.getInstance().NS_MAKER);

            }
            else if(cmd_code == Comm.NS_GEN_FUNCLIST_RES) {//System Status 응답(MCU -> DUALi)
                // Marks the link as working as soon as a function-list reply arrives, before any
                // bits are decoded.
                Comm.getInstance().NS_COMMUNICATION_ISOK = true;

                try {
                    // data[2] bits 0 to 7 feed the first eight flags below in order, and data[1]
                    // bits 0 to 4 feed the last five. Unlike the feature flags, these are assigned
                    // true or false on every reply.
                    Comm.getInstance().NS_UI_MODE_RADIO = isBoolean(data[2],0);
                    Comm.getInstance().NS_UI_MODE_DISC = isBoolean(data[2],1);
                    Comm.getInstance().NS_UI_MODE_USB = isBoolean(data[2],2);
                    Comm.getInstance().NS_UI_MODE_USB2 = isBoolean(data[2],3);
                    Comm.getInstance().NS_UI_MODE_SD = isBoolean(data[2],4);
                    Comm.getInstance().NS_UI_MODE_BLUETOOTH = isBoolean(data[2],5);
                    Comm.getInstance().NS_UI_MODE_IPOD = isBoolean(data[2],6);
                    Comm.getInstance().NS_UI_MODE_PANDORA = isBoolean(data[2],7);
                    Comm.getInstance().NS_UI_MODE_AUXIN = isBoolean(data[1],0);
                    Comm.getInstance().NS_UI_MODE_AUXIN2 = isBoolean(data[1],1);
                    Comm.getInstance().NS_UI_MODE_VIDEOIN = isBoolean(data[1],2);
                    Comm.getInstance().NS_UI_MODE_SIRIUSXM = isBoolean(data[1],3);
                    Comm.getInstance().NS_UI_MODE_WEATHER = isBoolean(data[1],4);
                } catch (Exception e) {
                    // An exception stops the remaining assignments, which keep their old values.
                    // The refresh below still runs.
                    e.printStackTrace();
                }

                IPlugApplication.getApp().refresh(gp_code, cmd_code);
            }
            else if(cmd_code == Comm.NS_GEN_FUNCTYPE_RES) {//MACHINE SERIAL NUMBER 응답(MCU -> DUALi)
                // The general group has no shared refresh at its end, so each branch that needs
                // one calls it itself, as this one does before returning.
                Comm.getInstance().MS_MACHINE_SN = new String(data, 0, p_len);
                Log.i("test", " rev-data-k-SN = " + Comm.getInstance().MS_MACHINE_SN);
                IPlugApplication.getApp().refresh(gp_code, cmd_code);
                return;
            }
        }
        else if(gp_code == Comm.NS_GROUP_SYSTEM) {

            //EQ Data  Indiviual 응답(MCU -> DUALi)
            if(cmd_code == Comm.NS_SYS_3BAND_EQ_RES) {
                // EQ_TypeNo keeps the signed byte, while bass, middle and treble are read
                // unsigned. So 0xFF gives -1 for the type but 255 for a level.
                Comm.getInstance().EQ_TypeNo = data[0];
                Comm.getInstance().EQ_Bass = (data[1] & 0xFF);
                Comm.getInstance().EQ_Middle = (data[2] & 0xFF);
                Comm.getInstance().EQ_Treble = (data[3] & 0xFF);
            }
            else if(cmd_code == Comm.NS_SYS_MUTE_RES) {//Mute 응답(MCU -> DUALi

                // Any non-zero byte means muted.
                if(data[0] == 0x00)
                    Comm.getInstance().Volume_Mute = false;
                else
                    Comm.getInstance().Volume_Mute = true;
            }
            else if(cmd_code == Comm.NS_SYS_ZONE_SEL_RES){

                // Each zone flag is updated only when the payload is long enough to hold its byte,
                // so a 2-byte reply changes front and zone 1 and leaves zones 2 and 3 as they
                // were. isBoolean(byte) is true only for exactly 0x01, so a value such as 0x02
                // clears the flag.
                if(data != null) {
                    if(p_len > 0){
                        if(isBoolean(data[0]))
                            Comm.getInstance().front_flag = true;
                        else
                            Comm.getInstance().front_flag = false;
                    }

                    if(p_len > 1){
                        if(isBoolean(data[1]))
                            Comm.getInstance().zone1_flag = true;
                        else
                            Comm.getInstance().zone1_flag = false;
                    }

                    if(p_len > 2){
                        if(isBoolean(data[2]))
                            Comm.getInstance().zone2_flag = true;
                        else
                            Comm.getInstance().zone2_flag = false;
                    }

                    if(p_len > 3){
                        if(isBoolean(data[3]))
                            Comm.getInstance().zone3_flag = true;
                        else
                            Comm.getInstance().zone3_flag = false;
                    }
                }
            }
            else if(cmd_code == Comm.NS_SYS_SPEAKER_STATUS_RES) {//Audio parameters 응답(MCU -> DUALi)

                // Writes the same balance and fader fields that the tone reply below fills from
                // data[2] and data[3].
                Comm.getInstance().EQ_Balance = (data[0] & 0xFF);
                Comm.getInstance().EQ_Fader = (data[1] & 0xFF);

            }

//Loudness, Beep 응답 (MCU -> DUALi)
            else if(cmd_code == Comm.NS_SYS_TONE_FUNC_RES) {

                //Loudness
                if(data[0] == 0x00){
                    // Loudness byte: 0 gives off with level 0, 1 gives on with level 1, and any
                    // other value gives on with level 2.
                    Comm.getInstance().EQ_Loudness = false;
                    Comm.getInstance().EQ_MyLoud = 0;
                }
                else if(data[0] == 0x01){
                    Comm.getInstance().EQ_Loudness = true;
                    Comm.getInstance().EQ_MyLoud = 1;
                }
                else{
                    Comm.getInstance().EQ_Loudness = true;
                    Comm.getInstance().EQ_MyLoud = 2;
                }

                //Beep
                if(data[1] == 0x00){
                    // Only a zero beep byte turns beep off; any other value turns it on with level
                    // 1.
                    Comm.getInstance().EQ_Beep = false;
                    Comm.getInstance().EQ_MyBeep = 0;
                }
                else{
                    Comm.getInstance().EQ_Beep = true;
                    Comm.getInstance().EQ_MyBeep = 1;
                }

                Comm.getInstance().EQ_Balance = (data[2] & 0xFF);
                Comm.getInstance().EQ_Fader = (data[3] & 0xFF);

                // With more than four payload bytes, the balance and fader offsets come from
                // data[4] and data[5]. With four or fewer, both are set to 7.
                if(p_len > 4){
                    //밸런스
                    if(data[4] != 0x00){
                        // Each offset is half the signed byte, using Java integer division, which
                        // rounds toward zero: 0x0E gives 7 and 0xFD (-3) gives -1. A zero byte
                        // leaves the previous offset in place.
                        Comm.getInstance().EQ_BalanceOffset = data[4]/2;
                    }
                    //페이더
                    if(data[5] != 0x00){
                        Comm.getInstance().EQ_FaderOffset = data[5]/2;
                    }
                }
                else{
                    Comm.getInstance().EQ_BalanceOffset = 7;
                    Comm.getInstance().EQ_FaderOffset = 7;
                }

            }

//Repeat/Random/Intro 응답 (MCU -> DUALi)
            else if(cmd_code == Comm.NS_SYS_PMODE_MEDIA_OPTION_RES){

                // Repeat, random and intro options are stored unsigned in that order. The media
                // start-info and total-info replies write the same fields.
                Comm.getInstance().NS_Media_Repeat_Option  = (data[0] & 0xFF);
                Comm.getInstance().NS_Media_Random_Option = (data[1] & 0xFF);
                Comm.getInstance().NS_Media_Intro_Option = (data[2] & 0xFF);
            }

//Play/Pause응답 (MCU -> DUALi)
            else if(cmd_code == Comm.NS_SYS_CONTROL_STATUS_RES){
                // Status 0 means playing and 1 means not playing. Status 7 resets the displayed
                // folder index to 0, and any other value changes nothing.
                if(data[0] == 0x00){
                    Comm.getInstance().NS_Music_Play_Flag = true;
                }
                else if(data[0] == 0x01){
                    Comm.getInstance().NS_Music_Play_Flag = false;
                }
                else if(data[0] == 0x07){
                    //카메라 일 경우 정지 버튼
                    Comm.getInstance().NS_Displaying_Folder_Index = 0;
                }
            }

//POWER ON/OFF응답 (MCU -> DUALi)
            else if(cmd_code == Comm.NS_SYS_POWER_RES){

                // A zero byte means powered off; any other value clears NS_POWER_OFF.
                Comm.getInstance().NS_POWER_OFF = (data[0] == 0x00);
            }

//Fast Forward/Rewind 응답 (MCU -> DUALi)
            else if(cmd_code == Comm.NS_SYS_FF_RES){

                // NS_Play_FFREW_Option is 2 for fast forward, 1 for rewind and 0 once fast play
                // ends.
                Comm.getInstance().NS_Play_FFREW_Option  = 2;
            }
            else if(cmd_code == Comm.NS_SYS_REW_RES){

                Comm.getInstance().NS_Play_FFREW_Option  = 1;
            }
            else if(cmd_code == Comm.NS_SYS_FAST_END_RES){

                Comm.getInstance().NS_Play_FFREW_Option  = 0;
            }

            // Runs for every system-group frame, whether or not its command was recognised above.
            IPlugApplication.getApp().refresh(gp_code, cmd_code);
        }
        else if(gp_code == Comm.NS_GROUP_MEDIA) {

            if(cmd_code == Comm.NS_MEDIA_START_INFO_RES) {
                // Reads a 16-bit big-endian count: 0x01, 0x2C gives 0x012C = 300. The & 0xFF00
                // removes the sign extension of a high byte such as 0x80.
                Comm.getInstance().NS_Current_FileCount = ((data[0] << 8) & 0xFF00) | (data[1] & 0xFF);
                Comm.getInstance().NS_Media_Repeat_Option  = (data[2] & 0xFF);
                Comm.getInstance().NS_Media_Random_Option = (data[3] & 0xFF);
                Comm.getInstance().NS_Media_Intro_Option = (data[4] & 0xFF);
            }

//정보Text 응답(MCU -> DUALi)
            else if(cmd_code == Comm.NS_MEDIA_TEXT_INFO_RES){
                Log.d("text_info", "NS_MEDIA_TEXT_INFO_RES");
                // Title, artist and album are fixed 32-byte fields at offsets 0, 32 and 64,
                // whatever p_len is. All 32 bytes of each field are decoded, so any padding stays
                // in the string; messyCode only swaps replacement characters for '*'.
                String Tmp_Title = new String(data, 0, 32);
                Comm.getInstance().NS_Current_Media_Title = messyCode(Tmp_Title);
                String Tmp_Artist = new String(data, 32, 32);
                Comm.getInstance().NS_Current_Media_Artist = messyCode(Tmp_Artist);
                String Tmp_Album = new String(data, 64, 32);
                Comm.getInstance().NS_Current_Media_Album = messyCode(Tmp_Album);
            }
            else if(cmd_code == Comm.NS_MEDIA_ALBUM_RES) {
                // The single-field replies decode exactly p_len bytes and reset the two display
                // time strings to 00:00:00. The matching second counts are left unchanged.
                String Tmp_Album = new String(data, 0, p_len);
                Comm.getInstance().NS_Current_Media_Album = messyCode(Tmp_Album);
                Comm.getInstance().NS_Current_PlayTime = String.format( "00:00:00");
                Comm.getInstance().NS_Rest_PlayTime = String.format( "00:00:00");
            }
            else if(cmd_code == Comm.NS_MEDIA_ARTIST_RES) {
                String Tmp_Artist = new String(data, 0, p_len);
                Comm.getInstance().NS_Current_Media_Artist = messyCode(Tmp_Artist);
                Comm.getInstance().NS_Current_PlayTime = String.format( "00:00:00");
                Comm.getInstance().NS_Rest_PlayTime = String.format( "00:00:00");
            }
            else if(cmd_code == Comm.NS_MEDIA_TITLE_RES) {
                String Tmp_Title = new String(data, 0, p_len);
                Comm.getInstance().NS_Current_Media_Title = messyCode(Tmp_Title);
                Comm.getInstance().NS_Current_PlayTime = String.format( "00:00:00");
                Comm.getInstance().NS_Rest_PlayTime = String.format( "00:00:00");
            }
            else if(cmd_code == Comm.NS_MEDIA_DIR_INFO_RES) {
                int type = 0;
                int index = 0;
                type = (data[0] & 0xFF);

                type = type & 0x00FF;
                // The index is a 16-bit big-endian value from data[1] and data[2], built in three
                // steps. The & 0xFF00 strips the sign bits that data[1] << 8 brings in when
                // data[1] is 0x80 or more. Example: 0x81, 0x05 gives 0x8105 = 33029.
                index = index | (data[1] << 8);
                index = index & 0xFF00;
                index = index | (data[2] & 0xFF);

                Comm.getInstance().NS_Music_IndexNo = index;
                Comm.getInstance().NS_Music_IndexType = type;
                // The title is the rest of the payload after the three leading bytes. A payload
                // shorter than 3 bytes makes the length negative, and the String constructor then
                // throws.
                Comm.getInstance().NS_Music_IndexTitle = new String(data, 3, p_len - 3);
                Comm.getInstance().NS_MEDIA_TYPE = type;

            }
            else if(cmd_code == Comm.NS_MEDIA_FIX_PLAYINFO_RES) {
                String Tmp_FileName = new String(data, 3, p_len - 3);
            }

//미디어 파일 시간정보 응답(MCU -> DUALi)
            else if(cmd_code == Comm.NS_MEDIA_PLAY_TIME_RES) {
                int Total_Play_Time_Hour = data[0] & 0xFF;
                int Total_Play_Time_Minute = data[1] & 0xFF;
                int Total_Play_Time_Second = data[2] & 0xFF;
                // Each time block is hours, minutes and seconds, and the second count is h * 3600
                // + m * 60 + s. So 0, 3, 25 gives 205 and the string 00:03:25. The total, current
                // and remaining blocks sit at offsets 0, 3 and 6.
                Comm.getInstance().NS_Total_PlayTimeSec = Total_Play_Time_Hour * 3600 + Total_Play_Time_Minute * 60 + Total_Play_Time_Second;
                Comm.getInstance().NS_Total_PlayTime = String.format("%02d:%02d:%02d", Total_Play_Time_Hour, Total_Play_Time_Minute, Total_Play_Time_Second);

                int Current_Play_Time_Hour = data[3] & 0xFF;
                int Current_Play_Time_Minute = data[4] & 0xFF;
                int Current_Play_Time_Second = data[5] & 0xFF;
                Comm.getInstance().NS_Current_PlayTimeSec = Current_Play_Time_Hour * 3600 + Current_Play_Time_Minute * 60 + Current_Play_Time_Second;
                Comm.getInstance().NS_Current_PlayTime = String.format("%02d:%02d:%02d", Current_Play_Time_Hour, Current_Play_Time_Minute, Current_Play_Time_Second);

                int Rest_Play_Time_Hour = data[6] & 0xFF;
                int Rest_Play_Time_Minute = data[7] & 0xFF;
                int Rest_Play_Time_Second = data[8] & 0xFF;
                Comm.getInstance().NS_Rest_PlayTimeSec = Rest_Play_Time_Hour * 3600 + Rest_Play_Time_Minute * 60 + Rest_Play_Time_Second;
                Comm.getInstance().NS_Rest_PlayTime = String.format("%02d:%02d:%02d", Rest_Play_Time_Hour, Rest_Play_Time_Minute, Rest_Play_Time_Second);
            }
            else if(cmd_code == Comm.NS_MEDIA_CUR_DIR_INFO_RES){

                DLog.d("NS_MEDIA_CUR_DIR_INFO_RES ");
                // Six 16-bit big-endian values follow in byte pairs: displayed folder index,
                // playing file index, folder item count, subfolder count, total music count and
                // list file index. Each one is assembled with shift, mask and OR, so a high byte
                // of 0x80 or more does not turn negative.
                Comm.getInstance().NS_Displaying_Folder_Index = (data[0] << 8);
                Comm.getInstance().NS_Displaying_Folder_Index = Comm.getInstance().NS_Displaying_Folder_Index & 0xFF00;
                Comm.getInstance().NS_Displaying_Folder_Index = Comm.getInstance().NS_Displaying_Folder_Index | (data[1] & 0x00FF);

                int tempFileIndex = 0;
                tempFileIndex = tempFileIndex | (data[2] << 8);
                tempFileIndex = tempFileIndex & 0xFF00;
                tempFileIndex = tempFileIndex | (data[3] & 0x00FF);

                Comm.getInstance().NS_Current_Folder_ItemCount = (data[4] << 8);
                Comm.getInstance().NS_Current_Folder_ItemCount = Comm.getInstance().NS_Current_Folder_ItemCount & 0xFF00;
                Comm.getInstance().NS_Current_Folder_ItemCount = Comm.getInstance().NS_Current_Folder_ItemCount | (data[5] & 0x00FF);

                Comm.getInstance().NS_Current_SubFolder_Count = (data[6] << 8);
                Comm.getInstance().NS_Current_SubFolder_Count = Comm.getInstance().NS_Current_SubFolder_Count & 0xFF00;
                Comm.getInstance().NS_Current_SubFolder_Count = Comm.getInstance().NS_Current_SubFolder_Count | (data[7] & 0x00FF);

                Comm.getInstance().NS_Current_Total_Music_Count = (data[8] << 8);
                Comm.getInstance().NS_Current_Total_Music_Count = Comm.getInstance().NS_Current_Total_Music_Count & 0xFF00;
                Comm.getInstance().NS_Current_Total_Music_Count = Comm.getInstance().NS_Current_Total_Music_Count | (data[9] & 0x00FF);

                Comm.getInstance().NS_Current_ListFileIndex = (data[10] << 8);
                Comm.getInstance().NS_Current_ListFileIndex = Comm.getInstance().NS_Current_ListFileIndex & 0xFF00;
                Comm.getInstance().NS_Current_ListFileIndex = Comm.getInstance().NS_Current_ListFileIndex | (data[11] & 0x00FF);

                // Records items plus subfolders for the displayed folder, keyed by folder index;
                // for example, 10 items and 2 subfolders store 12.
                Comm.getInstance().NS_Folder_Information.put(Comm.getInstance().NS_Displaying_Folder_Index, Comm.getInstance().NS_Current_Folder_ItemCount + Comm.getInstance().NS_Current_SubFolder_Count);

                if(Comm.getInstance().NS_Current_PlayingFileIndex != tempFileIndex){
                    Comm.getInstance().NS_Current_PlayingFileIndex = tempFileIndex;
                }


            }
            else if(cmd_code == Comm.NS_MEDIA_PLAY_RES){
                DLog.d("NS_MEDIA_PLAY_RES ");

            }

//Media Play Information Response
            else if(cmd_code == Comm.NS_MEDIA_PLAY_TOTAL_INFO_RES){

                // Total and current times are decoded as in the play-time reply, but the remaining
                // time is derived from them instead of being read.
                int Total_Play_Time_Hour = data[0] & 0xFF;
                int Total_Play_Time_Minute = data[1] & 0xFF;
                int Total_Play_Time_Second = data[2] & 0xFF;
                Comm.getInstance().NS_Total_PlayTimeSec = Total_Play_Time_Hour * 3600 + Total_Play_Time_Minute * 60 + Total_Play_Time_Second;
                Comm.getInstance().NS_Total_PlayTime = String.format("%02d:%02d:%02d", Total_Play_Time_Hour, Total_Play_Time_Minute, Total_Play_Time_Second);

                int Current_Play_Time_Hour = data[3] & 0xFF;
                int Current_Play_Time_Minute = data[4] & 0xFF;
                int Current_Play_Time_Second = data[5] & 0xFF;
                Comm.getInstance().NS_Current_PlayTimeSec = Current_Play_Time_Hour * 3600 + Current_Play_Time_Minute * 60 + Current_Play_Time_Second;
                Comm.getInstance().NS_Current_PlayTime = String.format("%02d:%02d:%02d", Current_Play_Time_Hour, Current_Play_Time_Minute, Current_Play_Time_Second);

                // The remaining seconds are split into h/m/s. Total 3725 and current 65 give 3660,
                // which is 61 minutes and 1 hour, leaving 0 seconds and 1 minute, so 01:01:00. If
                // current exceeds total the result is negative, and Java division and remainder
                // carry that sign into each part.
                int Rest_Play_Time_Second = Comm.getInstance().NS_Total_PlayTimeSec - Comm.getInstance().NS_Current_PlayTimeSec;
                int Rest_Play_Time_Minute = Rest_Play_Time_Second/60;
                int Rest_Play_Time_Hour = Rest_Play_Time_Minute/60;
                Rest_Play_Time_Second = Rest_Play_Time_Second %60;
                Rest_Play_Time_Minute = Rest_Play_Time_Minute %60;
                Comm.getInstance().NS_Rest_PlayTimeSec = Rest_Play_Time_Hour * 3600 + Rest_Play_Time_Minute * 60 + Rest_Play_Time_Second;
                Comm.getInstance().NS_Rest_PlayTime = String.format("%02d:%02d:%02d", Rest_Play_Time_Hour, Rest_Play_Time_Minute, Rest_Play_Time_Second);


                // The current folder index comes from data[6] and data[7]. It seeds the displayed
                // folder index only while that index is 0, which status 7 in this reply and in the
                // control-status reply sets.
                Comm.getInstance().NS_Current_Folder_Index = 0x0000FF00 & (data[6] << 8);
                Comm.getInstance().NS_Current_Folder_Index = Comm.getInstance().NS_Current_Folder_Index | (0x000000FF & data[7]);

                if(Comm.getInstance().NS_Displaying_Folder_Index == 0){
                    Comm.getInstance().NS_Displaying_Folder_Index = Comm.getInstance().NS_Current_Folder_Index;
                }
                Comm.getInstance().NS_Current_FileCount = 0x0000FF00 & (data[8] << 8);
                Comm.getInstance().NS_Current_FileCount = Comm.getInstance().NS_Current_FileCount | (0x000000FF & data[9]);

                Comm.getInstance().NS_Current_Folder_ItemCount = 0x0000FF00 & (data[10] << 8);
                Comm.getInstance().NS_Current_Folder_ItemCount = Comm.getInstance().NS_Current_Folder_ItemCount | (0x000000FF & data[11]);

                Comm.getInstance().NS_Current_SubFolder_Count = 0x0000FF00 & (data[12] << 8);
                Comm.getInstance().NS_Current_SubFolder_Count = Comm.getInstance().NS_Current_SubFolder_Count | (0x000000FF & data[13]);

                Comm.getInstance().NS_Current_Total_Music_Count = 0x0000FF00 & (data[14] << 8);
                Comm.getInstance().NS_Current_Total_Music_Count = Comm.getInstance().NS_Current_Total_Music_Count | (0x000000FF & data[15]);

                Comm.getInstance().NS_Current_ListFileIndex = 0x0000FF00 & (data[16] << 8);
                Comm.getInstance().NS_Current_ListFileIndex = Comm.getInstance().NS_Current_ListFileIndex | (0x000000FF & data[17]);

                // Unlike the directory reply, this entry is keyed by the playing folder index, not
                // the displayed one.
                Comm.getInstance().NS_Folder_Information.put(Comm.getInstance().NS_Current_Folder_Index, Comm.getInstance().NS_Current_Folder_ItemCount + Comm.getInstance().NS_Current_SubFolder_Count);

                // Uses the same status coding as the control-status reply: 0 playing, 1 not
                // playing, 7 resets the displayed folder, and other values leave the state as it
                // is.
                if(data[18] == 0x00){
                    Comm.getInstance().NS_Music_Play_Flag = true;
                }
                else if(data[18] == 0x07){
                    //카메라 일 경우 정지 버튼
                    Comm.getInstance().NS_Displaying_Folder_Index = 0;
                }
                else if(data[18] == 0x01){
                    Comm.getInstance().NS_Music_Play_Flag = false;
                }


                Comm.getInstance().NS_Media_Repeat_Option  = (data[19] & 0xFF);
                Comm.getInstance().NS_Media_Random_Option = (data[20] & 0xFF);
                Comm.getInstance().NS_Media_Intro_Option = (data[21] & 0xFF);
            }


            // Runs for every media-group frame, whether or not its command was recognised above.
            IPlugApplication.getApp().refresh(gp_code, cmd_code);
        }
        else if(gp_code == Comm.NS_GROUP_MODE_CHANGE) {

            if(cmd_code == Comm.NS_MODE_RADIO_RES){

                // The radio reply sets the mode to radio unconditionally; a non-zero first byte
                // marks the weather band.
                Comm.getInstance().mModeType = SMode.MODE_RADIO;

                if(data[0] == 0x00) {
                    Comm.getInstance().NS_WeatherBand_Flag = false;
                }
                else {
                    Comm.getInstance().NS_WeatherBand_Flag = true;
                }

            }

//Disc Ready State응답(MCU -> DUALi)
            else if(cmd_code == Comm.NS_MODE_DISC_RES) {

                Comm.getInstance().mModeType = SMode.MODE_DISC;
                if (data != null && p_len > 0) {
                    // Disc presence is updated only when there is at least one payload byte, and
                    // only 0x01 counts as present.
                    Comm.getInstance().NS_DISC_EXIST = isBoolean(data[0]);
                }
            }

//USB DEVICE응답(MCU -> DUALi)
            else if(cmd_code == Comm.NS_MODE_USB_RES) {

                // A non-zero low nibble means a device is present, and a non-zero high nibble sets
                // the parallel flag, which this branch does not clear. So 0x11 sets both and
                // switches to USB mode, while 0x10 sets only the parallel flag and keeps the
                // previous mode.
                Comm.getInstance().NS_USB_DEVICE = ((0x000F & data[0]) != 0x0000);

                if((0x00F0 & data[0]) != 0x0000) {
                    Comm.getInstance().NS_USB_Parallel = true;
                }

                if(Comm.getInstance().NS_USB_DEVICE)
                    Comm.getInstance().mModeType = SMode.MODE_USB;
            }

//USB2 DEVICE응답(MCU -> DUALi)
            else if(cmd_code == Comm.NS_MODE_USB2_RES) {
                // As for USB1, the low nibble means a device is present.
                if((0x000F & data[0]) != 0x0000)
                    Comm.getInstance().mModeType = SMode.MODE_USB2;
            }

//IPOD DEVICE응답(MCU -> DUALi)
            else if(cmd_code == Comm.NS_MODE_IPOD_RES) {
                // The device flag needs the low nibble to be exactly 1, so 0x21 counts but 0x02
                // does not. The mode changes only when the flag is set.
                Comm.getInstance().NS_IPOD_DEVICE = ((0x000F & data[0]) == 0x0001);
                if(Comm.getInstance().NS_IPOD_DEVICE)
                    Comm.getInstance().mModeType = SMode.MODE_IPOD;
            }
            else if(cmd_code == Comm.NS_MODE_SD_RES) {//SD DEVICE 응답(MCU -> DUALi)

                // This reply and the ones after it switch the mode without reading the payload.
                Comm.getInstance().mModeType = SMode.MODE_SD;
            }

            //Bluetooth
            else if(cmd_code == Comm.NS_MODE_BLUETOOTH_RES) {

                Comm.getInstance().mModeType = SMode.MODE_BLUETOOTH;
            }

            //AuxIn
            else if(cmd_code == Comm.NS_MODE_AUXIN_RES){
                Comm.getInstance().mModeType = SMode.MODE_AUXIN;
            }

            //AuxIn2
            else if(cmd_code == Comm.NS_MODE_AUXIN2_RES){

                Comm.getInstance().mModeType = SMode.MODE_AUXIN2;
            }

            //Pandora
            else if(cmd_code == Comm.NS_MODE_PANDORA_RES){

                Comm.getInstance().mModeType = SMode.MODE_PANDORA;
            }

            //Weather
            else if(cmd_code == Comm.NS_MODE_WEATHER_RES){

                Comm.getInstance().mModeType = SMode.MODE_WEATHER;
            }

            //Siriusxm
            else if(cmd_code == Comm.NS_MODE_SIRIUSXM_RES){
                Comm.getInstance().mModeType = SMode.MODE_SIRIUSXM;
            }

            //VideoIn
            else if(cmd_code == Comm.NS_MODE_VIDEOIN_RES){

                Comm.getInstance().mModeType = SMode.MODE_VIDEO;
            }

            //UI Refresh Command 응답(MCU -> DUALi)
            else if(cmd_code == Comm.NS_MODE_CURRENT_RES){

                // Picks the first set bit in the same layout as the function-list reply, checking
                // data[2] bits 0 to 7 before data[1] bits 0 to 4. For data[2] = 0x24, bit 2 wins
                // and gives USB even though bit 5 is also set. No set bit gives MODE_NONE.
                if(isBoolean(data[2],0))
                    Comm.getInstance().mModeType = SMode.MODE_RADIO;
                else if(isBoolean(data[2],1))
                    Comm.getInstance().mModeType = SMode.MODE_DISC;
                else if(isBoolean(data[2],2))
                    Comm.getInstance().mModeType = SMode.MODE_USB;
                else if(isBoolean(data[2],3))
                    Comm.getInstance().mModeType = SMode.MODE_USB2;
                else if(isBoolean(data[2],4))
                    Comm.getInstance().mModeType = SMode.MODE_SD;
                else if(isBoolean(data[2],5))
                    Comm.getInstance().mModeType = SMode.MODE_BLUETOOTH;
                else if(isBoolean(data[2],6))
                    Comm.getInstance().mModeType = SMode.MODE_IPOD;
                else if(isBoolean(data[2],7))
                    Comm.getInstance().mModeType = SMode.MODE_PANDORA;
                else if(isBoolean(data[1],0))
                    Comm.getInstance().mModeType = SMode.MODE_AUXIN;
                else if(isBoolean(data[1],1))
                    Comm.getInstance().mModeType = SMode.MODE_AUXIN2;
                else if(isBoolean(data[1],2))
                    Comm.getInstance().mModeType = SMode.MODE_VIDEO;
                else if(isBoolean(data[1],3))
                    Comm.getInstance().mModeType = SMode.MODE_SIRIUSXM;
                else if(isBoolean(data[1],4))
                    Comm.getInstance().mModeType = SMode.MODE_WEATHER;
                else
                    Comm.getInstance().mModeType = SMode.MODE_NONE;
            }

            // Runs after every mode-change frame.
            IPlugApplication.getApp().refresh(gp_code, cmd_code);
        }
        else if(gp_code == Comm.NS_GROUP_DISC) {
            if(cmd_code == Comm.NS_DISC_TYPE_RES) {
                // Stores the raw signed byte as the disc type.
                Comm.getInstance().NS_DISC_TYPE = data[0];
            }

            IPlugApplication.getApp().refresh(gp_code, cmd_code);
        }
        else if(gp_code == Comm.NS_GROUP_RADIO) {

            //Band, frequency, preset number and preset list
            if(cmd_code == Comm.NS_RAD_TOTAL_FREQ_INFO_RES) {
                // Band code mapping used by the radio replies: 1 to 3 give mode 0 with bands 0 to
                // 2, 4 and 5 give mode 1 with bands 3 and 4, 6 and 7 give mode 2 with bands 5 and
                // 6, and 8 gives mode 3 with band 7. Any other code returns at once, so nothing
                // else is updated and the group refresh is skipped.
                switch (data[0]) {
                    case 1:
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        Comm.getInstance().NS_Freq_Current_Band = 0;
                        break;
                    case 2:
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        Comm.getInstance().NS_Freq_Current_Band = 1;
                        break;
                    case 3:
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        Comm.getInstance().NS_Freq_Current_Band = 2;
                        break;
                    case 4:
                        Comm.getInstance().NS_Freq_Current_Mode = 1;
                        Comm.getInstance().NS_Freq_Current_Band = 3;
                        break;
                    case 5:
                        Comm.getInstance().NS_Freq_Current_Mode = 1;
                        Comm.getInstance().NS_Freq_Current_Band = 4;
                        break;
                    case 6:
                        Comm.getInstance().NS_Freq_Current_Mode = 2;
                        Comm.getInstance().NS_Freq_Current_Band = 5;
                        break;
                    case 7:
                        Comm.getInstance().NS_Freq_Current_Mode = 2;
                        Comm.getInstance().NS_Freq_Current_Band = 6;
                        break;
                    case 8:
                        Comm.getInstance().NS_Freq_Current_Mode = 3;
                        Comm.getInstance().NS_Freq_Current_Band = 7;
                        break;
                    default:
                        return;
                }

                if(Comm.getInstance().NS_Freq_Current_Band == 7)
                    Comm.getInstance().NS_MODECHANGE_WEATHER = true;
                else
                    Comm.getInstance().NS_MODECHANGE_WEATHER = false;

                // The frequency is a 16-bit big-endian value from data[1] and data[2], stored
                // without scaling. data[3] holds the current preset number.
                int freq = ((data[1] << 8) & 0xFF00) | (data[2] & 0xFF);
                Comm.getInstance().NS_Freq_Current_Freq = 0;
                Comm.getInstance().NS_Freq_Current_Freq = freq;
                Comm.getInstance().NS_Freq_Cureent_PresetNo = (data[3] & 0xFF);

                // On the weather band, the flag just set is cleared at once, the group refresh is
                // called here, and the preset list is not read.
                if(Comm.getInstance().NS_MODECHANGE_WEATHER) {
                    Comm.getInstance().NS_MODECHANGE_WEATHER = false;
                    IPlugApplication.getApp().refresh(gp_code, cmd_code);
                    return;
                }
                if(Comm.getInstance().NS_Freq_Current_Mode == 3) {
                    return;
                }

                // The preset count is at data[4], and each preset takes two big-endian bytes from
                // data[5] on. The loop stops at the count, at the end of the 512-byte buffer, or
                // at the end of the target array. Example: 0x03, 0xA7 is 935, stored as 9.35 when
                // the firmware string is 2.0.0 and as 93.5 otherwise. Mode 1 stores raw values in
                // the AM array, and mode 2 stores nothing.
                int presetCount = (data[4] & 0xFF);
                for(int i = 0; i < presetCount && i * 2 + 6 < data.length; i++) {
                    int presetFreq = ((data[i * 2 + 5] << 8) & 0xFF00) | (data[i * 2 + 6] & 0xFF);
                    if(Comm.getInstance().NS_Freq_Current_Mode == 0) {
                        if(i >= Comm.getInstance().NS_FM_FREQ.length)
                            break;
                        if("2.0.0".equals(Comm.getInstance().NS_FIRMWARE_VER))
                            Comm.getInstance().NS_FM_FREQ[i] = presetFreq / 100.0F;
                        else
                            Comm.getInstance().NS_FM_FREQ[i] = presetFreq / 10.0F;
                    }
                    else if(Comm.getInstance().NS_Freq_Current_Mode == 1) {
                        if(i >= Comm.getInstance().NS_AM_FREQ.length)
                            break;
                        Comm.getInstance().NS_AM_FREQ[i] = presetFreq;
                    }
                }
            }

            //Band, frequency and preset number
            else if(cmd_code == Comm.NS_RAD_FREQ_INFO_RES) {
                // Uses the same band mapping as the reply above. An unknown code returns before
                // anything is stored and skips the group refresh.
                switch (data[0]) {
                    case 1:
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        Comm.getInstance().NS_Freq_Current_Band = 0;
                        break;
                    case 2:
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        Comm.getInstance().NS_Freq_Current_Band = 1;
                        break;
                    case 3:
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        Comm.getInstance().NS_Freq_Current_Band = 2;
                        break;
                    case 4:
                        Comm.getInstance().NS_Freq_Current_Mode = 1;
                        Comm.getInstance().NS_Freq_Current_Band = 3;
                        break;
                    case 5:
                        Comm.getInstance().NS_Freq_Current_Mode = 1;
                        Comm.getInstance().NS_Freq_Current_Band = 4;
                        break;
                    case 6:
                        Comm.getInstance().NS_Freq_Current_Mode = 2;
                        Comm.getInstance().NS_Freq_Current_Band = 5;
                        break;
                    case 7:
                        Comm.getInstance().NS_Freq_Current_Mode = 2;
                        Comm.getInstance().NS_Freq_Current_Band = 6;
                        break;
                    case 8:
                        Comm.getInstance().NS_Freq_Current_Mode = 3;
                        Comm.getInstance().NS_Freq_Current_Band = 7;
                        break;
                    default:
                        return;
                }

                // a weather band update makes the next preset list be skipped
                if(Comm.getInstance().NS_Freq_Current_Band == 7)
                    Comm.getInstance().NS_MODECHANGE_WEATHER = true;
                else
                    Comm.getInstance().NS_MODECHANGE_WEATHER = false;

                // Only band, frequency and preset number are read, since this reply carries no
                // preset list.
                int freq = ((data[1] << 8) & 0xFF00) | (data[2] & 0xFF);
                Comm.getInstance().NS_Freq_Current_Freq = 0;
                Comm.getInstance().NS_Freq_Current_Freq = freq;
                Comm.getInstance().NS_Freq_Cureent_PresetNo = (data[3] & 0xFF);
            }

//Get Preset Information
            else if(cmd_code == Comm.NS_RAD_PS_INFO_RES){
                // After a weather-band frequency reply, the next preset list is dropped. The flag
                // is cleared, the first byte of the shared buffer is zeroed, and the method
                // returns without the group refresh.
                if(Comm.getInstance().NS_MODECHANGE_WEATHER) {
                    Comm.getInstance().NS_MODECHANGE_WEATHER = false;
                    data[0] = 0;
                    return;
                }

                switch (data[0]) {
                    case 1:
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        Comm.getInstance().NS_Freq_Current_Band = 0;
                        break;
                    case 2:
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        Comm.getInstance().NS_Freq_Current_Band = 1;
                        break;
                    case 3:
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        Comm.getInstance().NS_Freq_Current_Band = 2;
                        break;
                    case 4:
                        Comm.getInstance().NS_Freq_Current_Mode = 1;
                        Comm.getInstance().NS_Freq_Current_Band = 3;
                        break;
                    case 5:
                        Comm.getInstance().NS_Freq_Current_Mode = 1;
                        Comm.getInstance().NS_Freq_Current_Band = 4;
                        break;
                    case 6:
                        Comm.getInstance().NS_Freq_Current_Mode = 2;
                        Comm.getInstance().NS_Freq_Current_Band = 5;
                        break;
                    case 7:
                        Comm.getInstance().NS_Freq_Current_Mode = 2;
                        Comm.getInstance().NS_Freq_Current_Band = 6;
                        break;
                    case 8:
                        Comm.getInstance().NS_Freq_Current_Mode = 3;
                        Comm.getInstance().NS_Freq_Current_Band = 7;
                        break;
                    // Unlike the two replies above, an unknown band code here keeps the previous
                    // mode and band, and the preset list that follows is stored using them.
                    default:
                        break;
                }

                // Mode 3 is only reached with band 7, which has no preset array, so the method
                // returns without refreshing.
                if(Comm.getInstance().NS_Freq_Current_Mode == 3) {
                    return;
                }

                // The preset count is at data[1] and the pairs start at data[2], three bytes
                // earlier than in the total-info reply. Scaling and array limits are the same.
                int presetCount = (data[1] & 0xFF);
                for(int i = 0; i < presetCount && i * 2 + 3 < data.length; i++) {
                    int presetFreq = ((data[i * 2 + 2] << 8) & 0xFF00) | (data[i * 2 + 3] & 0xFF);
                    if(Comm.getInstance().NS_Freq_Current_Mode == 0) {
                        if(i >= Comm.getInstance().NS_FM_FREQ.length)
                            break;
                        if("2.0.0".equals(Comm.getInstance().NS_FIRMWARE_VER))
                            Comm.getInstance().NS_FM_FREQ[i] = presetFreq / 100.0F;
                        else
                            Comm.getInstance().NS_FM_FREQ[i] = presetFreq / 10.0F;
                    }
                    else if(Comm.getInstance().NS_Freq_Current_Mode == 1) {
                        if(i >= Comm.getInstance().NS_AM_FREQ.length)
                            break;
                        Comm.getInstance().NS_AM_FREQ[i] = presetFreq;
                    }
                }
            }

            //Band, preset number and frequency
            else if(cmd_code == Comm.NS_RAD_TUNE_UP_RES || cmd_code == Comm.NS_RAD_TUNE_DOWN_RES || cmd_code == Comm.NS_RAD_SEEK_DOWN_RES || cmd_code == Comm.NS_RAD_SEEK_UP_RES){
                // Tune and seek replies use the same band mapping, and an unknown code keeps the
                // previous band and mode.
                switch (data[0]) {
                    case 1:
                        Comm.getInstance().NS_Freq_Current_Band = 0;
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        break;
                    case 2:
                        Comm.getInstance().NS_Freq_Current_Band = 1;
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        break;
                    case 3:
                        Comm.getInstance().NS_Freq_Current_Band = 2;
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        break;
                    case 4:
                        Comm.getInstance().NS_Freq_Current_Band = 3;
                        Comm.getInstance().NS_Freq_Current_Mode = 1;
                        break;
                    case 5:
                        Comm.getInstance().NS_Freq_Current_Band = 4;
                        Comm.getInstance().NS_Freq_Current_Mode = 1;
                        break;
                    case 6:
                        Comm.getInstance().NS_Freq_Current_Band = 5;
                        Comm.getInstance().NS_Freq_Current_Mode = 2;
                        break;
                    case 7:
                        Comm.getInstance().NS_Freq_Current_Band = 6;
                        Comm.getInstance().NS_Freq_Current_Mode = 2;
                        break;
                    case 8:
                        Comm.getInstance().NS_Freq_Current_Band = 7;
                        Comm.getInstance().NS_Freq_Current_Mode = 3;
                        break;
                    default:
                        break;
                }

                // A preset number is accepted only from 0 to 7. Any other value, including a
                // negative byte, keeps the previous one.
                if(data[1] >= 0 && data[1] <= 7) {
                    Comm.getInstance().NS_Freq_Cureent_PresetNo = data[1];
                }

                // Reads the frequency from data[2] and data[3], big-endian and unscaled.
                Comm.getInstance().NS_Freq_Current_Freq = ((data[2] << 8) & 0xFF00) | (data[3] & 0xFF);
            }

//Auto Preset Store, Preset Scan, PTY State 응답 (MCU -> DUALi)
            else if(cmd_code == Comm.NS_RAD_CUR_FUNC_RES){
                // Each state is true only for exactly 0x01.
                Comm.getInstance().NS_RAD_AUTO_STORE_STATE = (data[0] == 0x01);
                Comm.getInstance().NS_RAD_PRESET_SCAN_STATE = (data[1] == 0x01);
                Comm.getInstance().NS_RAD_PTY_STATE = (data[2] == 0x01);
            }

//Auto Presst Store 응답 (MCU -> DUALi)
            else if(cmd_code == Comm.NS_RAD_AUTO_STORE_RES){
                Comm.getInstance().NS_RAD_AUTO_STORE = (data[0] == 0x01);
            }

//Preset Scan 응답 (MCU -> DUALi)
            else if(cmd_code == Comm.NS_RAD_PRESET_SCAN_RES){
                Comm.getInstance().NS_RAD_PRESET_SCAN = (data[0] == 0x01);
            }

//Area 응답 (MCU -> DUALi)
            else if(cmd_code == Comm.NS_RAD_AREA_RES){
                // The area byte is stored only when the payload is not empty.
                if(p_len > 0) {
                    Comm.getInstance().NS_RAD_AREA = data[0];
                }
            }

            // The early returns above skip this call, and the weather path of the total-info reply
            // makes its own call before returning. Every other radio-group frame reaches it.
            IPlugApplication.getApp().refresh(gp_code, cmd_code);
        }
        else if(gp_code == Comm.NS_GROUP_INFO) {
            if(cmd_code == Comm.NS_VOL_INFO_RES) {
                // A mute byte of 0 unmutes and 1 mutes. Any other value leaves mute unchanged, but
                // the volume is still updated from data[1].
                if(data[0] == 0x00){
                    Comm.getInstance().Volume_Mute = false;
                }
                else if(data[0] == 0x01){
                    Comm.getInstance().Volume_Mute = true;
                }

                Comm.getInstance().Volume_Value = (data[1] & 0xFF);
            }
            else if(cmd_code == Comm.NS_MAIN_VOL_INFO_RES) {
                if(data[0] == 0x00){
                    Comm.getInstance().Volume_Mute = false;
                }
                else if(data[0] == 0x01){
                    Comm.getInstance().Volume_Mute = true;
                }

                Comm.getInstance().Volume_Value = (data[1] & 0xFF);
                // The main-volume reply adds the maximum volume, read unsigned from data[2].
                Comm.getInstance().Volume_Max = (data[2] & 0xFF);
            }
            else if(cmd_code == Comm.NS_ZONE_INFO_RES) {

                // The zone reply alternates state and volume: front state data[0] and volume
                // data[1], zone 1 data[2] and data[3], zone 2 data[4] and data[5], zone 3 data[6]
                // and data[7]. A state of 0 or 1 marks the zone available and sets its on flag.
                // Any other value marks it unavailable and leaves the on flag unchanged.
                // zone_volume must hold at least four entries.
                Comm.getInstance().NS_FUNCTION_ZONE_FRONT = true;
                if(data[0] == 0x00)
                    Comm.getInstance().front_flag = false;
                else if(data[0] == 0x01)
                    Comm.getInstance().front_flag = true;
                else
                    Comm.getInstance().NS_FUNCTION_ZONE_FRONT = false;

                Comm.getInstance().zone_volume[0] = (data[1] & 0xFF);

                Comm.getInstance().NS_FUNCTION_ZONE1 = true;
                if(data[2] == 0x00)
                    Comm.getInstance().zone1_flag = false;
                else if(data[2] == 0x01)
                    Comm.getInstance().zone1_flag = true;
                else
                    Comm.getInstance().NS_FUNCTION_ZONE1 = false;

                Comm.getInstance().NS_FUNCTION_ZONE2 = true;
                Comm.getInstance().zone_volume[1] = (data[3] & 0xFF);
                if(data[4] == 0x00)
                    Comm.getInstance().zone2_flag = false;
                else if(data[4] == 0x01)
                    Comm.getInstance().zone2_flag = true;
                else
                    Comm.getInstance().NS_FUNCTION_ZONE2 = false;
                Comm.getInstance().zone_volume[2] = (data[5] & 0xFF);
                Comm.getInstance().NS_FUNCTION_ZONE3 = true;
                if(data[6] == 0x00)
                    Comm.getInstance().zone3_flag = false;
                else if(data[6] == 0x01)
                    Comm.getInstance().zone3_flag = true;
                else
                    Comm.getInstance().NS_FUNCTION_ZONE3 = false;

                Comm.getInstance().zone_volume[3] = (data[7] & 0xFF);
            }
            else if(cmd_code == Comm.NS_EQ_INFO_RES) {
                // Decodes the same way as the system-group three-band EQ reply.
                Comm.getInstance().EQ_TypeNo = data[0];
                Comm.getInstance().EQ_Bass = (data[1] & 0xFF);
                Comm.getInstance().EQ_Middle = (data[2] & 0xFF);
                Comm.getInstance().EQ_Treble = (data[3] & 0xFF);
            }
            // Runs after every info-group frame.
            IPlugApplication.getApp().refresh(gp_code, cmd_code);
        }
    }

    /**
     * Returns a copy of text in which each U+FFFD replacement character, which Java's String
     * decoding emits for bytes it cannot decode, becomes '*'. Other characters are copied
     * unchanged. An empty string gives an empty string, and a null argument throws.
     */
    public static String messyCode(String text) {
        char tmparray[] = new char[text.length()];

        for( int i = 0 ; i < text.length() ; i++ ) {
            if(text.charAt(i) == '\uFFFD'){
                tmparray[i] = '*';
                continue;
            }
            tmparray[i] = text.charAt(i);
        }

        return new String(tmparray);
    }

    // boolean 변환
    public boolean isBoolean(byte data) {
        // Strict test: only 0x01 is true, so 0x02 or 0xFF give false.
        return data == 0x01;
    }

    public boolean isBoolean(byte data, int pos) {
        // Tests bit pos of the unsigned byte. Shift binds tighter than &, so the byte is shifted
        // first and then masked to its lowest bit. Example: 0x24 with pos 2 shifts to 0x09, low
        // bit 1, true; with pos 0 it stays 0x24, low bit 0, false. pos is expected to be 0 to 7.
        return ((data&0xFF) >> pos & 0x01) == 0x01;
    }
}
