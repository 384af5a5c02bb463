/*
 * Drives a remote PC pointer from the phone. Gyroscope rates are folded into an x/y cursor
 * position, clamped to the remote screen layout, and sent as "x/y" text over a new TCP connection
 * for each sensor event. Touch gestures send short commands such as "LKlik", "DKlik", "S<n>",
 * "drag" and "drop" to port 9045. onCreate builds the screen rectangles from
 * ScreenDimensionHolder.bounds, and onResume reads the server address, speed and size settings
 * before registering the sensor listener. Each sender thread copies its message field when it is
 * constructed, so the UI thread can overwrite porukaSlanje or porukaKlik right after starting one.
 */
package hr.garrevio.pcremote;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;

import hr.garrevio.surfaceview.ScreenDimensionHolder;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Gyroscope extends Activity implements SensorEventListener, GestureDetector.OnGestureListener{
	
	GestureDetector gDetector;
	private SensorManager sManager;
	/**
	 * Static, so drag mode outlives this activity instance; it is true between a "drag" message
	 * and the next "drop".
	 */
	static boolean ruka = false;
	ImageView prst, slikaRuke;	
	Animation anim1, anim2, anim3, anim4, anim5, anim6;
	RelativeLayout.LayoutParams params1;
	private String SERVERIP, VELEKRANA;
	/**
	 * One port per position sender; SlanjePodataka picks an entry by socketLoop, so the array
	 * needs at least brojSocketa entries.
	 */
	int [] PORTA = {9015,9025,9035};
	int brojSocketa = 3, socketLoop=0, screenHeight,screenWidth;
	/**
	 * Cursor position on the remote screen, starting at 400,400; prethodniX/Y hold the last
	 * accepted position, which calculateBoundaries uses.
	 */
	int x = 400, y=400, prethodniX, prethodniY, ekranHeight, ekranWidth;
	Socket [] s = new Socket[brojSocketa];
	String porukaSlanje = "", porukaKlik = "";
	Boolean procesiranje = false, pokrenutDaljinski = false;	
	/**
	 * UBRZAVANJEMISA scales rotation into pixels; PRAGSPORIJEGMISA is only compared with zero, to
	 * choose linear or scaled movement; skrol carries scroll fractions between onScroll calls.
	 */
	int UBRZAVANJEMISA = 35;
	float PRAGSPORIJEGMISA=0.3f, UBRZANJESPORO=13, skrol, veceX, veceY, sY;
	/**
	 * Remote screen areas; when there is more than one, the cursor is kept inside their union.
	 */
	List<Rect> rectangles = new ArrayList<Rect>();
	boolean outOfScreen = false;
	String[] velicinaEk;
	private static final int SWIPE_MIN_DISTANCE = 60;
    private static final int SWIPE_MAX_OFF_PATH = 200;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gyroscope);
        overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);        
        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         
        animacijaLijevo();
        animacijaGore();
        
        //Dohvacanje veličine ekrana
        DisplayMetrics displayMetrics = new DisplayMetrics();        
        WindowManager wm = (WindowManager) this.getApplicationContext()
                .getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);          
        // Local screen size in pixels, used only for the edge strips in the gesture handlers.
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        
        //Trazenje koordinata od ekrana        
        gDetector = new GestureDetector(this,this);
        sManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        prst = (ImageView) findViewById(R.id.prst_slika);
        params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        slikaRuke = (ImageView) findViewById(R.id.ruka);
        
        // Each bound is "left/top/width/height", so "1366/0/1024/768" becomes
        // Rect(1366,0,2390,768); a malformed entry throws and ends onCreate.
        for(String boundaries : ScreenDimensionHolder.bounds){
        	String [] dimenzije = boundaries.split("/");
        	Rect rect = new Rect(Integer.parseInt(dimenzije[0]),Integer.parseInt(dimenzije[1])
        			,Integer.parseInt(dimenzije[0])+Integer.parseInt(dimenzije[2])
        			,Integer.parseInt(dimenzije[1])+Integer.parseInt(dimenzije[3]));
        	rectangles.add(rect);
        }        
	}
    @Override
    protected void onStart() {
      super.onStart();
      EasyTracker.getInstance(this).activityStart(this);
    }
    @Override
 	protected void onResume() {
    	// Settings are read before the listener is registered, so the first reading already sees
    	// the address and limits.
    	uzimanjeSettingsa();
     	super.onResume();
     	sManager.registerListener(this, sManager.getDefaultSensor( Sensor.TYPE_GYROSCOPE ),
    			sManager.SENSOR_DELAY_GAME);    	        
         pokrenutDaljinski=false;
 	}
    @Override
    protected void onStop() {
      sManager.unregisterListener(this);
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);
    }
    @Override
 	protected void onPause() { 
     	// Stops readings, so no new position threads start while the activity is not in the
     	// foreground.
     	sManager.unregisterListener(this);
     	super.onPause();   	
 	}
    /**
     * The menu key opens Plocice instead of showing a menu. Returning false keeps no menu, so the
     * next press asks for one again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intent intent = new Intent(this, Plocice.class);
    	startActivity(intent);    	
      return false;
    }
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {}	
	@Override 
	public void onSensorChanged(SensorEvent event) {
		procesiranje = true;
		// Dead zone: when both the x- and z-axis rates lie between -0.4 and 0.08 rad/s the
		// position is left as it is, but it is still sent below.
		if(event.values[2]<0.08&&event.values[2]>-0.4&&event.values[0]<0.08&&event.values[0]>-0.4){}		
		else{			
			// values[0] acts as pitch and drives y, values[2] acts as roll and drives x; yaw only
			// feeds the magnitude.
			float pitch = event.values[0], yaw = event.values[1];
			float roll = event.values[2];			
			float magnitude = (float) Math.sqrt( roll*roll + pitch*pitch + yaw*yaw );
						
			// Above a total rate of 5, pitch and roll are divided by it, so neither exceeds 1 in
			// size and the step per reading is capped.
			if (magnitude > 5.0f) {
	            pitch /= magnitude;
	            roll /= magnitude;	            
			}			
			// Linear mode: with roll 0.5 and UBRZAVANJEMISA 35, x goes from 400 to (int)382.5 =
			// 382.
			if (PRAGSPORIJEGMISA==0) {
				x = (int) (x-roll*UBRZAVANJEMISA);
				y = (int) (y-pitch*UBRZAVANJEMISA);				
			}else{
				// Scaled mode: the step is multiplied by ten times the larger rate, so slow tilts
				// move less than in linear mode. UBRZAVANJEMISA/10 is integer division, so 35
				// gives 3. With roll 0.5 and pitch 0.2, veceX is 5, x goes 400 to (int)392.5 = 392
				// and y goes 400 to 397.
				veceX = 10*Math.abs(roll);
				veceY = 10*Math.abs(pitch);				
				if(veceX>veceY){
					x = (int) (x-(veceX*roll*(UBRZAVANJEMISA/10)));
					y = (int) (y-(veceX*pitch*(UBRZAVANJEMISA/10)));					
				}else{
					x = (int) (x-(veceY*roll*(UBRZAVANJEMISA/10)));
					y = (int) (y-(veceY*pitch*(UBRZAVANJEMISA/10)));
				}
			}
			// With one rectangle, x is held to 0..ekranHeight and y to 0..ekranWidth, for example
			// x within 0..1366 with the default size; outOfScreen is not set here, so it stays
			// false.
			if(rectangles.size()==1){
				if(x>ekranHeight)x=ekranHeight;
				if(y>ekranWidth)y=ekranWidth;
				if(x<0)x=0;
				if(y<0)y=0;
			}else{
				outOfScreen = true;
				for (int i =0;i<rectangles.size();i++){
				    if(rectangles.get(i).contains(x, y)){
				        outOfScreen = false;
				        break;
				    }
				}
			}
			if(outOfScreen){
				calculateBoundaries();
			}
			// Stored after clamping, so a later out-of-screen step is pulled back into the
			// rectangle the cursor last stood in.
			prethodniX=x;
			prethodniY=y;
		}
		porukaSlanje = String.valueOf(x)+"/"+String.valueOf(y);
		// Cycles 1, 2, 0, 1, ..., so consecutive readings go to different ports of PORTA.
		socketLoop++;
		if(socketLoop==brojSocketa)socketLoop=0;
		// Each reading gets its own thread and connection; this code does not fix the order in
		// which they arrive.
		new SlanjePodataka(socketLoop).start();		
	}
	// Clamps the cursor to the screen rectangle that held the previous position
	private void calculateBoundaries() {
        // If the previous position lies in no rectangle, for example the starting 400,400, x and y
        // are left unclamped.
        for(int i = 0;i<rectangles.size();i++){
            if(rectangles.get(i).contains(prethodniX,prethodniY)){
                // Rect.contains excludes right and bottom, so a point on them is clamped too, to -1.
                if(x>=rectangles.get(i).right) x = rectangles.get(i).right-1;
                if (y<rectangles.get(i).top) y = rectangles.get(i).top;
                if (x<rectangles.get(i).left) x = rectangles.get(i).left;            
                if(y>=rectangles.get(i).bottom) y = rectangles.get(i).bottom-1;
                break;
            }
        }
    }
	//Touchlisteneri
	@Override
	public boolean onTouchEvent(MotionEvent me) {
	    // ACTION_UP hides the finger image shown by the gesture handlers; every event, including
	    // that one, is then passed to the GestureDetector.
	    switch (me.getAction()) {
	    case MotionEvent.ACTION_UP:
	    	prst.setAlpha(0f);
	    	break;
	    }
	    return gDetector.onTouchEvent(me);	   
	}
	public boolean onDown(MotionEvent e) {		
		// A press within 100 px of the right or bottom edge replays the matching arrow hint.
		if(e.getX()>screenWidth-100)animacijaLijevo();
        if(e.getY()>screenHeight-100)animacijaGore();
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, 
	        float velocityX, float velocityY) {
	    try {
	        // Plocice opens for a leftward fling that starts in the rightmost 50 px, travels more
	        // than 60 px and moves faster than 100 px/s; this test runs before the off-path check.
	        if(e1.getX()>screenWidth-50
	        		&&e1.getX()<= screenWidth
	        		&&e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
	        		&&Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){	        	
	        	 Intent intent = new Intent(this, Plocice.class);
	        	    startActivity(intent);
	        }
	        // Flings with more than 200 px of horizontal travel never reach the keyboard swipe
	        // check.
	        if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH)
	            return false;
	        // bottom to top swipe opens the keyboard
	        if(e1.getY()>screenHeight-70 && e1.getY()<= screenHeight
	        		&&e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE){
	        	Intent intent = new Intent(this, Tipkovnica.class);
	        	startActivity(intent);
	        	overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);
	        	// Forces the soft keyboard open along with Tipkovnica.
	        	InputMethodManager inputMethodManager = (InputMethodManager)  
	            	getSystemService(Activity.INPUT_METHOD_SERVICE);
	            	inputMethodManager.toggleSoftInput(inputMethodManager.SHOW_FORCED, inputMethodManager.HIDE_IMPLICIT_ONLY);
	        }
	    } catch (Exception e) {
	    }
	    return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		// The right and bottom 50 px strips are kept for swipes, so long presses there do nothing.
		if(e.getX()>screenWidth-50||e.getY()>screenHeight-50){}
		else{
			   params1.leftMargin = (int) e.getX()-50;
			   params1.topMargin = (int) e.getY()-50;
			   prst.setAlpha(1f);
			   prst.setLayoutParams(params1);
			   dupliKlikAnimacija();
			   // Set before the thread is built, because KlikSocket copies the field when it is
			   // constructed.
			   porukaKlik = "DKlik";
			   new KlikSocket().start();
		}
	   }	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if(screenWidth-50<e1.getX()||screenHeight-50<e1.getY()){}else{
			// Slow scrolls are damped: a move under 20 px adds distanceY·|distanceY|/20 to skrol,
			// while 20 px or more replaces skrol. Two 4 px moves add 0.8 each, sending "S0" and
			// then "S1".
			sY=Math.abs(distanceY/20);
			if(sY>=1)skrol=distanceY;
			else skrol+=sY*distanceY;			
			porukaKlik = "S"+(int)skrol;
			// The reset comes after the message is built, so fractions below 1 carry over to the
			// next call.
			if(skrol>=1||skrol<=-1)skrol=0;
			params1.leftMargin = (int) e2.getX()-50;
			params1.topMargin = (int) e2.getY()-50;
			prst.setAlpha(1f);
			prst.setLayoutParams(params1);
			new KlikSocket().start();
		}
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {		
		params1.leftMargin = (int) e.getX()-50;
		params1.topMargin = (int) e.getY()-50;				
		prst.setAlpha(1f);
		prst.setLayoutParams(params1);
		klikAnimacija();
		// While dragging, a tap sends "drop" as well as "LKlik", and drag mode is cleared.
		if(ruka){
			slikaRuke.setImageResource(R.drawable.ruka);
			porukaKlik = "drop";
			new KlikSocket().start();
			ruka=false;
		}
		// "drop" and "LKlik" travel on separate threads and connections, so this code does not fix
		// the order in which they arrive.
		porukaKlik = "LKlik";
		new KlikSocket().start();		
		return false;
	} 
	//Kraj touchlisteneri	
	//ANIMACIJE
	public void animacijaGore(){
		// Starts the strelica1, strelica2 and strelica3 animations on three arrow images;
		// animacijaLijevo does the same for the other three.
		anim1 = AnimationUtils.loadAnimation(this, R.anim.strelica1);
	    ImageView imageView = (ImageView) findViewById(R.id.imageView3);
	    imageView.startAnimation(anim1);
	    anim2 = AnimationUtils.loadAnimation(this, R.anim.strelica2);
	    ImageView imageView2 = (ImageView) findViewById(R.id.imageView4);
	    imageView2.startAnimation(anim2);
	    anim3 = AnimationUtils.loadAnimation(this, R.anim.strelica3);
	    ImageView imageView3 = (ImageView) findViewById(R.id.imageView5);
	    imageView3.startAnimation(anim3);        
	}
	public void animacijaLijevo(){
	    anim4 = AnimationUtils.loadAnimation(this, R.anim.strelica1);
	    ImageView imageView4 = (ImageView) findViewById(R.id.imageView6);
	    imageView4.startAnimation(anim4);
	    anim5 = AnimationUtils.loadAnimation(this, R.anim.strelica2);
	    ImageView imageView5 = (ImageView) findViewById(R.id.imageView7);
	    imageView5.startAnimation(anim5);
	    anim6 = AnimationUtils.loadAnimation(this, R.anim.strelica3);	    
	    ImageView imageView6 = (ImageView) findViewById(R.id.imageView8);
	    imageView6.startAnimation(anim6);
	}
	public void klikAnimacija(){
		// Plays the click animation and hides the finger 80 ms later. The Timer runs on its own
		// thread, so the alpha change is posted to the view's UI thread.
		anim6 = AnimationUtils.loadAnimation(this, R.anim.klik);	    	    
		prst.startAnimation(anim6);
	    new Timer().schedule(new TimerTask() {	     
	        @Override
	        public void run() {
	        	prst.post(new Runnable() {
	                @Override
	                public void run() {
	                	prst.setAlpha(0f);
	                }
	            });              
	        }
	    }, 80);
	}
	public void dupliKlikAnimacija(){
		// Works like klikAnimacija, but with the double-click animation and a 160 ms delay.
		anim6 = AnimationUtils.loadAnimation(this, R.anim.dupliklik);	    	    
	    prst.startAnimation(anim6);
	    new Timer().schedule(new TimerTask() {	     
	        @Override
	        public void run() {
	        	prst.post(new Runnable() {
	                @Override
	                public void run() {
	                	prst.setAlpha(0f);
	                }
	            });              
	        }
	    }, 160);
	}	
	//KRAJ ANIMACIJE
	public void clickRuka(View v){
		// Toggles drag mode, sending "drop" or "drag" and swapping the hand image to match.
		if(ruka){
			slikaRuke.setImageResource(R.drawable.ruka);
			porukaKlik = "drop";
			new KlikSocket().start();
			ruka=false;
		}else{
			porukaKlik = "drag";
			new KlikSocket().start();
			ruka=true;
			slikaRuke.setImageResource(R.drawable.rukasklopi);			
		}		
	}
	public void uzimanjeSettingsa(){
		SharedPreferences adresa_server = this.getApplicationContext().getSharedPreferences("IPADRESA",MODE_PRIVATE);
    	SERVERIP = adresa_server.getString("adresa", "IPadresa");
    	SharedPreferences precizno_mis = PreferenceManager.getDefaultSharedPreferences(this);
    	// true maps to 0.3, which selects scaled movement; false maps to 0, which selects linear
    	// movement.
    	boolean switch_preference = precizno_mis.getBoolean("preciznost_Gyro", false);
    	if (switch_preference==true)PRAGSPORIJEGMISA=0.3f; 
    	else PRAGSPORIJEGMISA=0;
    	SharedPreferences ubrzanjeM = this.getApplicationContext().getSharedPreferences("GYROUBRZANJE",MODE_PRIVATE);
    	String brzina = ubrzanjeM.getString("GyroUbrzanje" , "33");
    	// Stored as a string; a non-numeric value throws NumberFormatException here.
    	UBRZAVANJEMISA = Integer.parseInt(brzina);
    	SharedPreferences velicinaEkrana = this.getApplicationContext().getSharedPreferences("VELICINA",MODE_PRIVATE);
    	VELEKRANA = velicinaEkrana.getString("velicina", "1366/765");
    	velicinaEk = VELEKRANA.split("/");
    	// The first part of the saved "a/b" size goes to ekranHeight and the second to ekranWidth;
    	// each is parsed as a float and truncated.
    	ekranHeight = (int) Float.parseFloat(velicinaEk[0]);
    	ekranWidth = (int) Float.parseFloat(velicinaEk[1]);
	}
	/**
	 * Opens one socket per port into s, in PORTA order; the first failure ends the loop and leaves
	 * the later entries unset.
	 */
	public class PostavljanjeSocketa extends Thread{
		public void run(){
			try {
				for(int i=0;i<brojSocketa;i++)s[i] = new Socket(SERVERIP,PORTA[i]);
			} catch (UnknownHostException e) {				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
	}
	public class SlanjePodataka extends Thread{
		int broj=0;
		String poruka = porukaSlanje; // the position when the thread is made, not when it runs
		Socket soket = new Socket(); // this thread's own, so no other send can close it
		SlanjePodataka(int broj){
			this.broj=broj;
		}
		public void run(){			
			try {		   
				// Connect waits at most 500 ms; any failure is printed, and finally still closes
				// the socket.
				soket.connect(new InetSocketAddress(SERVERIP, PORTA[broj]),500);
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(soket.getOutputStream())), true);
				out.println(poruka);	
				out.flush();
			}catch (Throwable e) {				
				e.printStackTrace();
			}finally{
				try {					
					soket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}			
			// Only clears this thread's interrupt flag; the thread ends right after.
			Thread.interrupted();
		}
	}
	public class KlikSocket extends Thread{
		String poruka = porukaKlik; // the message when the thread is made, not when it runs
		public void run(){	
			try {
				// Clicks use the single port 9045, apart from the position ports, with no connect
				// timeout and one connection per message.
				Socket klikS = new Socket(SERVERIP, 9045);
				PrintWriter outKlik = new PrintWriter(new BufferedWriter(
		                new OutputStreamWriter(klikS.getOutputStream())),
		                true); 
				outKlik.println(poruka);
				outKlik.flush();
				// Closing the writer also closes the socket's output stream, which closes the
				// socket.
				outKlik.close();
				klikS.close();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Thread.interrupted();			
		}
	}
}
