/*
 * Defines the byte codes of a framed command protocol and keeps the device state the app reads and
 * writes through one shared object. Static byte constants give two header bytes, group bytes, and
 * per-group command codes, most of them as request/response pairs. Instance fields hold the latest
 * known volume, mode, radio, media, disc, EQ and version values, plus per-mode flag sets. Callers
 * reach that state through getInstance, which builds the single object on first use. getModelList
 * sorts a text reply into two-way (0), one-way (2) or unknown (-1) by substring match against
 * build-time lists.
 */
package com.obdetia.dualiplugr.common;

import com.obdetia.dualiplugr.BuildConfig;
import com.obdetia.dualiplugr.utils.SMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Static constants need no instance, while the instance fields exist once per object. The class
 * keeps the default public constructor, so the state is shared only among callers that obtain it
 * through getInstance.
 */
public class Comm{

    /**
     * Both header values exceed 127, so the casts store them as negative bytes: 0xAA becomes -86
     * and 0x81 becomes -127. An incoming byte widened with & 0xFF gives 170 or 129 and will not
     * equal these constants unless it is cast back to byte before comparing.
     */
    public static final byte header_first=(byte)0xAA;
    public static final byte header_sec=(byte)0x81;


    /**
     * Command codes repeat across groups, so a code only has meaning together with its group byte.
     * For example, 0x01 is both the general startup request and the radio band change request.
     */
    public static final byte NS_GROUP_GENERAL=0x01;

    /**
     * In the general group each response code is its request code plus one, from 0x01/0x02 through
     * 0x0f/0x10, so a reply to request r is matched by r + 1.
     */
    public static final byte NS_GEN_STARTUP_REQ=0x01;
    public static final byte NS_GEN_STARTUP_RES=0x02;
    public static final byte NS_GEN_FEATURE_REQ=0x03;
    public static final byte NS_GEN_FEATURE_RES=0x04;

    public static final byte NS_GEN_FWVER_REQ=0x05;
    public static final byte NS_GEN_FWVER_RES=0x06;
    public static final byte NS_GEN_HWVER_REQ=0x07;
    public static final byte NS_GEN_HWVER_RES=0x08;

    public static final byte NS_GEN_MODELNUM_REQ=0x09;
    public static final byte NS_GEN_MODELNUM_RES=0x0a;
    public static final byte NS_GEN_MAKER_REQ=0x0b;
    public static final byte NS_GEN_MAKER_RES=0x0c;
    public static final byte NS_GEN_FUNCLIST_REQ=0x0d;
    public static final byte NS_GEN_FUNCLIST_RES=0x0e;

    public static final byte NS_GEN_FUNCTYPE_REQ=0x0f;
    public static final byte NS_GEN_FUNCTYPE_RES=0x10;

    public static final byte NS_GROUP_RADIO=0x02;
    public static final byte NS_RAD_BAND_CHANGE_REQ=0x01;
    public static final byte NS_RAD_BAND_CHANGE_RES=0x02;

    //NS_RAD_BAND_CHANGE_REQ     eg. FM1...WB
    public static final byte NS_RAD_PS_INFO_REQ=0x03;
    public static final byte NS_RAD_PS_INFO_RES=0x04;

    public static final byte NS_RAD_TUNE_PS_REQ=0x05;
    public static final byte NS_RAD_TUNE_PS_RES=0x06;

    public static final byte NS_RAD_TUNE_DOWN_REQ=0x07;
    public static final byte NS_RAD_TUNE_DOWN_RES=0x08;


    public static final byte NS_RAD_TUNE_UP_REQ=0x09;
    public static final byte NS_RAD_TUNE_UP_RES=0x0A;

    public static final byte NS_RAD_SEEK_DOWN_REQ=0x11;
    public static final byte NS_RAD_SEEK_DOWN_RES=0x12;

    public static final byte NS_RAD_SEEK_UP_REQ=0x13;
    public static final byte NS_RAD_SEEK_UP_RES=0x14;

    public static final byte NS_RAD_AUTO_STORE_REQ=0x15; //자동 프리셋
    public static final byte NS_RAD_AUTO_STORE_RES=0x16;

