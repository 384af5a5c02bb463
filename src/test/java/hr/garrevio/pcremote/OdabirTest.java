/*
 * Robolectric tests of choosing a PC and a mode. RucniUnos takes a typed address and Odabir opens
 * the modes; both read from port 9046 the screen data Racunalo writes as a list of objects, and
 * Odabir saves it before a mode opens. With no answer, or an answer holding an unexpected class,
 * they show an error or go back to Pocetna.
 */
package hr.garrevio.pcremote;

import static hr.garrevio.pcremote.Racunalo.cekaj;
import static hr.garrevio.pcremote.Racunalo.procitaj;
import static hr.garrevio.pcremote.Racunalo.red;
import static hr.garrevio.pcremote.Racunalo.sljedeca;
import static hr.garrevio.pcremote.Racunalo.spremi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import hr.garrevio.surfaceview.ScreenDimensionHolder;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class OdabirTest {

	/**
	 * The error text the screens show as a toast or dialog message.
	 */
	static String tekstError() {
		return RuntimeEnvironment.getApplication().getString(R.string.tekstError);
	}

	@Test
	public void typedAddressIsSavedAfterAReplyAndAFailureGoesBack() throws Exception {
		spremi("DODATNAIP", "dodatnaip", "127.0.0.1");
		RucniUnos r = Robolectric.buildActivity(RucniUnos.class).setup().get();
		// The field starts with the address saved under DODATNAIP.
		assertEquals("127.0.0.1", ((EditText) r.findViewById(R.id.IPadressa)).getText().toString());
		try (Racunalo pc = new Racunalo(9046)) {
			// Row 1 is the connect button; with 9046 answering, the address is saved under both
			// keys and Odabir opens.
			red(r, 1).performClick();
			assertEquals(".Odabir", sljedeca(r));
		}
		assertEquals("127.0.0.1", procitaj("IPADRESA", "adresa"));
		assertEquals("127.0.0.1", procitaj("DODATNAIP", "dodatnaip"));

		// With the listener closed nothing answers, so the screen returns to Pocetna and shows the
		// error toast.
		r = Robolectric.buildActivity(RucniUnos.class).setup().get();
		red(r, 1).performClick();
		assertEquals(".Pocetna", sljedeca(r));
		cekaj(() -> tekstError().equals(ShadowToast.getTextOfLatestToast()));
		// The third control is only clicked, with nothing checked afterwards.
		red(Robolectric.buildActivity(RucniUnos.class).setup().get(), 2).performClick();
	}

	@Test
	public void modesReadTheScreenFirstAndExplorerOpensDirectly() throws Exception {
		spremi("IPADRESA", "adresa", "127.0.0.1");
		// Odabir shows its gyroscope button only when the package manager reports the gyroscope
		// feature.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
		Odabir o = Robolectric.buildActivity(Odabir.class).setup().get();
		assertEquals(View.VISIBLE, o.findViewById(R.id.gyroGumb).getVisibility());
		try (Racunalo pc = new Racunalo(9046)) {
			// Two screens: the total size and this list of bounds are what Odabir saves.
			pc.ekran = Arrays.<Object>asList("1920/1080", new java.util.ArrayList<String>(Arrays.asList("0/0/1920/1080", "1920/0/1280/1024")));
			// Rows 0 to 4 open the modes in this order.
			String[] ocekivano = { ".TouchPad", ".ScreenCast", ".Gyroscope", ".TV", ".Explorer" };
			for (int i = 0; i < ocekivano.length; i++) {
				red(o, i).performClick();
				assertEquals(ocekivano[i], sljedeca(o));
			}
			assertEquals("1920/1080", procitaj("VELICINA", "velicina"));
			assertEquals(Arrays.asList("0/0/1920/1080", "1920/0/1280/1024"), ScreenDimensionHolder.bounds);
		}
		// Once the PC is closed, a mode click shows the error dialog and starts nothing.
		red(o, 0).performClick();
		cekaj(() -> tekstError().equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertNull(shadowOf(o).getNextStartedActivity());
		// Row 5 goes back to Pocetna.
		red(o, 5).performClick();
		assertEquals(".Pocetna", sljedeca(o));
	}

	@Test
	public void noGyroscopeHidesItsButton() {
		Odabir o = Robolectric.buildActivity(Odabir.class).setup().get();
		assertEquals(View.GONE, o.findViewById(R.id.gyroGumb).getVisibility());
	}

	/** Only the classes that the screen data needs are read back. */
	@Test
	public void otherClassesInTheReplyAreRefused() throws Exception {
		spremi("IPADRESA", "adresa", "127.0.0.1");
		spremi("DODATNAIP", "dodatnaip", "127.0.0.1");
		try (Racunalo pc = new Racunalo(9046)) {
			// A HashMap in place of the screen list: Odabir shows a dialog and opens no mode.
			pc.ekran = Arrays.<Object>asList("1366/768", new HashMap<String, String>());
			Odabir o = Robolectric.buildActivity(Odabir.class).setup().get();
			red(o, 0).performClick();
			cekaj(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertNull(shadowOf(o).getNextStartedActivity());

			// A Date as the whole reply makes RucniUnos go back to Pocetna.
			pc.ekran = Arrays.<Object>asList(new Date());
			RucniUnos r = Robolectric.buildActivity(RucniUnos.class).setup().get();
			red(r, 1).performClick();
			assertEquals(".Pocetna", sljedeca(r));
		}
	}
}
