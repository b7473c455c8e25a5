/*
 * Opens its own outgoing connection to the given host and port, logging both first, and wraps it
 * in data streams for byte reads, exact-length reads, flushed byte writes and length-prefixed UTF
 * writes. Closing shuts the streams and socket and drops every reference.
 */
package com.jalvodex.net.socket;

import com.jalvodex.util.PlayerLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class TerminalSocket {

    private Socket socket;
    private DataInputStream rx;
    private DataOutputStream tx;

    public TerminalSocket(String ip, int port) throws IOException {
        PlayerLogger.i("IP: [" + ip + "] PORT: [" + port + "]");
        socket = new Socket(ip, port);
        // A read that waits longer than 60000 ms throws SocketTimeoutException instead of blocking
        // forever.
        socket.setSoTimeout(60000);
        rx = new DataInputStream(socket.getInputStream());
        tx = new DataOutputStream(socket.getOutputStream());
    }

    public Socket getSocket() {
        return socket;
    }

    public int readData(byte[] data) throws IOException {
        return rx.read(data);
    }

    /**
     * Unlike readData, this blocks until the whole array is filled and throws EOFException if the
     * stream ends first.
     */
    public void readFullyData(byte[] data) throws IOException {
        rx.readFully(data);
    }

    public void sendData(byte[] data, int len) throws IOException {
        tx.write(data, 0, len);
        tx.flush();
    }

    public void setString(String data) throws IOException {
        tx.writeUTF(data);
        tx.flush();
    }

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