    public static final byte NS_RAD_PRESET_SCAN_REQ=0x17;
    public static final byte NS_RAD_PRESET_SCAN_RES=0x18;

    public static final byte NS_RAD_FUNC_RELEASE_REQ=0x19;
    public static final byte NS_RAD_FUNC_RELEASE_RES=0x20;


    public static final byte NS_RAD_FREQ_INFO_REQ=0x1a;
    public static final byte NS_RAD_FREQ_INFO_RES=0x1b;
    /**
     * The total-frequency response (0x22) and the current-function response (0x26) have no paired
     * request constant in this table.
     */
    public static final byte NS_RAD_TOTAL_FREQ_INFO_RES=0x22;
    public static final byte NS_RAD_CUR_FUNC_RES=0x26;


    public static final byte NS_RAD_PS_SAVE_REQ=0x23;   //저장 명령
    public static final byte NS_RAD_PS_SAVE_RES=0x24;
    public static final byte NS_RAD_AREA_REQ=0x27;
    public static final byte NS_RAD_AREA_RES=0x28;

    public static final byte NS_GROUP_MEDIA=0x03;

    /**
     * Media and disc codes overlap in the same way as general and radio: 0x05 is the title request
     * in both the media group and the disc group.
     */
    public static final byte NS_MEDIA_DIR_INFO_REQ=0x01;  //탐색 화면 파일들 정보 request
    public static final byte NS_MEDIA_DIR_INFO_RES=0x02;

    public static final byte NS_MEDIA_PLAY_REQ=0x03;
    public static final byte NS_MEDIA_PLAY_RES=0x04;
    public static final byte NS_MEDIA_TITLE_REQ=0x05;
    public static final byte NS_MEDIA_TITLE_RES=0x06;

    public static final byte NS_MEDIA_ARTIST_REQ=0x07;
    public static final byte NS_MEDIA_ARTIST_RES=0x08;
    public static final byte NS_MEDIA_ALBUM_REQ=0x09;
    public static final byte NS_MEDIA_ALBUM_RES=0x0a;
    public static final byte NS_MEDIA_CUR_DIR_INFO_REQ=0x0d;  //현재 표시하는 디렉터리 요청
    public static final byte NS_MEDIA_CUR_DIR_INFO_RES=0x0e;

    /**
     * The play-time pair 0x0b/0x0c is listed after the current-directory pair 0x0d/0x0e, so this
     * table is not in numeric order; look codes up by name rather than by position.
     */
    public static final byte NS_MEDIA_PLAY_TIME_REQ=0x0b;
    public static final byte NS_MEDIA_PLAY_TIME_RES=0x0c;

    public static final byte NS_MEDIA_SCROLL_UP_REQ=0x11;
    public static final byte NS_MEDIA_SCROLL_UP_RES=0x12;

    public static final byte NS_MEDIA_SCROLL_DOWN_REQ=0x13;
    public static final byte NS_MEDIA_SCROLL_DOWN_RES=0x14;

    public static final byte NS_MEDIA_START_INFO_REQ=0x15;
    public static final byte NS_MEDIA_START_INFO_RES=0x16;

    public static final byte NS_MEDIA_TEXT_INFO_REQ=0x17;
    public static final byte NS_MEDIA_TEXT_INFO_RES=0x18;

    public static final byte NS_MEDIA_PLAY_TOTAL_INFO_REQ=0x19;
    public static final byte NS_MEDIA_PLAY_TOTAL_INFO_RES=0x1a;
    /**
     * 0x1c is a response with no request constant beside it.
     */
    public static final byte NS_MEDIA_FIX_PLAYINFO_RES=0x1c;

