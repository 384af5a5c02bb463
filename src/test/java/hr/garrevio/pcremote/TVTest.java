/*
 * Checks the TV remote screen against a fake PC listening on port 9048. Opening the activity sends
 * a check, and the PC's player reply picks which player the selector shows and which buttons work.
 * Each button then sends the chosen player's label and its own key. Choosing another player from
 * the dialog changes which buttons are enabled or dimmed.
 */
package hr.garrevio.pcremote;

import static hr.garrevio.pcremote.Racunalo.cekaj;
import static hr.garrevio.pcremote.Racunalo.spremi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TVTest {

	@Test
	public void remoteFindsThePlayerAndSendsItsCommands() throws Exception {
		spremi("IPADRESA", "adresa", "127.0.0.1");
		// Try-with-resources closes the fake PC even when an assertion fails.
		try (Racunalo pc = new Racunalo(9048)) {
			pc.player = "realplay";
			TV tv = Robolectric.buildActivity(TV.class).setup().get();
			assertEquals("9048 provjera", pc.uzmi());
			Button odabir = tv.findViewById(R.id.gumb_odabir);
			// The label changes only once the reply has come back, so the test waits for it
			// instead of asserting at once.
			cekaj(() -> odabir.getText().toString().equals("RealPlayer"));
			// Controls this player lacks are disabled and drawn at quarter opacity.
			for (int id : new int[] { R.id.sub, R.id.sumbplus, R.id.subminus, R.id.muteGumb }) {
				assertFalse(tv.findViewById(id).isEnabled());
				assertEquals(0.25f, tv.findViewById(id).getAlpha(), 0);
			}
			assertTrue(tv.findViewById(R.id.gumbTise).isEnabled());
			tv.findViewById(R.id.playstop).performClick();
			assertEquals("9048 RealPlayer/gumbPlayStop", pc.uzmi());
			// a quick tap: press and release both go out
			long t = SystemClock.uptimeMillis();
			tv.findViewById(R.id.gumbNaprijed).dispatchTouchEvent(Racunalo.dodir(t, MotionEvent.ACTION_DOWN, 5, 5));
			tv.findViewById(R.id.gumbNaprijed).dispatchTouchEvent(Racunalo.dodir(t + 50, MotionEvent.ACTION_UP, 5, 5));
			// A press and a release in one tap each send a message, the release with an "Up"
			// suffix.
			assertEquals("[9048 RealPlayer/gumbNaprijed, 9048 RealPlayer/gumbNaprijedUp]", pc.uzmi(2));

			odabir.performClick();
			// Index 8 in the dialog's list is the Power Point entry, as the next assertion shows.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
			assertEquals("Power Point", odabir.getText().toString());
			assertTrue(tv.findViewById(R.id.muteGumb).getAlpha() < 1);
			assertFalse(tv.findViewById(R.id.gumbTise).isEnabled());
			assertTrue(tv.findViewById(R.id.fullScr).isEnabled());
			tv.findViewById(R.id.fullScr).performClick();
			assertEquals("9048 Power Point/gumbFull", pc.uzmi());
		}
	}
}
