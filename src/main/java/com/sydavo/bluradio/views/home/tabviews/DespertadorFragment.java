/*
 * Lets the user pick an alarm time with up and down arrows, toggle weekdays, and then save and
 * schedule a single wake-up broadcast to AlarmReceiver. onCreateView binds the views through init
 * and attaches the listeners. It then calls setUpAlarmTime, which fills the labels and day buttons
 * from the stored alarm row, or from the current clock when no row exists. After that, onClick
 * routes every tap. The hour and minute labels and the seven day flags are the state the methods
 * share: ActivateAlarm parses the labels and writes them with the flags to the database,
 * setAlarmData copies the current station into the alarm preferences, and setAlarm turns the
 * labels into the next matching instant. Only the first stored row is ever read or updated.
 */
package com.sydavo.bluradio.views.home.tabviews;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavo.bluradio.R;
import com.sydavo.bluradio.broadcast.AlarmReceiver;
import com.sydavo.bluradio.database.SetAlarmManager;
import com.sydavo.bluradio.utils.Constants;
import com.sydavo.bluradio.utils.DateOprations;
import com.sydavo.bluradio.utils.Preferences;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.volley.AppController;

import java.util.ArrayList;
import java.util.Calendar;

/*
 * <h1>En esta clase se carga la interfaz grafica de alarma de fragmento </h1>
 * <p>
 * En este fragmento establecemos la alarma de los d√≠as de la semana 
 *   y las horas especificadas.
 */