    /**
     * Each mode pair differs by one. The modes run in the same order as the NS_INT_ bits below,
     * from radio at 0x11 up to weather at 0x35. The current-mode and reserve pairs follow them and
     * have no bit.
     */
    public static final byte NS_GROUP_MODE_CHANGE=0x04;
    public static final byte NS_MODE_RADIO_REQ=0x11;
    public static final byte NS_MODE_RADIO_RES=0x12;
    public static final byte NS_MODE_DISC_REQ=0x13;
    public static final byte NS_MODE_DISC_RES=0x14;
    public static final byte NS_MODE_USB_REQ=0x15;
    public static final byte NS_MODE_USB_RES=0x16;
    public static final byte NS_MODE_USB2_REQ=0x17;
    public static final byte NS_MODE_USB2_RES=0x18;
    public static final byte NS_MODE_SD_REQ=0x19; //SD카드
    public static final byte NS_MODE_SD_RES=0x1a;
    public static final byte NS_MODE_BLUETOOTH_REQ=0x21;
    public static final byte NS_MODE_BLUETOOTH_RES=0x22;
    public static final byte NS_MODE_IPOD_REQ=0x23;
    public static final byte NS_MODE_IPOD_RES=0x24;
    public static final byte NS_MODE_PANDORA_REQ=0x25;
    public static final byte NS_MODE_PANDORA_RES=0x26;
    public static final byte NS_MODE_AUXIN_REQ=0x27;  // AUX IN
    public static final byte NS_MODE_AUXIN_RES=0x28;
    public static final byte NS_MODE_AUXIN2_REQ=0x29;
    public static final byte NS_MODE_AUXIN2_RES=0x2a;
    public static final byte NS_MODE_VIDEOIN_REQ=0x31;  // VideoIN
    public static final byte NS_MODE_VIDEOIN_RES=0x32;
    public static final byte NS_MODE_SIRIUSXM_REQ=0x33;  // SIRIUSXM
    public static final byte NS_MODE_SIRIUSXM_RES=0x34;
    public static final byte NS_MODE_WEATHER_REQ=0x35;  //WEATHER
    public static final byte NS_MODE_WEATHER_RES=0x36;
    public static final byte NS_MODE_CURRENT_REQ=0x37;  //현재 모드
    public static final byte NS_MODE_CURRENT_RES=0x38;
    public static final byte NS_MODE_RESERVE2_REQ=0x39;
    public static final byte NS_MODE_RESERVE2_RES=0x3a;


    /**
     * The play-mode pairs from 0x21 to 0x2a come in steps of two, and folder navigation resumes at
     * 0x31, leaving 0x2b–0x30 unused in this group.
     */
    public static final byte NS_GROUP_DISC=0x05;
    public static final byte NS_DISC_TYPE_REQ=0x01;//disc 종류 요청
    public static final byte NS_DISC_TYPE_RES=0x02;//disc 종류 응답

    public static final byte NS_DISC_PLAYING_INFO_REQ=0x03;
    public static final byte NS_DISC_PLAYING_INFO_RES=0x04;
    public static final byte NS_DISC_MEDIA_TITLE_REQ=0x05;
    public static final byte NS_DISC_MEDIA_TITLE_RES=0x06;

    public static final byte NS_DISC_MEDIA_ARTIST_REQ=0x07;
    public static final byte NS_DISC_MEDIA_ARTIST_RES=0x08;

    public static final byte NS_DISC_MEDIA_PLAYING_TIME_REQ=0x09;
    public static final byte NS_DISC_MEDIA_PLAYING_TIME_RES=0x0a;//디스크 재생 시간

    public static final byte NS_DISC_PLAY_REQ=0x11;//트랙 재생 요청
    public static final byte NS_DISC_PLAY_RES=0x12;//트랙 재생 응답

    public static final byte NS_DISC_STOP_REQ=0x13;
    public static final byte NS_DISC_STOP_RES=0x14;

    public static final byte NS_DISC_PAUSE_REQ=0x15;
    public static final byte NS_DISC_PAUSE_RES=0x16;

    public static final byte NS_DISC_PREV_REQ=0x17;
    public static final byte NS_DISC_PREV_RES=0x18;

    public static final byte NS_DISC_NEXT_REQ=0x19;
    public static final byte NS_DISC_NEXT_RES=0x20;

    public static final byte NS_DISC_PMODE_INTRO_REQ=0x21;//intro or off 모드 요청
    public static final byte NS_DISC_PMODE_INTRO_RES=0x22;//intro or off 모드 응답

    public static final byte NS_DISC_PMODE_RANDOM_REQ=0x23;//random or off 모드 요청
    public static final byte NS_DISC_PMODE_RANDOM_RES=0x24;//random or off 모드 응답

