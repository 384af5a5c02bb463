/*
 * Shows one folder's contents as a grid and lets the user drag an entry onto the top bar to send
 * it over a socket to the address saved in preferences. Tapping a folder opens a new Explorer on
 * that path, so each level is its own activity and back closes one level. A long press starts a
 * drag: the cell is hidden, and a copy in the floating frame follows the finger through onScroll.
 * On release or fling, the copy either shrinks into the top bar via snapBack, which starts a
 * transfer, or flies back to the cell via vratiNatrag. Both end in vratiPostavke, which after 400
 * ms hides the copy, shows the cell and drops the drag touch listener, while SaljiFile and
 * SaljiFiles share two counters and one notification for progress.
 */
package hr.garrevio.pcremote;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class Explorer extends Activity {

	/**
	 * Grid cell being dragged; it is hidden during the drag, and vratiNatrag flies the frame back
	 * to its screen position before vratiPostavke shows it again.
	 */
	View ikona;

	File[] trenutni;
	/**
	 * Entry picked by the last long press, built from path and the adapter's name; snapBack reads
	 * it to choose between SaljiFile and SaljiFiles, and SaljiFile copies it when created.
	 */
	File fajl;

	RelativeLayout pozadina;
	RelativeLayout traka;
	RelativeLayout trakaPoz;
	/**
	 * Overlay made visible on long press and hidden by vratiPostavke; snapBack and vratiNatrag
	 * start their animations on it, while the frame they resize is layout.
	 */
	RelativeLayout okvir;
	/**
	 * Floating frame moved during a drag; its margin params are changed in place and applied with
	 * requestLayout.
	 */
	RelativeLayout layout;

	/**
	 * Set once a long press starts a drag; onScroll moves the frame only while it is true.
	 */
	Boolean povlacenje = false;

	/**
	 * When true, the next item click is swallowed and the flag cleared instead of opening a
	 * folder.
	 */
	Boolean kliknuto = false;
	// telefon vibra

	Vibrator v;

	// "Korjen" SDkartice
	String path;
	TextView tekst;
	ImageView slika;
	String ime;

	// ekran

	int width;
	int height;

	// grid view
	GridView gridView;
	/**
	 * Supplies the names in files[], indexed by grid position, which the click handlers join to
	 * path.
	 */
	KockaAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Opens the tutorial over this screen until the PREGLEDANO1 preference holds pregledano;
		// the default nije also triggers it on first run.
		SharedPreferences settings1 = getApplicationContext()
				.getSharedPreferences("PREGLEDANO1", MODE_PRIVATE);
		String pocetak1 = settings1.getString("pregledano1", "nije");

		if (!pocetak1.equals("pregledano")) {
			Intent intent = new Intent(this, TutorialEx.class);
			startActivity(intent);
		}
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(
				"IPADRESA", Context.MODE_PRIVATE);
		// Server address used by both send tasks; with nothing saved it falls back to the literal
		// IPadresa.
		SERVERIP = prefs.getString("adresa", "IPadresa");
		overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// The default root is the parent of external storage, cut at the last slash, so
		// /storage/emulated/0 becomes /storage/emulated.
		path = Environment.getExternalStorageDirectory().toString();
		int i = path.lastIndexOf("/");
		path = path.substring(0, i);
		// A child Explorer gets its folder in the putanja extra; on the first screen getExtras()
		// is null, the exception is swallowed and the default root stays.
		try {
			Intent j = getIntent();
			path = j.getExtras().getString("putanja");

		} catch (Exception e) {

		}
		setContentView(R.layout.activity_explorer);

		layout = (RelativeLayout) findViewById(R.id.layout);
		pozadina = (RelativeLayout) findViewById(R.id.pozadinaT);
		traka = (RelativeLayout) findViewById(R.id.gornjaTraka);
		trakaPoz = (RelativeLayout) findViewById(R.id.gornjaTrakaP);

		okvir = (RelativeLayout) findViewById(R.id.okvir);

		tekst = (TextView) findViewById(R.id.tekst);
		slika = (ImageView) findViewById(R.id.slika);
		RelativeLayout.LayoutParams lp;
		lp = (RelativeLayout.LayoutParams) slika.getLayoutParams();
		// Keeps the preview's top margin so non-image previews can restore it after an image
		// preview set it to 0.
		margina = lp.topMargin;

		// Fed only by the drag touch listener installed on long press, so flings and scrolls are
		// detected during a drag.
		final GestureDetector gdt = new GestureDetector(this, new GestureListener());

		final TextView pathAdresa = (TextView) findViewById(R.id.pathAdresa);
		pathAdresa.setText(path);
		gridView = (GridView) findViewById(R.id.grid_view);

		adapter = new KockaAdapter(this, path);

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Only folders that can be entered open; tapping a file or a locked folder does
				// nothing. Each folder opens in a new Explorer with the joined path, e.g.
				// /storage/emulated + / + 0.
				if (kliknuto == false) {
					ime = adapter.files[position];

					File f = new File(path + "/" + ime);
					if (f.isDirectory() && f.canExecute()) {
						Intent i = new Intent(getApplicationContext(),
								Explorer.class);
						i.putExtra("putanja", path + "/" + ime);
						startActivity(i);

					}
				} else {
					kliknuto = false;
				}
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				okvir.setVisibility(View.VISIBLE);
				ikona = view;
				ikona.setVisibility(View.INVISIBLE);
				povlacenje = true;

				Animation anim = AnimationUtils.loadAnimation(Explorer.this,
						R.anim.transparetnoon);

				pozadina.startAnimation(anim);
				anim = AnimationUtils.loadAnimation(Explorer.this,
						R.anim.trakaoff);

				traka.startAnimation(anim);
				ime = adapter.files[position];
				tekst.setText(ime);
				ImageView image = (ImageView) view
						.findViewById(R.id.pictureItem);
				fajl = new File(path + "/" + ime);
				// The suffix check is case-sensitive, so only these seven spellings count as
				// images and a.Jpg takes the else branch. Images get the cell size plus 30 and no
				// top margin; other entries keep margina and the icon's own size.
				if (ime.endsWith(".jpg") || ime.endsWith(".gif")
						|| ime.endsWith(".png") || ime.endsWith(".GIF")
						|| ime.endsWith(".JPG") || ime.endsWith(".jpeg")
						|| ime.endsWith(".PNG")) {
					ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) slika
							.getLayoutParams();
					marginLayoutParams.topMargin = 0;
					marginLayoutParams.height = ikona.getHeight() + 30;
					marginLayoutParams.width = ikona.getWidth() + 30;
					slika.requestLayout();

				} else {
					ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) slika
							.getLayoutParams();
					marginLayoutParams.topMargin = margina;
					marginLayoutParams.height = image.getHeight();
					marginLayoutParams.width = image.getWidth();
					slika.requestLayout();
				}
				slika.setImageDrawable(image.getDrawable());
				slika.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// Places the frame 15 px up and left of the cell and 30 px larger, so a cell at
				// (100, 400) sized 200x200 gives margins 85 and 385 and a 230x230 frame.
				int loc[] = new int[2];
				ikona.getLocationOnScreen(loc);
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layout
						.getLayoutParams();
				marginLayoutParams.leftMargin = loc[0] - 15;
				marginLayoutParams.topMargin = loc[1] - 15;
				marginLayoutParams.height = ikona.getHeight() + 30;
				marginLayoutParams.width = ikona.getWidth() + 30;
				layout.requestLayout();

				v.vibrate(100);

				// Takes over the grid's touch handling for the drag; returning true keeps the grid
				// from scrolling or clicking until vratiPostavke installs a listener that returns
				// false.
				gridView.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View view, MotionEvent event) {

						gdt.onTouchEvent(event);

						switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							// fling is set by onFling. gdt sees the event above before this
							// check, so a fling's ACTION_UP does not start a second animation.
							if (!fling) {
								// vrh is set by onScroll when the finger is within 38 px of the
								// top, so releasing over the bar sends the entry and releasing
								// anywhere else returns it.
								if (vrh) {
									snapBack(-30);
								} else {
									vratiNatrag();
								}
							} else {
								fling = false;
							}
						}

						return true;
					}
				});
				return true;
			}
		});

	}

	int mjestoX = 0;
	int mjestoY = 0;

	/**
	 * Has the public void (View) signature that a layout's onClick attribute needs; it closes this
	 * level as back does.
	 */
	public void onPovratak(View v) {
		onBackPressed();
	}

	/**
	 * Set by onFling so the ACTION_UP that ends a fling does not start a second animation; that
	 * ACTION_UP clears it.
	 */
	Boolean fling = false;
	int margina;

	/**
	 * Frame size captured when a return or send animation starts; vratiPostavke puts it back after
	 * the frame was shrunk to 10 px or resized to the cell.
	 */
	int sizeX;
	int sizeY;

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Shrinks the frame toward the top bar, then starts the send. Margins move from their current
	 * values to x = width / 2 - 5 and y = Y, and each side goes to 10 px, over 200 ms with
	 * deceleration; at interpolated time 0.5 a 230-px side is 230 + (10 - 230) * 0.5 = 120.
	 */
	private void snapBack(int Y) {

		if (layout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {

			final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layout
					.getLayoutParams();
			final int startValueX = marginLayoutParams.leftMargin;
			final int endValueX = width / 2 - 5;
			final int startValueY = marginLayoutParams.topMargin;
			final int endValueY = Y;

			sizeX = marginLayoutParams.width;
			sizeY = marginLayoutParams.height;

			layout.clearAnimation();
			Animation a = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime,
						Transformation t) {

					marginLayoutParams.leftMargin = (int) (startValueX + (endValueX - startValueX)
							* interpolatedTime);

					marginLayoutParams.topMargin = (int) (startValueY + (endValueY - startValueY)
							* interpolatedTime);

					marginLayoutParams.height = (int) (sizeY + (10 - sizeY)
							* interpolatedTime);

					marginLayoutParams.width = (int) (sizeX + (10 - sizeX)
							* interpolatedTime);

					layout.requestLayout();
				}
			};

			a.setDuration(200);
			a.setInterpolator(new DecelerateInterpolator());
			okvir.startAnimation(a);

			// A folder that cannot be entered is not sent and only shows a message; anything else
			// is sent after 400 ms, once the 200 ms animation has finished.
			if (fajl.isDirectory() && !fajl.canExecute()) {

				Toast.makeText(this,
						getResources().getString(R.string.tippodataka),
						Toast.LENGTH_LONG).show();
			} else {

				Timer timer = new Timer();

				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						// Timer runs its task on its own thread, so the work is posted to okvir to
						// start the AsyncTask and show the Toast on the UI thread.
						okvir.post(new Runnable() {
							public void run() {

								if (fajl.isDirectory()) {
									new SaljiFiles().execute(fajl.getName(),
											fajl.getAbsolutePath());
									Toast.makeText(
											Explorer.this,
											getResources().getString(
													R.string.sending),
											Toast.LENGTH_LONG).show();
								} else {
									new SaljiFile().execute();
									Toast.makeText(
											Explorer.this,
											getResources().getString(
													R.string.sending),
											Toast.LENGTH_LONG).show();

								}

							}
						});
					}

				};

				timer.schedule(task, 400);
			}

			// Runs at once rather than after the send, so the overlay cleanup and the send start
			// share the same 400 ms delay.
			vratiPostavke();
		}
	}

	/**
	 * Flies the frame back to the cell over 200 ms, then restores the screen without sending
	 * anything. It aims at the cell's exact corner and size, without the 15 px border added on
	 * long press.
	 */
	private void vratiNatrag() {

		if (layout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {

			final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layout
					.getLayoutParams();
			final int startValueX = marginLayoutParams.leftMargin;

			final int startValueY = marginLayoutParams.topMargin;

			sizeX = marginLayoutParams.width;
			sizeY = marginLayoutParams.height;

			int loc[] = new int[2];
			ikona.getLocationOnScreen(loc);

			final int endValueX = loc[0];
			final int endValueY = loc[1];

			layout.clearAnimation();
			Animation a = new Animation() {

				@Override
				protected void applyTransformation(float interpolatedTime,
						Transformation t) {

					marginLayoutParams.leftMargin = (int) (startValueX + (endValueX - startValueX)
							* interpolatedTime);

					marginLayoutParams.topMargin = (int) (startValueY + (endValueY - startValueY)
							* interpolatedTime);

					marginLayoutParams.height = (int) (sizeY + (ikona
							.getHeight() - sizeY) * interpolatedTime);

					marginLayoutParams.width = (int) (sizeX + (ikona
							.getWidth() - sizeX) * interpolatedTime);

					layout.requestLayout();
				}
			};

			a.setDuration(200);
			a.setInterpolator(new DecelerateInterpolator());
			okvir.startAnimation(a);

			vratiPostavke();

		}
	}

	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2,
				float velocityX, float velocityY) {

			// Upward flings faster than 200 px/s, with velocityY below -200, send the entry
			// wherever the finger is; all other flings, downward or slow, return it.
			if (velocityY >= -200) {
				vratiNatrag();
				fling = true;
			} else if (velocityY < -200) {
				snapBack(-30);
				fling = true;
			}

			return false;

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Centres the frame horizontally on the finger and puts its top edge at the finger; a
			// finger at x 500 with a 230-px frame gives a left margin of 385.
			if (povlacenje) {
				final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layout
						.getLayoutParams();

				marginLayoutParams.leftMargin = ((int) e2.getX())
						- marginLayoutParams.width / 2;
				marginLayoutParams.topMargin = ((int) e2.getY());

				layout.requestLayout();

				// Within 38 px of the top, the bar turns to gumb and vrh marks a drop target;
				// leaving that band restores gumbplavo, but only when vrh was true.
				if (e2.getY() <= 38) {
					vrh = true;
					trakaPoz.setBackgroundResource(R.color.gumb);

				} else {
					if (vrh) {
						trakaPoz.setBackgroundResource(R.color.gumbplavo);
					}
					vrh = false;
				}
			}
			return false;
		}

	}

	/**
	 * True while the finger is over the top bar; ACTION_UP reads it and vratiPostavke clears it.
	 */
	Boolean vrh = false;

	/**
	 * Restores the bar colour and animations at once. After 400 ms on the UI thread it hides the
	 * overlay, shows the cell, hands touches back to the grid and restores the frame size saved in
	 * sizeX and sizeY.
	 */
	public void vratiPostavke() {
		trakaPoz.setBackgroundResource(R.color.gumbplavo);

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.trakaon);

		traka.startAnimation(anim);
		anim = AnimationUtils.loadAnimation(this, R.anim.transparetnooff);

		pozadina.startAnimation(anim);

		vrh = false;

		Timer timer = new Timer();

		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				okvir.post(new Runnable() {
					public void run() {

						okvir.setVisibility(View.INVISIBLE);
						ikona.setVisibility(View.VISIBLE);

						// A listener returning false lets the grid handle touches normally again,
						// ending the drag mode set on long press.
						gridView.setOnTouchListener(new View.OnTouchListener() {

							public boolean onTouch(View view, MotionEvent event) {
								return false;

							}
						});

						final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layout
								.getLayoutParams();

						marginLayoutParams.height = sizeY;
						marginLayoutParams.width = sizeX;

						layout.requestLayout();
					}
				});
			}

		};

		timer.schedule(task, 400);

	}

	@Override
	public void onBackPressed() {

		// Closing ends only this folder's activity, which returns to the parent folder's Explorer
		// that started it.
		finish();
	}

	/*
	 * #################################################################
	 * ASYNCTASKOVI+SOKETI#################################################
	 * #################################################################
	 */
	String SERVERIP;

	/**
	 * Sends the single file in fajl over a new connection: UTF " " where SaljiFiles sends "/" plus
	 * a folder name, int count 1, then a long length, UTF name and the raw bytes. The class takes
	 * fajl when it is made, not its execute arguments, so a later long press can't change it.
	 */
	public class SaljiFile extends AsyncTask<File, Integer, String> {

		Notification notification;
		RemoteViews contentView;
		NotificationManager mManager;
		File file = fajl;
		ObjectOutputStream outStream;
		Socket socket;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Builds the notification on the UI thread before the send; onProgressUpdate rewrites
			// the progress bar and text in its custom view.
			mManager = (NotificationManager) Explorer.this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			notification = new Notification(R.drawable.logo, "Sending file",
					System.currentTimeMillis());

			contentView = new RemoteViews(Explorer.this.getPackageName(),
					R.layout.notifikacija);
			contentView.setTextViewText(R.id.text, "Progress:");

			notification.contentView = contentView;

		}

		@Override
		protected String doInBackground(File... parametar) {

			try {
				// Each send opens a new connection to port 9050 at SERVERIP; an IOException here
				// or later is caught below and only printed, which skips the rest, including the
				// ukupnoPoslanih increment.
				socket = new Socket(SERVERIP, 9050);

				// The total rises before sending and the sent count after, so with fresh counters
				// the notification shows 0/1 and then 1/1.
				ukupnoZaPoslati++;

				publishProgress(ukupnoPoslanih, ukupnoZaPoslati);

				BufferedOutputStream bos = new BufferedOutputStream(
						socket.getOutputStream());
				DataOutputStream dos = new DataOutputStream(bos);

				dos.writeUTF(" ");

				dos.writeInt(1);
				dos.flush();

				if (!file.isDirectory()) {

					long length = file.length();
					dos.writeLong(length);

					dos.flush();

					String name = file.getName();
					dos.writeUTF(name);

					dos.flush();

					FileInputStream fis = new FileInputStream(file);
					BufferedInputStream bis = new BufferedInputStream(fis);

					int theByte = 0;

					// Copies the file byte by byte into bos. dos writes straight into bos, so the
					// header written through dos and the raw bytes stay in order in one buffer.
					while ((theByte = bis.read()) != -1)
						bos.write(theByte);

					bos.flush();
					bis.close();

				}
				ukupnoPoslanih++;

				publishProgress(ukupnoPoslanih, ukupnoZaPoslati);

				dos.close();
				socket.close();

			} catch (IOException e) {
				System.out.println("Output stream Error!");
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// values[0] is the sent count and values[1] the total, and setProgressBar takes the
			// maximum before the progress. equals compares the boxed values, so 300/300 counts as
			// done where == on two Integer objects may not.
			notification.contentView.setProgressBar(R.id.progressBar, values[1], values[0], false);
			if (values[0].equals(values[1])) {
				notification.contentView
						.setTextViewText(R.id.text, getResources().getString(R.string.send));
			} else {
				notification.contentView.setTextViewText(R.id.text,
						getResources().getString(R.string.progress)
								+ values[0] + "/" + values[1]);
			}
			// Every task posts under id 135, so all sends share and overwrite one notification.
			mManager.notify(135, notification);

		}

		@Override
		protected void onPostExecute(String result) {
			// The counters are shared by all tasks, so the message appears only when every running
			// send has caught up.
			if (ukupnoPoslanih == ukupnoZaPoslati) {
				Toast.makeText(Explorer.this,
						getResources().getString(R.string.send),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Sends the files directly inside a folder over one connection. The header is UTF "/" plus the
	 * relative name, then an int entry count; parametar[0] is that name and parametar[1] the
	 * folder's absolute path.
	 */
	public class SaljiFiles extends AsyncTask<String, Integer, String> {

		Notification notification;
		RemoteViews contentView;
		NotificationManager mManager;
		File file;
		ObjectOutputStream outStream;
		Socket socket;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mManager = (NotificationManager) Explorer.this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			notification = new Notification(R.drawable.logo, "Sending file",
					System.currentTimeMillis());

			contentView = new RemoteViews(Explorer.this.getPackageName(),
					R.layout.notifikacija);
			contentView.setTextViewText(R.id.text, "Progress:");

			notification.contentView = contentView;

		}

		@Override
		protected String doInBackground(String... parametar) {

			File[] files = new File(parametar[1]).listFiles();
			// A folder that cannot be listed is not sent, as snapBack does with the folder dragged.
			if (files == null)
				return getResources().getString(R.string.tippodataka);
			try {
				socket = new Socket(SERVERIP, 9050);
				BufferedOutputStream bos = new BufferedOutputStream(
						socket.getOutputStream());
				DataOutputStream dos = new DataOutputStream(bos);

				dos.writeUTF("/" + parametar[0]);
				dos.flush();

				// The count covers every listed entry, subfolders included, and the same number is
				// added to the shared total.
				dos.writeInt(files.length);
				dos.flush();

				ukupnoZaPoslati = ukupnoZaPoslati + files.length;

				publishProgress(ukupnoPoslanih, ukupnoZaPoslati);
				for (File file : files) {

					if (!file.isDirectory()) {

						long length = file.length();
						dos.writeLong(length);

						dos.flush();

						String name = file.getName();
						dos.writeUTF(name);

						dos.flush();

						FileInputStream fis = new FileInputStream(file);
						BufferedInputStream bis = new BufferedInputStream(fis);

						int theByte = 0;

						while ((theByte = bis.read()) != -1)
							bos.write(theByte);
						bos.flush();
						bis.close();

					} else {
						// A subfolder is sent by its own task on its own connection, named
						// parent/child. A folder Pics holding a.jpg and x sends /Pics with count 2
						// and a record for a.jpg, then /Pics/x from the new task.
						String name = parametar[0] + "/" + file.getName();
						new SaljiFiles().execute(name, file.getAbsolutePath());
					}
					// A subfolder counts as sent once its task is started; its own entries join
					// the total only when that task runs.
					ukupnoPoslanih++;

					publishProgress(ukupnoPoslanih, ukupnoZaPoslati);
				}
				dos.close();
				socket.close();

			} catch (IOException e) {
				System.out.println("Output stream Error!");
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			notification.contentView.setProgressBar(R.id.progressBar, values[1], values[0], false);
			if (values[0].equals(values[1])) {
				notification.contentView
						.setTextViewText(R.id.text, getResources().getString(R.string.send));
			} else {
				notification.contentView.setTextViewText(R.id.text,
						getResources().getString(R.string.progress)
								+ values[0] + "/" + values[1]);
			}
			mManager.notify(135, notification);
		}

		@Override
		protected void onPostExecute(String result) {
			// A non-null result is the message for a folder that could not be listed; otherwise
			// the shared counters decide, as in SaljiFile.
			if (result != null) {
				Toast.makeText(Explorer.this, result, Toast.LENGTH_LONG).show();
			} else if (ukupnoPoslanih == ukupnoZaPoslati) {
				Toast.makeText(Explorer.this,
						getResources().getString(R.string.send),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Shared by every send task of this activity, and the code here only raises them, so totals
	 * build up across sends: a second one-file send shows 1/2, then 2/2.
	 */
	int ukupnoPoslanih = 0;
	int ukupnoZaPoslati = 0;
}
