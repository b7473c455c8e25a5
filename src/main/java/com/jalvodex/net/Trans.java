/*
 * Relays one player request to a remote HTTP server on its own thread. The constructor stores the
 * player's request header, the player socket and the Host value to report back. setTargetAddress
 * must supply the remote path, host and port before start. run rewrites the header, sends it,
 * follows a 302 by recursing, then copies the response in 1024-byte chunks until the stream ends
 * or setRun(false) is called.
 */
package com.jalvodex.net;

import com.jalvodex.net.dto.NetInfo;
import com.jalvodex.net.socket.PlayerSocket;
import com.jalvodex.net.socket.TerminalSocket;
import com.jalvodex.net.util.HttpHeader;
import com.jalvodex.net.util.NetUtil;
import com.jalvodex.util.PlayerLogger;

import java.io.IOException;

public class Trans extends Thread {

	/**
	 * volatile so that setRun called from another thread is seen by the copy loop, which checks
	 * the flag before each read.
	 */
	private volatile boolean NET = false;

	private String targetHost;
	private String targetPath;
	private int targetPort = 80;

	private String headerTx;
	private PlayerSocket player;
	private NetUtil util;
	private String host;

	public Trans(String headerTx, PlayerSocket player, String host) {
		this.headerTx = headerTx;
		this.player = player;
		this.host = host;
		util = new NetUtil();
		this.NET = true;
	}

	public void setTargetAddress(String targetPath, String targetHost, int targetPort) {

		this.targetPath = targetPath;
		this.targetHost = targetHost;
		this.targetPort = targetPort;
	}

	public void setRun(boolean run) {
		this.NET = run;
	}

	@Override
	public void run() {
		super.run();

		requestMedia(headerTx, player);
	}

	// The request header and player socket are taken from the fields
	@SuppressWarnings("resource")
	private void requestMedia(String requestHeader, PlayerSocket requestPlayer) {

		TerminalSocket terminal = null;
		try {
			// TX 전송시작
			HttpHeader txHeader = new HttpHeader(headerTx);
			txHeader.setPath(targetPath); // PATH변경
			txHeader.put("Host", targetHost); // 호스트변경
			txHeader.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			txHeader.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.172 Safari/537.22");
			txHeader.put("Connection", "keep-alive");
			// The field is overwritten here; on a redirect it becomes the cleared header, and the
			// recursive call adds the path, Host, Accept, User-Agent and Connection again.
			headerTx = txHeader.getHeader();
			PlayerLogger.i("TX_HEADER : " + headerTx);

			// &&& 연결
			terminal = new TerminalSocket(targetHost, targetPort);

			// &&& 전송
			terminal.sendData(headerTx.getBytes(), headerTx.getBytes().length);

			// 헤더 변환
			String headerRx = util.headerParserRx(terminal);
			HttpHeader rxHeader = new HttpHeader(headerRx);
			int code = rxHeader.getResponseCode();
			if (code != 0) {
				// R E D I R E C T E D
				if (code == 302) {
					PlayerLogger.i("############## [ 302 ] ##############");

					terminal.close();
					// Setting this to null keeps this call's finally block from closing the socket
					// a second time; the recursive call closes its own connection.
					terminal = null;

					String location = rxHeader.get("Location");
					NetInfo t302 = util.parseUri(location);

					txHeader.clear();
					targetPath = t302.getHost();
					targetHost = t302.getIp() + ":" + t302.getPort();
					targetHost = t302.getIp();
					targetPort = t302.getPort();
					headerTx = txHeader.getHeader();

					requestMedia(headerTx, player);
					PlayerLogger.i("#####################################");
					return;
				}
			}

			// The response's Host is replaced with the value given to the constructor before the
			// header goes to the player.
			rxHeader.put("Host", host);

			headerRx = rxHeader.getHeader();
			PlayerLogger.i("RX : " + headerRx);
			player.sendData(headerRx.getBytes(), headerRx.getBytes().length);

			while (NET) {
				byte[] data = new byte[1024];
				int len = terminal.readData(data);
				if (len == -1) {
					return;
				}
				player.sendData(data, len);
			}
		} catch (IOException e) {
			this.NET = false;
			PlayerLogger.e("ProxyException", e);
		} finally {
			if (terminal != null) {
				try {
					terminal.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