    public static final byte NS_DISC_PMODE_RPT1_REQ=0x25;//1회 반복 or off 모드 요청
    public static final byte NS_DISC_PMODE_RPT1_RES=0x26;//1회 반복 or off 모드 응답

    public static final byte NS_DISC_PMODE_RPTD_REQ=0x27;//1곡반복 or off 모드 요청
    public static final byte NS_DISC_PMODE_RPTD_RES=0x28;//1곡반복 or off 모드 응답

    public static final byte NS_DISC_PMODE_RPTA_REQ=0x29;//전곡반복 or off 모드 요청
    public static final byte NS_DISC_PMODE_RPTA_RES=0x2a;//전곡반복 or off 모드 응답

    public static final byte NS_DISC_PREV_FOLDER_REQ=0x31;
    public static final byte NS_DISC_PREV_FOLDER_RES=0x32;
    public static final byte NS_DISC_NEXT_FOLDER_REQ=0x33;
    public static final byte NS_DISC_NEXT_FOLDER_RES=0x34;

    /**
     * The system group has a lone ACK code (0x20) with no pair. Its entries are also listed out of
     * numeric order: mute (0x27) appears before volume up (0x23), and speaker status (0x37) before
     * set volume (0x2b).
     */
    public static final byte NS_GROUP_SYSTEM=0x0a;
    public static final byte NS_SYS_ACK=0x20;  //ack
    public static final byte NS_SYS_POWER_REQ=0x21;
    public static final byte NS_SYS_POWER_RES=0x22;
    public static final byte NS_SYS_MUTE_REQ=0x27;
    public static final byte NS_SYS_MUTE_RES=0x28;
    public static final byte NS_SYS_VOL_UP_REQ=0x23;  //볼륨 up
    public static final byte NS_SYS_VOL_UP_RES=0x24;
    public static final byte NS_SYS_VOL_DOWN_REQ=0x25;
    public static final byte NS_SYS_VOL_DOWN_RES=0x26;
    public static final byte NS_SYS_SPEAKER_STATUS_REQ=0x37;
    public static final byte NS_SYS_SPEAKER_STATUS_RES=0x38;
    public static final byte NS_SYS_SET_VOL_REQ=0x2b;
    public static final byte NS_SYS_SET_VOL_RES=0x2c;
    public static final byte NS_SYS_3BAND_EQ_REQ=0x2d;
    public static final byte NS_SYS_3BAND_EQ_RES=0x2e;
    public static final byte NS_SYS_USER_EQ_REQ=0x31;
    public static final byte NS_SYS_USER_EQ_RES=0x32;
    public static final byte NS_SYS_TONE_FUNC_REQ=0x33;
    public static final byte NS_SYS_TONE_FUNC_RES=0x34;
    public static final byte NS_SYS_ZONE_SEL_REQ=0x35;
    public static final byte NS_SYS_ZONE_SEL_RES=0x36;

    /**
     * Eject has only a request code here.
     */
    public static final byte NS_SYS_CD_EJECT_REQ=0x29;
    /**
     * Transport codes 0x41 to 0x4e form seven consecutive request/response pairs: play, pause,
     * previous, next, fast-forward, rewind and fast-end.
     */
    public static final byte NS_SYS_PLAY_REQ=0x41;
    public static final byte NS_SYS_PLAY_RES=0x42;
    public static final byte NS_SYS_PAUSE_REQ=0x43;
    public static final byte NS_SYS_PAUSE_RES=0x44;
    public static final byte NS_SYS_PREV_REQ=0x45;
    public static final byte NS_SYS_PREV_RES=0x46;
    public static final byte NS_SYS_NEXT_REQ=0x47;
    public static final byte NS_SYS_NEXT_RES=0x48;
    public static final byte NS_SYS_FF_REQ=0x49;
    public static final byte NS_SYS_FF_RES=0x4a;
    public static final byte NS_SYS_REW_REQ=0x4b;
    public static final byte NS_SYS_REW_RES=0x4c;
    public static final byte NS_SYS_FAST_END_REQ=0x4d;
    public static final byte NS_SYS_FAST_END_RES=0x4e;

