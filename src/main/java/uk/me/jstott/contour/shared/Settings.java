package uk.me.jstott.contour.shared;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Consumer settings, overridden by a settings file.
 */
public class Settings {
	public static String SERVER_ADDRESS = "localhost";
	public static int SERVER_PORT = 4444;
	public static String S3_ACCESS_KEY = "";
	public static String S3_SECRET_KEY = "";

	/**
	 * Reads a properties file whose keys are the names of these fields; each
	 * key present overrides its default.
	 */
	public static void readSettingsFile(String fileName) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(fileName)) {
			p.load(in);
		}
		SERVER_ADDRESS = p.getProperty("SERVER_ADDRESS", SERVER_ADDRESS);
		SERVER_PORT = Integer.parseInt(p.getProperty("SERVER_PORT", "" + SERVER_PORT));
		S3_ACCESS_KEY = p.getProperty("S3_ACCESS_KEY", S3_ACCESS_KEY);
		S3_SECRET_KEY = p.getProperty("S3_SECRET_KEY", S3_SECRET_KEY);
	}
}
