/*
 * Stand-in for the dash-camera device ("the recorder") that the app drives over the recorder's Wi-Fi.
 * Plain, own code, JDK only; it is not the device's software. It listens on three ports of this
 * machine (control, video download, audio download) and answers the app's frames from its own state
 * (the 256-byte config image as CNSConfig.setBytes reads it, clock, camera shown, who holds it) and
 * from an SD folder with NORMAL, EVENT, PARK and PHOTO.
 *
 * Run: java stubs/recorder/Recorder.java <sd folder> <control port> <video port> <audio port> [firmware]
 */
package recorder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import javax.imageio.ImageIO;

public class Recorder {
	private static final String[] FOLDERS = {"NORMAL", "EVENT", "PARK", "PHOTO"};
	private static final String NAME = "\\d{8}_\\d{6}_[NEPF][A-D]\\.(avi|jpg)";
	// setting request -> offset of its int in the config image
	private static final Map<Integer, Integer> SETTINGS = Map.ofEntries(
			Map.entry(40961, 0), Map.entry(40864, 8), Map.entry(40866, 12), Map.entry(40973, 16),
			Map.entry(40868, 20), Map.entry(40967, 24), Map.entry(40870, 28), Map.entry(40969, 32),
			Map.entry(40872, 36), Map.entry(40878, 40), Map.entry(40884, 44), Map.entry(40874, 48),
			Map.entry(40985, 52), Map.entry(40876, 56), Map.entry(40882, 60), Map.entry(40880, 64),
			Map.entry(40979, 140), Map.entry(40890, 144), Map.entry(40892, 148), Map.entry(40981, 152),
			Map.entry(41079, 152), Map.entry(41086, 188), Map.entry(41073, 192), Map.entry(41077, 228),
			Map.entry(41081, 232));
	// factory values (offset, value) as CNSConfig's own field defaults; every other int is 0
	private static final int[] DEFAULTS = {4, 1, 8, 5, 12, 2, 16, 1, 20, 5, 32, 3, 36, 2, 40, 2, 48, 1, 52, 5, 60, 2, 192, 1};

	private final File sd;
	private final String firmware;
	private final ServerSocket[] servers = new ServerSocket[3];
	private final int[] ports;
	private final byte[] config = new byte[256];
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private final Set<Socket> phones = ConcurrentHashMap.newKeySet();
	private final List<int[]> requests = new CopyOnWriteArrayList<>();
	private final AtomicReference<File> video = new AtomicReference<>(), audio = new AtomicReference<>();
	private volatile Socket holder;
	private volatile Duration clockOffset = Duration.ZERO;
	private volatile int camera;

