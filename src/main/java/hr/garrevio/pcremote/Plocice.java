/*
 * Overlay of four tiles that slide in on create and slide out before any action. Each action waits
 * 330 ms on a Timer so the exit animations can play, then finishes and may open TV, SettingsTP or
 * Settings. The first tile toggles zoom: it sends "zoomStart" or "zoomStop" as one line to port
 * 9045 on a new socket and flips the static zoomSwitch, which also sets the tile's colour. A
 * single tap on the background or a sideways fling only closes the overlay.
 */
package hr.garrevio.pcremote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class Plocice extends Activity implements GestureDetector.OnGestureListener{

	String SERVERIP;
	Socket socket;
	Animation anim1;
	Animation anim2;
	Animation anim3;
	Animation anim4;
	RelativeLayout plocaZoom;
	/**
	 * Being static, the flag lasts across instances in the same process, so reopening the overlay
	 * shows the current zoom state.
	 */
	static Boolean zoomSwitch = false;
	String poruka;
	GestureDetector gDetector;
	private static final int SWIPE_MAX_OFF_PATH = 200;
	private static final int SWIPE_MIN_DISTANCE = 150;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plocice);
		
		// This is the same view as plocicaJedan below, the zoom tile.
		plocaZoom = (RelativeLayout) findViewById(R.id.plocicaPrva);
		if(zoomSwitch)
		plocaZoom.setBackgroundResource(R.color.gumbplavo);
		else
		plocaZoom.setBackgroundResource(R.color.gumb);
		
		SERVERIP = getApplicationContext().getSharedPreferences("IPADRESA", MODE_PRIVATE).getString("adresa", "IPadresa");

		anim1 = AnimationUtils.loadAnimation(Plocice.this, R.anim.plocica1);
		RelativeLayout plocicaJedan = (RelativeLayout) findViewById(R.id.plocicaPrva);
		plocicaJedan.startAnimation(anim1);

		anim2 = AnimationUtils.loadAnimation(Plocice.this, R.anim.plocica2);
		RelativeLayout plocicaDva = (RelativeLayout) findViewById(R.id.plocicaDruga);
		plocicaDva.startAnimation(anim2);

		anim3 = AnimationUtils.loadAnimation(Plocice.this, R.anim.plocica3);
		RelativeLayout plocicaTri = (RelativeLayout) findViewById(R.id.plocicaTreca);
		plocicaTri.startAnimation(anim3);

		anim4 = AnimationUtils.loadAnimation(Plocice.this, R.anim.plocica4);
		RelativeLayout plocicaCetiri = (RelativeLayout) findViewById(R.id.plocicaCetvrta);
		plocicaCetiri.startAnimation(anim4);
		
		// The activity is its own listener, and onTouchEvent passes every touch that reaches it to
		// this detector.
		gDetector = new GestureDetector(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onPovecalo(View v) {
		
		if(zoomSwitch == false)
	 	{poruka = "zoomStart";
	 	new ZoomSocket().start();
	 	zoomSwitch = true;
	 	plocaZoom.setBackgroundResource(R.color.gumbplavo);
	 	}
	 	else
	 	{poruka = "zoomStop";
	 	new ZoomSocket().start();
	 	zoomSwitch = false;
	 	plocaZoom.setBackgroundResource(R.color.gumb);
	 	}
		
		animacijeVan();
		// The TimerTask runs on the Timer's own thread, not the UI thread, 330 ms after the exit
		// animations begin.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				finish();
			}
		}, 330);

	}

	public void onDaljinski(View v) {
		animacijeVan();
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				// The next screen opens after the delay, and this overlay then closes.
				Intent intent = new Intent(Plocice.this, TV.class);
				startActivity(intent);
				overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);
				finish();
			}
		}, 330);

	}

	public void onInfo(View v) {
		animacijeVan();
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				Intent intent = new Intent(Plocice.this, SettingsTP.class);
				startActivity(intent);
				overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);
				finish();
			}
		}, 330);
	}

	public void onSettings(View v) {
		animacijeVan();
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				Intent intent = new Intent(Plocice.this, Settings.class);
				startActivity(intent);
				overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);
				finish();
			}
		}, 330);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return gDetector.onTouchEvent(me);
	}
	@Override
	   public boolean onDown(MotionEvent e) {
	      return false;
	   }
	 
	   @Override
	   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	         float velocityY) {
	      // More than 200 px of vertical drift means it is not a sideways swipe. For example, 300
	      // px across and 50 px down at 500 px/s closes the overlay, while 120 px across does
	      // nothing.
	      if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	         return false;

	      // It must travel more than 150 px sideways, faster than 200 px/s, in either direction.
	      if(Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
	      {
				animacijeVan();
				new Timer().schedule(new TimerTask() {

					@Override
					public void run() {
						finish();
					}
				}, 330);
	      }
	      return false;
	   }

	   @Override
	   public void onLongPress(MotionEvent e) 
	   {	   
	   }

	   @Override
	   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	         float distanceY) {
		   
	      return false;
	   }

	   @Override
	   public void onShowPress(MotionEvent e) {   
	   }

	   @Override
	   public boolean onSingleTapUp(MotionEvent e) {

			// Any tap that no tile handles closes the overlay with the same delayed exit.
			animacijeVan();
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
					finish();
				}
			}, 330);
	      return false;
	   }
	   

	public void animacijeVan() {
		
		// The fields are reused for the reverse animations, replacing the entry animations loaded
		// in onCreate.
		anim1 = AnimationUtils.loadAnimation(Plocice.this, R.anim.plocica1_nazad);

		RelativeLayout plocicaJedan = (RelativeLayout) findViewById(R.id.plocicaPrva);
		plocicaJedan.startAnimation(anim1);

		anim2 = AnimationUtils.loadAnimation(Plocice.this, R.anim.plocica2_nazad);

		RelativeLayout plocicaDva = (RelativeLayout) findViewById(R.id.plocicaDruga);
		plocicaDva.startAnimation(anim2);

		anim3 = AnimationUtils.loadAnimation(Plocice.this, R.anim.plocica3_nazad);

		RelativeLayout plocicaTri = (RelativeLayout) findViewById(R.id.plocicaTreca);
		plocicaTri.startAnimation(anim3);

		anim4 = AnimationUtils.loadAnimation(Plocice.this, R.anim.plocica4_nazad);

		RelativeLayout plocicaCetiri = (RelativeLayout) findViewById(R.id.plocicaCetvrta);
		plocicaCetiri.startAnimation(anim4);
	}

	
	public class ZoomSocket extends Thread {
	    @Override
		public void run() {
	        try {
	            // Each message opens a new connection, and the socket field is overwritten every
	            // time.
	            socket = new Socket(SERVERIP, 9045);
	            PrintWriter outKlik = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())),
	                    true);
	            // The computer reads the command as one text line, ended by the line terminator
	            // that println adds.
	            outKlik.println(poruka);
	            outKlik.flush();
	            outKlik.close();

	            socket.close();
	        } catch (UnknownHostException e) {
	            e.printStackTrace();
	        } catch (IOException e) {

	            e.printStackTrace();
	        }
	    }
	}
}
