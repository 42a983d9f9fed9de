package uk.me.jstott.contour.shared;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.jets3t.service.S3ServiceException;
import org.jets3t.service.impl.rest.httpclient.RestS3Service;
import org.jets3t.service.model.S3Object;
import org.jets3t.service.security.AWSCredentials;

/**
 * Stores tiles in Amazon S3. The endpoint comes from jets3t.properties.
 */
public class S3Interface {
	private RestS3Service service;

	/**
	 * Connects with the keys in Settings.
	 */
	public S3Interface() throws S3ServiceException {
		service = new RestS3Service(new AWSCredentials(Settings.S3_ACCESS_KEY,
				Settings.S3_SECRET_KEY));
	}

	/**
	 * Uploads a PNG file to bucket + ".contours.example" under key.
	 */
	public void saveTile(String bucket, String fileName, String key)
			throws IOException {
		try {
			S3Object object = new S3Object(new File(fileName));
			object.setKey(key);
			object.setContentType("image/png");
			service.putObject(bucket + ".contours.example", object);
		} catch (S3ServiceException | NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