public class DespertadorFragment extends Fragment implements View.OnClickListener {
	/**
	 * Arrow images that step the hour and minute up or down through the increment and decrement
	 * methods below.
	 */
	ImageView  uphour,upmin,lowhour,lowmin;
	/**
	 * Static, so the values outlive a single fragment instance. setUpAlarmTime and the arrow
	 * methods keep them equal to the label text, and ActivateAlarm and setAlarm re-parse the
	 * labels into them before use.
	 */
	static int lblhourValue=00,lblminValue=00;
	TextView  lblhour,lblmin,headerText;
	Button  btnBack, activate,deactivate,sunday,monday,tuesday,wednesday,thursday,friday,saturday;
	/**
	 * Each flag is 1 when that weekday is selected and 0 otherwise. ActivateAlarm stores them as
	 * the strings "1" or "0", and setUpAlarmTime compares the stored days against "1".
	 */
	int Issunday=0,Ismonday=0,Istuesday=0,Iswednesday=0,Isthursday=0,Isfriday=0,Issaturday=0;
	/**
	 * Set to 1 by the activate button and 0 by the deactivate button, then written into the row's
	 * activation field by ActivateAlarm.
	 */
	int isActivate=0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_alarm_detail, container, false);
		// Must run before the listeners are attached and before setUpAlarmTime, because both
		// dereference the view fields that init fills.
		init(view);
		((HomeActivity) getActivity()).setRadioPlayerVIewFragment();
		uphour.setOnClickListener(this);
		upmin.setOnClickListener(this);
		lowhour.setOnClickListener(this);
		lowmin.setOnClickListener(this);
		headerText.setOnClickListener(this);
		sunday.setOnClickListener(this);
		monday.setOnClickListener(this);
		tuesday.setOnClickListener(this);
		wednesday.setOnClickListener(this);
		thursday.setOnClickListener(this);
		friday.setOnClickListener(this);
		saturday.setOnClickListener(this);
		deactivate.setOnClickListener(this);
		activate.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		// Runs last so the labels, the int values and the day colours reflect the stored alarm
		// before the user interacts.
		setUpAlarmTime();

		// The root view must be focusable and hold focus, or the key listener below never receives
		// the back key.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled, so one press pops the stack once instead of again
				// on key-up. Returning true consumes the event.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Hides the shared letsshare view on HomeActivity before leaving this screen.
					HomeActivity.letsshare.setVisibility(View.GONE);
					// Pops every back-stack entry up to and including the one named "BackToAlarm",
					// the same as the header and back button do.
					getActivity().
					getSupportFragmentManager().popBackStack("BackToAlarm", FragmentManager.POP_BACK_STACK_INCLUSIVE); 
					return true;
				}
				return false;
			}
		});
		return view;
	}

	/**
	 * Looks up every view field by id. All later methods assume these are non-null.
	 */
	public void init(View view){
		uphour = (ImageView)view. findViewById(R.id.uphour);
		upmin = (ImageView)view. findViewById(R.id.upmin);
		lowhour = (ImageView)view. findViewById(R.id.lowhour);
		lowmin = (ImageView)view. findViewById(R.id.lowmin);

		lblmin=(TextView)view.findViewById(R.id.lblmin);
		lblhour =(TextView)view.findViewById(R.id.lblhour);

		headerText=(TextView)view.findViewById(R.id.headerText);
		// Applies the regular Montserrat typeface to the header text.
		Utils.setMontserratRegular(AppController.getContext(), headerText);

		sunday=(Button)view.findViewById(R.id.sunday);
		monday=(Button)view.findViewById(R.id.monday);
		tuesday=(Button)view.findViewById(R.id.tuesday);
		wednesday=(Button)view.findViewById(R.id.wednesday);
		thursday=(Button)view.findViewById(R.id.thursday);
		friday=(Button)view.findViewById(R.id.friday);
		saturday=(Button)view.findViewById(R.id.saturday);
		deactivate=(Button)view.findViewById(R.id.deactivate);
		activate=(Button)view.findViewById(R.id.activate);
		btnBack=(Button)view.findViewById(R.id.btnBack);
	}
	/**
	 * Reads all stored alarm rows, opening and closing the database around that single query. Only
	 * the first row drives the display.
	 */
	public void setUpAlarmTime() {		
		SetAlarmManager mAlarmManager= new SetAlarmManager(getActivity());
		mAlarmManager.open();
		ArrayList<SetAlarmManager> getListOfSetAlarm=mAlarmManager.getListOfSetAlarm("");
		mAlarmManager.close();
		// No saved alarm: the current clock time is shown zero-padded, for example 7:05 becomes
		// "07" and "05". No day is highlighted.
		if(getListOfSetAlarm.size()==0){
			Calendar cal =Calendar.getInstance();
			int currentMinutes = cal.get(Calendar.MINUTE);
			int currentHour = cal.get(Calendar.HOUR_OF_DAY);

			lblhourValue=currentHour;
			lblminValue=currentMinutes;

			if(lblhourValue<10){
				lblhour.setText("0"+lblhourValue);
			}else{
				lblhour.setText(String.valueOf(lblhourValue));
			}
			if(lblminValue<10){
				lblmin.setText("0"+lblminValue);
			}else{
				lblmin.setText(String.valueOf(lblminValue));
			}
			setUpDefaultAlarmWeek();		
		}else{
			// Stored time is "H:M" without padding, as ActivateAlarm writes it. For example, "7:5"
			// is shown as "07" and "05".
			String[] separated = getListOfSetAlarm.get(0).getTxtTime().split(":");

			if(Integer.parseInt(separated[0])<10){
				lblhour.setText("0"+separated[0]);
			}else{
				lblhour.setText(""+separated[0]);
			}
			if(Integer.parseInt(separated[1])<10){
				lblmin.setText("0"+separated[1]);
			}else{
				lblmin.setText(""+separated[1]);
			}
			// Keeps the ints in step with the labels, so the arrows start from the saved time.
			lblhourValue=Integer.parseInt(separated[0]);
			lblminValue=Integer.parseInt(separated[1]);

			// A deactivated row still restores its time, but every day button shows the unselected
			// colours. The flags keep their initial 0.
			if(getListOfSetAlarm.get(0).getIsActivate()==0){
				setUpDefaultAlarmWeek();
			}else{
				// Each day follows the same rule: "1" sets the flag and the blue/white selected
				// colours, and anything else clears the flag and uses the default day colours.
				if(getListOfSetAlarm.get(0).getTxtSunday().equals("1")){
					Issunday=1;
					sunday.setBackgroundColor(getResources().getColor(R.color.blue));
					sunday.setTextColor(getResources().getColor(R.color.white));
				}else{
					Issunday=0;
					sunday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
					sunday.setTextColor(getResources().getColor(R.color.alarmDayText));
				}
				if(getListOfSetAlarm.get(0).getTxtMonday().equals("1")){
					Ismonday=1;
					monday.setBackgroundColor(getResources().getColor(R.color.blue));
					monday.setTextColor(getResources().getColor(R.color.white));
				}else{
					Ismonday=0;
					monday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
					monday.setTextColor(getResources().getColor(R.color.alarmDayText));
				}
				if(getListOfSetAlarm.get(0).getTxtTuesday().equals("1")){
					Istuesday=1;
					tuesday.setBackgroundColor(getResources().getColor(R.color.blue));
					tuesday.setTextColor(getResources().getColor(R.color.white));
				}else{
					Istuesday=0;
					tuesday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
					tuesday.setTextColor(getResources().getColor(R.color.alarmDayText));
				}
				if(getListOfSetAlarm.get(0).getTxtWednesday().equals("1")){
					Iswednesday=1;
					wednesday.setBackgroundColor(getResources().getColor(R.color.blue));
					wednesday.setTextColor(getResources().getColor(R.color.white));
				}else{
					Iswednesday=0;
					wednesday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
					wednesday.setTextColor(getResources().getColor(R.color.alarmDayText));
				}
				if(getListOfSetAlarm.get(0).getTxtThursday().equals("1")){
					Isthursday=1;
					thursday.setBackgroundColor(getResources().getColor(R.color.blue));
					thursday.setTextColor(getResources().getColor(R.color.white));
				}else{
					Isthursday=0;
					thursday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
					thursday.setTextColor(getResources().getColor(R.color.alarmDayText));
				}
				if(getListOfSetAlarm.get(0).getTxtFriday().equals("1")){
					Isfriday=1;
					friday.setBackgroundColor(getResources().getColor(R.color.blue));
					friday.setTextColor(getResources().getColor(R.color.white));
				}else{
					Isfriday=0;
					friday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
					friday.setTextColor(getResources().getColor(R.color.alarmDayText));
				}
				if(getListOfSetAlarm.get(0).getTxtSaturday().equals("1")){
					Issaturday=1;
					saturday.setBackgroundColor(getResources().getColor(R.color.blue));
					saturday.setTextColor(getResources().getColor(R.color.white));
				}else{
					Issaturday=0;
					saturday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
					saturday.setTextColor(getResources().getColor(R.color.alarmDayText));
				}
			}
		}	 
	}

	/**
	 * Resets only the colours of the seven day buttons. The Is-day flags are left unchanged.
	 */
	public void setUpDefaultAlarmWeek(){
		sunday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
		sunday.setTextColor(getResources().getColor(R.color.alarmDayText));		
		monday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
		monday.setTextColor(getResources().getColor(R.color.alarmDayText));		
		tuesday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
		tuesday.setTextColor(getResources().getColor(R.color.alarmDayText));		
		wednesday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
		wednesday.setTextColor(getResources().getColor(R.color.alarmDayText));		
		thursday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
		thursday.setTextColor(getResources().getColor(R.color.alarmDayText));		
		friday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
		friday.setTextColor(getResources().getColor(R.color.alarmDayText));		
		saturday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
		saturday.setTextColor(getResources().getColor(R.color.alarmDayText));
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id. Ids without a case are ignored.
		switch(v.getId()){

		// The header and the back button both leave this screen the same way the hardware back key
		// does.
		case R.id.headerText:
			getActivity().
			getSupportFragmentManager().popBackStack("BackToAlarm", FragmentManager.POP_BACK_STACK_INCLUSIVE);		
			break;

		case R.id.btnBack:
			getActivity().
			getSupportFragmentManager().popBackStack("BackToAlarm", FragmentManager.POP_BACK_STACK_INCLUSIVE);		
			break;

		// Each day button toggles its flag between 0 and 1 and swaps between the selected and
		// default colours to match.
		case R.id.monday:
			if(Ismonday==1){
				Ismonday=0;
				monday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
				monday.setTextColor(getResources().getColor(R.color.alarmDayText));
			}else{
				Ismonday=1;
				monday.setBackgroundColor(getResources().getColor(R.color.blue));
				monday.setTextColor(getResources().getColor(R.color.white));
			}			
			break;

		case R.id.tuesday:
			if(Istuesday==1){
				Istuesday=0;
				tuesday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
				tuesday.setTextColor(getResources().getColor(R.color.alarmDayText));
			}else{
				Istuesday=1;
				tuesday.setBackgroundColor(getResources().getColor(R.color.blue));
				tuesday.setTextColor(getResources().getColor(R.color.white));
			}			
			break;

		case R.id.wednesday:
			if(Iswednesday==1){
				Iswednesday=0;
				wednesday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
				wednesday.setTextColor(getResources().getColor(R.color.alarmDayText));
			}else{
				Iswednesday=1;
				wednesday.setBackgroundColor(getResources().getColor(R.color.blue));
				wednesday.setTextColor(getResources().getColor(R.color.white));
			}			
			break;

		case R.id.thursday:
			if(Isthursday==1){
				Isthursday=0;
				thursday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
				thursday.setTextColor(getResources().getColor(R.color.alarmDayText));
			}else{
				Isthursday=1;
				thursday.setBackgroundColor(getResources().getColor(R.color.blue));
				thursday.setTextColor(getResources().getColor(R.color.white));
			}			
			break;			

		case R.id.friday:
			if(Isfriday==1){
				Isfriday=0;
				friday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
				friday.setTextColor(getResources().getColor(R.color.alarmDayText));
			}else{
				Isfriday=1;
				friday.setBackgroundColor(getResources().getColor(R.color.blue));
				friday.setTextColor(getResources().getColor(R.color.white));
			}			
			break;

		case R.id.saturday:
			if(Issaturday==1){
				Issaturday=0;
				saturday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
				saturday.setTextColor(getResources().getColor(R.color.alarmDayText));
			}else{
				Issaturday=1;
				saturday.setBackgroundColor(getResources().getColor(R.color.blue));
				saturday.setTextColor(getResources().getColor(R.color.white));
			}			
			break;

		case R.id.sunday:
			if(Issunday==1){
				Issunday=0;
				sunday.setBackgroundColor(getResources().getColor(R.color.alarmDayBg));
				sunday.setTextColor(getResources().getColor(R.color.alarmDayText));
			}else{
				Issunday=1;
				sunday.setBackgroundColor(getResources().getColor(R.color.blue));
				sunday.setTextColor(getResources().getColor(R.color.white));
			}			
			break;

		// The arrows adjust the labels only. Nothing is saved until activate or deactivate is
		// tapped.
		case R.id.upmin:
			setIncreatmentMin();
			break;
		case R.id.uphour:
			setIncreatmentHour();
			break;
		case R.id.lowmin:
			setDecreatmentMin();
			break;
		case R.id.lowhour:
			setDecreatmentHour();
			break;
		// Saves the current time and days with the activation field set to 0, then shows a long
		// toast.
		case R.id.deactivate:
			isActivate=0;
			ActivateAlarm();
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.deactivated) , Toast.LENGTH_LONG).show();
			break;   
		// Activation needs at least one selected day. Otherwise, only a toast is shown and nothing
		// is saved or scheduled.
		case R.id.activate:
			isActivate=1;
			if(Issunday==0 && Ismonday==0 && Istuesday==0 && Iswednesday==0
					&& Isthursday==0 && Isfriday==0 && Issaturday==0){
				Toast.makeText(getActivity(), 
						getActivity().getResources().getString(R.string.pleaseselectatleastoneday) , Toast.LENGTH_LONG).show();
			}else{
				// Sets the static flag on HomeActivity before the save-and-schedule sequence.
				HomeActivity.isAlarmCalledDespertados=true;
				// Order: write the row, copy the current station into the alarm keys, confirm with
				// a toast, then schedule the broadcast.
				ActivateAlarm();
				setAlarmData();
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.activated)  , Toast.LENGTH_SHORT).show();
				setAlarm();
			}		
			break;
		}

		}

	public void setAlarmData(){	
		// The live station picked last (URL, name and channel) is copied into the alarm
		// keys. Switching stations later does not change what the alarm plays.
		Preferences.setData(getActivity(), Preferences.getData(getActivity(), Preferences.KEY_CURRENT_STATION_URL), Preferences.KEY_ALARM_RADIO_URL);
		Preferences.setData(getActivity(), Preferences.getData(getActivity(), Preferences.KEY_CURRENT_STATION_NAME), Preferences.KEY_ALARM_RADIO_NAME);
		Preferences.setData(getActivity(), Preferences.getData(getActivity(), Preferences.KEY_CURRENT_RADIO_CHANNEL), Preferences.KEY_ALARM_RADIO_DIAL);


	}

	/**
	 * Esta funcion es para la activacion de la alarma
	 */
	public void ActivateAlarm() {
		// Labels are parsed back into the ints first. Any exception here or in the database calls
		// is printed and the row is left as it was.
		try {
			lblhourValue=Integer.parseInt(lblhour.getText().toString().trim());
			lblminValue=Integer.parseInt(lblmin.getText().toString().trim());

			SetAlarmManager mAlarmManager= new SetAlarmManager(getActivity());
			mAlarmManager.open();
			ArrayList<SetAlarmManager> getListOfSetAlarm=mAlarmManager.getListOfSetAlarm("");
			if(getListOfSetAlarm.size()==0){

				// With no existing row, a timestamp string down to milliseconds becomes the new
				// row's key.
				String pkId=DateOprations.getCurrentDate("yyyyMMddHHmmssSSS");
				mAlarmManager.setPkId(pkId);
				// Written without zero padding: 07:05 is stored as "7:5", which setUpAlarmTime
				// pads again on reading.
				mAlarmManager.setTxtTime(""+lblhourValue+":"+lblminValue);	
				mAlarmManager.setTxtSaturday(""+Issaturday);
				mAlarmManager.setTxtFriday(""+Isfriday);
				mAlarmManager.setTxtThursday(""+Isthursday);
				mAlarmManager.setTxtWednesday(""+Iswednesday);
				mAlarmManager.setTxtTuesday(""+Istuesday);
				mAlarmManager.setTxtMonday(""+Ismonday);
				mAlarmManager.setTxtSunday(""+Issunday);
				mAlarmManager.setIsActivate(isActivate);
				// The manager instance carries the values and is also passed as the record to
				// insert.
				mAlarmManager.insert(mAlarmManager);			
			}else{
				// Reusing the first row's key makes the update replace that row instead of adding
				// a second one.
				String pkId=getListOfSetAlarm.get(0).getPkId();
				mAlarmManager.setPkId(pkId);
				mAlarmManager.setTxtTime(""+lblhourValue+":"+lblminValue);	
				mAlarmManager.setTxtSaturday(""+Issaturday);
				mAlarmManager.setTxtFriday(""+Isfriday);
				mAlarmManager.setTxtThursday(""+Isthursday);
				mAlarmManager.setTxtWednesday(""+Iswednesday);
				mAlarmManager.setTxtTuesday(""+Istuesday);
				mAlarmManager.setTxtMonday(""+Ismonday);
				mAlarmManager.setTxtSunday(""+Issunday);
				mAlarmManager.setIsActivate(isActivate);
				mAlarmManager.update(mAlarmManager);
			}
			mAlarmManager.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	private void setAlarm(){
		try {
			// The label text is the source of the chosen time, re-parsed here in case the ints
			// drifted.
			lblhourValue=Integer.parseInt(lblhour.getText().toString().trim());
			lblminValue=Integer.parseInt(lblmin.getText().toString().trim());

			Calendar currentTime = Calendar.getInstance();  
			Calendar alarmTime = Calendar.getInstance(); 
			// The alarm is placed on today's date at the chosen hour and minute, with seconds
			// cleared, or on tomorrow's when that time has passed.
			alarmTime.set(Calendar.HOUR_OF_DAY, lblhourValue);
			alarmTime.set(Calendar.MINUTE, lblminValue);
			alarmTime.set(Calendar.SECOND, 0);
			// Milliseconds are not cleared. For example, at 08:30:15 a chosen 08:30 gives
			// 08:30:00, which is before now, so the alarm moves to tomorrow at 08:30. A chosen
			// 07:00 at that time also goes to tomorrow.
			if (alarmTime.before(currentTime)) alarmTime.add(Calendar.DATE, 1);

			long alarmTimeDelay = alarmTime.getTimeInMillis();
			// The absolute trigger time in epoch milliseconds is kept in preferences under
			// KEY_SET_ALARM_TIME.
			Preferences.setLongData(getActivity(), alarmTimeDelay,Preferences.KEY_SET_ALARM_TIME);

			Intent myIntent=new Intent(getActivity(),AlarmReceiver.class);
			// The action "Despertados" and request code Constants.ALARM_ONE identify this
			// broadcast. Because every activation builds the same PendingIntent, AlarmManager.set
			// replaces any earlier alarm for it.
			myIntent.setAction("Despertados");
			PendingIntent pendingIntent=PendingIntent.getBroadcast(getActivity(), Constants.ALARM_ONE, myIntent, 0);
			AlarmManager alarmManager=(AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE); 
			// A single one-shot RTC_WAKEUP alarm that wakes the device at that wall-clock time.
			// The weekday flags are not consulted here.
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimeDelay, pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void setAlarm_(){
		try {

			Calendar currentTime = Calendar.getInstance();  
			Calendar alarmTime = Calendar.getInstance(); 
			alarmTime.set(Calendar.HOUR_OF_DAY, lblhourValue);
			alarmTime.set(Calendar.MINUTE, lblminValue);
			alarmTime.set(Calendar.SECOND, 0);
			alarmTime.setTimeInMillis(alarmTime.getTimeInMillis());
			long alarmTimeDelay = alarmTime.getTimeInMillis();

			Preferences.setLongData(getActivity(), alarmTimeDelay,Preferences.KEY_SET_ALARM_TIME);

			Intent myIntent=new Intent(getActivity(),AlarmReceiver.class);
			myIntent.setAction("Despertados");

			PendingIntent pendingIntent=PendingIntent.getBroadcast(getActivity(), Constants.ALARM_ONE, myIntent, 0);
			AlarmManager alarmManager=(AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE); 		
			alarmManager.set(AlarmManager.RTC_WAKEUP, Preferences.getLongData(getActivity(), Preferences.KEY_SET_ALARM_TIME), pendingIntent); 

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Adds one hour, stopping at 23 with no wrap-around. For example, 8 becomes "09" and 9 becomes
	 * "10".
	 */
	public void setIncreatmentHour(){
		if(lblhourValue==-1){
			lblhourValue=0;
		}
		if(lblhourValue<23){		
			lblhourValue++;

			if(lblhourValue<10){
				lblhour.setText("0"+lblhourValue);
			}else{
				lblhour.setText(""+lblhourValue);
			}
		}
	}
	/**
	 * Adds one minute, stopping at 59 with no carry into the hour. For example, 9 becomes "10".
	 */
	public void setIncreatmentMin(){
		if(lblminValue<59){
			lblminValue++;

			if(lblminValue<10){
				lblmin.setText("0"+lblminValue);
			}else{
				lblmin.setText(""+lblminValue);
			}
		}
	}
	/**
	 * Subtracts one hour, stopping at 0. For example, 10 becomes "09".
	 */
	public void setDecreatmentHour(){
		if(lblhourValue>0){		
			lblhourValue--;
			if(lblhourValue<10){
				lblhour.setText("0"+lblhourValue);
			}else{
				lblhour.setText(""+lblhourValue);
			}			
		}
	}

	/**
	 * Subtracts one minute, stopping at 0. For example, 10 becomes "09" and 1 becomes "00".
	 */
	public void setDecreatmentMin(){
		if(lblminValue>0){
			lblminValue--;
			if(lblminValue<=9){
				lblmin.setText("0"+lblminValue);
			}else{
				lblmin.setText(""+lblminValue);
			}
		}
	}
}
