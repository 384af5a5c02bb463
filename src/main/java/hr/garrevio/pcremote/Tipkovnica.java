/*
 * Relays typing from the on-screen text field to a PC over TCP port 9047, opening a new connection
 * for each key. After each edit, the TextWatcher compares the text length with the previous length
 * in brSlova and sends either the last character or "brisi", while tekst shows the word being
 * typed. An editor action sends "enter" and sets a flag so that the next text change sends
 * nothing. A GestureDetector on the field, the label and the activity closes the screen on a
 * single tap or on some flings, and the soft keyboard is hidden when the activity pauses or stops.
 */
package hr.garrevio.pcremote;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class Tipkovnica extends Activity implements OnGestureListener {

	EditText tipkovnicaTekst;
	TextView tekst;
	GestureDetector gDetector;
	View.OnTouchListener gestureListener;
	String porukaTipka;
	String SERVERIP;
	/**
	 * Text length after the last handled change. It starts at 0, so the first letter counts as an
	 * addition.
	 */
	int brSlova;
	boolean enter=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tipkovnica);
		overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);
		gDetector = new GestureDetector(this);
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gDetector.onTouchEvent(event);
			}
		};
		tipkovnicaTekst = (EditText) findViewById(R.id.tipkovnica);
		tekst = (TextView) findViewById(R.id.tekst);
		tipkovnicaTekst.setOnTouchListener(gestureListener);
		tekst.setOnTouchListener(gestureListener);
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("IPADRESA", MODE_PRIVATE);
		SERVERIP = settings.getString("adresa", "IPadresa");
		brSlova=0;
		tipkovnicaTekst.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				porukaTipka="enter";
				new TipkaSocket().start();
				Log.e("enter","poslan");
				// The next afterTextChanged call sends nothing, leaves brSlova unchanged and
				// clears this flag.
				enter=true;
				return false;
			}
		});
		tipkovnicaTekst.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				if(!enter){
					String str = ""+s;
					// Example: typing "c" after "ab" gives brSlova 2 and str "abc", so "c" is sent
					// and 3 stored. Deleting back to "ab" gives 3 > 2, so "brisi" is sent. An
					// equal length, such as one replaced character, sends the last character.
					if(brSlova>str.length()){
						porukaTipka="brisi";
					}
					else porukaTipka=str.substring(str.length()-1, str.length());
					brSlova = str.length();
					// Shows the text after the last space. With no space, lastIndexOf gives -1, so
					// index 0 shows the whole text.
					tekst.setText(str.substring(str.lastIndexOf(" ")+1));
					new TipkaSocket().start();
				}
				enter=false;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Hides the soft keyboard of the field's window; onPause does the same.
	 */
	@Override
	protected void onStop() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(tipkovnicaTekst.getWindowToken(), 0);
		super.onStop();
	}

	@Override
	protected void onPause() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(tipkovnicaTekst.getWindowToken(), 0);
		super.onPause();
	}

	public boolean onTouchEvent(MotionEvent me) {
		return gDetector.onTouchEvent(me);
	}

	/**
	 * Returning false lets the touched field or label still handle the down event itself.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// sumaVisine is the sum of the two Y positions. Example: a fling from (100, 300) to (150,
		// 500) gives 50 and 800; 50 is not over 200 and 800 > 100, so the activity closes. Any
		// fling wider than 200 pixels does nothing.
		float sumaUdaljenosti = Math.abs(e1.getX() - e2.getX());
		float sumaVisine = e1.getY() + e2.getY();
		if (sumaUdaljenosti > 200) {

		} else if (sumaVisine > 100) {
			finish();
		}
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		finish();
		return false;
	}
	
	/**
	 * Sends "enter" without setting the enter flag, so the next text change is still sent.
	 */
	public void tipkaEnter(View v) {
		porukaTipka = "enter";
		new TipkaSocket().start();
	}

	/**
	 * Opens a connection to port 9047, writes the key as one line and closes; no reply is read. A
	 * failure only prints a stack trace, and that key is not sent.
	 */
	public class TipkaSocket extends Thread {
		String poruka = porukaTipka; // the key when the thread is made, not when it runs

		public void run() {
			try {
				Socket socket = new Socket(SERVERIP, 9047);
				PrintWriter outKlik = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);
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
