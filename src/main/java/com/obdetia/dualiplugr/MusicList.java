/*
 * Runs the music-list screen for the unit's USB media. It shows the playing track, a folder and
 * file list, volume, transport and option controls, and sends each user action as a request
 * through CommunicationManager. Replies come back through refresh, which reads the shared Comm
 * singleton and hands each group and command to a display method such as AddMediaFileList,
 * ShowCurrentPlayInformation, ShowCurrentPlayList or setVol_ctrl. Transport and option requests
 * set touch_flag and call showProgressDlg, which blocks list clicks and starts a five-second
 * timeout; certain replies call killProgressDlg, and either path frees the controls again. A
 * separate one-second timer advances the elapsed and remaining clocks locally while the unit
 * reports play, and current_position and previous_position track which row carries the play
 * marker.
 */
package com.obdetia.dualiplugr;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetia.dualiplugr.common.Comm;
import com.obdetia.dualiplugr.common.CommunicationManager;
import com.obdetia.dualiplugr.utils.DLog;
import com.obdetia.dualiplugr.utils.SMode;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MusicList extends BaseActivity {

	
	/**
	 * Built anew by each showProgressDlg call; killProgressDlg and the SetTimer timeout dismiss it
	 * only when it is showing.
	 */
	Dialog mProgress;
	
	TextView music_title, music_artist, music_playing_time, music_rest_time, music_file_count;	
	ImageButton mlist_home_btn, speaker_btn, power_btn;
	public ImageButton control_play_btn, control_next_btn, control_prev_btn;
	Button option_btn_1, option_btn_2, option_btn_3, folder_tmp;
	ProgressBar musicPlayPercent;
	
	SeekBar vol_ctrl;
	ImageButton vol_down, vol_up;
	
	ListView list;
	public int currentFirstVisibleItem;
	public int currentVisibleItemCount;
	public int currentScrollState;
	public int currenttotalItemCount;
	
	/**
	 * Rows behind the list adapter. When the play marker moves, rows are replaced with new
	 * workingInfo objects rather than edited, and a type-0 entry or ClearListViewContent empties
	 * the list.
	 */
	ArrayList<workingInfo> h_info_list;
	workingAdapter myadapter;
	
	workingInfo myWork1;
	workingInfo myWork2;
	workingInfo myWork3;
	//처음 진입시 상위 디렉토리 .. 를 고정으로 잡아 두기 위한 변수
	workingInfo rootInfo;
	
	/**
	 * Guard shared by most buttons: a handler returns at once while it is true. It is set by the
	 * tapped button and cleared by killProgressDlg when a dialog was showing, by the SetTimer
	 * timeout, or by a cancelled option popup.
	 */
	public Boolean touch_flag = false;
	/**
	 * Row index that carries the play marker, with -1 meaning none; previous_position holds the
	 * row marked before it so that row's marker can be removed, and -2 or -3 mean there is no such
	 * row.
	 */
	public int current_position = -1;
	public int previous_position = -2;
	
	/**
	 * Set to 1 once ShowCurrentPlayList has marked a row, and reset to 0 whenever the list is
	 * cleared. While it is non-zero, a reply naming the row already marked is skipped, so a
	 * refilled list gets its marker drawn even if the index did not change.
	 */
	int cr_check = 0;	

	/**
	 * mTimer and mTaskTimer hold the five-second one-shot timeout behind the progress dialog.
	 * killProgressDlg cancels mTimer and nulls it, so AddMediaFileList only extends a timeout that
	 * is still pending.
	 */
	private Timer mTimer, mTimer2;
	private TimerTask mTaskTimer, mTaskTimer2;
	
	//popup 진입시 리스트 터치 막기 처리
	Boolean isPreventItemClick = false;
	
	/**
	 * One-second repeating timer for the local play clock, started by PlayTimer and stopped by
	 * KillPlayTimer.
	 */
	private Timer mpTimer;
	private TimerTask mPlayTimer;
	
	/**
	 * Binds the views, wires every control, and asks the unit for its play time and volume; the
	 * screen is then filled from refresh as replies arrive.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_listview);

		Comm.getInstance().music_count = 0;

		cr_check = 0;
		// The texts of the track before are cleared, as on the other media screens, until the
		// unit sends this one's.
		Comm.getInstance().NS_Current_Media_Title = "";
		Comm.getInstance().NS_Current_Media_Artist = "";
		Comm.getInstance().NS_Current_Media_Album = "";

		music_title = (TextView)findViewById(R.id.song_name);
		music_artist = (TextView)findViewById(R.id.album_artist_name);
		music_playing_time = (TextView)findViewById(R.id.playing_time);
		music_rest_time = (TextView)findViewById(R.id.remain_time);
		music_file_count = (TextView)findViewById(R.id.file_count);
		mlist_home_btn = (ImageButton)findViewById(R.id.musiclist_home_button);
		speaker_btn = (ImageButton)findViewById(R.id.control_speaker);
		power_btn = (ImageButton) findViewById(R.id.control_power_button);
		
		control_play_btn = (ImageButton)findViewById(R.id.control_play);
		control_next_btn = (ImageButton)findViewById(R.id.control_next_button);
		control_prev_btn = (ImageButton)findViewById(R.id.control_prev_button);
		
		ImageButton btn_camera = (ImageButton)findViewById(R.id.camera_button);
		btn_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (touch_flag)
				{
					return;
				}

				CommunicationManager.getInstance(MusicList.this).openCameraView();
			}
		});
		btn_camera.setVisibility(View.INVISIBLE);
		
		vol_ctrl = (SeekBar)findViewById(R.id.VolumnSeekBar);
		vol_down = (ImageButton)findViewById(R.id.volume_button_down);
		vol_up = (ImageButton)findViewById(R.id.volume_button_up);

		vol_ctrl.setThumbOffset(2);
		vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
		
		if ((Comm.getInstance().Volume_Value == 0) || Comm.getInstance().Volume_Mute)
		{
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		}
		else
		{
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
		}

		// Asks for the current play state and blocks the controls until a reply or the five-second
		// timeout; the reply path in refresh then fills in the text, list and play state.
		CommunicationManager.getInstance(this).media_playtime_req(0);
		showProgressDlg();
		
		vol_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The new value is clamped at 0 before it is shown. setProgress fires the SeekBar
				// listener, which stores the same value and swaps the icon, and set_Volume then
				// sends it.
				Comm.getInstance().Volume_Value--;
				 
				if(Comm.getInstance().Volume_Value < 0)
				{
					Comm.getInstance().Volume_Value = 0;
				}
				
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				
				CommunicationManager.getInstance(MusicList.this).set_Volume((byte)0x00, Comm.getInstance().Volume_Value);		
			}
			
		});
		
		vol_down.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Long press flips the local mute flag and sends mute(); the icon is redrawn when
				// the unit's mute reply makes refresh call setVol_ctrl.
				if(Comm.getInstance().Volume_Mute == false)
				{
					Comm.getInstance().Volume_Mute = true;
				}
				else
				{
					Comm.getInstance().Volume_Mute = false;
				}
				
				CommunicationManager.getInstance(MusicList.this).mute();
				return true;
			}
			
		});
		
		vol_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The new value is shown through setProgress, which also stores it through the
				// listener, and is then sent with set_Volume.
				Comm.getInstance().Volume_Value++;
				 
				// The up button stops at Volume_Max, the SeekBar max set in setVol_ctrl.
				if(Comm.getInstance().Volume_Value > Comm.getInstance().Volume_Max)
				{
					Comm.getInstance().Volume_Value = Comm.getInstance().Volume_Max;
				}
				
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

				CommunicationManager.getInstance(MusicList.this).set_Volume((byte)0x00, Comm.getInstance().Volume_Value);
			}
			
		});		
		// the volume-down button shows the mute image while the volume is 0
		vol_ctrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				if(progress < 1)
					vol_down.setBackgroundResource(R.drawable.volumn_mute1);
				else
					vol_down.setBackgroundResource(R.drawable.volumn_down1);
				
				// Every step of a drag updates the stored volume, but only onStopTrackingTouch
				// sends it, so one drag produces one set_Volume request. Button taps change the
				// progress without that callback and send the value themselves.
				Comm.getInstance().Volume_Value = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				CommunicationManager.getInstance(MusicList.this).set_Volume((byte)0x00, Comm.getInstance().Volume_Value);
			}
		});
		
		// Requests the unit's volume; the reply reaches setVol_ctrl through refresh, which also
		// sets the SeekBar range.
		CommunicationManager.getInstance(this).main_volume_info_req();
		
		control_play_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A second tap is rejected while a request is outstanding; killProgressDlg or the
				// SetTimer timeout releases the flag.
				if (touch_flag)
				{
					return;
				}
				else
				{
					touch_flag = true;
				}

				// While NS_Play_FFREW_Option is 1 or 2, each transport button sends
				// media_fastend_req and resets the option to 0 instead of doing its own action.
				if ((Comm.getInstance().NS_Play_FFREW_Option == 1) || (Comm.getInstance().NS_Play_FFREW_Option == 2))
				{
					Comm.getInstance().NS_Play_FFREW_Option = 0;
					CommunicationManager.getInstance(MusicList.this).media_fastend_req();
				}
				else
				{
					// Play is requested only when the unit is not playing and NS_USB_Parallel is
					// set. Every other case, including not playing without NS_USB_Parallel, sends
					// pause.
					if (Comm.getInstance().NS_Music_Play_Flag == false && Comm.getInstance().NS_USB_Parallel)
					{

							CommunicationManager.getInstance(MusicList.this).media_play_req();
					}
					else
					{
						CommunicationManager.getInstance(MusicList.this).media_pause_req();
					}
				}
				
				showProgressDlg();				
			}
		});
		
		control_next_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				if (touch_flag)
				{
					return;
				}
				else
				{
					touch_flag = true;
				}
				if ((Comm.getInstance().NS_Play_FFREW_Option == 1) || (Comm.getInstance().NS_Play_FFREW_Option == 2))
				{
					Comm.getInstance().NS_Play_FFREW_Option = 0;
					CommunicationManager.getInstance(MusicList.this).media_fastend_req();
				}
				else
				{
					CommunicationManager.getInstance(MusicList.this).media_next_req();
				}
				showProgressDlg();				
			}
		});

		// Long press sends media_ff_req. Returning true stops the short-click handler from firing
		// as well.
		control_next_btn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (touch_flag)
				{
					return true;
				}
				else
				{
					touch_flag = true;
				}
				if ((Comm.getInstance().NS_Play_FFREW_Option == 1) || (Comm.getInstance().NS_Play_FFREW_Option == 2))
				{
					Comm.getInstance().NS_Play_FFREW_Option = 0;
					CommunicationManager.getInstance(MusicList.this).media_fastend_req();
				}
				else
				{
					CommunicationManager.getInstance(MusicList.this).media_ff_req();
				}
				showProgressDlg();				
				return true;
			}
		});
		
		control_prev_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				if (touch_flag)
				{
					return;
				}
				else
				{
					touch_flag = true;
				}
				if ((Comm.getInstance().NS_Play_FFREW_Option == 1) || (Comm.getInstance().NS_Play_FFREW_Option == 2))
				{
					CommunicationManager.getInstance(MusicList.this).media_fastend_req();
					Comm.getInstance().NS_Play_FFREW_Option = 0;
				}
				else
				{
					CommunicationManager.getInstance(MusicList.this).media_prev_req();
				}
				showProgressDlg();				
			}
		});

		// Long-press counterpart of the previous button, sending media_rew_req.
		control_prev_btn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (touch_flag)
				{
					return true;
				}
				else
				{
					touch_flag = true;
				}
				if ((Comm.getInstance().NS_Play_FFREW_Option == 1) || (Comm.getInstance().NS_Play_FFREW_Option == 2))
				{
					Comm.getInstance().NS_Play_FFREW_Option = 0;
					CommunicationManager.getInstance(MusicList.this).media_fastend_req();
				}
				else
				{
					CommunicationManager.getInstance(MusicList.this).media_rew_req();
				}
				showProgressDlg();				
				return true;
			}
		});
		
		
		folder_tmp = (Button)findViewById(R.id.folder_button);			
		
		control_play_btn.setSelected(true);
		
		option_btn_1 = (Button)findViewById(R.id.option_button_1);
		option_btn_2 = (Button)findViewById(R.id.option_button_2);
		option_btn_3 = (Button)findViewById(R.id.option_button_3);
		
		// Opens the repeat popup. Its choice comes back through onActivityResult with request code
		// 1, and touch_flag stays set until that result or the reply after it.
		option_btn_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				if (touch_flag)
				{
					return;
				}
				else
				{
					touch_flag = true;
				}
				Intent intent;
				intent = new Intent(v.getContext(), RepeatOption.class);
				startActivityForResult(intent, 1);
			}
			
		});
		
		// Same pattern for the random popup, returning with request code 2.
		option_btn_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				if (touch_flag)
				{
					return;
				}
				else
				{
					touch_flag = true;
				}
				Intent intent;
				intent = new Intent(v.getContext(), RandomOption.class);
				startActivityForResult(intent, 2);
			}
			
		});
		
		option_btn_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				
				if (touch_flag)
					return;
				touch_flag = true;

				// NS_MEDIA_INTRO is flipped before the request, so the value sent is its new
				// state: false becomes true and sends 1, and true becomes false and sends 0.
				int introValue = 0;
				
				if(Comm.getInstance().NS_MEDIA_INTRO == false)				
				{
					Comm.getInstance().NS_MEDIA_INTRO = true;
					introValue = 1;
				}
				else				
				{
					Comm.getInstance().NS_MEDIA_INTRO = false;
					introValue = 0;
				}
				
				CommunicationManager.getInstance(MusicList.this).media_intro_req(2, introValue);
				showProgressDlg();				
			}
		});
		
		musicPlayPercent = (ProgressBar)findViewById(R.id.media_progressBar);
		
		h_info_list = new ArrayList<workingInfo>();
		
		// The adapter is given h_info_list itself; the code below edits that list and then calls
		// notifyDataSetChanged.
		myadapter = new workingAdapter(getBaseContext(), R.layout.working_info, h_info_list);
			
		list = (ListView) findViewById(R.id.listView);
		list.setAdapter(myadapter);
		
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setItemsCanFocus(true);
		list.setItemChecked(0, true);
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Records the visible window. For example, first 10, visible 8 and total 18 means
				// the last row is on screen, which is the case isScrollCompleted tests.
				currentFirstVisibleItem = firstVisibleItem;
				currentVisibleItemCount = visibleItemCount;
				currenttotalItemCount = totalItemCount;
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				currentScrollState = scrollState;
				isScrollCompleted();
			}
			
			private void isScrollCompleted() {
                
				if (currentFirstVisibleItem + currentVisibleItemCount == currenttotalItemCount)
				{
                
					if (currenttotalItemCount != 0)
					{
						int media_list_num = Comm.getInstance().media_total_counts;
						int current_pos = current_position;
					}
				}
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				DLog.v("setOnItemClickListener : " + isPreventItemClick);
				
				// Clicks are dropped between showProgressDlg and killProgressDlg or the timeout,
				// so only one play request is outstanding at a time.
				if(isPreventItemClick)
				{
					DLog.v("prevent item click!!!");
					return;
				}
				
				previous_position = current_position;
				current_position = position;
				workingInfo itemInfo = (workingInfo)myadapter.getItem(current_position);				
				// fileType is the decimal string that AddMediaFileList stored, so parseInt gets
				// back the type number the unit sent.
				Comm.getInstance().NS_MEDIA_TYPE = Integer.parseInt(itemInfo.fileType);
				
				// With NS_USB_Parallel set, choosing type 0 empties the list, and type 2 empties
				// it but keeps rootInfo as "..". Setting previous_position to -2 records that no
				// row's marker needs resetting.
				if(Comm.getInstance().NS_USB_Parallel == true)
				{
					if (Comm.getInstance().NS_MEDIA_TYPE == 0)
					{
						ClearListViewContent();
						previous_position = -2;
					}
					else if  (Comm.getInstance().NS_MEDIA_TYPE == 2)
					{
						previous_position = -2;
						ClearListViewContentWithoutRoot();
					}
				}
				
				// Folders and tracks go out as the same request: the type number plus the row's
				// fileIndex.
				CommunicationManager.getInstance(MusicList.this).sendPlayInformation(Integer.parseInt(itemInfo.fileType), itemInfo.fileIndex);
				showProgressDlg();
			}
			
		});
		
		folder_tmp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				h_info_list.clear();
				myadapter.notifyDataSetChanged();
				
				
			    Toast t = Toast.makeText(MusicList.this, "clear all data!", Toast.LENGTH_SHORT);
		        t.show();
			}
			
		});
		
		folder_tmp.setEnabled(false);
		
		mlist_home_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mlist_home_btn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				
				// Home long press opens the camera view unless a request is pending; unlike the
				// transport buttons it does not set touch_flag.
				if (touch_flag)
				{
					return true;
				}

				CommunicationManager.getInstance(MusicList.this).openCameraView();
				return true;
			}
			
		});
		
		speaker_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				if (touch_flag)
				{
					return;
				}
				else
				{
					touch_flag = true;
				}
				Intent intent;
				intent = new Intent(v.getContext(), SpeakerSet.class);
				startActivity(intent);
			}
			
		});	

		power_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (touch_flag)
					return;
				touch_flag = true;
				
				Intent intent = new Intent(v.getContext(), PowerOptionPopup.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Starts a repeating task that, after one second and then every second, advances the elapsed
	 * clock up to the total and counts the remaining clock down to zero, then redraws both and the
	 * progress bar. Each call creates a new Timer, so ShowPlayState runs KillPlayTimer first.
	 */
	public void PlayTimer()
	{			
		mPlayTimer = new TimerTask() {

			@Override
			public void run() {
				
				// A TimerTask runs on the Timer's own thread, so view updates are posted to the
				// main looper.
				Handler mHandler = new Handler(Looper.getMainLooper());

				mHandler.post(new Runnable() {

					public void run() {					
						if (Comm.getInstance().NS_Total_PlayTimeSec != Comm.getInstance().NS_Current_PlayTimeSec)
						{
							Comm.getInstance().NS_Current_PlayTimeSec++;
						}
						
						// Seconds become HH:MM:SS. For 3725 s: 3725/3600 = 1, 3725/60%60 = 2 and
						// 3725%60 = 5, giving 01:02:05.
						String PlayTime = String.format("%02d:%02d:%02d", Comm.getInstance().NS_Current_PlayTimeSec/3600 , Comm.getInstance().NS_Current_PlayTimeSec/60%60, Comm.getInstance().NS_Current_PlayTimeSec%60);

						music_playing_time.setText(PlayTime);
						
						if(Comm.getInstance().NS_Rest_PlayTimeSec != 0)
						{
							Comm.getInstance().NS_Rest_PlayTimeSec--;
						}
						String RestTime = String.format("%02d:%02d:%02d", Comm.getInstance().NS_Rest_PlayTimeSec/3600 , Comm.getInstance().NS_Rest_PlayTimeSec/60%60, Comm.getInstance().NS_Rest_PlayTimeSec%60);

						music_rest_time.setText(RestTime);
						
						// Guarded against division by zero. For 90 s played of 180 s, 90*100/180 =
						// 50 percent.
						if(Comm.getInstance().NS_Total_PlayTimeSec != 0)
						{
							int percent = Comm.getInstance().NS_Current_PlayTimeSec * 100 / Comm.getInstance().NS_Total_PlayTimeSec;
							musicPlayPercent.setProgress(percent);
						}
					}
				});				
			}			
		};
		
		mpTimer = new Timer();
		mpTimer.schedule(mPlayTimer, 1000, 1000);		
	}
	
	/**
	 * Only cancels; mpTimer is kept until the next PlayTimer replaces it. Calling it twice does no
	 * harm, since Timer.cancel may be repeated.
	 */
	public void KillPlayTimer()
	{
		if(mpTimer != null)
		{
			mpTimer.cancel();
		}
	}
	
	/**
	 * Draws the volume-down icon as mute when muted or at volume 0, and as the down arrow
	 * otherwise.
	 */
	public void setMute_ctrl()
	{
		if (Comm.getInstance().Volume_Mute == true || Comm.getInstance().Volume_Value == 0)
		{
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		}
		else
		{
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
		}	
	}
	
	public void setVol_ctrl()
	{
		// setMax reports the bar's old progress to its listener, which stores it as the volume, so
		// the unit's volume is read first.
		int volume = Comm.getInstance().Volume_Value;
		vol_ctrl.setMax(Comm.getInstance().Volume_Max);
		vol_ctrl.setProgress(volume);
		if ((Comm.getInstance().Volume_Value == 0) || Comm.getInstance().Volume_Mute)
		{
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		}
		else
		{
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
		}
	}
	
	/**
	 * Leaving the screen clears the shared folder and playback indices and sets
	 * NS_Play_FFREW_Option to 0x63, the same reset onDestroy performs.
	 */
	@Override 
	public void onBackPressed() { 
		super.onBackPressed(); 
		
		Comm.getInstance().NS_MODECHANGE_USB = false;
		
		Comm.getInstance().NS_Current_Folder_Index = 0;
		Comm.getInstance().NS_Current_PlayingFileIndex = 0;
		Comm.getInstance().NS_Current_Folder_ItemCount = 0;
		Comm.getInstance().NS_Current_SubFolder_Count = 0;
		Comm.getInstance().NS_Current_Total_Music_Count = 0;
		Comm.getInstance().NS_Current_ListFileIndex = 0;
		Comm.getInstance().NS_Play_FFREW_Option = 0x63;

		finish();
	}
	
	/**
	 * Shows the pause icon while the unit reports play and the play icon otherwise.
	 */
	public void PlayPauseDraw()
	{
		if (Comm.getInstance().NS_Music_Play_Flag)
		{
			
			control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal);
		}
		else
		{
			control_play_btn.setBackgroundResource(R.drawable.control_icon_play_normal);
		}
	}
	
	/**
	 * Stops at the first row. Otherwise it steps the selection one row up only if that row is
	 * type 3. For any other type the position change is undone.
	 */
	public  void prev_receive_data()
	{    
		if (current_position <= 0)
			return;

		previous_position = current_position;
		current_position--;
	   
		// The row's type is parsed into the shared NS_MEDIA_TYPE, which ChangePlayMode then tests.
		workingInfo itemInfo1 = (workingInfo)myadapter.getItem(current_position);
		Comm.getInstance().NS_MEDIA_TYPE = Integer.parseInt(itemInfo1.fileType);
		
		if(Comm.getInstance().NS_MEDIA_TYPE != 3)
		{
			current_position++;
			return;
		}			

		// ChangePlayMode takes the row that still shows the play marker from current_position.
		current_position = previous_position;
		ChangePlayMode();
	}

	/**
	 * Tries the next row. At the last row nothing changes. Otherwise previous_position takes the
	 * old row, and current_position stays moved down only when the new row's type is 3, with
	 * NS_MEDIA_TYPE left holding the type read.
	 */
	public void next_receive_data()
	{
		if((list.getCount()-1) == current_position)
			return;

		previous_position = current_position;
		current_position++;
	   
		workingInfo itemInfo1 = (workingInfo)myadapter.getItem(current_position);
		Comm.getInstance().NS_MEDIA_TYPE = Integer.parseInt(itemInfo1.fileType);
		
		if(Comm.getInstance().NS_MEDIA_TYPE != 3)
		{
			current_position--;
			return;
		}			
	 }
	
	/**
	 * Sets the three option labels from the unit's reported values; a value outside a switch's
	 * cases leaves that label unchanged. The intro case also syncs NS_MEDIA_INTRO, which
	 * option_btn_3 toggles from.
	 */
	public void DisplayOptionInfo()
	{
		//option1
		switch (Comm.getInstance().NS_Media_Repeat_Option)
		{
			case 1:
				option_btn_1.setText("Repeat Folder");
				break;
			case 2:
				option_btn_1.setText("Repeat All");
				break;
			case 0:
				option_btn_1.setText("Repeat Track");
				break;			
		}
		
		//option2
		switch (Comm.getInstance().NS_Media_Random_Option)
		{
			case 1:
				option_btn_2.setText("Random Folder");
				break;
			case 2:
				option_btn_2.setText("Random All");
				break;
			case 0:
				option_btn_2.setText("Random Off");
				break;			
		}
		
		//option3
		switch (Comm.getInstance().NS_Media_Intro_Option)
		{
			case 1:
				Comm.getInstance().NS_MEDIA_INTRO = true;
				option_btn_3.setText("Intro All");
				break;
			case 0:
				Comm.getInstance().NS_MEDIA_INTRO = false;
				option_btn_3.setText("Intro Off");
				break;						
		}
	}

	/**
	 * Hands each reply of the unit, by its group and command, to the method that shows it.
	 */
	@Override
	void refresh(int group, int command) {
		switch (group) {
			case Comm.NS_GROUP_MEDIA:
				switch (command) {
					case Comm.NS_MEDIA_DIR_INFO_RES:
						AddMediaFileList(Comm.getInstance().NS_Music_IndexType, Comm.getInstance().NS_Music_IndexNo, Comm.getInstance().NS_Music_IndexTitle);
						break;
					case Comm.NS_MEDIA_TITLE_RES:
					case Comm.NS_MEDIA_ARTIST_RES:
					case Comm.NS_MEDIA_ALBUM_RES:
					case Comm.NS_MEDIA_PLAY_TIME_RES:
					case Comm.NS_MEDIA_CUR_DIR_INFO_RES:
						ShowCurrentPlayInformation();
						break;
					// A start or total-info reply ends the wait and redraws everything: the text,
					// the list marker, the option labels, and the play state with its clock.
					case Comm.NS_MEDIA_START_INFO_RES:
					case Comm.NS_MEDIA_PLAY_TOTAL_INFO_RES:
						killProgressDlg();
						ShowCurrentPlayInformation();
						ShowCurrentPlayList();
						DisplayOptionInfo();
						ShowPlayState();
						break;
				}
				break;
			case Comm.NS_GROUP_SYSTEM:
				switch (command) {
					case Comm.NS_SYS_MUTE_RES:
					case Comm.NS_SYS_SET_VOL_RES:
						setVol_ctrl();
						break;
					case Comm.NS_SYS_PMODE_MEDIA_OPTION_RES:
						killProgressDlg();
						DisplayOptionInfo();
						break;
					case Comm.NS_SYS_CONTROL_STATUS_RES:
						killProgressDlg();
						ShowPlayState();
						break;
				}
				break;
			case Comm.NS_GROUP_INFO:
				if (command == Comm.NS_VOL_INFO_RES || command == Comm.NS_MAIN_VOL_INFO_RES) setVol_ctrl();
				break;
			case Comm.NS_GROUP_MODE_CHANGE:
				// Any mode other than USB stops the clock and closes the screen; onDestroy then
				// does the rest of the cleanup.
				if (Comm.getInstance().mModeType != SMode.MODE_USB) {
					KillPlayTimer();
					finish();
				}
				break;
		}
	}

	/**
	 * Draws the play state and runs the local play clock only while the unit plays.
	 */
	private void ShowPlayState() {
		PlayPauseDraw();
		// Stopping first keeps a single clock running, since PlayTimer always creates a fresh
		// Timer.
		KillPlayTimer();
		if (Comm.getInstance().NS_Music_Play_Flag) PlayTimer();
	}

	/**
	 * The repeat (1) and random (2) popups hand back the option chosen; Cancel leaves the
	 * buttons usable again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, Cancel included, releases touch_flag here. An OK result keeps it set
		// until the request's reply or its timeout.
		if (resultCode != RESULT_OK) {
			touch_flag = false;
		} else if (requestCode == 1) {
			// Without a "value" extra the choice defaults to 0.
			RepeatPlay(data.getIntExtra("value", 0));
		} else if (requestCode == 2) {
			RandomPlay(data.getIntExtra("value", 0));
		}
	}

	/**
	 * Sends the random option with type 1. Any non-zero value also relabels the intro button as
	 * off; NS_MEDIA_INTRO itself is left as it is here, and DisplayOptionInfo sets it from the
	 * unit's reply.
	 */
	public void RandomPlay(int value)
	{
		CommunicationManager.getInstance(this).media_random_req(1, value);
		if(value != 0)//하나라도 랜덤이 켜져 있을 경우
		{
			//intro 는 무조건 0ff 해주는 코드.
			option_btn_3.setText("Intro Off");
		}
		showProgressDlg();				
	}
	
	/**
	 * Sends the repeat choice with type 0 and waits on the progress dialog for the reply.
	 */
	public void RepeatPlay(int value)
	{
		CommunicationManager.getInstance(this).media_repeat_req(0, value);
		showProgressDlg();				
	}
	
	/**
	 * Moves the play marker to NS_Current_ListFileIndex. When NS_MEDIA_TYPE is not 3, the list is
	 * emptied and both positions are reset. Otherwise the new row gets the animated icon and
	 * highlight, and the old row, if it is 0 or above, gets the plain music icon back.
	 */
	public void ChangePlayMode ()
	{
		previous_position = current_position;
		current_position = Comm.getInstance().NS_Current_ListFileIndex;
		
		if (Comm.getInstance().NS_MEDIA_TYPE != 3)
		{			
			DLog.v("ChangePlayMode - h_info_list.clear");
			h_info_list.clear();
			myadapter.notifyDataSetChanged();
			
			current_position = -1;
			previous_position = -2;
			return;
		}
		// A negative index leaves the list untouched; previous_position has already taken the old
		// row.
		if (current_position < 0)
		{
			return;
		}

		workingInfo item = (workingInfo)myadapter.getItem(current_position);
		// Replacing the element keeps the title, type and index and changes only the icon, the
		// background and the selected flag.
		workingInfo new_item = new workingInfo(item.musicTitle, item.fileType, item.fileIndex, R.drawable.play_anim, R.color.list_view_select_bg, true);			
		h_info_list.set(current_position, new_item);

	    myadapter.notifyDataSetChanged();

	    if(previous_position < 0)
	    	return;
		
		item = (workingInfo)myadapter.getItem(previous_position);
		new_item = new workingInfo(item.musicTitle, item.fileType, item.fileIndex, R.drawable.media_icon_music, R.drawable.transparent, false);			
		h_info_list.set(previous_position, new_item);

	    myadapter.notifyDataSetChanged();
	}
	
	/**
	 * Linear search for the first row whose fileType equals type; returns -1 if there is none.
	 */
	private int findObjectByType(String type) {
		
		for (int i = 0; i < h_info_list.size(); i++) {            
			if (type.equals(h_info_list.get(i).fileType)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * First row whose fileIndex equals index, or -1. ShowCurrentPlayList uses it to map the
	 * playing file index to a row, and -1 makes that method return without marking anything.
	 */
	private int findObjectByIndex(int index) {
		
		for (int i = 0; i < h_info_list.size(); i++) {            
			if (index == h_info_list.get(i).fileIndex) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Appends one entry sent by the unit, picking the icon by type: 0 starts a new list with the
	 * root row and keeps it in rootInfo, 1 gets the return icon, 2 the root icon, and 3 and 4 the
	 * music icon. Any other type adds nothing. Afterwards it compares the shown folder's known
	 * item count with the rows received, to end or extend the wait.
	 */
	public void AddMediaFileList(int type, int index, String name)
	{		
		String strType = "";
		String strIndex = "";
		// The type is stored as a decimal string; onItemClick and the marker code parse it back
		// with Integer.parseInt.
		strType = String.format("%d", type);
		strIndex = String.format("%d", index);
		
		int currentPosition = 0;
		currentPosition = list.getCount();				
		
		workingInfo newInfo;
		switch(type)
		{
		case 0:
			findObjectByType(strType);

			newInfo = new workingInfo(name, strType, index, R.drawable.button_icon_root_normal, R.drawable.transparent, false);
			h_info_list.clear();
			h_info_list.add(newInfo);
			rootInfo = newInfo;
			break;
		
		case 1:
			newInfo = new workingInfo(name, strType, index, R.drawable.button_icon_return_normal, R.drawable.transparent, false);
			h_info_list.add(newInfo);
			break;
		
		case 2:
			newInfo = new workingInfo(name, strType, index, R.drawable.button_icon_root_normal, R.drawable.transparent, false);
			h_info_list.add(newInfo);
			break;
			
		case 3:
			newInfo = new workingInfo(name, strType, index, R.drawable.media_icon_music, R.drawable.transparent, false);
			h_info_list.add(newInfo);
			break;
			
		case 4:
			newInfo = new workingInfo(name, strType, index, R.drawable.media_icon_music, R.drawable.transparent, false);
			h_info_list.add(newInfo);
			break;
		}		
		
		int totalCount = 0;
		int displayingCount = h_info_list.size();
		
		if (Comm.getInstance().NS_Folder_Information.containsKey(Comm.getInstance().NS_Displaying_Folder_Index))
		{
			totalCount = Comm.getInstance().NS_Folder_Information.get(Comm.getInstance().NS_Displaying_Folder_Index);
			
			// Root and folder rows (types 0 and 2) are not counted as items. With a total of 5, a
			// list of root plus 5 tracks gives 6 - 1 = 5, which matches and closes the dialog.
			for(int i=0; i<h_info_list.size(); i++)
			{
				if(h_info_list.get(i).fileType.equals("0") || h_info_list.get(i).fileType.equals("2"))
					displayingCount--;
			}
			
			DLog.v("add media file : itemCount : " + totalCount + ", addedCount : " + displayingCount);
			
			if(totalCount == displayingCount)
				killProgressDlg();
			else
			{
				//타이머에 등록된 타이머가 살아 있을 때만 타이머를 새로 만드는 식으로 처리한다.
				//아래 조건에 등록된 타이머가 살아 있지 않을 때 종료 후 해당 타이머는 만들 수 없다.
				//타이머가 살아 있을 때만 끊기로 한다.
				if(mTimer != null && mTaskTimer != null)
				{
					mTimer.cancel();
					// Cancelling and then calling SetTimer gives the wait a fresh five seconds
					// from this entry, so a long listing keeps the dialog up while entries keep
					// arriving.
					SetTimer();
				}
			}
		}
		
		myadapter.notifyDataSetChanged();
	}

	public void ModifyMediaFileList(int type, int index, String name)
	{
	}
		
	// fill text on TextView
	public void ShowCurrentPlayInformation()
	{
		// The title is drawn only when it is non-empty, so the empty string set in onCreate leaves
		// the view's earlier text in place.
		if (Comm.getInstance().NS_Current_Media_Title.length() > 0)
			music_title.setText(Comm.getInstance().NS_Current_Media_Title);

		// Artist and album are shown together as "artist / album", and only when both are known;
		// if either is empty the line keeps its earlier text.
		if (Comm.getInstance().NS_Current_Media_Artist.length() > 0 && Comm.getInstance().NS_Current_Media_Album.length() > 0)
		{
			String strArtistAlbum = String.format("%s / %s", Comm.getInstance().NS_Current_Media_Artist, Comm.getInstance().NS_Current_Media_Album);

			music_artist.setText(strArtistAlbum);
		}

		music_playing_time.setText(Comm.getInstance().NS_Current_PlayTime);
		music_rest_time.setText(Comm.getInstance().NS_Rest_PlayTime);

		// File Index / Total Music Count
		String MusicFileCount = String.format("%d/%d", Comm.getInstance().NS_Current_PlayingFileIndex, Comm.getInstance().NS_Current_Total_Music_Count);

		music_file_count.setText(MusicFileCount);

		if (Comm.getInstance().NS_Total_PlayTimeSec != 0)
		{
			int percent = Comm.getInstance().NS_Current_PlayTimeSec * 100 / Comm.getInstance().NS_Total_PlayTimeSec;
			musicPlayPercent.setProgress(percent);
		}
	}
		
	/**
	 * Marks the row at NS_Current_ListFileIndex and moves the list's selection and checked item to
	 * it. When NS_MEDIA_TYPE is not 3 it clears the list instead. The value 0xffff marks no row:
	 * the old marker is removed and previous_position becomes -3.
	 */
	public void ShowClearandPlayList()
	{
		if (Comm.getInstance().NS_MEDIA_TYPE != 3)
		{
			DLog.v("ShowClearandPlayList - h_info_list.clear");
			h_info_list.clear();
			myadapter.notifyDataSetChanged();
			
			current_position = -1;
			previous_position = -2;
			return;
		}

		current_position = Comm.getInstance().NS_Current_ListFileIndex;
		
		if (previous_position == current_position && cr_check != 0)
		{
			return;
		}
		
		final int lastItemPos = list.getCount() - 1;

		if (lastItemPos < 0)
		{
			return;
		}
		
		// An index past the last row is ignored, except 0xffff, which is handled below.
		if (lastItemPos < current_position && current_position != 0xffff)
		{
			return;
		}
		
		if (current_position == 0xffff)
		{

			if (previous_position <= lastItemPos)
			{
				// previous_position must be above 0, so row 0 keeps whatever it shows.
				if (previous_position > 0)
				{

					workingInfo upadterObj = (workingInfo)myadapter.getItem(previous_position);
					workingInfo myWork2 = new workingInfo(upadterObj.musicTitle, upadterObj.fileType, upadterObj.fileIndex, R.drawable.media_icon_music, R.drawable.transparent, false);
					h_info_list.set(previous_position, myWork2);
					myadapter.notifyDataSetChanged();
					previous_position = -3;
				}
			}
		}
		else
		{
			list.requestFocusFromTouch();
			myadapter.notifyDataSetChanged();
			list.setItemsCanFocus(true);
			list.setSelection(Comm.getInstance().NS_Current_ListFileIndex);
			list.setItemChecked(Comm.getInstance().NS_Current_ListFileIndex, true);
			// The current row is read before the previous row is rewritten, so updaterObj2 holds
			// the row as it was.
			workingInfo  updaterObj2 = (workingInfo)myadapter.getItem(current_position);
	
			if (previous_position <= lastItemPos)
			{
				if (previous_position > 0)
				{
					workingInfo previousObj = (workingInfo)myadapter.getItem(previous_position);
					workingInfo myWork2 = new workingInfo(previousObj.musicTitle, previousObj.fileType, previousObj.fileIndex, R.drawable.media_icon_music, R.drawable.transparent, false);
					h_info_list.set(previous_position, myWork2);
					myadapter.notifyDataSetChanged();
				}
			}
			// current
			if (current_position <= lastItemPos)
			{
				workingInfo myWork2 = new workingInfo(updaterObj2.musicTitle, updaterObj2.fileType, updaterObj2.fileIndex, R.drawable.play_anim, R.color.list_view_select_bg, true);
				h_info_list.set(current_position, myWork2);
				myadapter.notifyDataSetChanged();
			}
			
			previous_position = current_position;
		}		
	}

		// mark the playing item in the list and scroll to it
		public void ShowCurrentPlayList() {
			workingInfo updaterObj2 = null;
			// With NS_USB_Parallel set, the row is found by the file index the unit reports as
			// playing. Otherwise NS_Current_ListFileIndex is used directly as the row.
			if(Comm.getInstance().NS_USB_Parallel == true)
			{
				current_position = findObjectByIndex(Comm.getInstance().NS_Current_PlayingFileIndex);
			}
			else
			{
				current_position = Comm.getInstance().NS_Current_ListFileIndex;
			}
			
			// Skips a repeat reply for a row that is already marked. For example, previous 4,
			// current 4 and cr_check 1 return here; after a clear cr_check is 0, so row 4 is
			// marked again on the new list.
			if (previous_position == current_position && cr_check != 0)
			{			
				return;
			}
			
			if(current_position < 0)
				return;
			
			// The row must already exist in h_info_list. An index that arrives before its entry is
			// dropped, and previous_position stays as it was.
			if (h_info_list.size() > current_position)
			{
			    int lastItemPos = list.getCount() - 1;

				if (lastItemPos < 0)
				{
					return;
				}
				if (previous_position <= lastItemPos)
				{
					
					if (previous_position > 0)
					{
						updaterObj2 = (workingInfo)myadapter.getItem(previous_position);
	
						workingInfo myWork2 = new workingInfo(updaterObj2.musicTitle, updaterObj2.fileType, updaterObj2.fileIndex, R.drawable.media_icon_music, R.drawable.transparent, false);
						
						h_info_list.set(previous_position, myWork2);
	
						myadapter.notifyDataSetChanged();
						cr_check = 1;
					}
				}
	
				if (current_position <= lastItemPos)
				{
					updaterObj2 = (workingInfo)myadapter.getItem(current_position);
	
					workingInfo myWork2 = new workingInfo(updaterObj2.musicTitle, updaterObj2.fileType, updaterObj2.fileIndex, R.drawable.play_anim, R.color.list_view_select_bg, true);
	
					h_info_list.set(current_position, myWork2);
					// Scrolls so the playing row comes into view.
					list.smoothScrollToPosition(current_position);			
					myadapter.notifyDataSetChanged();	
					cr_check = 1;
				}
	
				previous_position = current_position;
	
			}
		}
		
		public void showProgressDlg()
		{
			//응답이 없으면 loading dialog 를 띄워준다.
			//응답이 오면 타이머를 죽이고 dismiss 를 시켜줌.
			
			DLog.v("showProgressDlg");

			// List clicks stay blocked until killProgressDlg or the timeout.
			isPreventItemClick = true;
			
			// A new non-cancelable Dialog holding only a spinner is built each time. The back key
			// cannot close it, so only a reply or the timeout does.
			mProgress = new Dialog(this, R.style.PrgDlg);
			mProgress.setCancelable(false);
			
			View bar = (View)new ProgressBar(this);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
			mProgress.addContentView(bar, params);
			mProgress.show();
			SetTimer();
		}
		
		/**
		 * Ends a wait: unblocks list clicks, cancels and drops the timeout timer, and closes the
		 * dialog. touch_flag is released only when a dialog was still showing.
		 */
		public void killProgressDlg()
		{
			DLog.v("killProgressDlg");

			isPreventItemClick = false;
			
			if (mTimer != null)
			{
				mTimer.cancel();
				// Nulling mTimer marks the timeout as finished, which AddMediaFileList checks
				// before extending it.
				mTimer = null;
			}
			
			if (mProgress != null && mProgress.isShowing())
			{
				mProgress.dismiss();
				touch_flag = false;
			}
		}
		/**
		 * Schedules a one-shot task five seconds out that, on the main thread, closes the dialog
		 * and frees both list clicks and buttons, so the screen recovers when no reply arrives.
		 * AddMediaFileList cancels the old timer before calling it to extend the wait.
		 */
		public void SetTimer()
		{
    		mTaskTimer = new TimerTask() {
    			
    			@Override
    			public void run() {
    				
    				Handler mHandler = new Handler(Looper.getMainLooper());

    				mHandler.post(new Runnable() {

    					public void run() {
    						
    						if((mProgress != null) && (mProgress.isShowing()))
    						{
    				    		//로딩화면을 죽인다.
    							mProgress.dismiss();
    						}
    						
    						isPreventItemClick = false;
    						
    						touch_flag = false;
    					}
    				});
    			}
    		};
    		mTimer = new Timer();
    		mTimer.schedule(mTaskTimer, 5000);//Timer 실행(Timertask, delay); 		
		}
		
		/**
		 * Always shows the pause icon; PlayPauseDraw is the variant that follows
		 * NS_Music_Play_Flag.
		 */
		public void ChangePlayIcon() 
		{
			// play -> pause
			control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal);
		}
		
		/**
		 * Empties the list and resets cr_check, so the next marker reply is drawn even when the
		 * index is unchanged.
		 */
		public void ClearListViewContent()
		{
			cr_check= 0;
			DLog.v("ClearListViewContent - h_info_list.clear");
			h_info_list.clear();
			myadapter.notifyDataSetChanged();		
		}
		
		/**
		 * Empties the list but puts rootInfo back as the first row, titled "..". The same object
		 * is reused, so its title stays ".." afterwards; while rootInfo is null the list stays
		 * empty.
		 */
		private void ClearListViewContentWithoutRoot()
		{
			cr_check= 0;
			DLog.v("ClearListViewContentWithoutRoot - h_info_list.clear");
			h_info_list.clear();
			
			if(rootInfo != null)
			{
				rootInfo.musicTitle = "..";
				h_info_list.add(rootInfo);
			}
			
			myadapter.notifyDataSetChanged();		
		}

	/**
	 * Stops the dialog and both timers, resets the same shared playback state as onBackPressed
	 * plus music_count, and sends modeChange(2, 0).
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		killProgressDlg();
		KillPlayTimer();

		isPreventItemClick = false;
		
		Comm.getInstance().NS_MODECHANGE_USB = false;
		
		Comm.getInstance().NS_Current_Folder_Index = 0;
		Comm.getInstance().NS_Current_PlayingFileIndex = 0;
		Comm.getInstance().NS_Current_Folder_ItemCount = 0;
		Comm.getInstance().NS_Current_SubFolder_Count = 0;
		Comm.getInstance().NS_Current_Total_Music_Count = 0;
		Comm.getInstance().NS_Current_ListFileIndex = 0;
		Comm.getInstance().NS_Play_FFREW_Option = 0x63;
		Comm.getInstance().music_count = 0;
		
		CommunicationManager.getInstance(MusicList.this).modeChange(2, 0);

		cr_check = 0;
	}		
}