    public static final byte NS_SYS_PMODE_MEDIA_OPTION_REQ=0x51;
    public static final byte NS_SYS_PMODE_MEDIA_OPTION_RES=0x52;
    public static final byte NS_SYS_CONTROL_STATUS_REQ=0x53;
    public static final byte NS_SYS_CONTROL_STATUS_RES=0x54;
    public static final byte NS_SYS_OPEN_CAMERA_VIEW_REQ=0x57;
    public static final byte NS_SYS_OPEN_CAMERA_VIEW_RES=0x58;


    /**
     * Info codes start at 0x03, and each response is its request plus one, up to 0x09/0x0a.
     */
    public static final byte NS_GROUP_INFO=0x0b;

    public static final byte NS_VOL_INFO_REQ=0x03;
    public static final byte NS_VOL_INFO_RES=0x04;
    public static final byte NS_EQ_INFO_REQ=0x05;
    public static final byte NS_EQ_INFO_RES=0x06;
    public static final byte NS_ZONE_INFO_REQ=0x07;
    public static final byte NS_ZONE_INFO_RES=0x08;
    public static final byte NS_MAIN_VOL_INFO_REQ=0x09;
    public static final byte NS_MAIN_VOL_INFO_RES=0x0a;


    /**
     * Disc types run consecutively from 0 to 0x0a. Compare them with the byte field NS_DISC_TYPE,
     * whose start value 0 matches DISC_TYPE_NONE.
     */
    public static final byte DISC_TYPE_NONE=0x0;
    public static final byte DISC_TYPE_DVD=0x1;
    public static final byte DISC_TYPE_CD=0x2;
    public static final byte DISC_TYPE_DVDRW=0x3;
    public static final byte DISC_TYPE_CD_DA=0x4;
    public static final byte DISC_TYPE_SVCD=0x5;
    public static final byte DISC_TYPE_VCD=0x6;
    public static final byte DISC_TYPE_MP3=0x7;
    public static final byte DISC_TYPE_WMA=0x8;
    public static final byte DISC_TYPE_MP4=0x9;
    public static final byte DISC_TYPE_JPEG=(byte)0xa;

    /**
     * Band codes are consecutive from 1 (FM1) to 8 (WB), and zero is not a band code.
     */
    public static final byte NS_BAND_CHANGE_FM1=0x01;
    public static final byte NS_BAND_CHANGE_FM2=0x02;
    public static final byte NS_BAND_CHANGE_FM3=0x03;
    public static final byte NS_BAND_CHANGE_AM1=0x04;
    public static final byte NS_BAND_CHANGE_AM2=0x05;
    public static final byte NS_BAND_CHANGE_RDS1=0x06;
    public static final byte NS_BAND_CHANGE_RDS2=0x07;
    public static final byte NS_BAND_CHANGE_WB=0x08;

    /**
     * There are seven preset numbers, 1 through 7, and the frequency arrays below have seven slots
     * indexed 0 to 6. Using preset 7 directly as an index throws ArrayIndexOutOfBoundsException.
     */
    public static final byte NS_PRESET_NO1=0x01;
    public static final byte NS_PRESET_NO2=0x02;

    public static final byte NS_PRESET_NO3=0x03;

    public static final byte NS_PRESET_NO4=0x04;
    public static final byte NS_PRESET_NO5=0x05;
    public static final byte NS_PRESET_NO6=0x06;

    public static final byte NS_PRESET_NO7=0x07;

    /**
     * These single-byte codes sit outside the group/command scheme. They come without response
     * pairs and are not in numeric order, so none can be derived from another.
     */
    public static final byte owSend_power=0x0B;

    public static final byte owSend_preset1=0x46;
    public static final byte owSend_preset2=0x19;
    public static final byte owSend_preset3=0x0D;
    public static final byte owSend_preset4=0x4B;
    public static final byte owSend_preset5=0x5F;
    public static final byte owSend_preset6=0x5B;

    public static final byte owSend_mode=0x0C;
    public static final byte owSend_band=0x41;
    public static final byte owSend_stop=0x14;
    public static final byte owSend_mute=0x48;
    public static final byte owSend_eq=0x16;

    public static final byte owSend_volume_down=0x40;
    public static final byte owSend_volume_up=0x52;

