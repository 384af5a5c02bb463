package hr.garrevio.pcremote;

import static hr.garrevio.pcremote.MisTest.povuci;
import static hr.garrevio.pcremote.MisTest.tap;
import static hr.garrevio.pcremote.Racunalo.cekaj;
import static hr.garrevio.pcremote.Racunalo.procitaj;
import static hr.garrevio.pcremote.Racunalo.sljedeca;
import static hr.garrevio.pcremote.Racunalo.spremi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EkraniTest {

	@Before
	public void postavi() {
		// The screens read the PC's address from here, so every send goes to the local Racunalo.
		spremi("IPADRESA", "adresa", "127.0.0.1");
		// Marks the touchpad tutorial as seen; otherwise TouchPad opens SettingsTP first, as
		// MisTest shows.
		spremi("PREGLEDANOTP", "pregledanotp", "pregledano");
		MisTest.ekran("1366/768", "0/0/1366/768");
	}

	@Test
	public void keyboardSendsEachCharacterDeletionAndEnter() throws Exception {
		// Port 9047 gets one line per key: the character itself, "brisi" for a deletion or
		// "enter".
		try (Racunalo pc = new Racunalo(9047)) {
			Tipkovnica k = Robolectric.buildActivity(Tipkovnica.class).setup().get();
			EditText polje = k.findViewById(R.id.tipkovnica);
			polje.append("a");
			assertEquals("9047 a", pc.uzmi());
			polje.append("b");
			assertEquals("9047 b", pc.uzmi());
			assertEquals("ab", ((TextView) k.findViewById(R.id.tekst)).getText().toString());
			// Deleting the second character sends one "brisi", not the remaining text.
			polje.getText().delete(1, 2);
			assertEquals("9047 brisi", pc.uzmi());
			polje.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			assertEquals("9047 enter", pc.uzmi());
			// the new line that Enter puts in the field is not sent as a character
			polje.append("c");
			assertEquals("9047 c", pc.uzmi());
			// typed quickly, each key still goes out once
			String[] ocekivano = new String[26];
			for (int i = 0; i < 26; i++) {
				char tipka = (char) ('a' + i);
				polje.getText().append("" + tipka);
				ocekivano[i] = "9047 " + tipka;
			}
			// The 26 keys are appended without waiting, so their lines may come in any order;
			// uzmi(26) sorts them, and a to z is already sorted, so the expected array needs no
			// sort.
			assertEquals(Arrays.toString(ocekivano), pc.uzmi(26));
			// A plain tap at (100, 400) finishes the keyboard.
			tap(k, 100, 400, false);
			assertTrue(k.isFinishing());
		}
	}

	@Test
	public void tilesToggleZoomAndOpenTheirScreens() throws Exception {
		// The first tile toggles zoom on 9045: its first click sends zoomStart and finishes the
		// screen, and the same click on a fresh Plocice sends zoomStop, so the state outlives the
		// activity.
		try (Racunalo pc = new Racunalo(9045)) {
			Plocice p = Robolectric.buildActivity(Plocice.class).setup().get();
			p.findViewById(R.id.plocicaPrva).performClick();
			assertEquals("9045 zoomStart", pc.uzmi());
			cekaj(p::isFinishing);
			p = Robolectric.buildActivity(Plocice.class).setup().get();
			p.findViewById(R.id.plocicaPrva).performClick();
			assertEquals("9045 zoomStop", pc.uzmi());
		}
		// The other three tiles each start their own screen, checked by short class name.
		int[] plocice = { R.id.plocicaDruga, R.id.plocicaTreca, R.id.plocicaCetvrta };
		String[] ekrani = { ".TV", ".SettingsTP", ".Settings" };
		for (int i = 0; i < plocice.length; i++) {
			Plocice p = Robolectric.buildActivity(Plocice.class).setup().get();
			p.findViewById(plocice[i]).performClick();
			assertEquals(ekrani[i], sljedeca(p));
		}
		Plocice p = Robolectric.buildActivity(Plocice.class).setup().get();
		// A tap at (5, 5) only closes the tiles and starts nothing.
		tap(p, 5, 5, false);
		cekaj(p::isFinishing);
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void precisionSwitchesChangeHowFarThePointerGoes() throws Exception {
		// the defaults that Pocetna writes on the first start: precision on
		PreferenceManager.setDefaultValues(RuntimeEnvironment.getApplication(), R.xml.settings, true);
		// Positions go out in turn on 9025, 9035 and 9015, which is why the move after the
		// settings change arrives on 9035.
		try (Racunalo pc = new Racunalo(9015, 9025, 9035)) {
			ActivityController<TouchPad> tp = Robolectric.buildActivity(TouchPad.class).setup();
			// a move under 20 px goes slower with precision on
			povuci(tp.get(), 100, 100, 18, 0);
			// From 400/400, an 18 px move with precision on adds 48, where the factor of 3 used
			// without precision would add 54.
			assertEquals("9025 448/400", pc.uzmi());

			Settings s = Robolectric.buildActivity(Settings.class).setup().get();
			// Runs pending main-looper work so the preference list is built before its rows are
			// clicked.
			shadowOf(Looper.getMainLooper()).idle();
			ListView lista = s.getListView();
			// Row 0 is the touchpad precision switch; the click turns preciznost_touchPad from
			// true to false.
			lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
			assertFalse(PreferenceManager.getDefaultSharedPreferences(s).getBoolean("preciznost_touchPad", true));
			// each switch turned off the first time is mirrored too
			assertEquals("0", procitaj("TOUCHPRECIZNOST", "TouchPreciznost"));
			lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 0);
			assertEquals("0", procitaj("GYROPRECIZNOST", "GyroPreciznost"));

			// After pause and resume TouchPad moves with the new setting but keeps its pointer:
			// 448 plus 3 × 18 gives 502.
			tp.pause().resume();
			povuci(tp.get(), 100, 100, 18, 0);
			assertEquals("9035 502/400", pc.uzmi());
		}
	}

	@Test
	public void touchpadTutorialRecordsPageFiveAndClosesAfterIt() {
		// "nije" marks the tutorial unseen, so the test can watch SettingsTP record it.
		spremi("PREGLEDANOTP", "pregledanotp", "nije");
		SettingsTP s = Robolectric.buildActivity(SettingsTP.class).setup().get();
		ViewPager pager = s.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Pager item 2 records nothing yet; the record is written at item 3.
		assertEquals("nije", procitaj("PREGLEDANOTP", "pregledanotp"));
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("pregledano", procitaj("PREGLEDANOTP", "pregledanotp"));
		assertFalse(s.isFinishing());
		// page five is shown, though the pager has made page six behind it
		pager.setCurrentItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(s.isFinishing());
		// Only item 5 finishes the screen.
		pager.setCurrentItem(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.isFinishing());
	}
}
