/*
 * Wraps an already connected socket in data streams so callers can read raw bytes, write a byte
 * range or a length-prefixed UTF string, with every write flushed at once, and close all three in
 * one call.
 */
package com.jalvodex.net.socket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class PlayerSocket {

    private Socket socket;
    private DataInputStream rx;
    private DataOutputStream tx;

    public PlayerSocket(Socket socket) throws IOException {
        this.socket = socket;
        rx = new DataInputStream(socket.getInputStream());
        tx = new DataOutputStream(socket.getOutputStream());
    }

    /**
     * Returns the count actually read, which may be fewer than data.length, or -1 at end of
     * stream.
     */
    public int readData(byte[] data) throws IOException {
        return rx.read(data);
    }

    public void sendData(byte[] data, int len) throws IOException {
        tx.write(data, 0, len);
        tx.flush();
    }

    public void setString(String data) throws IOException {
        tx.writeUTF(data);
        tx.flush();
    }

    /**
     * The fields are nulled after closing, so any later call on this object throws
     * NullPointerException.
     */
    public void close() throws IOException {
        tx.close();
        rx.close();
        socket.close();
        tx = null;
        rx = null;
        socket = null;
        System.gc();
    }

}