    public static final byte owSend_prev=0x1C;
    public static final byte owSend_next=0x53;
    public static final byte owSend_playpause=0x54;
    public static final byte owSend_loudness=0x55;


    public int music_count = 0;

    /**
     * Volume starts at 1 beside a ceiling field of 0x28 (40). Nothing in this class clamps
     * Volume_Value to Volume_Max, so any writer must keep it within range itself.
     */
    public int Volume_Value = 0x01;
    public int Volume_Max = 0x28;
    public boolean Volume_Mute = false;

    public boolean Model37 = false;
    public int Model_list = 0;

    /**
     * The mode is held twice, as the int NS_Current_Mode and as the enum mModeType. Neither is
     * derived from the other here, so readers see matching values only if a writer sets both.
     */
    public int NS_Current_Mode = 0;//현재mode
    public SMode mModeType = SMode.MODE_NONE;
    public boolean NS_USB_DEVICE = false;
    public boolean NS_IPOD_DEVICE = false;
    public boolean NS_BT_PAIRED = false;
    public boolean NS_DISC_EXIST = false;
    public boolean NS_POWER_OFF = false;

    public String MS_MACHINE_SN = "";

    public boolean NS_RAD_PRESET_SCAN = false;
    public boolean NS_RAD_AUTO_STORE = false;

    public boolean NS_RAD_PRESET_SCAN_STATE = false;
    public boolean NS_RAD_AUTO_STORE_STATE = false;

    public boolean NS_RAD_PTY_STATE = false;

    /**
     * Declared as a byte so it can take a DISC_TYPE_ constant without a cast.
     */
    public byte NS_DISC_TYPE=0;
    public int NS_RAD_AREA = 0;
    public boolean NS_FUNCTION_ZONE_FRONT = false;
    public boolean NS_FUNCTION_ZONE1 = false;
    public boolean NS_FUNCTION_ZONE2 = false;
    public boolean NS_FUNCTION_ZONE3 = false;

    public int media_total_counts = 200;
    public boolean eqPreSetSevenMove = false;

    public boolean discovered = false;

    public boolean NS_DEBUG_MODE = false;
    public boolean NS_ANI = true;
    public boolean NS_RADIO_PRESET = false;
    public boolean NS_MEDIA_INTRO = false;

    public int NS_MEDIA_TYPE = 0;

    public int NS_Freq_Current_Mode = 0;
    public int NS_Freq_Current_Freq = 0;
    public int NS_Freq_Current_Band = 0;
    public int NS_Freq_Cureent_PresetNo = 0;
    public boolean NS_WeatherBand_Flag=true;

    public int NS_Music_IndexNo = 0;
    public int NS_Music_IndexType = 0;
    public String NS_Music_IndexTitle = null;
    public int NS_Current_Total_Music_Count = 0;
    public int NS_Current_Total_Index_Count = 0;
    public int NS_Media_Repeat_Option = 0;
    public int NS_Media_Random_Option = 0;
    public int NS_Media_Intro_Option = 0;
    /**
     * This map is created once with the singleton and is never replaced here. HashMap.get returns
     * null for an absent key, so unboxing that result into an int throws NullPointerException for
     * an unknown folder.
     */
    public Map<Integer, Integer> NS_Folder_Information = new HashMap<>();
    public int NS_Current_FileCount = 0;
    public int NS_Current_Folder_ItemCount = 0;
    public int NS_Current_SubFolder_Count = 0;
    public int NS_Current_PlayingFileIndex = 0;
    public int NS_Current_Folder_Index = 0;
    public int NS_Displaying_Folder_Index = 0;
    public int NS_Current_ListFileIndex = 0;

    /**
     * The media text fields start as null, unlike the version strings further down, so code that
     * reads them must check for null first.
     */
    public String NS_Current_Media_Title = null;
    public String NS_Current_Media_Artist = null;
    public String NS_Current_Media_Album = null;

    /**
     * Starts at 99 rather than 0, so it differs from every zero-valued option until it is first
     * assigned.
     */
    public int NS_Play_FFREW_Option = 99;
    /**
     * Play time is kept both as text and as whole seconds. The two forms are set independently, so
     * they agree only when the writer updates both.
     */
    public String NS_Total_PlayTime = null;
    public int NS_Total_PlayTimeSec = 0;
    public int NS_Current_PlayTimeSec = 0;
    public int NS_Rest_PlayTimeSec = 0;
    public String NS_Current_PlayTime = null;
    public String NS_Rest_PlayTime = null;

