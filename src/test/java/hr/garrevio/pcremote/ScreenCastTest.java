package hr.garrevio.pcremote;

import static hr.garrevio.pcremote.MisTest.povuci;
import static hr.garrevio.pcremote.MisTest.tap;
import static hr.garrevio.pcremote.Racunalo.spremi;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import hr.garrevio.surfaceview.ScreenView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreenCastTest {
	Racunalo pc;
	ActivityController<ScreenCast> ctl;
	ScreenCast sc;
	String zahtjev;

	@Before
	public void postavi() throws Exception {
		spremi("IPADRESA", "adresa", "127.0.0.1");
		ScreenCast.X = 0;
		ScreenCast.Y = 0;
		pc = new Racunalo(9045, 9049);
		Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, bos);
		pc.slika = bos.toByteArray();
		ctl = Robolectric.buildActivity(ScreenCast.class).setup();
		sc = ctl.get();
		zahtjev = "9049 " + sc.height + "/" + sc.width + "/0/0";
		assertEquals(zahtjev, pc.uzmi());
		// the next request comes only after the image went to ScreenView
		assertEquals(zahtjev, pc.uzmi());
	}

	@After
	public void zatvori() throws Exception {
		pc.close();
	}

	/** The next request that differs from the last one, then the frames stop. */
	String novi() throws Exception {
		String p;
		while ((p = pc.uzmi()).equals(zahtjev))
			;
		ctl.pause();
		return p;
	}

	/** The next click, past a frame request that the PC records after the pause cut it short. */
	String klik() throws Exception {
		String p;
		while ((p = pc.uzmi()).startsWith("9049"))
			;
		return p;
	}

	/** What ScreenView draws: which bytes, and which part of them onto its 800x480. */
	String crtez() {
		Canvas c = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		sc.view.onDraw(c);
		return shadowOf(c).getDescription();
	}

	@Test
	public void screenIsAskedForDrawnPannedAndClicked() throws Exception {
		// a view that has drawn nothing can be paused
		new ScreenView(sc).pause();
		assertEquals("Bitmap (800 x 480)\nBitmap for " + pc.slika.length
				+ " bytes at (0,0) with height=480 and width=800 taken from Rect(0, 0 - 800, 480)", crtez());
		povuci(sc, 200, 100, -50, -20);
		assertEquals("9049 " + sc.height + "/" + sc.width + "/50/20", novi());
		tap(sc, 100, 50, false);
		assertEquals("9045 LSC/150/70", klik());
		tap(sc, 100, 50, true);
		assertEquals("9045 DSC/150/70", klik());
		// quick taps each send their own place
		String[] ocekivano = new String[10], poslano = new String[10];
		for (int i = 0; i < 10; i++) {
			tap(sc, 10 + i, 10, false);
			ocekivano[i] = "9045 LSC/" + (60 + i) + "/30";
		}
		for (int i = 0; i < 10; i++)
			poslano[i] = klik();
		Arrays.sort(poslano);
		assertEquals(Arrays.toString(ocekivano), Arrays.toString(poslano));
	}

	/** A frame that never comes holds up no pause, and a screen opened before the PC waits for it. */
	@Test
	public void pauseCutsAHangingFrameAndTheScreenWaitsForThePc() throws Exception {
		byte[] slika = pc.slika;
		pc.slika = null;
		pc.poruke.clear();
		assertEquals(zahtjev, pc.uzmi());
		ctl.pause();
		pc.slika = slika;
		pc.poruke.clear();
		ctl.resume();
		assertEquals(zahtjev, pc.uzmi());
		ctl.pause();

		pc.close();
		PrintStream err = System.err;
		// every refused try prints its error
		System.setErr(new PrintStream(OutputStream.nullOutputStream()));
		try {
			ActivityController<ScreenCast> drugi = Robolectric.buildActivity(ScreenCast.class).setup();
			Racunalo.spavaj(100);
			pc = new Racunalo(9049);
			pc.slika = slika;
			assertEquals(zahtjev, pc.uzmi());
			drugi.pause();
		} finally {
			System.setErr(err);
		}
	}

	static MotionEvent prsti(long t, int akcija, float... x) {
		MotionEvent.PointerProperties[] svojstva = new MotionEvent.PointerProperties[x.length];
		MotionEvent.PointerCoords[] tocke = new MotionEvent.PointerCoords[x.length];
		for (int i = 0; i < x.length; i++) {
			svojstva[i] = new MotionEvent.PointerProperties();
			svojstva[i].id = i;
			svojstva[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			tocke[i] = new MotionEvent.PointerCoords();
			tocke[i].x = x[i];
			tocke[i].y = 100;
		}
		return MotionEvent.obtain(t, t, akcija, x.length, svojstva, tocke, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** Spreading two fingers asks for a smaller part of the PC's screen, drawn over the same area. */
	@Test
	public void twoFingersZoomIn() throws Exception {
		long t = SystemClock.uptimeMillis();
		int drugi = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		sc.dispatchTouchEvent(prsti(t, MotionEvent.ACTION_DOWN, 100));
		sc.dispatchTouchEvent(prsti(t + 10, drugi, 100, 200));
		// the gap grows by 100 and the middle moves 50 px
		sc.dispatchTouchEvent(prsti(t + 20, MotionEvent.ACTION_MOVE, 100, 300));
		int w = sc.width - 100;
		int h = (int) (sc.height - (float) sc.height / sc.width * 100);
		assertEquals("9049 " + h + "/" + w + "/0/0", novi());
		assertEquals("Bitmap (800 x 480)\nBitmap for " + pc.slika.length
				+ " bytes at (0,0) with height=480 and width=800 taken from Rect(0, 0 - " + h + ", " + w + ")", crtez());
	}
}
