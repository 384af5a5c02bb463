/*
 * Start screen for choosing a control mode. It reads the saved server address and shows the
 * gyroscope button only on devices with a gyroscope. Each mode button except the explorer first
 * calls socketi on a worker thread. socketi fetches a String and a List of strings from the
 * computer on port 9046, keeps the list in ScreenDimensionHolder.bounds and the string in the
 * "VELICINA" preferences, and the thread then starts the chosen activity. A network failure shows
 * an error dialog on the UI thread. dijalog holds the connecting dialog from alertSpajanje;
 * onPause, onStop and the error dialog's button cancel it.
 */
package hr.garrevio.pcremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import hr.garrevio.surfaceview.ScreenDimensionHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

public class Odabir extends Activity {

	Activity activity;
	EditText unosAdrese;
	String IPadresa;
	AlertDialog dijalog;
	RelativeLayout gyro;
	RelativeLayout tv;
	RelativeLayout explor;

	NetworkInfo mWifi;
	ConnectivityManager connManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_odabir);
		activity = this;

		// The address is read only here, so a value saved later is not seen until this activity is
		// created again.
		IPadresa = getApplicationContext().getSharedPreferences("IPADRESA", MODE_PRIVATE).getString("adresa", "IPadress");

		gyro = (RelativeLayout) findViewById(R.id.gyroGumb);
		tv = (RelativeLayout) findViewById(R.id.tvGumb);
		explor = (RelativeLayout) findViewById(R.id.explorerGumb);

		boolean imaGyro = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
		// Showing the gyroscope button also swaps the backgrounds of the explorer and TV buttons.
		if (imaGyro) {
			explor.setBackgroundResource(R.drawable.plavigumb);
			tv.setBackgroundResource(R.drawable.bijeligumb);
			gyro.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_pocetna, menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			// dijalog stays null until alertSpajanje has run, so cancel can throw here; the empty
			// catch absorbs that.
			dijalog.cancel();
		} catch (Exception e) {
		}

		super.onStop();
	}

	@Override
	protected void onPause() {
		try {
			dijalog.cancel();
		} catch (Exception e) {
		}
		super.onPause();
	}

	public void pokreniGyroscope(View v) {
		// The socket work runs on its own thread because Android does not allow network I/O on the
		// main thread.
		new Thread() {
			public void run() {
				try {
					socketi();
					Intent intent = new Intent(Odabir.this, Gyroscope.class);
					startActivity(intent);
					overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);
				} catch (UnknownHostException e) {
					alertERROR();
					e.printStackTrace();
				} catch (IOException e) {
					alertERROR();
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void pokreniTouchPad(View v) {
		new Thread() {
			public void run() {
				try {
					socketi();
					Intent intent = new Intent(Odabir.this, TouchPad.class);
					startActivity(intent);
					overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);
				} catch (UnknownHostException e) {
					alertERROR();
					e.printStackTrace();
				} catch (IOException e) {
					alertERROR();
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void pokreniSC(View v) {
		new Thread() {
			public void run() {
				try {

					// The dialog is posted to the UI thread and runs alongside socketi. It goes
					// away when onPause runs as ScreenCast opens, or when the error dialog's
					// button is pressed.
					alertSpajanje();
					socketi();
					Intent intent = new Intent(Odabir.this, ScreenCast.class);
					startActivity(intent);
					overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);
				} catch (UnknownHostException e) {
					alertERROR();
					e.printStackTrace();
				} catch (IOException e) {
					alertERROR();
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void pokreniExplorer(View v) {
		new Thread() {
			public void run() {

				// The explorer needs no screen data from the computer, so no socket is opened
				// first.
				Intent intent = new Intent(Odabir.this, Explorer.class);
				startActivity(intent);
				overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);
			}
		}.start();
	}

	public void pokreniTV(View v) {

		new Thread() {
			public void run() {
				try {
					socketi();
					Intent intent = new Intent(Odabir.this, TV.class);
					startActivity(intent);
					overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);
				} catch (UnknownHostException e) {
					alertERROR();
					e.printStackTrace();
				} catch (IOException e) {
					alertERROR();
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void vratiSe(View v) {

		Intent intent = new Intent(this, Pocetna.class);

		startActivity(intent);
		overridePendingTransition(R.anim.slideanim_out_left, R.anim.slideanim_left);
		finish();
	}

	public void alertWIFI() {
		new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.naslovError).setMessage(R.string.wifiporuka).setPositiveButton(R.string.gumbError, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		}).show();
	}

	public void alertERROR() {
		// alertERROR is called from worker threads, so the dialog has to be built on the UI
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.naslovError).setMessage(R.string.tekstError).setPositiveButton(R.string.gumbError, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						try {
							// The button closes the error dialog and also cancels any connecting
							// dialog still open.
							dijalog.cancel();
						} catch (Exception e) {
						}
					}
				}).show();
			}

		});
	}

	public void alertSpajanje() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				dijalog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.naslovSpajanje).setMessage(R.string.tekstSpajanje).show();
			}

		});
	}

	// dohvaca velicinu i granice ekrana s racunala
	public void socketi() throws UnknownHostException, IOException {
		// Screen data uses port 9046, separate from the 9045 port that Plocice uses for commands.
		Socket s = new Socket(IPadresa, 9046);

		String poruka = "";
		List<String> bounds = null;

		InputStream is = s.getInputStream();

		ObjectInputStream ois = new ObjectInputStream(is) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class<?> c = super.resolveClass(desc);
				// Only String, String[], Object[] and java.util List classes are resolved. Any
				// other class raises InvalidClassException, an IOException, so the calling thread
				// shows the error dialog.
				if (c == String.class || c == String[].class || c == Object[].class
						|| (List.class.isAssignableFrom(c) && c.getName().startsWith("java.util."))) {
					return c;
				}
				throw new InvalidClassException(desc.getName(), "unexpected class in screen data");
			}
		};

		try {
			// The computer must send the size string first and the bounds list second, in the same
			// order these reads expect.
			poruka = (String) ois.readObject();
			bounds = (List<String>) ois.readObject();
		}

		catch (ClassNotFoundException e) {
			// Here the exception is only logged, and the values stored below stay "" and null.
			e.printStackTrace();
		}

		// A static field lets the activity started next read the bounds without passing them in
		// the intent.
		ScreenDimensionHolder.bounds = bounds;

		SharedPreferences settings = getApplicationContext().getSharedPreferences("VELICINA", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("velicina", poruka);
		// commit writes synchronously, so the size is saved before startActivity runs on this
		// thread.
		editor.commit();

		ois.close();
		s.close();
	}
}