    public boolean NS_Music_Play_Flag = false;

    public boolean front_flag = false;
    public boolean zone1_flag = false;
    public boolean zone2_flag = false;
    public boolean zone3_flag = false;
    public boolean mute_flag = false;


    public boolean NS_USB_Parallel = false;

    public int EQ_TypeNo = 0;
    public int EQ_Bass = 0;
    public int EQ_Middle = 0;
    public int EQ_Treble = 0;
    public int EQ_Balance = 0;
    public int EQ_Fader = 0;
    /**
     * The balance and fader offsets start at 7 and are stored apart from EQ_Balance and EQ_Fader,
     * which start at 0. No method here combines an offset with its value.
     */
    public int EQ_BalanceOffset = 0x07;
    public int EQ_FaderOffset = 0x07;
    public boolean EQ_Loudness = false;
    public boolean EQ_Beep = false;
    public int EQ_MyLoud = 0x0;
    public int EQ_MyBeep = 0x0;

    /**
     * There are four volume slots, each starting at 0x17 (23), with valid indices 0 to 3.
     */
    public int[] zone_volume = {0x017, 0x017, 0x017, 0x017};
    /**
     * FM presets are floats, while AM and weather-band presets are ints. Each array holds seven
     * entries, all starting at zero.
     */
    public float[] NS_FM_FREQ = new float[]{0, 0, 0, 0, 0, 0, 0};
    public int[] NS_AM_FREQ = new int[]{0, 0, 0, 0, 0, 0, 0};
    public int[] NS_WB_FREQ = new int[]{0, 0, 0, 0, 0, 0, 0};

    /**
     * The version and identity strings start empty rather than null, so they can be concatenated
     * or displayed before any reply fills them.
     */
    public String NS_FIRMWARE_VER = "";
    public String NS_APP_VER = "";
    public String NS_HARDWARE_VER = "";
    public String NS_MODEL_NO = "";
    public String NS_MAKER = "";

    /**
     * Each of these is a distinct power of two, so several can be ORed into one mask and tested
     * with AND. For example, radio|usb is 0x1|0x4 = 0x5, and 0x5 & NS_INT_DISC is 0, so disc is
     * absent. NS_INT_2ZONE at 0x2000 is the highest bit, so a mask of all fourteen bits is 0x3FFF.
     */
    public int NS_INT_RADIO = 0x1;
    public int NS_INT_DISC = 0x2;
    public int NS_INT_USB = 0x4;
    public int NS_INT_USB2 = 0x8;
    public int NS_INT_SD = 0x10;
    public int NS_INT_BLUETOOTH = 0x20;
    public int NS_INT_IPOD = 0x40;
    public int NS_INT_PANDORA = 0x80;
    public int NS_INT_AUX = 0x100;
    public int NS_INT_AUX2 = 0x200;
    public int NS_INT_VIDEOIN = 0x400;
    public int NS_INT_SIRIUSXM = 0x800;
    public int NS_INT_WEATHER = 0x1000;
    public int NS_INT_2ZONE = 0x2000;

    /**
     * The mode-change flags all start false. This set has a MEDIA entry that the receive-mode and
     * UI-mode sets lack.
     */
    public boolean NS_MODECHANGE_RADIO = false;
    public boolean NS_MODECHANGE_DISC = false;
    public boolean NS_MODECHANGE_MEDIA = false;
    public boolean NS_MODECHANGE_USB = false;
    public boolean NS_MODECHANGE_USB2 = false;
    public boolean NS_MODECHANGE_SD = false;
    public boolean NS_MODECHANGE_BLUETOOTH = false;
    public boolean NS_MODECHANGE_IPOD = false;
    public boolean NS_MODECHANGE_PANDORA = false;
    public boolean NS_MODECHANGE_AUXIN = false;
    public boolean NS_MODECHANGE_AUXIN2 = false;
    public boolean NS_MODECHANGE_VIDEOIN = false;
    public boolean NS_MODECHANGE_SIRIUSXM = false;
    public boolean NS_MODECHANGE_WEATHER = false;


