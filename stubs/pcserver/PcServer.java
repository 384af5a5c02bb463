// Stand-in for the PC program that the app drives. It speaks the app's TCP protocol on every port
// and prints what it gets, but moves no real pointer, presses no real keys and controls no player:
// its "screen" is an image it draws itself, and sent files go to a folder.
//
// java stubs/pcserver/PcServer.java [address] [width/height] [x/y/w/h,x/y/w/h...] [player] [folder]
// defaults: 127.0.0.1, 1366/768, one screen of that size, no player, ./received
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class PcServer {
	static String velicina;
	static ArrayList<String> zasloni = new ArrayList<String>();
	static String player;
	static File mapa;
	static BufferedImage ekran;

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		InetAddress adresa = InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.1");
		velicina = args.length > 1 ? args[1] : "1366/768";
		String[] wh = velicina.split("/");
		int w = Integer.parseInt(wh[0]), h = Integer.parseInt(wh[1]);
		zasloni.addAll(Arrays.asList((args.length > 2 && !args[2].isEmpty() ? args[2] : "0/0/" + velicina).split(",")));
		player = args.length > 3 && !args[3].isEmpty() ? args[3] : null;
		mapa = new File(args.length > 4 ? args[4] : "received");
		ekran = nacrtajEkran(w, h);
		for (int port : new int[] { 9015, 9025, 9035, 9045, 9046, 9047, 9048, 9049, 9050 }) {
			ServerSocket server = new ServerSocket(port, 300, adresa);
			new Thread(() -> {
				while (true) {
					try {
						Socket s = server.accept();
						new Thread(() -> obradi(port, s)).start();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		System.out.println("listening on " + adresa.getHostAddress() + ", screen " + velicina);
	}

	// a gradient with a labelled 100 px grid, so every region of the screen differs
	static BufferedImage nacrtajEkran(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, new Color(x * 255 / w, y * 255 / h, 128).getRGB());
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		for (int x = 0; x < w; x += 100)
			for (int y = 0; y < h; y += 100) {
				g.drawRect(x, y, 100, 100);
				g.drawString(x + "," + y, x + 4, y + 14);
			}
		g.dispose();
		return img;
	}

	static void obradi(int port, Socket s) {
		try (s) {
			if (port == 9046) {
				ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
				oos.writeObject(velicina);
				oos.writeObject(zasloni);
				oos.flush();
				System.out.println("9046 sent " + velicina + " " + zasloni);
			} else if (port == 9050) {
				primiDatoteke(s);
			} else {
				String linija = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
				if (linija == null)
					return;
				System.out.println(port + " " + linija);
				if (port == 9048 && linija.equals("provjera") && player != null) {
					PrintWriter out = new PrintWriter(s.getOutputStream(), true);
					out.println(player);
				} else if (port == 9049) {
					posaljiSliku(linija, s.getOutputStream());
				}
			}
		} catch (IOException e) {
			// the app's scan reads only the size and closes, so 9046's second write can find it gone
			if (port != 9046 || !(e instanceof SocketException))
				e.printStackTrace();
		}
	}

	// "H/W/X/Y": width and height wanted, then the pan offset; the part is clipped to the screen
	static void posaljiSliku(String zahtjev, OutputStream out) throws IOException {
		String[] p = zahtjev.split("/");
		int x = Math.max(0, Math.min(Integer.parseInt(p[2]), ekran.getWidth() - 1));
		int y = Math.max(0, Math.min(Integer.parseInt(p[3]), ekran.getHeight() - 1));
		int w = Math.max(1, Math.min(Integer.parseInt(p[0]), ekran.getWidth() - x));
		int h = Math.max(1, Math.min(Integer.parseInt(p[1]), ekran.getHeight() - y));
		ImageIO.write(ekran.getSubimage(x, y, w, h), "png", out);
	}

	// UTF folder (" " for a single file), int entry count, then file records until the stream ends
	static void primiDatoteke(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		String folder = in.readUTF();
		int broj = in.readInt();
		File dir = folder.trim().isEmpty() ? mapa : new File(mapa, folder.substring(1));
		dir.mkdirs();
		System.out.println("9050 " + folder + " (" + broj + " entries)");
		while (true) {
			long duljina;
			try {
				duljina = in.readLong();
			} catch (EOFException e) {
				return;
			}
			File f = new File(dir, in.readUTF());
			try (FileOutputStream fos = new FileOutputStream(f)) {
				byte[] buf = new byte[8192];
				for (long ostalo = duljina; ostalo > 0;) {
					int n = in.read(buf, 0, (int) Math.min(buf.length, ostalo));
					if (n < 0)
						throw new EOFException(f + " ended early");
					fos.write(buf, 0, n);
					ostalo -= n;
				}
			}
			System.out.println("9050 stored " + f + " " + duljina + " bytes");
		}
	}
}
