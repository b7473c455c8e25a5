/*
 * Pulls fixed-size chunks from the terminal socket, forwards each chunk to the player socket, and
 * returns the bytes, with helpers that read them as text or as an unsigned big-endian number.
 */
package com.jalvodex.media.info;

import com.jalvodex.net.socket.PlayerSocket;
import com.jalvodex.net.socket.TerminalSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MediaInfo {

	private PlayerSocket player;
	private TerminalSocket terminal;

	int atomSize = 0;
	String atomType = "";
	String mediaDataType = "";
	String mediaData = "";
	String movieAtom = "";

	public MediaInfo(PlayerSocket player, TerminalSocket terminal) {
		this.player = player;
		this.terminal = terminal;
	}

	public void analysis() throws IOException {
	}

	/**
	 * Forwards the new bytes to the player, then returns preData followed by them, so one record
	 * can be built up across several reads.
	 */
	private byte[] readData(byte[] preData, int size) throws IOException {

		byte[] data = new byte[size];

		terminal.readData(data);
		player.sendData(data, size);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(preData);
		baos.write(data);

		data = baos.toByteArray();
		baos.close();

		return data;
	}

	private byte[] readData(int size) throws IOException {

		byte[] data = new byte[size];
		terminal.readData(data);
		player.sendData(data, size);

		return data;
	}

	private String getString(byte[] data) {
		return (new String(data));
	}

	// Big-endian unsigned value of the given bytes
	private int getInt(byte[] data) {

		int len = 0;
		int i = 1;
		double upNum;
		for (byte d : data) {
			// The last byte gets weight 1 and earlier bytes get powers of 256, so {0x01, 0x02}
			// gives 1*256 + 2 = 258.
			upNum = i == data.length ? 1 : Math.pow(256D, data.length - i);
			len += (d & 0xFF) * (int) upNum;

			i++;
		}
		return len;
	}
}
