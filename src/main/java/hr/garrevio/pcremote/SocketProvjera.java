package hr.garrevio.pcremote;

import android.app.Activity;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One probe of Pocetna's scan: a host that answers on port 9046 with a non-empty String becomes
 * a row in Pocetna's list.
 */
public class SocketProvjera extends Thread {
	String host;
	Activity activity;

	public SocketProvjera(String host, Activity activity) {
		this.host = host;
		this.activity = activity;
	}

	public void run() {
		Socket s = new Socket();
		try {
			// 253 of these run at once and most hosts answer nothing, so both waits are short.
			s.connect(new InetSocketAddress(host, 9046), 1000);
			s.setSoTimeout(2000);
			ObjectInputStream ois = new ObjectInputStream(s.getInputStream()) {
				// A String needs no class, so any class or proxy in the reply is refused.
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException {
					throw new InvalidClassException(desc.getName(), "unexpected class in reply");
				}
				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException {
					throw new InvalidClassException("proxy", "unexpected class in reply");
				}
			};
			String poruka = (String) ois.readObject();
			if (!poruka.isEmpty()) {
				final String ime = InetAddress.getByName(host).getHostName();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Pocetna.nacrtajKomp(ime, host);
					}
				});
			}
		} catch (Exception e) {
			// nobody there, or not the PC program: no row
		}
		try {
			s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
