/*
 * Lists PCs found on the local network and lets the user pick one. On each resume it runs a
 * one-time first-run step, checks for Wi-Fi or a phone hotspot, reads the device's Wi-Fi address
 * and restarts the scan. provjeraUpaljenih spawns a background thread that calls checkHosts, which
 * starts one SocketProvjera thread per host address. nacrtajKomp adds one row for each PC name and
 * address it is given. Tapping a row runs odabirIPa, which saves that address under "adresa" in
 * IPADRESA and opens Odabir. The static methods use the static fields activity, mainLayout,
 * threads and index, so onCreate must set them before any scan starts.
 */
package hr.garrevio.pcremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class Pocetna extends Activity {
	
	NetworkInfo mWifi; 
	/**
	 * Holds the connecting dialog from alertSpajanje. It stays null until that dialog is shown,
	 * which is why every cancel of it sits in a try block.
	 */
	AlertDialog dijalog;
	String IPadresa;
	/**
	 * Row counter for nacrtajKomp: its parity picks each row's background, and onResume resets it
	 * to 0 for a new list.
	 */
	static int index=0;
	
	ConnectivityManager connManager;
	/**
	 * Set in onCreate; the static checkHosts and nacrtajKomp and the dialog builders use it as
	 * their context.
	 */
	static Activity activity;
	static LinearLayout mainLayout;
	EditText unosAdrese;
	static View view;
	/**
	 * Wi-Fi address in dotted form, or empty when none was read.
	 */
	String adresa="";
	/**
	 * Every probe thread started by checkHosts is added here; onCreate replaces the list.
	 */
	static ArrayList<Thread> threads;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pocetna);
		mainLayout=(LinearLayout)findViewById(R.id.glavniview);
		activity=this;		
		threads= new ArrayList<Thread>();   
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		try{dijalog.cancel();}catch(Exception e){}
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);		
		
	}
	
	
	@Override
	protected void onPause() {
		try{dijalog.cancel();}catch(Exception e){}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// First-run flags live in the PREGLEDANO file: key pregledano decides whether the tutorial
		// runs, and key initialAlert whether the warning dialog has been shown.
		SharedPreferences settings = getApplicationContext().getSharedPreferences("PREGLEDANO", MODE_PRIVATE);
        if(!settings.getString("pregledano", "nije").equals("pregledano")){
        	// Passing true makes the defaults from R.xml.settings be read again even if they were
        	// applied before. finish does not end this method, so the checks and the scan below
        	// still run on this pass.
        	PreferenceManager.setDefaultValues(this, R.xml.settings, true);
        	SharedPreferences.Editor mEditor1 = settings.edit();
            mEditor1.putString("initialAlert", "pregledano");
            mEditor1.commit();
        	Intent intent= new Intent(this, Tutorial.class);
    		startActivity(intent);
    		finish();
        }else if(!settings.getString("initialAlert", "nije").equals("pregledano")){
        	// Shown once, since initialAlert is marked right after and later resumes skip this
        	// branch.
        	showInitialDialog();
        	SharedPreferences.Editor mEditor1 = settings.edit();
            mEditor1.putString("initialAlert", "pregledano");
            mEditor1.commit();      	
        }
		// A connected Wi-Fi network is enough, and failing that an active hotspot on this phone;
		// the alert appears only when neither is found.
		if(!provjeraWifia()){
			if(!provjeraTetheringa())
				alertWIFI();
		}
		// Without a Wi-Fi address adresa stays unchanged, and provjeraUpaljenih then chooses the
		// subnets from it. A phone may list no configured networks, so that lookup comes last.
		try{
		  		WifiManager wim = (WifiManager) getSystemService(WIFI_SERVICE);
		  		WifiInfo wii = wim.getConnectionInfo();
		  		// getIpAddress gives 0 when the phone has no Wi-Fi address; otherwise
		  		// formatIpAddress turns the int into dotted form such as 192.168.1.23.
		  		if(wii.getIpAddress()!=0)
		  			adresa=Formatter.formatIpAddress(wii.getIpAddress());
		  		WifiConfiguration configuration = wim.getConfiguredNetworks().get(0);
		  }catch(Exception e){}
		// a new scan lists the PCs afresh
		mainLayout.removeAllViews();
		provjeraUpaljenih();
		// The new list starts again with the even-row background.
		index=0;
		super.onResume();
	}
	
	private void showInitialDialog(){
		new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
        .setTitle(R.string.naslovWarning)
        .setMessage(R.string.initialWarning)
        .setPositiveButton(R.string.gumbError, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {           	    		
			return;
        }
  })
  .show();
	}
	
	/**
	 * Looks up isWifiApEnabled by name through reflection and invokes it on the WifiManager. If
	 * several methods match, the last result wins; if none answers, tethering counts as off.
	 */
	public boolean provjeraTetheringa(){
		Boolean isWifiAPenabled = false;
		WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE); 
		// getDeclaredMethods lists only methods declared on the manager's runtime class, including
		// non-public ones, but not inherited ones.
		Method[] wmMethods = wifi.getClass().getDeclaredMethods();  
		  for(Method method: wmMethods){  
		       if(method.getName().equals("isWifiApEnabled")){
		           try {
					isWifiAPenabled= (Boolean) method.invoke(wifi);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}  
		       }
		  }
		return isWifiAPenabled;		
	}
	public boolean provjeraWifia(){
		connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when the Wi-Fi network is connected, not when it is merely available or still
		// connecting.
		mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi.isConnected();
	}
	
	public void spremanjeIPa(){
		// ScreenCast reads this same file and key as its server address. commit writes
		// synchronously, so the value is stored before the next screen starts.
		SharedPreferences settings = getApplicationContext().getSharedPreferences("IPADRESA", MODE_PRIVATE);
		SharedPreferences.Editor mEditor = settings.edit();
		mEditor.putString("adresa", IPadresa);
		mEditor.commit();
	}
	
	public void alertWIFI(){
		// If building or showing the dialog throws, the same message goes out as a toast instead.
		try{
		new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
        .setTitle(R.string.naslovError)
        .setMessage(R.string.wifiporuka)
        .setPositiveButton(R.string.gumbError, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {           	    		
			return;
        }
  })
  .show();
		}catch(Exception e){
			Toast.makeText(this, R.string.wifiporuka, Toast.LENGTH_LONG).show();
		}
	}
	public void alertERROR(){
		// Posted to the UI thread, so it may be called from a worker thread. Its button also
		// cancels the connecting dialog held in dijalog.
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
        .setTitle(R.string.naslovError)
        .setMessage(R.string.tekstError)
        .setPositiveButton(R.string.gumbError, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {    
        	dijalog.cancel();
			return;
        }
  })
  .show();
		    }});
	}
	public void alertSpajanje(){
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		// It has no buttons; keeping it in dijalog lets onPause, onStop and alertERROR cancel it.
		dijalog=new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
        .setTitle(R.string.naslovSpajanje)
        .setMessage(R.string.tekstSpajanje)
        .show();
		    }});
	}
	
	public static void checkHosts(String subnet) throws UnknownHostException, IOException{
		for (int i = 1; i < 254; i++){
			String host=subnet+"."+i;		
			Thread t=new SocketProvjera(host, activity);
			threads.add(t);
			t.start();
        }	
	}
	
	/**
	 * Adds a view to mainLayout, so it has to run on the UI thread. imeRacunala goes in R.id.komp
	 * and ipAdresa in R.id.ajpi.
	 */
	public static void nacrtajKomp(String imeRacunala, String ipAdresa){ 
		// With mainLayout as parent but attachToRoot false, the row gets the parent's layout
		// params, and addView below attaches it.
		view = LayoutInflater.from(activity).inflate(R.layout.odabir_pc, mainLayout, false);
		TextView tekst1= (TextView)view.findViewById(R.id.komp);
		tekst1.setText(imeRacunala);
		TextView ajpi1= (TextView)view.findViewById(R.id.ajpi);
		RelativeLayout poz=(RelativeLayout)view.findViewById(R.id.pozadina);
		// Rows alternate backgrounds: index 0, 2, 4 get bijeligumb, and index 1, 3 get plavigumb.
		if(index%2==0){
			poz.setBackgroundResource(R.drawable.bijeligumb);
		}else
			poz.setBackgroundResource(R.drawable.plavigumb);
		ajpi1.setText(ipAdresa);
		mainLayout.addView(view);
		index++;
	
	}

	/**
	 * v is the tapped row; its R.id.ajpi text is the address nacrtajKomp put there.
	 */
	public void odabirIPa(View v){
		RelativeLayout poz=(RelativeLayout)v.findViewById(R.id.pozadina);
		// Marks the chosen row before the screen switches.
		poz.setBackgroundResource(R.color.gumbplavo);
		TextView ajpi= (TextView)v.findViewById(R.id.ajpi);
		IPadresa=(String) ajpi.getText();
		spremanjeIPa();		
		Intent intent= new Intent(this, Odabir.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slideanim_out, R.anim.slideanim);
		// finish removes the list screen, so going back from Odabir does not return to it.
		finish();
	}
	
	public void provjeraUpaljenih(){
		// Runs on its own thread because checkHosts starts 253 threads and the code below reads
		// preferences.
		new Thread(){
			public void run(){
			try{
			if(adresa.equals("")){
				checkHosts("192.168.43");
				SharedPreferences settings = getApplicationContext().getSharedPreferences("DODATNAIP", MODE_PRIVATE);
				String IPdodatni = settings.getString("dodatnaip", "nije");
				if(!IPdodatni.equals("nije")){
					checkHosts(IPdodatni.substring(0,IPdodatni.lastIndexOf(".")));
				}
			}
			else
				checkHosts(adresa.substring(0,adresa.lastIndexOf(".")));
			}catch(UnknownHostException u){u.printStackTrace();}
			catch(IOException e){e.printStackTrace();}
		} 
		}.start();
	}
	
	public void rucniUnos(View v){
		// Opens manual address entry and drops this screen; RucniUnos starts a new Pocetna when it
		// sends the user back.
		Intent intent= new Intent(this, RucniUnos.class);
		startActivity(intent);
		overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);
		finish();
	}
}
