/*
 * Shows the PC's screen and turns touches into remote clicks. While the screen is resumed, a
 * SocketScreen thread repeats one cycle: connect to port 9049, send a line with the zoom size and
 * pan offset, read bytes until the PC closes, and pass them to ScreenView.setSlika. Taps and long
 * presses send "LSC/x/y" or "DSC/x/y" over a new KlikSocket connection on port 9045. Two-finger
 * scrolls change ekranH and ekranW, one-finger scrolls move X and Y, and the next frame request
 * carries both. onResume starts the thread, and onPause stops it through radi and the socket.
 */
package hr.garrevio.pcremote;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import hr.garrevio.surfaceview.ScreenView;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class ScreenCast extends Activity implements GestureDetector.OnGestureListener{

	File outputfile;
	GestureDetector gDetector;
	/**
	 * volatile because onPause closes it from the UI thread while SocketScreen opens and reads it.
	 */
	volatile Socket s;
	PrintWriter out;
	String SERVERIP;
	int height;
	int width;
	ScreenView view;
	int ekranHeight;
	int ekranWidth;
	volatile boolean radi=true;
	public static Bitmap img=null;
	
	boolean dvaPrsta = false;
	 boolean smjerZoom = true;
	 float prethodniRazmak=0;
	 float razmak;
	 float zoomX;
	 float zoomY;
	
	private static final int SWIPE_MIN_DISTANCE = 60;
	private static final int SWIPE_MAX_OFF_PATH = 200;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	/**
	 * Pan offset, sent with each frame request and added to tap coordinates.
	 */
	static int X=0;
	static int Y=0;
	float omjerX;
	float omjerY;
	/**
	 * Zoom size: 800 by 480 only for the first setZoom, after which onCreate sets it to the
	 * display size.
	 */
	float ekranH=800;
	float ekranW=480;
	
	SocketScreen objektScreen;
	String porukaKlik;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		view= new ScreenView(this);
	    setContentView(view);    
	    gDetector = new GestureDetector(this);
		SERVERIP=getApplicationContext().getSharedPreferences("IPADRESA", MODE_PRIVATE).getString("adresa", "IPadresa");
		SharedPreferences settings=getApplicationContext().getSharedPreferences("VELICINA", MODE_PRIVATE);
		// Stored as "a/b" and parsed as floats, then truncated: the default gives ekranHeight 1366
		// and ekranWidth 765.
		String velicina=settings.getString("velicina", "1366/765");
		String [] velicinaEk=velicina.split("/");
		ekranHeight=(int) Float.parseFloat(velicinaEk[0]);
		ekranWidth=(int) Float.parseFloat(velicinaEk[1]);
		view.setZoom((int)ekranH, (int)ekranW);
		Display display= getWindowManager().getDefaultDisplay();
		Point size= new Point();
		display.getSize(size);
		 // In landscape, size.x is the long side; the code keeps it in height and size.y in width,
		 // and the fling and tap maths below use them that way.
		 height=size.x;
		 width=size.y;
		 
		 ekranH=height;
		 ekranW=width;
		 omjerX=1;
		 // The display's long/short ratio, e.g. 1280/720 ≈ 1.78, so each zoom step changes ekranH
		 // 1.78 times as much as ekranW and keeps the shape.
		 omjerY=ekranH/ekranW;
	}
	
	@Override
    protected void onPause() {		
		// radi is checked only between frames. The PC may keep the current frame waiting, so its
		// socket is closed to end the read before join.
		radi=false;
		try {
			s.close();
		} catch (Exception e) {
		}
		try {
			objektScreen.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		super.onPause();    	
	}
    @Override
    protected void onResume() {
    	radi=true;
    	// A Thread can be started only once, so each resume makes a new one.
    	objektScreen= new SocketScreen();
		objektScreen.start();
		super.onResume();
	}
    
    @Override
    protected void onStop() {
		radi=false;
		try {
			// onPause has already joined this thread, so this join returns at once.
			objektScreen.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		super.onStop();
	}
    
    @Override
	public boolean onTouchEvent(MotionEvent me) {
    	
    	// Set before the gesture detector runs, so onScroll knows whether this is a pinch.
    	if(me.getPointerCount()==2){
    		dvaPrsta=true;
    		}else
    		dvaPrsta=false;
    	
    	switch (me.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if(me.getPointerCount()==2){
		    // Only the horizontal gap between the two fingers is compared with the previous gap,
		    // prethodniRazmak. A growing gap means zoom in.
		    razmak = Math.abs(me.getX(0) - me.getX(1));
		    if (razmak > prethodniRazmak)
		     smjerZoom = true; // zoom in
		    else
		     smjerZoom = false; // zoom out
		    prethodniRazmak = razmak;
	}
		}
    	return gDetector.onTouchEvent(me);
    }
    
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {	
		// A fling that starts with x above 1230 on a 1280 px wide display and moves left over 60
		// px at more than 100 px/s opens Plocice.
		if (e1.getX()>height-50
		        &&e1.getX()<=height) { 
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				 Intent intent= new Intent(this, Plocice.class);		
					startActivity(intent);
		}}
		// A fling with more than 200 px of sideways travel skips the bottom check. Otherwise, one
		// that starts in the bottom 70 px and moves up over 60 px opens Tipkovnica and forces the
		// soft keyboard up.
		if(Math.abs(e1.getX() -e2.getX())>SWIPE_MAX_OFF_PATH){
		}else if(e1.getY() > width-70
		        && e1.getY()<=width) {
			if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
				Intent intent= new Intent(this, Tipkovnica.class);		
				startActivity(intent);
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}}
	
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Scales the touch by the zoom ratio and adds the pan offset: with ekranW 360 over width
		// 720 and X 100, x 400 becomes 0.5*400+100 = 300.
		int omjX=(int) ((ekranW/width)*e.getX()+X);
		int omjY= (int) ((ekranH/height)*e.getY()+Y);
		porukaKlik="DSC/"+omjX+"/"+omjY;
		new KlikSocket().start();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		 // Each step changes the zoom size by twice the larger scroll distance: with distance 10
		 // and omjerY 1.78, zooming in takes 20 from ekranW and 35.6 from ekranH, and zooming out
		 // adds them.
		 if (dvaPrsta) { 
		     if (Math.abs(distanceX) > Math.abs(distanceY)) {
		      if (!smjerZoom){
		       ekranW =ekranW
		               + Math.abs(omjerX*(distanceX*2));
		       ekranH = ekranH
		               + Math.abs(omjerY*(distanceX*2));
		      }else{
		       ekranW =  ekranW
		         - Math.abs(omjerX*(distanceX*2));
		       ekranH =  ekranH
		         - Math.abs(omjerY*(distanceX*2));
		      }
		     }else{
		      if (!smjerZoom){
		       ekranW = ekranW
		         + Math.abs(omjerX*(distanceY*2));
		       ekranH = ekranH
		         + Math.abs(omjerY*(distanceY*2));
		      }else{ 
		       ekranW =  ekranW
		         - Math.abs(omjerX*(distanceY*2));
		       ekranH =  ekranH
		         - Math.abs(omjerY*(distanceY*2));
		      }
		     }

		     view.setZoom((int)ekranH, (int) ekranW);
		  }else{
		   // The distances are the previous minus the current position, so dragging left raises X.
		   X+=(int)distanceX;
		   Y+=(int)distanceY;
		  }
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		int omjX=(int) ((ekranW/width)*e.getX()+X);
		int omjY= (int) ((ekranH/height)*e.getY()+Y);
		porukaKlik="LSC/"+omjX+"/"+omjY;
		new KlikSocket().start();
		return false;
	}
	public class SocketScreen extends Thread{
		public void run(){
			while(radi){
				// Without a connection this loop has no frame, so it tries again.
				try {
					// A new connection for each frame, since the PC marks a frame's end by closing
					// it.
					s= new Socket(SERVERIP, 9049);
				} catch (UnknownHostException e) {
					e.printStackTrace();
					continue;
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}
				try {
					out= new PrintWriter(new BufferedWriter(new OutputStreamWriter(s.getOutputStream())) ,true);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Request line is zoom height/zoom width/X/Y, e.g. 1280/720/0/0 before any zoom or
				// pan.
				out.println((int)ekranH+"/"+(int) ekranW+"/"+X+"/"+Y);	
				out.flush();		
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int bytecount=4096;
				byte[] buf= new byte[bytecount];
				InputStream IN= null;
					try {
						IN= s.getInputStream();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				BufferedInputStream BuffIN= new BufferedInputStream(IN,bytecount);
				try {
					// Reads until -1, when the PC closes the connection; bytecount is reused as
					// each read's count.
					while ((bytecount = BuffIN.read(buf, 0, buf.length)) != -1)
					{
						bos.write(buf, 0, bytecount);
						bos.flush();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				byte[] slika= bos.toByteArray();
				// a frame cut short by onPause is not shown
				if(radi)
					view.setSlika(slika);
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				out.close();
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}}	
		}}
	/**
	 * One short connection on port 9045 per tap, carrying one line. porukaKlik is read when the
	 * thread is made, so a quick second tap can't change it.
	 */
	public class KlikSocket extends Thread{
		String poruka = porukaKlik;
		public void run(){
			 Socket klikS = null;
			 PrintWriter outKlik= null;
			try {
				klikS = new Socket(SERVERIP, 9045);
				outKlik= new PrintWriter(new BufferedWriter( new OutputStreamWriter(klikS.getOutputStream())) , true);
				outKlik.println(poruka);
				outKlik.flush();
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
