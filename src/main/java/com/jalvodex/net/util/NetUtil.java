/*
 * Reads an HTTP head byte by byte from either socket type until the blank line that ends it, and
 * splits an absolute URL into host, port and path for a NetInfo.
 */
package com.jalvodex.net.util;

import com.jalvodex.net.dto.NetInfo;
import com.jalvodex.net.socket.PlayerSocket;
import com.jalvodex.net.socket.TerminalSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class NetUtil {

    /**
     * Stops after four CR or LF bytes in a row, as in "\r\n\r\n", or at end of stream; the bytes
     * are decoded with the platform default charset.
     */
    public String headerParserTx(PlayerSocket player) throws IOException {
        byte[] data = new byte[1];
        int finish = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (player.readData(data) > -1) {
            if (data[0] == 13 || data[0] == 10) {
                finish++;
            } else {
                finish = 0;
            }
            baos.write(data);
            if (finish == 4) {
                break;
            }
        }
        baos.close();
        return baos.toString();
    }

    /**
     * Same scan as headerParserTx, but over the terminal connection, where each read may time out.
     */
    public String headerParserRx(TerminalSocket terminal) throws IOException {
        byte[] data = new byte[1];
        int finish = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (terminal.readData(data) > -1) {
            if (data[0] == 13 || data[0] == 10) {
                finish++;
            } else {
                finish = 0;
            }
            baos.write(data);
            if (finish == 4) {
                break;
            }
        }
        baos.close();
        return baos.toString();
    }

    public NetInfo parseUri(String path) {
        final String prefix = "//";
        final int port = 80;

        path = path.substring(path.indexOf(prefix) + prefix.length());
        String[] parse = path.split("/");
        String terminal = parse[0];
        String[] port_parser = terminal.split(":");
        int portNum = port;

        if (port_parser.length > 1) {
            terminal = port_parser[0];
            portNum = Integer.parseInt(port_parser[1]);
        }

        String s = "";
        for (int i = 1; i < parse.length; i++) {
            // Rejoins the later segments with "/"; split drops trailing empty strings, so
            // "host/a/" yields path "/a", and any query stays in the last segment.
            s = s + parse[i] + (i == parse.length - 1 ? "" : "/");
        }

        NetInfo net = new NetInfo();
        net.setHost("/" + s);
        net.setIp(terminal);
        net.setPort(portNum);

        return net;
    }

}
