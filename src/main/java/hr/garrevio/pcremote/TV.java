/*
 * Sends player control commands from this screen to a PC over TCP port 9048, opening a new
 * connection for each command. On each resume, PlayerUpaljen asks the PC which player is running
 * and turns the reply into a display name stored in MODRADA. On the UI thread it then shows that
 * name and enables the buttons that player gets; the dialog in odabirPlayera sets MODRADA the same
 * way by hand. Every button handler writes MODRADA, a slash and a command name into the shared
 * poruka field, then starts a TVSocket, which copies the field at once and sends it as one line.
 * The four hold buttons send one command on press and a matching Up command on release.
 */
package hr.garrevio.pcremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class TV extends Activity{

	Button gumbOdabira, playstop, mute, fullscr, sub, subplus, subminus,
			naprijed, nazad, tise, glasnije;

	String[] listaPlayera;
	/**
	 * Display name of the current player. It prefixes every command and decides which buttons
	 * postavljanjeGumba disables. It is set by the selection dialog or by PlayerUpaljen.
	 */
	String MODRADA;
	/**
	 * Command built by the last button handler. The TVSocket constructor reads it on the UI thread
	 * right after the handler sets it.
	 */
	String poruka;

	String SERVERIP;
	
	/**
	 * Written only by PlayerUpaljen: first the raw reply line, then the mapped display name.
	 */
	String izabraniPlayer = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tv);
		overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("IPADRESA", MODE_PRIVATE);
		// Address saved under "adresa" in IPADRESA. If none is saved, the string "IPadresa" is
		// used as the host name.
		SERVERIP= settings.getString("adresa", "IPadresa");

		// Loaded from the same array the selection dialog lists, so a tapped item's index picks
		// the matching name here.
		listaPlayera = getResources().getStringArray(R.array.lista_playera);
		gumbOdabira = (Button) findViewById(R.id.gumb_odabir);
		playstop = (Button) findViewById(R.id.playstop);
		mute = (Button) findViewById(R.id.muteGumb);
		fullscr = (Button) findViewById(R.id.fullScr);
		sub = (Button) findViewById(R.id.sub);
		subplus = (Button) findViewById(R.id.sumbplus);
		subminus = (Button) findViewById(R.id.subminus);
		naprijed = (Button) findViewById(R.id.gumbNaprijed);
		nazad = (Button) findViewById(R.id.gumbNazad);
		tise = (Button) findViewById(R.id.gumbTise);
		glasnije = (Button) findViewById(R.id.gumbGlasnije);

        // Press and release each send their own command over their own connection. ACTION_DOWN
        // sends gumbNaprijed and ACTION_UP sends gumbNaprijedUp, and returning true consumes both.
        // Any other action returns false and sends nothing.
        naprijed.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN ){
                    gumbNaprijed();
                    Log.e("GUMB", "DOWN");
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    gumbNaprijedUp();
                    Log.e("GUMB","UP");
                }else return false;
                return true;
            }
        });

        // Same press and release pattern, for gumbNazad and gumbNazadUp; the next two listeners do
        // the same for the volume commands.
        nazad.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN ){
                    gumbNazad();
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    gumbNazadUp();
                }else return false;
                return true;
            }
        });

        tise.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN ){
                    gumbTise();
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    gumbTiseUp();
                }else return false;
                return true;
            }
        });

        glasnije.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN ){
                    gumbGlasnije();
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    gumbGlasnijeUp();
                }else return false;
                return true;
            }
        });
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		// Started on every resume, so returning to this screen asks the PC again which player is
		// running.
		new PlayerUpaljen().start();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void odabirPlayera(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(R.string.odabirPlayera)
				.setItems(R.array.lista_playera,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								// The value of which is the tapped item's position in
								// R.array.lista_playera, the same array listaPlayera holds.
								MODRADA=listaPlayera[which];
								gumbOdabira.setText(MODRADA);
								postavljanjeGumba();
							}
						});
		builder.create();
		builder.show();
	}

	/**
	 * Handlers that take a View have the click-handler signature. The ones without a View are
	 * called from the touch listeners set up in onCreate.
	 */
	public void gumbOff(View v){
		poruka=MODRADA+"/gumbOff";
		new TVSocket().start();
	}
	
	public void gumbFull(View v){
		poruka=MODRADA+"/gumbFull";
		new TVSocket().start();
	}
	
	public void gumbTiho(View v){
		poruka=MODRADA+"/gumbTiho";
		new TVSocket().start();
	}
	
	public void gumbSub(View v){
		poruka=MODRADA+"/gumbSub";
		new TVSocket().start();
	}
	
	public void gumbSubPlus(View v){
		poruka=MODRADA+"/gumbSubPlus";
		new TVSocket().start();
	}
	
	public void gumbSubMinus(View v){
		poruka=MODRADA+"/gumbSubMinus";
		new TVSocket().start();
	}
	
	/**
	 * With MODRADA "VLC player", pressing sends "VLC player/gumbGlasnije" and releasing sends "VLC
	 * player/gumbGlasnijeUp".
	 */
	public void gumbGlasnije(){
		poruka=MODRADA+"/gumbGlasnije";
		new TVSocket().start();
	}
	
	public void gumbGlasnijeUp(){
		poruka=MODRADA+"/gumbGlasnijeUp";
		new TVSocket().start();
	}
	
	public void gumbNazad(){
		poruka=MODRADA+"/gumbNazad";
		new TVSocket().start();
	}
	
	public void gumbNazadUp(){
		poruka=MODRADA+"/gumbNazadUp";
		new TVSocket().start();
	}
	
	public void gumbPlayStop(View v){
		poruka=MODRADA+"/gumbPlayStop";
		new TVSocket().start();
	}
	
	public void gumbNaprijed(){
		poruka=MODRADA+"/gumbNaprijed";
		new TVSocket().start();
	}
	
	public void gumbNaprijedUp(){
		poruka=MODRADA+"/gumbNaprijedUp";
		new TVSocket().start();
	}
	
	public void gumbTise(){
		poruka=MODRADA+"/gumbTise";
		new TVSocket().start();
	}
	
	public void gumbTiseUp(){
		poruka=MODRADA+"/gumbTiseUp";
		new TVSocket().start();
	}
	
	/**
	 * Resets all ten controls to enabled and fully opaque, then disables the ones the current
	 * player lacks and dims them to 0.25 alpha. The reset is what lets a switch work: without it,
	 * moving from RealPlayer to VLC player would leave mute and the three subtitle buttons off. A
	 * name matching no branch leaves every button on.
	 */
	public void postavljanjeGumba() {
		playstop.setEnabled(true);
		mute.setEnabled(true);
		fullscr.setEnabled(true);
		sub.setEnabled(true);
		subplus.setEnabled(true);
		subminus.setEnabled(true);
		naprijed.setEnabled(true);
		nazad.setEnabled(true);
		tise.setEnabled(true);
		glasnije.setEnabled(true);
		playstop.setAlpha(1f);
		mute.setAlpha(1f);
		fullscr.setAlpha(1f);
		sub.setAlpha(1f);
		subplus.setAlpha(1f);
		subminus.setAlpha(1f);
		naprijed.setAlpha(1f);
		nazad.setAlpha(1f);
		tise.setAlpha(1f);
		glasnije.setAlpha(1f);
		// BS player, VLC player, GOM player and UMPlayer keep every button; their empty branches
		// match them and change nothing.
		if (MODRADA.equals("BS player") || MODRADA.equals("VLC player")) {

		} else if (MODRADA.equals("Windows Media Player")) {
			subminus.setEnabled(false);
			subplus.setEnabled(false);
			subminus.setAlpha(0.25f);
			subplus.setAlpha(0.25f);
		} else if (MODRADA.equals("KMPlayer")) {
			subminus.setEnabled(false);
			subplus.setEnabled(false);
			subminus.setAlpha(0.25f);
			subplus.setAlpha(0.25f);
		} else if (MODRADA.equals("RealPlayer")) {
			subminus.setEnabled(false);
			subplus.setEnabled(false);
			sub.setEnabled(false);
			mute.setEnabled(false);
			subminus.setAlpha(0.25f);
			subplus.setAlpha(0.25f);
			sub.setAlpha(0.25f);
			mute.setAlpha(0.25f);
		} else if (MODRADA.equals("GOM player") || MODRADA.equals("UMPlayer")) {

		} else if (MODRADA.equals("Full player")) {
			subminus.setEnabled(false);
			subplus.setEnabled(false);
			sub.setEnabled(false);
			subminus.setAlpha(0.25f);
			subplus.setAlpha(0.25f);
			sub.setAlpha(0.25f);
		}else if (MODRADA.equals("Power Point")) {
			subminus.setEnabled(false);
			sub.setEnabled(false);
			subplus.setEnabled(false);
			tise.setEnabled(false);
			glasnije.setEnabled(false);
			mute.setEnabled(false);
			subminus.setAlpha(0.25f);
			sub.setAlpha(0.25f);
			subplus.setAlpha(0.25f);
			tise.setAlpha(0.25f);
			glasnije.setAlpha(0.25f);
			mute.setAlpha(0.25f);
		}
	}

	/**
	 * Queries the PC once. It connects to port 9048, sends the line "provjera" and blocks in
	 * readLine until one line arrives or the PC closes the connection.
	 */
	public class PlayerUpaljen extends Thread {

		public void run() {
			try {
				Socket s = new Socket(SERVERIP,9048);
				PrintWriter outKlik = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(s.getOutputStream())), true);
				outKlik.println("provjera");
				outKlik.flush();
				
				BufferedReader input = new BufferedReader(new InputStreamReader(s.getInputStream()));
				izabraniPlayer = input.readLine();
				// server closed without replying: treat as unknown player
				if (izabraniPlayer == null) {
					izabraniPlayer = "";
				}
				
				input.close();
				outKlik.close();
				s.close();
				// Maps the PC's reply to the names postavljanjeGumba checks; for example, "vlc"
				// becomes "VLC player". Any other reply, including the empty string from a closed
				// connection, becomes the R.string.odabirPlayera text.
				if (izabraniPlayer.equals("bsplayer")) {
					izabraniPlayer="BS player";
				} else if (izabraniPlayer.equals("vlc")) {
					izabraniPlayer="VLC player";
				} else if (izabraniPlayer.equals("wmplayer")) {
					izabraniPlayer="Windows Media Player";
				} else if (izabraniPlayer.equals("POWERPNT")) {
					izabraniPlayer="Power Point";
				} else if (izabraniPlayer.equals("GOM")) {
					izabraniPlayer="GOM player";
				} else if (izabraniPlayer.equals("umplayer")) {
					izabraniPlayer="UMPlayer";
				} else if (izabraniPlayer.equals("KMPlayer")) {
					izabraniPlayer="KMPlayer";
				} else if (izabraniPlayer.equals("fullplayer")) {
					izabraniPlayer="Full player";
				} else if (izabraniPlayer.equals("realplay")) {
					izabraniPlayer="RealPlayer";
				} else {
					izabraniPlayer=getString(R.string.odabirPlayera);
				}
				// Assigned only after the reply is read and the socket closed. If any step fails,
				// the catch blocks print the trace and MODRADA and the buttons keep their previous
				// state.
				MODRADA=izabraniPlayer;
				// This thread is not the UI thread, so the view updates are posted to it. The
				// activity's handler takes them even while the button is not yet on the screen.
				runOnUiThread(new Runnable()
				{
				    public void run() {
						gumbOdabira.setText(MODRADA);
						postavljanjeGumba();
				    }
				});
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Thread.interrupted();
		}
	}
	
	/**
	 * Sends one command and expects nothing back. It opens a connection to port 9048, writes the
	 * command as one line, and closes without reading a reply.
	 */
	public class TVSocket extends Thread {
		String komanda = poruka; // the command when the thread is made, not when it runs

		public void run() {
			try {
				Socket socket = new Socket(SERVERIP,9048);
				PrintWriter outKlik = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);
				outKlik.println(komanda);
				outKlik.flush();
				outKlik.close();
				socket.close();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Thread.interrupted();
		}
	}

}
