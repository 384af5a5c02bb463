package hr.garrevio.pcremote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The PC's side for the tests: listens on 127.0.0.1 on the given ports and records each message
 * as "port text".
 */
class Racunalo implements AutoCloseable {
	final BlockingQueue<String> poruke = new LinkedBlockingQueue<String>();
	final List<ServerSocket> serveri = new ArrayList<ServerSocket>();
	/** What 9046 writes, object by object. */
	List<Object> ekran = Arrays.<Object>asList("1366/768", new ArrayList<String>(Arrays.asList("0/0/1366/768")));
	String player;
	/** What 9049 sends; null never answers. */
	byte[] slika = new byte[0];

	Racunalo(int... portovi) throws IOException {
		for (final int port : portovi) {
			final ServerSocket server = new ServerSocket();
			server.setReuseAddress(true);
			// a port that the test before closed can take a moment to come free
			for (int i = 0; !server.isBound(); i++) {
				try {
					server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 300);
				} catch (BindException e) {
					if (i == 50)
						throw e;
					spavaj(100);
				}
			}
			serveri.add(server);
			new Thread() {
				public void run() {
					try {
						while (true) {
							final Socket s = server.accept();
							new Thread() {
								public void run() {
									obradi(port, s);
								}
							}.start();
						}
					} catch (IOException e) {
						// closed
					}
				}
			}.start();
		}
	}

	void obradi(int port, Socket s) {
		try {
			if (port == 9046) {
				ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
				for (Object o : ekran)
					oos.writeObject(o);
				oos.flush();
			} else if (port == 9050) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				StringBuilder sb = new StringBuilder("9050 " + in.readUTF() + " " + in.readInt());
				try {
					while (true) {
						byte[] b = new byte[(int) in.readLong()];
						sb.append(" ").append(in.readUTF()).append("=");
						in.readFully(b);
						sb.append(new String(b, "UTF-8"));
					}
				} catch (EOFException e) {
					poruke.add(sb.toString());
				}
			} else {
				String linija = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				poruke.add(port + " " + linija);
				if (port == 9048 && player != null)
					new PrintWriter(s.getOutputStream(), true).println(player);
				// with no image the PC never answers, until the phone closes
				if (port == 9049 && slika == null)
					while (s.getInputStream().read() != -1)
						;
				else if (port == 9049)
					s.getOutputStream().write(slika);
			}
			s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The next message, running the main looper while it waits, for at most 10 s. */
	String uzmi() {
		cekaj(() -> !poruke.isEmpty());
		return poruke.poll();
	}

	/** The next n messages, sorted, for sends that may arrive in any order. */
	String uzmi(int n) {
		String[] p = new String[n];
		for (int i = 0; i < n; i++)
			p[i] = uzmi();
		Arrays.sort(p);
		return Arrays.toString(p);
	}

	@Override
	public void close() throws IOException {
		for (ServerSocket s : serveri)
			s.close();
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	static void cekaj(BooleanSupplier uvjet) {
		long kraj = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (uvjet.getAsBoolean())
				return;
			if (System.currentTimeMillis() > kraj)
				fail("timed out");
			spavaj(20);
		}
	}

	static void spavaj(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The activity that a started next, by its short name, waiting for it at most 10 s. */
	static String sljedeca(Activity a) {
		cekaj(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
	}

	/** Child i of the layout's root, for the controls that have no id. */
	static View red(Activity a, int i) {
		return ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i);
	}

	static void spremi(String datoteka, String kljuc, String vrijednost) {
		RuntimeEnvironment.getApplication().getSharedPreferences(datoteka, Context.MODE_PRIVATE)
				.edit().putString(kljuc, vrijednost).commit();
	}

	static String procitaj(String datoteka, String kljuc) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(datoteka, Context.MODE_PRIVATE)
				.getString(kljuc, null);
	}

	static MotionEvent dodir(long vrijeme, int akcija, float x, float y) {
		return MotionEvent.obtain(0, vrijeme, akcija, x, y, 0);
	}
}