    public boolean NS_RECEIVE_MODE_RADIO = false;
    public boolean NS_RECEIVE_MODE_DISC = false;
    public boolean NS_RECEIVE_MODE_USB = false;
    public boolean NS_RECEIVE_MODE_USB2 = false;
    public boolean NS_RECEIVE_MODE_SD = false;
    public boolean NS_RECEIVE_MODE_BLUETOOTH = false;
    public boolean NS_RECEIVE_MODE_IPOD = false;
    public boolean NS_RECEIVE_MODE_PANDORA = false;
    public boolean NS_RECEIVE_MODE_AUXIN = false;
    public boolean NS_RECEIVE_MODE_AUXIN2 = false;
    public boolean NS_RECEIVE_MODE_VIDEOIN = false;
    public boolean NS_RECEIVE_MODE_SIRIUSXM = false;
    public boolean NS_RECEIVE_MODE_WEATHER = false;



    /**
     * The feature flags start true while the other flag sets start false, so every mode counts as
     * available until something clears its flag. This set adds a 2ZONE entry that matches
     * NS_INT_2ZONE.
     */
    public boolean NS_FEATURE_RADIO = true;
    public boolean NS_FEATURE_DISC = true;
    public boolean NS_FEATURE_USB = true;
    public boolean NS_FEATURE_USB2 = true;
    public boolean NS_FEATURE_SD = true;
    public boolean NS_FEATURE_BLUETOOTH = true;
    public boolean NS_FEATURE_IPOD = true;
    public boolean NS_FEATURE_PANDORA = true;
    public boolean NS_FEATURE_AUXIN = true;
    public boolean NS_FEATURE_AUXIN2 = true;
    public boolean NS_FEATURE_VIDEOIN = true;
    public boolean NS_FEATURE_SIRIUSXM = true;
    public boolean NS_FEATURE_WEATHER = true;
    public boolean NS_FEATURE_2ZONE = true;

    public boolean NS_UI_MODE_RADIO = false;
    public boolean NS_UI_MODE_DISC = false;
    public boolean NS_UI_MODE_USB = false;
    public boolean NS_UI_MODE_USB2 = false;
    public boolean NS_UI_MODE_SD = false;
    public boolean NS_UI_MODE_BLUETOOTH = false;
    public boolean NS_UI_MODE_IPOD = false;
    public boolean NS_UI_MODE_PANDORA = false;
    public boolean NS_UI_MODE_AUXIN = false;
    public boolean NS_UI_MODE_AUXIN2 = false;
    public boolean NS_UI_MODE_VIDEOIN = false;
    public boolean NS_UI_MODE_SIRIUSXM = false;
    public boolean NS_UI_MODE_WEATHER = false;



    /**
     * Starts false, and nothing in this class assigns it.
     */
    public boolean NS_COMMUNICATION_ISOK = false;

    /**
     * volatile makes the reference written inside the lock visible to any thread that reads it
     * afterwards.
     */
    private static volatile Comm instance;

    /**
     * The class lock is taken on every call, not only the first. The null check and the creation
     * therefore cannot interleave between threads, and only one Comm is built. The lock guards
     * creation alone; reads and writes of the instance fields go unsynchronized here.
     */
    public static Comm getInstance() {
        synchronized (Comm.class) {
            if(instance == null){
                instance = new Comm();
            }
        }
        return instance;
    }

    // 0: two-way model, 2: one-way model, -1: unknown
    public int getModelList(String fromCmd)
    {
        // The two-way list is scanned first, so a string that contains entries from both lists
        // returns 0. Matching uses contains, so an entry "X" also matches "AXB".
        for (String s : BuildConfig.twowayModelList) {
            // The null test sits inside each loop. A null argument therefore runs both loops
            // without a match and falls through to -1.
            if (fromCmd != null && fromCmd.contains(s)) {
                return 0;
            }
        }

        for (String s : BuildConfig.onewayModelList) {
            if (fromCmd != null && fromCmd.contains(s)) {
                return 2;
            }
        }

        // This value is also returned when both build-time lists are empty.
        return -1;
    }
}
