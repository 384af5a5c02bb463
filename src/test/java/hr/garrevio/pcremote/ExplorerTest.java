/*
 * Robolectric tests of Explorer, the file browser that sends to the PC on port 9050. The first
 * test lays out a temporary folder, checks the grid's order and icons, opens a subfolder, then
 * sends a file by dragging it and a folder by flinging it, reading back what Racunalo decodes from
 * each connection. The second checks that the sending tutorial opens only until its button is
 * pressed.
 */
package hr.garrevio.pcremote;

import static hr.garrevio.pcremote.Racunalo.cekaj;
import static hr.garrevio.pcremote.Racunalo.dodir;
import static hr.garrevio.pcremote.Racunalo.procitaj;
import static hr.garrevio.pcremote.Racunalo.spremi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates any missing parent folders, then writes the text as UTF-8.
	 */
	static void pisi(File f, String tekst) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), tekst.getBytes("UTF-8"));
	}

	/** Long press on an item, then it is dragged to the top bar, or flung up. */
	static void posalji(GridView grid, int pozicija, boolean baci) {
		View v = grid.getChildAt(pozicija);
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(dodir(t, MotionEvent.ACTION_DOWN, v.getLeft() + 10, v.getTop() + 10));
		// Running the main looper for one second with the finger down lets the long press fire
		// before the move starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(dodir(t, MotionEvent.ACTION_MOVE, 50, 300));
		// A drag goes from y 300 to y 20, where the top bar is, over two seconds; a fling goes
		// from 300 to 100 within 20 ms.
		grid.dispatchTouchEvent(dodir(t + (baci ? 10 : 1000), MotionEvent.ACTION_MOVE, 50, baci ? 200 : 20));
		grid.dispatchTouchEvent(dodir(t + (baci ? 20 : 2000), MotionEvent.ACTION_UP, 50, baci ? 100 : 20));
	}

	static int ikona(GridView grid, int pozicija) {
		ImageView slika = grid.getChildAt(pozicija).findViewById(R.id.pictureItem);
		// The resource id the drawable was made from, so each icon can be compared with an
		// R.drawable value.
		return shadowOf(slika.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsAFolderAndSendsFilesAndFolders() throws Exception {
		spremi("IPADRESA", "adresa", "127.0.0.1");
		// Marks the sending tutorial as seen so Explorer opens without starting TutorialEx.
		spremi("PREGLEDANO1", "pregledano1", "pregledano");
		File korijen = tmp.getRoot();
		pisi(new File(korijen, "a.txt"), "hello");
		pisi(new File(korijen, "D/x.txt"), "abc");
		pisi(new File(korijen, "D/E/y.txt"), "xyz");
		pisi(new File(korijen, "m.mp3"), "la");
		// an app with no icon of its own, so the system's adaptive icon stands in
		File manifest = new File(Files.createTempDirectory("app").toFile(), "AndroidManifest.xml");
		pisi(manifest, "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"hr.proba\"/>");
		// Builds app.apk with aapt from a manifest that names no icon; the test needs aapt on the
		// path and the framework resources at this file, and fails if aapt exits non-zero.
		assertEquals(0, new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", korijen + "/app.apk").inheritIO().start().waitFor());
		manifest.delete();
		manifest.getParentFile().delete();

		Intent i = new Intent(RuntimeEnvironment.getApplication(), Explorer.class).putExtra("putanja", korijen.getPath());
		Explorer e = Robolectric.buildActivity(Explorer.class, i).setup().get();
		assertEquals(korijen.getPath(), ((TextView) e.findViewById(R.id.pathAdresa)).getText().toString());
		GridView grid = e.findViewById(R.id.grid_view);
		// Four entries with the folder D first, then a.txt, app.apk and m.mp3; the files inside D
		// are not listed at this level.
		assertEquals(4, grid.getCount());
		assertEquals(R.drawable.folder, ikona(grid, 0));
		assertEquals(R.drawable.file, ikona(grid, 1));
		ImageView app = grid.getChildAt(2).findViewById(R.id.pictureItem);
		assertTrue(app.getDrawable() instanceof AdaptiveIconDrawable);
		assertEquals(R.drawable.muzika, ikona(grid, 3));

		// A folder click opens another Explorer for the subfolder rather than listing it in place.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent dalje = shadowOf(e).getNextStartedActivity();
		assertEquals(korijen.getPath() + "/D", dalje.getStringExtra("putanja"));

		try (Racunalo pc = new Racunalo(9050)) {
			posalji(grid, 1, false);
			// Racunalo reads a UTF header field and an int, then length, name and bytes for each
			// file; here that field is a single space, the int is 1 and one file follows.
			assertEquals("9050   1 a.txt=hello", pc.uzmi());
			cekaj(() -> e.getString(R.string.send).equals(ShadowToast.getTextOfLatestToast()));
			NotificationManager nm = (NotificationManager) e.getSystemService(Context.NOTIFICATION_SERVICE);
			// A finished send shows the R.string.send toast and posts notification 135.
			assertNotNull(shadowOf(nm).getNotification(135));

			// Waits until the first item is shown again, so the next long press lands on a visible
			// view.
			cekaj(() -> grid.getChildAt(0).getVisibility() == View.VISIBLE);
			posalji(grid, 0, true);
			// each folder comes on its own connection, in either order
			assertEquals("[9050 /D 2 x.txt=abc, 9050 /D/E 1 y.txt=xyz]", pc.uzmi(2));
		}
	}

	@Test
	public void sendingTutorialShowsUntilItsButtonIsPressed() {
		Explorer e = Robolectric.buildActivity(Explorer.class).setup().get();
		// On a first visit Explorer starts TutorialEx at once.
		Intent i = shadowOf(e).getNextStartedActivity();
		assertEquals(TutorialEx.class.getName(), i.getComponent().getClassName());
		TutorialEx t = Robolectric.buildActivity(TutorialEx.class, i).setup().get();
		// The button is the second child of the layout's root, as it has no id.
		Racunalo.red(t, 1).performClick();
		assertEquals("pregledano", procitaj("PREGLEDANO1", "pregledano1"));
		assertEquals(true, t.isFinishing());
		e = Robolectric.buildActivity(Explorer.class).setup().get();
		// Once the record is saved, a new Explorer starts nothing.
		assertNull(shadowOf(e).getNextStartedActivity());
	}
}
