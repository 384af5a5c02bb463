/*
 * Robolectric tests of the pointer screens: TouchPad and Gyroscope are driven with touch and
 * gyroscope events, and the positions, clicks and scroll steps they send are read from a Racunalo
 * on 127.0.0.1. The helpers save a screen layout and build gestures from timed MotionEvents, whose
 * timing decides whether a screen sees a slow drag, a fling or a long press. The worked positions
 * follow from a new screen's pointer starting at 400/400, 3 px per touchpad pixel and 33 px per
 * unit of gyroscope value.
 */
package hr.garrevio.pcremote;

import static hr.garrevio.pcremote.Racunalo.dodir;
import static hr.garrevio.pcremote.Racunalo.sljedeca;
import static hr.garrevio.pcremote.Racunalo.spremi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import hr.garrevio.surfaceview.ScreenDimensionHolder;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MisTest {
	Sensor gyro;

	@Before
	public void postavi() {
		spremi("IPADRESA", "adresa", "127.0.0.1");
		spremi("PREGLEDANOTP", "pregledanotp", "pregledano");
		ekran("1366/768", "0/0/1366/768");
		// A gyroscope is added to the sensor manager so that nagni has a sensor to send its events
		// for.
		gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(gyro);
	}

	/** What Odabir saves from port 9046. */
	static void ekran(String velicina, String... zasloni) {
		// velicina is "width/height" of the whole desktop and each zasloni entry is
		// "left/top/width/height" of one screen; a 1280 wide screen to the right of a 1366 wide
		// one starts at left 1366, for a width of 2646 in all.
		spremi("VELICINA", "velicina", velicina);
		ScreenDimensionHolder.bounds = Arrays.asList(zasloni);
	}

	/** One finger put down at (x, y), moved by (dx, dy) and lifted slowly. */
	static void povuci(Activity a, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(dodir(t, MotionEvent.ACTION_DOWN, x, y));
		// The lift comes 2 s after the move, too slow to count as a fling.
		a.dispatchTouchEvent(dodir(t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy));
		a.dispatchTouchEvent(dodir(t + 2000, MotionEvent.ACTION_UP, x + dx, y + dy));
	}

	/** A quick swipe, fast enough to be a fling. */
	static void potegni(Activity a, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(dodir(t, MotionEvent.ACTION_DOWN, x, y));
		// Down, halfway and up within 20 ms, fast enough to count as a fling.
		a.dispatchTouchEvent(dodir(t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2));
		a.dispatchTouchEvent(dodir(t + 20, MotionEvent.ACTION_UP, x + dx, y + dy));
	}

	/** A tap, or with dugo a long press. */
	static void tap(Activity a, float x, float y, boolean dugo) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(dodir(t, MotionEvent.ACTION_DOWN, x, y));
		// One second of main-looper time with the finger down lets the long-press timeout fire.
		if (dugo)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		a.dispatchTouchEvent(dodir(SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y));
	}

	void nagni(float pitch, float roll) {
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[] { pitch, 0, roll }).build());
	}

	@Test
	public void touchpadMovesClicksAndOpensTheOtherScreens() throws Exception {
		// Positions rotate over 9025, 9035 and 9015, starting at 9025 on each new screen; clicks
		// and the hand button go to 9045.
		try (Racunalo pc = new Racunalo(9015, 9025, 9035, 9045)) {
			TouchPad tp = Robolectric.buildActivity(TouchPad.class).setup().get();
			assertNull(shadowOf(tp).getNextStartedActivity());
			povuci(tp, 100, 100, 150, 0);
			// From 400/400, a 150 px drag adds 3 × 150 = 450.
			assertEquals("9025 850/400", pc.uzmi());
			tap(tp, 100, 100, false);
			assertEquals("9045 LKlik", pc.uzmi());
			tap(tp, 100, 100, true);
			assertEquals("9045 DKlik", pc.uzmi());
			// The hand button toggles between drag and drop.
			tp.findViewById(R.id.ruka).performClick();
			assertEquals("9045 drag", pc.uzmi());
			tp.findViewById(R.id.ruka).performClick();
			assertEquals("9045 drop", pc.uzmi());
			// a tap while the hand is pressed lets go of the button, then clicks
			tp.findViewById(R.id.ruka).performClick();
			assertEquals("9045 drag", pc.uzmi());
			tap(tp, 100, 100, false);
			assertEquals("[9045 LKlik, 9045 drop]", pc.uzmi(2));
			// A fling leftward from the right edge opens Plocice; one upward from the bottom edge
			// opens Tipkovnica.
			potegni(tp, tp.screenWidth - 10, 100, -150, 0);
			assertEquals(".Plocice", sljedeca(tp));
			potegni(tp, 100, tp.screenHeight - 10, 0, -150);
			assertEquals(".Tipkovnica", sljedeca(tp));
		}
		spremi("PREGLEDANOTP", "pregledanotp", "nije");
		TouchPad tp = Robolectric.buildActivity(TouchPad.class).setup().get();
		// With the tutorial unseen, TouchPad starts SettingsTP first.
		assertEquals(".SettingsTP", sljedeca(tp));
	}

	@Test
	public void gyroscopeMovesThePointerAndTheMenuKeyOpensTheTiles() throws Exception {
		try (Racunalo pc = new Racunalo(9015, 9025, 9035, 9045)) {
			Gyroscope g = Robolectric.buildActivity(Gyroscope.class).setup().get();
			nagni(0, 1);
			// Roll 1 moves the pointer 33 px left: 400 - 33 = 367.
			assertEquals("9025 367/400", pc.uzmi());
			// inside the dead zone the pointer stays
			nagni(0.05f, 0.05f);
			assertEquals("9035 367/400", pc.uzmi());
			// a burst of moves: each position goes out once, whatever the order
			String[] ocekivano = new String[20];
			for (int i = 0; i < 20; i++) {
				nagni(0, -1);
				// Each tilt adds 33 to 367, so move i reaches 400 + 33i, and the ports start at
				// 9015 because the two earlier sends took 9025 and 9035.
				ocekivano[i] = (9015 + 10 * (i % 3)) + " " + (400 + 33 * i) + "/400";
			}
			Arrays.sort(ocekivano);
			assertEquals(Arrays.toString(ocekivano), pc.uzmi(20));
			tap(g, 100, 100, false);
			assertEquals("9045 LKlik", pc.uzmi());
			// every press of the menu key opens the tiles
			for (int i = 0; i < 2; i++) {
				g.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
				g.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
				assertEquals(".Plocice", sljedeca(g));
			}
			assertNull(shadowOf(g).getNextStartedActivity());
		}
	}

	@Test
	public void touchpadKeepsThePointerOnTheScreens() throws Exception {
		try (Racunalo pc = new Racunalo(9015, 9025, 9035)) {
			TouchPad tp = Robolectric.buildActivity(TouchPad.class).setup().get();
			// Three 200 px drags: 400 + 600 = 1000, then 1600 held at 1366, then y 1000 held at
			// 768; with one screen the limit is the width or height itself.
			povuci(tp, 50, 250, 200, 0);
			assertEquals("9025 1000/400", pc.uzmi());
			povuci(tp, 50, 250, 200, 0);
			assertEquals("9035 1366/400", pc.uzmi());
			povuci(tp, 50, 250, 0, 200);
			assertEquals("9015 1366/768", pc.uzmi());
			povuci(tp, 50, 250, 0, -200);
			assertEquals("9025 1366/168", pc.uzmi());

			ekran("2646/1024", "0/0/1366/768", "1366/0/1280/1024");
			tp = Robolectric.buildActivity(TouchPad.class).setup().get();
			povuci(tp, 50, 250, 150, 0);
			assertEquals("9025 850/400", pc.uzmi());
			// below the first screen, where no screen is: back to its bottom row
			povuci(tp, 50, 250, 0, 150);
			assertEquals("9035 850/767", pc.uzmi());
			// into the second screen, which is taller
			povuci(tp, 50, 250, 200, 0);
			// 850 + 600 = 1450 lies in the second screen, which starts at 1366, so the pointer
			// crosses over and keeps y 767.
			assertEquals("9015 1450/767", pc.uzmi());
			povuci(tp, 50, 250, 0, 100);
			// 767 + 300 = 1067 is held at 1023, the last row of the 1024 tall second screen.
			assertEquals("9025 1450/1023", pc.uzmi());

			// onto the right edge of the first screen, which is outside it
			ekran("850/868", "0/0/850/768", "0/768/850/100");
			tp = Robolectric.buildActivity(TouchPad.class).setup().get();
			povuci(tp, 50, 250, 150, 0);
			// 400 + 450 = 850 is one column past the first screen, and at y 400 the screen below
			// is not reached, so x is held at 849.
			assertEquals("9025 849/400", pc.uzmi());
		}
	}

	@Test
	public void gyroscopeKeepsThePointerOnTheScreens() throws Exception {
		try (Racunalo pc = new Racunalo(9015, 9025, 9035)) {
			ekran("420/410", "0/0/420/410");
			ActivityController<Gyroscope> prvi = Robolectric.buildActivity(Gyroscope.class).setup();
			nagni(-1, -1);
			// -1 on both axes moves 400/400 to 433/433, held at 420/410 on the single screen.
			assertEquals("9025 420/410", pc.uzmi());
			prvi.pause();

			ekran("820/410", "0/0/420/410", "420/0/400/300");
			ActivityController<Gyroscope> drugi = Robolectric.buildActivity(Gyroscope.class).setup();
			nagni(0, -1);
			// 433 is past the first screen and y 400 is below the 300 tall second screen, so x is
			// held at 419.
			assertEquals("9025 419/400", pc.uzmi());
			nagni(4, -1);
			// Pitch 4 moves y up by 132 to 268, so 419 + 33 = 452 now lies in the second screen.
			assertEquals("9035 452/268", pc.uzmi());
			nagni(-2, 0);
			// 268 + 66 = 334 is held at 299, the last row of the second screen.
			assertEquals("9015 452/299", pc.uzmi());
			drugi.pause();

			// onto the right edge of the first screen, which is outside it
			ekran("433/600", "0/0/433/500", "0/500/433/100");
			Robolectric.buildActivity(Gyroscope.class).setup();
			nagni(0, -1);
			// 400 + 33 = 433 is one column past the first screen, held at 432.
			assertEquals("9025 432/400", pc.uzmi());
		}
	}

	/** Small scroll steps add up until a whole step can be sent. */
	@Test
	public void scrollStripAddsUpSmallSteps() throws Exception {
		try (Racunalo pc = new Racunalo(9045)) {
			TouchPad tp = Robolectric.buildActivity(TouchPad.class).setup().get();
			long t = SystemClock.uptimeMillis();
			// screenWidth - 10 lies in the scroll strip at the right edge.
			float x = tp.screenWidth - 10;
			tp.dispatchTouchEvent(dodir(t, MotionEvent.ACTION_DOWN, x, 100));
			tp.dispatchTouchEvent(dodir(t + 10, MotionEvent.ACTION_MOVE, x, 130));
			assertEquals("9045 S-30", pc.uzmi());
			String[] ocekivano = { "9045 S0", "9045 S0", "9045 S-1", "9045 S0" };
			for (int i = 0; i < ocekivano.length; i++) {
				// Moves of 3 px each: the third one sends a whole step of -1, the others send S0.
				tp.dispatchTouchEvent(dodir(t + 20 + i * 10, MotionEvent.ACTION_MOVE, x, 133 + i * 3));
				assertEquals(ocekivano[i], pc.uzmi());
			}
		}
	}
}
