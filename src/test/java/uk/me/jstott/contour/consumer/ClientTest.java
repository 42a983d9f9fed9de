package uk.me.jstott.contour.consumer;

import static org.junit.Assert.*;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.me.jstott.contour.shared.Protocol;
import uk.me.jstott.contour.shared.Settings;
import uk.me.jstott.contour.shared.WorkUnit;

/**
 * Runs Client against s3proxy and a server socket in the test.
 */
public class ClientTest {
	/**
	 * Tiles are read back as plain files under these bucket directories.
	 */
	private static final String BUCKETS = "target/s3/mt";
	private static ServerSocket server;
	private Client client;
	private Socket socket;
	private ObjectOutputStream out;
	private ObjectInputStream in;

	@BeforeClass
	public static void startStandIns() throws Exception {
		for (int b = 0; b < 4; b++)
			new File(BUCKETS + b + ".contours.example").mkdirs();
		org.gaul.s3proxy.Main.main(new String[] { "--properties", "stubs/s3proxy.properties" });
		Settings.readSettingsFile("stubs/consumer.properties");
		server = new ServerSocket(Settings.SERVER_PORT);
	}

	private void connect() throws Exception {
		client = new Client();
		socket = server.accept();
		out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		// Flushing the header first matters: each ObjectInputStream constructor blocks until it
		// reads the other side's header.
		out.flush();
		in = new ObjectInputStream(socket.getInputStream());
		assertEquals(4, ((Protocol) in.readObject()).getStatus());
	}

	private void send(Object obj) throws Exception {
		out.writeObject(obj);
		out.flush();
	}

	private Protocol reply() throws Exception {
		Protocol prot = (Protocol) in.readObject();
		assertEquals(2, prot.getStatus());
		return prot;
	}

	@After
	public void disconnect() throws Exception {
		socket.close();
		// Closing the socket should end the client within five seconds.
		client.join(5000);
		assertFalse(client.isAlive());
	}

	@Test
	public void hillGivesMetresAndFeetTilesInS3() throws Exception {
		File metres = new File(BUCKETS + "2.contours.example/mtiles/trt/r.png");
		File feet = new File(BUCKETS + "2.contours.example/ftiles/trt/r.png");
		metres.delete();
		feet.delete();
		connect();
		short[][] hill = { { 0, 0, 0 }, { 0, 1500, 0 }, { 0, 0, 0 } };
		send(new WorkUnit(hill, 5, 2, 3, true, true));
		// One status 2 reply for each of the two tiles.
		reply();
		reply();
		for (File tile : new File[] { metres, feet }) {
			byte[] png = Client.getBytesFromFile(tile);
			assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
		}
	}

	@Test
	public void flatUnitStoresNoTile() throws Exception {
		File tile = new File(BUCKETS + "0.contours.example/mtiles/tq.png");
		tile.delete();
		connect();
		send(new WorkUnit(new short[3][3], 0, 0, 1, true, false));
		// All-zero heights cross no level, so no plotting time is reported and nothing is stored.
		assertEquals(0, reply().getProcessTime());
		assertFalse(tile.exists());
	}

	@Test
	public void sleepsThenStops() throws Exception {
		connect();
		Protocol sleep = new Protocol(3);
		sleep.setWait(1);
		long start = System.currentTimeMillis();
		send(sleep);
		// The stop follows at once, so a second elapsing shows the sleep was kept.
		send(new Protocol(0));
		client.join(5000);
		assertFalse(client.isAlive());
		assertTrue(System.currentTimeMillis() - start >= 1000);
	}

	@Test
	public void refusesUnexpectedClass() throws Exception {
		connect();
		send(new AtomicInteger());
		client.join(5000);
		assertFalse(client.isAlive());
		// -1 means the client closed the connection after refusing the object.
		assertEquals(-1, in.read());
	}
}
