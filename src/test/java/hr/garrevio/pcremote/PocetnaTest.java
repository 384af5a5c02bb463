package hr.garrevio.pcremote;

import static hr.garrevio.pcremote.Racunalo.cekaj;
import static hr.garrevio.pcremote.Racunalo.procitaj;
import static hr.garrevio.pcremote.Racunalo.red;
import static hr.garrevio.pcremote.Racunalo.sljedeca;
import static hr.garrevio.pcremote.Racunalo.spremi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class PocetnaTest {

	/**
	 * The phone's Wi-Fi: connected or not, with a loopback address, so the scan covers 127.0.0.x.
	 * Like current phones, it lists no configured networks.
	 */
	static void wifi(boolean spojen) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.9"));
		shadowOf(wm).setConnectionInfo(info);
		// spojen sets the network's connected flag; the detailed state stays CONNECTED either way.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, spojen));
	}

	static ActivityController<Pocetna> pokreni() {
		ActivityController<Pocetna> ctl = Robolectric.buildActivity(Pocetna.class).setup();
		// every probe has ended before the test goes on
		cekaj(() -> Pocetna.threads.size() == 253);
		for (Thread t : Pocetna.threads) {
			try {
				// Each SocketProvjera waits 1 s to connect and 2 s to read, so 10 s covers a
				// probe.
				t.join(10000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return ctl;
	}

	@Test
	public void scanListsThePcAndTheRowOpensOdabir() throws Exception {
		spremi("PREGLEDANO", "pregledano", "pregledano");
		// With both keys in PREGLEDANO set, Pocetna starts nothing before the row is clicked.
		spremi("PREGLEDANO", "initialAlert", "pregledano");
		wifi(true);
		try (Racunalo pc = new Racunalo(9046)) {
			Pocetna p = pokreni().get();
			cekaj(() -> Pocetna.mainLayout.getChildCount() > 0);
			assertEquals(1, Pocetna.mainLayout.getChildCount());
			android.view.View red = Pocetna.mainLayout.getChildAt(0);
			assertEquals("127.0.0.1", ((TextView) red.findViewById(R.id.ajpi)).getText());
			// The row's name is the host name InetAddress gives for the address.
			assertEquals(InetAddress.getByName("127.0.0.1").getHostName(), ((TextView) red.findViewById(R.id.komp)).getText());
			// Clicking a row saves its address as the PC's, opens Odabir and finishes Pocetna.
			red.performClick();
			assertEquals("127.0.0.1", procitaj("IPADRESA", "adresa"));
			assertEquals(".Odabir", sljedeca(p));
			assertTrue(p.isFinishing());
		}
	}

	@Test
	public void firstStartOpensTutorialOnce() throws Exception {
		wifi(true);
		Pocetna p = pokreni().get();
		// With nothing saved, the first start opens Tutorial.
		Intent i = shadowOf(p).getNextStartedActivity();
		assertEquals(Tutorial.class.getName(), i.getComponent().getClassName());
		Tutorial t = Robolectric.buildActivity(Tutorial.class, i).setup().get();
		// Its button is the second child of the layout's root.
		red(t, 1).performClick();
		assertEquals(".Pocetna", sljedeca(t));
		p = pokreni().get();
		// After the tutorial's record, a second start opens nothing.
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	/** A phone whose hotspot check fails. */
	@Implements(WifiManager.class)
	public static class HotspotGreska extends ShadowWifiManager {
		/**
		 * isWifiApEnabled throws, as on a phone that refuses the hotspot check.
		 */
		@Implementation
		protected boolean isWifiApEnabled() {
			throw new SecurityException();
		}
	}

	@Test
	@Config(shadows = HotspotGreska.class)
	public void noWifiShowsTheAlert() throws Exception {
		spremi("PREGLEDANO", "pregledano", "pregledano");
		spremi("PREGLEDANO", "initialAlert", "pregledano");
		wifi(false);
		pokreni();
		// The Wi-Fi alert still appears, so the thrown check does not stop Pocetna.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wifiporuka),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