	public Recorder(File sd, int controlPort, int videoPort, int audioPort, String firmware) {
		this.sd = sd;
		this.ports = new int[] {controlPort, videoPort, audioPort};
		this.firmware = firmware;
		reset();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: java stubs/recorder/Recorder.java <sd folder> <control port> <video port> <audio port> [firmware]");
			System.exit(2);
		}
		Recorder r = new Recorder(new File(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]),
				Integer.parseInt(args[3]), args.length > 4 ? args[4] : "F100_FH_V1.0.0");
		r.start();
		Runtime.getRuntime().addShutdownHook(new Thread(r::stop));
		System.out.println("recorder: control " + r.controlPort() + ", video " + r.videoPort() + ", audio " + r.audioPort());
		Thread.sleep(Long.MAX_VALUE);
	}

	public void start() throws IOException {
		for (String f : FOLDERS) new File(sd, f).mkdirs();
		for (int i = 0; i < 3; i++) servers[i] = new ServerSocket(ports[i]);
		daemon(() -> accept(servers[0], this::control));
		daemon(() -> accept(servers[1], s -> serve(s, video.getAndSet(null))));
		daemon(() -> accept(servers[2], s -> serve(s, audio.getAndSet(null))));
	}

	public int controlPort() { return servers[0].getLocalPort(); }
	public int videoPort() { return servers[1].getLocalPort(); }
	public int audioPort() { return servers[2].getLocalPort(); }

	public void stop() {
		boolean told = false;
		for (Socket s : phones) told |= reply(s, 40888, 0);
		if (told) sleep(200); // lets the phone read it (its 40889 is drained) before the close
		for (ServerSocket s : servers) close(s);
		for (Socket s : sockets) close(s);
	}

	public synchronized byte[] config() { return config.clone(); }

	public int[] clock() {
		LocalDateTime t = LocalDateTime.now().plus(clockOffset);
		return new int[] {t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()};
	}

	public int camera() { return camera; }

	/** Every request received on the control port, in order: its opcode and its payload's last int (0 when none). */
	public List<int[]> requests() { return requests; }

	private synchronized void reset() {
		Arrays.fill(config, (byte) 0);
		for (int i = 0; i < DEFAULTS.length; i += 2) putInt(config, DEFAULTS[i], DEFAULTS[i + 1]);
		putText(100, 20, firmware);
		putText(124, 16, "12345678");
		putText(196, 32, "Recorder");
	}

	private void putText(int offset, int size, String text) {
		byte[] b = text.getBytes(StandardCharsets.US_ASCII);
		Arrays.fill(config, offset, offset + size, (byte) 0);
		System.arraycopy(b, 0, config, offset, Math.min(size, b.length));
	}

	private interface Handler { void handle(Socket s) throws IOException; }

	private void accept(ServerSocket server, Handler h) {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				sockets.add(s);
				daemon(() -> {
					try { h.handle(s); } catch (IOException e) { /* phone went away */ } finally { close(s); }
				});
			} catch (IOException e) { /* closed by stop() */ }
		}
	}

	// download port: the selected file's bytes, then close; nothing selected closes at once
	private void serve(Socket s, File f) throws IOException {
		if (f != null && f.isFile()) s.getOutputStream().write(Files.readAllBytes(f.toPath()));
	}

	private void control(Socket s) throws IOException {
		phones.add(s);
		try {
			reply(s, 40886, 0);
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				int b = in.read();
				if (b < 0) return;
				if (b != 2) continue;
				byte[] head = new byte[6];
				in.readFully(head);
				int op = (head[0] & 0xFF) << 8 | head[1] & 0xFF;
				int len = op == 8194 ? 0 : getInt(head, 2);
				if (len < 0 || len > 1 << 20) return;
				byte[] payload = new byte[len];
				in.readFully(payload);
				int etx = in.read(), chk = in.read();
				int x = 2;
				for (byte h : head) x ^= h;
				for (byte p : payload) x ^= p;
				if (etx == 3 && ((x ^ 3) & 0xFF) == chk) request(s, op, payload);
			}
		} finally {
			phones.remove(s);
			if (holder == s) holder = null;
		}
	}

	private void request(Socket s, int op, byte[] p) throws IOException {
		int first = p.length >= 4 ? getInt(p, 0) : 0, last = p.length >= 4 ? getInt(p, p.length - 4) : 0;
		requests.add(new int[] {op, last});
		Integer field = SETTINGS.get(op);
		if (field != null) {
			synchronized (this) { putInt(config, field, first); }
			reply(s, op + 1, 0);
			return;
		}
		switch (op) {
			case 41022:
				if (last == 1) {
					synchronized (this) {
						boolean free = holder == null || holder == s;
						if (free) holder = s;
						reply(s, 41023, free ? 0 : -1);
					}
				} else if (holder == s) holder = null;
				break;
			case 41012: reply(s, 41013, config()); break;
			case 8193: reply(s, 8193, 0); break;
			case 40908: reply(s, 40909, 124); break;
			case 41014: camera ^= 1; reply(s, 41015, 0); break;
			case 40904: reply(s, 40905, photo() ? 0 : -1); break;
			case 40977: reply(s, 40978, setClock(p) ? 0 : -1); break;
			case 41008: {
				String pw = text(p, 16);
				if (pw.length() >= 8) synchronized (this) { putText(124, 16, pw); }
				reply(s, 41009, pw.length() >= 8 ? 0 : -1);
				break;
			}
			case 41075: {
				String ssid = text(p, 32);
				if (!ssid.isEmpty()) synchronized (this) { putText(196, 32, ssid); }
				reply(s, 41076, ssid.isEmpty() ? -1 : 0);
				break;
			}
			case 40991:
				for (String f : FOLDERS) {
					File[] all = new File(sd, f).listFiles();
					for (File x : all == null ? new File[0] : all) x.delete();
				}
				reply(s, 40992, 0);
				break;
			case 41044: reset(); reply(s, 41045, 0); break;
			case 40997: list(s, first); break;
			case 8200: select(s, p); break;
			default: // 511, 8194, 41018, 40887, 40889 and unknown requests: no reply
		}
	}

	private static String text(byte[] p, int max) {
		int n = 0;
		while (n < Math.min(max, p.length) && p[n] != 0) n++;
		return new String(p, 0, n, StandardCharsets.US_ASCII);
	}

	private boolean setClock(byte[] p) {
		if (p.length < 24) return false;
		int[] v = new int[6];
		for (int i = 0; i < 6; i++) v[i] = getInt(p, i * 4);
		if (v[0] < 2014 || v[0] > 2037 || v[1] < 1 || v[1] > 12 || v[2] < 1 || v[2] > 31
				|| v[3] < 0 || v[3] > 23 || v[4] < 0 || v[4] > 59 || v[5] < 0 || v[5] > 59) return false;
		try {
			clockOffset = Duration.between(LocalDateTime.now(), LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]));
			return true;
		} catch (java.time.DateTimeException e) { // e.g. 31 February
			return false;
		}
	}

	private boolean photo() {
		int[] c = clock();
		String name = String.format("%04d%02d%02d_%02d%02d%02d_FA.jpg", c[0], c[1], c[2], c[3], c[4], c[5]);
		BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(camera == 0 ? Color.GREEN : Color.ORANGE);
		g.fillRect(0, 0, 64, 36);
		g.dispose();
		try {
			return ImageIO.write(img, "jpg", new File(new File(sd, "PHOTO"), name));
		} catch (IOException e) {
			return false;
		}
	}

	private File[] files(int type) {
		if (type < 0 || type > 3) return new File[0];
		File[] all = new File(sd, FOLDERS[type]).listFiles((d, n) -> n.matches(NAME));
		if (all == null) return new File[0];
		Arrays.sort(all);
		return all;
	}

	// 40998 pages: total | index | up to 10 records of 32 bytes
	private void list(Socket s, int type) {
		File[] f = files(type);
		int total = Math.max(1, (f.length + 9) / 10);
		for (int page = 0; page < total; page++) {
			int n = Math.min(10, f.length - page * 10);
			byte[] p = new byte[8 + 32 * n];
			putInt(p, 0, total);
			putInt(p, 4, page);
			for (int i = 0; i < n; i++) {
				File x = f[page * 10 + i];
				byte[] name = x.getName().getBytes(StandardCharsets.US_ASCII);
				System.arraycopy(name, 0, p, 8 + 32 * i, 22);
				if (new File(x.getPath() + ".ch1").isFile()) p[8 + 32 * i + 28] = p[8 + 32 * i + 31] = 1;
			}
			reply(s, 40998, p);
		}
	}

	// 8200: type, file index, channel -> 8201 size, seconds; the download ports then serve it
	private void select(Socket s, byte[] p) {
		int type = p.length >= 12 ? getInt(p, 0) : -1, index = p.length >= 12 ? getInt(p, 4) : -1;
		int ch = p.length >= 12 ? getInt(p, 8) : -1;
		File[] f = files(type);
		File v = null, a = null;
		if (index >= 0 && index < f.length && ch >= 0 && ch <= 3) {
			v = ch == 0 ? f[index] : new File(f[index].getPath() + ".ch" + ch);
			a = new File(f[index].getPath() + ".pcm");
			if (!v.isFile()) v = null;
			if (v == null || !a.isFile()) a = null;
		}
		video.set(v);
		audio.set(a);
		byte[] r = new byte[8];
		putInt(r, 0, v == null ? 0 : (int) v.length());
		putInt(r, 4, a == null ? 0 : (int) (a.length() / 16000));
		reply(s, 8201, r);
	}

	private boolean reply(Socket s, int op, int value) {
		byte[] p = new byte[4];
		putInt(p, 0, value);
		return reply(s, op, p);
	}

	// 01 | op BE | len LE | payload | 03 | xor, in one write
	private static boolean reply(Socket s, int op, byte[] p) {
		byte[] f = new byte[9 + p.length];
		f[0] = 1;
		f[1] = (byte) (op >> 8);
		f[2] = (byte) op;
		putInt(f, 3, p.length);
		System.arraycopy(p, 0, f, 7, p.length);
		f[7 + p.length] = 3;
		for (int i = 0; i < 8 + p.length; i++) f[8 + p.length] ^= f[i];
		try {
			OutputStream out = s.getOutputStream();
			synchronized (s) { out.write(f); out.flush(); }
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static int getInt(byte[] b, int o) {
		return b[o] & 0xFF | (b[o + 1] & 0xFF) << 8 | (b[o + 2] & 0xFF) << 16 | (b[o + 3] & 0xFF) << 24;
	}

	private static void putInt(byte[] b, int o, int v) {
		for (int i = 0; i < 4; i++) b[o + i] = (byte) (v >> (8 * i));
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private static void sleep(long ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
	}

	private static void close(java.io.Closeable c) {
		try { c.close(); } catch (IOException e) { /* already closed */ }
	}
}
