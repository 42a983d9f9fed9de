package uk.me.jstott.contour.consumer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.imageio.ImageIO;

import org.jets3t.service.S3ServiceException;

import uk.me.jstott.contour.shared.Protocol;
import uk.me.jstott.contour.shared.S3Interface;
import uk.me.jstott.contour.shared.Settings;
import uk.me.jstott.contour.shared.WorkUnit;

/**
 * Work unit consumer. Multithreaded client that communicates with server via
 * sockets and fetches work units.
 * 
 */
public class Client extends Thread {
	public static final int TILE_SIZE_X = 256;
	public static final int TILE_SIZE_Y = 256;

	private BufferedImage workingTile = null;
	private String tempFileName = "";
	
	private static final int[] MINOR_CONTOUR_INTERVALS_M = new int[] { 1000, 1000, 1000, 1000, 500, 500, 200, 200, 200, 200, 100, 100, 50, 20, 10, 5, 5, 5 };
	private static final int[] MINOR_CONTOUR_INTERVALS_F = new int[] { 1000, 1000, 1000, 1000, 1000, 1000, 1000, 500, 500, 500, 200, 200, 100, 100, 50, 20, 20, 20 };
	
	private S3Interface s3;
	
	/**
	 * Starts the work unit consumer
	 */
	public Client() throws S3ServiceException {
		tempFileName = "tmp-"+System.currentTimeMillis()+".png";
		s3 = new S3Interface();
		start(); // run our thread code
	}

