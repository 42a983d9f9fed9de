package uk.me.jstott.contour.shared;

import java.io.Serializable;

/**
 * Message between server and consumer. Status: 0 stop, 2 tile done, 3 sleep,
 * 4 a consumer identifies itself.
 */
public class Protocol implements Serializable {
	private int status;
	private int wait;
	private long processTime;
	private byte[] tile;
	private String bucket;
	private String key;

	/**
	 * @param status
	 *            the message's status
	 */
	public Protocol(int status) {
		this.status = status;
	}

	/**
	 * @return the message's status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @return seconds to sleep (status 3)
	 */
	public int getWait() {
		return wait;
	}

	/**
	 * @param wait
	 *            seconds to sleep (status 3)
	 */
	public void setWait(int wait) {
		this.wait = wait;
	}

	/**
	 * @return milliseconds taken to plot the tile, 0 if none was made
	 */
	public long getProcessTime() {
		return processTime;
	}

	/**
	 * @param processTime
	 *            milliseconds taken to plot the tile
	 */
	public void setProcessTime(long processTime) {
		this.processTime = processTime;
	}

	/**
	 * Sets the tile made, all null if none was.
	 */
	public void setTile(byte[] tile, String bucket, String key) {
		this.tile = tile;
		this.bucket = bucket;
		this.key = key;
	}
}