	/**
	 * Main thread code.<br><br>
	 * 
	 * Processes commands from the server until told to stop.
	 */
	public void run() {
		Socket socket = null;
		ObjectInputStream ois = null;
		ObjectOutputStream oos = null;
		boolean running = true;
		try {
			log("Connecting to " + Settings.SERVER_ADDRESS);
			socket = new Socket(Settings.SERVER_ADDRESS, Settings.SERVER_PORT);
			ois = new ObjectInputStream(socket.getInputStream()) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!isAcceptedClass(desc.getName()))
						throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces)
						throws IOException, ClassNotFoundException {
					for (String name : interfaces)
						if (!isAcceptedClass(name))
							throw new InvalidClassException(name, "Unexpected class in stream");
					return super.resolveProxyClass(interfaces);
				}
			};
			oos = new ObjectOutputStream(socket.getOutputStream());
			
			// identify ourselves
			oos.writeObject(new Protocol(4));
			
			log("Connected to server");
		} catch (UnknownHostException e) {
			log("Don't know about host.");
			log(e);
			System.exit(1);
		} catch (IOException e) {
			log("Couldn't get I/O for the connection.");
			log(e);
			System.exit(1);
		}
	
		while (running) {
			try {
				// read the object from the server
				// hopefully a protocol "wait" or a work unit
				log("Waiting for work unit");
				
				Object obj = ois.readObject();
				
				log(obj.getClass().getName());
				if (obj instanceof WorkUnit) {
					log("Got work unit");
					WorkUnit workUnit = (WorkUnit) obj;
					// process it
					
					short[][] zed = workUnit.getZed();
					log("Got work unit of size " + zed.length + "x"
							+ zed[0].length + " for co-ordinates "
							+ workUnit.getX() + ", " + workUnit.getY() + ", "
							+ workUnit.getZ());
					
					if (workUnit.isMetres()) {
						log("Producing metres tile");
						process(zed, workUnit, oos, "m");
					}
					
					if (workUnit.isFeet()) {
						System.out.println("<Client> Producing feet tile");
						// convert to feet
						for ( int x = 0 ; x < zed.length ; x++ )
							for ( int y = 0 ; y < zed[x].length ; y++ )
								zed[x][y] *= 3.2808399;

						process(zed, workUnit, oos, "f");
					}
					
						
	
				} else if (obj instanceof Protocol) {
					log("Got protocol");
					Protocol prot = (Protocol) obj;

					// status 0 = stop, 3 = sleep
					if (prot.getStatus() == 0) {
						log("Stopping");
						running = false;
					} else if (prot.getStatus() == 3) {
						int wait = prot.getWait();
						try {
							log("Sleeping for " + wait + " seconds");
							Thread.sleep(wait * 1000);
						} catch (InterruptedException e) {
						}
					}
				} 
				
			} catch (IOException e) {
				log("<Client> IO Problem - terminating");
				log(e);
				running = false;
			} catch (ClassNotFoundException e) {
				log("Problem encountered - terminating");
				e.printStackTrace();
				running = false;
			}
		}
				
		// tidy up once stopped
		try {
			ois.close();
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	private long plot(short[][] zed, int x, int y, int z, int minor ) {
		long startTime = System.currentTimeMillis();
		long time;
		ContourPlot plotter = new ContourPlot(TILE_SIZE_X, TILE_SIZE_Y);
		plotter.setContourInterval(minor);
		plotter.setHeightMatrix(zed);
		if ( plotter.isWorthPlotting() ) {
			// plot the tile
			log("Plotting contour tile");
			workingTile = plotter.paintPNGComponent();
			time = System.currentTimeMillis() - startTime;
			double s = (time/1000.0);
			log("Plotted in " + time + "ms (" + s + "s)");
		} else {
			workingTile = null;
			time = 0;
			log("Tile ignored");
		}
		return time;
	}

	
	// sub-process (for metric and imperial
	private boolean process(short[][] zed, WorkUnit workUnit, ObjectOutputStream oos, String mf) throws IOException {
		
		int z = workUnit.getZ();
		int minor = MINOR_CONTOUR_INTERVALS_M[z];
		if ( ! mf.equals("m") && z > 2 )
			minor = MINOR_CONTOUR_INTERVALS_F[z];
		long time = plot(zed, workUnit.getX(), workUnit.getY(), workUnit.getZ(), minor);

		if ( workingTile != null ) {
			log("Sending image back to server");
			// transmit back to server (status 2 = tile)
			Protocol prot = new Protocol(2);
			// output to PNG
			ImageIO.write(workingTile, "png", new File(tempFileName));
			
			String bucket = "";
			String key = "";
			if ( workUnit.getX() % 2 == 0)
				if ( workUnit.getY() % 2 == 0)
					bucket = "mt0";
				else
					bucket = "mt1";
			else
				if ( workUnit.getY() % 2 == 0)
					bucket = "mt2";
				else
					bucket = "mt3";

			
			key = mf + getTilePath(workUnit.getX(), workUnit.getY(), workUnit.getZ());
			log("Saving tile to S3 (bucket="+bucket+".contours.example, key="+key);
			s3.saveTile(bucket, tempFileName, key);
			
			prot.setProcessTime(time);
			
			// send the protocol
			oos.writeObject(prot);
			
			oos.flush();
			oos.reset();
			
			return true;
		} else {
			Protocol prot = new Protocol(2);
			prot.setTile(null, null, null);
			prot.setProcessTime(time);
			oos.writeObject(prot);
			oos.flush();
			oos.reset();
		}
		return false;
		
	}

	
	// get tile path for the given tile co-ordinates
	private String getTilePath(int x, int y, int z) {
		
		// get scale factor for the given zoom
		int size = (int)Math.pow(2, z);
		int px = x;
		int py = y;
		
		String id = "t";
		for ( int depth = 0 ; depth < z ; depth++ ) {
			size /= 2;
			if ( py < size ) {
				if ( px < size )
					id += "q";
				else { 
					id += "r";
					px -= size;
				}
			} else {
				if ( px < size ) {
					id += "t";
					py -= size;
				} else {
					id += "s";
					px -= size;
					py -= size;
				}
			}
		}

		int tileLen = id.length();
		int pos = 0;
		String tilePath = "";

		while (pos + 3 < tileLen) {
			tilePath += id.substring(pos, pos + 3);
			tilePath += '/';
			pos += 3;
		}

		tilePath += id.substring(pos);
		tilePath = "tiles/" + tilePath + ".png";

		return tilePath;

	}

	/**
	 * Returns the contents of the file in a byte array.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);

		// Get the size of the file
		long length = file.length();

		// You cannot create an array using a long length
		// You will need to check to make sure the length is not too large
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		while (offset < bytes.length
				&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file "
					+ file.getName());
		}

		// Close the input stream and return bytes
		is.close();
		return bytes;
	}

	private void log(String s) {
		System.out.println(System.currentTimeMillis() + " <Client> " + s);
	}

	// classes the server may send: our own types, arrays, and core value types
	private static boolean isAcceptedClass(String name) {
		String n = name;
		boolean array = false;
		while (n.startsWith("[")) {
			n = n.substring(1);
			array = true;
		}
		if (array) {
			if (n.length() == 1)
				return true;
			if (n.startsWith("L") && n.endsWith(";"))
				n = n.substring(1, n.length() - 1);
		}
		if (n.startsWith("uk.me.jstott.contour."))
			return true;
		if (n.startsWith("java.lang."))
			return n.indexOf('.', "java.lang.".length()) < 0;
		if (n.startsWith("java.util."))
			return n.indexOf('.', "java.util.".length()) < 0;
		return false;
	}

	private void log(Exception e) {
		log(e.getMessage());
		for (StackTraceElement s : e.getStackTrace())
			log(s.toString());
	}

	/**
	 * Starts the consumer running as an application. Settings file can come in
	 * the arguments to override default settings.
	 * 
	 * @param args
	 *            args[0] is settings file
	 */
	public static void main(String[] args) throws IOException, S3ServiceException {
		if (args.length > 0)
			Settings.readSettingsFile(args[0]);
		new Client();
	}

}
