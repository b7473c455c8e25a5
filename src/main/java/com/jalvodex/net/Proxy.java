package com.jalvodex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalvodex.media.info.MediaInfo;
import com.jalvodex.net.dto.NetInfo;
import com.jalvodex.net.dto.ProxyData;
import com.jalvodex.net.socket.PlayerSocket;
import com.jalvodex.net.socket.TerminalSocket;
import com.jalvodex.net.util.HttpHeader;
import com.jalvodex.net.util.NetUtil;
import com.jalvodex.net.util.Storage;
import com.jalvodex.util.PlayerLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Proxy extends Thread {

    private final boolean MultiThreading = false;
    private final boolean isCacheMode = false;

    private int port = 10024;
    private String localUrl = "127.0.0.1";

    private int targetPort = 80;
    private String targetHost;
    private String targetPath;
    private String path;

    private Context context;
    /**
     * Drives both the accept loop in run and the transfer loops in requestMedia; requestMedia
     * leaves it false when it returns, so the accept loop stops after one player connection.
     */
    public boolean NETSTUS = false;
    public boolean PLAYER_READ_RUN = true;
    private ServerSocket server;
    private OnProxyListener proxyListener;

    private NetUtil util;
    public static int READY = 0;
    public static int CHANGE = 1;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs Proxy, so onStatus
     * runs there rather than on the proxy thread; each message's what value becomes the ProxyData
     * status, and the listener must be set before prepare because run posts READY at once.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ProxyData data = new ProxyData();
            data.setStatusType(msg.what);
            proxyListener.onStatus(data);
        }
    };

    public Proxy() {
        util = new NetUtil();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setProxyListener(OnProxyListener proxyListener) {
        this.proxyListener = proxyListener;
    }

    public String getDataSource() {
        return "http://" + localUrl + ":" + port;
    }

    public void setDataSource(String path) {
        this.path = path;
        targetHost = this.path.replaceAll("http://", "");
        targetHost = targetHost.split("/")[0];
        targetPath = this.path.replaceAll("http://", "").replaceAll(targetHost, "");

        // 웹호스트에서 포트 분리
        targetPort = targetHost.contains(":") ? Integer.parseInt(targetHost.split(":")[1]) : 80;
        targetHost = targetHost.split(":")[0];

        this.path = path;
    }

    public boolean isMp4() {
        if (path == null) return false;
        return path.endsWith(".mp4");
    }

    @Override
    public void finalize() {
        if (server != null) {
            try {
                NETSTUS = false;
                PLAYER_READ_RUN = false;
                server.close();
            } catch (IOException e) {
                PlayerLogger.e("finalize", e);
            }
        }
    }

    /**
     * Binds only to the loopback address with the default backlog, so only local clients can
     * connect; a port already in use throws here before the thread starts.
     */
    public void prepare() throws IOException {
        server = new ServerSocket(port, 0, InetAddress.getByName(localUrl));
        NETSTUS = true;
        start();
    }

    @Override
    public void run() {
        super.run();
        while (NETSTUS) {
            try {
                PlayerLogger.i("------------------- [ READY " + port + " ] -------------------");
                handler.sendEmptyMessage(READY);

                // Connections are served one at a time: the next accept happens only after
                // requestMedia has finished with this one.
                final Socket sock = server.accept(); // WAIT

                String address = sock.getInetAddress().toString().replaceAll("/", "");
                PlayerLogger.i("################## [ ADDRESS: " + address + " ] ##################");

                final PlayerSocket player = new PlayerSocket(sock);
                final String headerTx = util.headerParserTx(player);

                // R E Q U E S T M E D I A
                requestMedia(headerTx, player);

                PlayerLogger.i("################## [ FINISH ] ##################");
            } catch (IOException e) {
                PlayerLogger.e("IOException", e);
                break;
            }
        }
    }

    @SuppressWarnings("resource")
    private void requestMedia(final String headerTx, final PlayerSocket player) {
        PlayerLogger.i("############## [ REQUESTMEDIA ] ##############");
        NETSTUS = true;
        TerminalSocket terminal = null;

        // TX 전송시작
        HttpHeader txHeader = new HttpHeader(headerTx);
        // Whatever path the player asked the proxy for is replaced by the remote path and host,
        // and fixed Accept and User-Agent values are sent in place of the player's own.
        txHeader.setPath(targetPath); // PATH변경
        txHeader.put("Host", targetHost); // 호스트변경
        txHeader.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        txHeader.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.172 Safari/537.22");
        txHeader.put("Connection", "keep-alive");
        String header = txHeader.getHeader();
        PlayerLogger.i("TX >> : " + header);

        while (NETSTUS) {
            try {
                final boolean DIST; // 전송총용량체크
                // 1 * 1000 * 1024 = 1,024,000 bytes per read.
                int size = 1 * 1000 * 1024; // 버퍼사이즈
                long totalSize;

                terminal = new TerminalSocket(targetHost, targetPort); // &&& 연결
                terminal.sendData(header.getBytes(), header.getBytes().length); // &&& 전송

                String headerRx = util.headerParserRx(terminal); // &&& RX헤더받기

                // T E R M I N A L H E A D E R C H A N G E
                HttpHeader rxHeader = new HttpHeader(headerRx);
                int code = rxHeader.getResponseCode();
                if (code != 0) {
                    // R E D I R E C T E D
                    if (code == 302) {
                        PlayerLogger.i("############## [ 302 ] ##############");

                        // On a 302 the Location is parsed, the header is cleared, and requestMedia
                        // calls itself with the same player socket. The recursive call reapplies
                        // the path, Host and the other headers from the updated fields. After it
                        // returns, this call stops without closing the player here.
                        terminal.close();

                        String location = rxHeader.get("Location");
                        NetInfo t302 = util.parseUri(location);

                        txHeader.clear();
                        targetPath = t302.getHost();

                        targetHost = t302.getIp();
                        targetPort = t302.getPort();

                        header = txHeader.getHeader();

                        requestMedia(header, player);
                        PlayerLogger.i("#####################################");

                        NETSTUS = false;
                        break;
                    }
                }

                rxHeader.put("Host", localUrl + ":" + port);

                headerRx = rxHeader.getHeader();
                PlayerLogger.i("RX << : " + headerRx);
                player.sendData(headerRx.getBytes(), headerRx.getBytes().length); // &&& 전송

                String lens = rxHeader.get("Content-Length");
                PlayerLogger.i("LEN : " + lens);

                // 미디어정보분석
                MediaInfo mediaInfo = new MediaInfo(player, terminal);
                mediaInfo.analysis();

                // With a usable Content-Length the body is read in exact counts. A missing,
                // non-numeric or zero length leaves DIST false, and the body is copied until the
                // remote side ends the stream.
                totalSize = parseLength(lens);
                DIST = totalSize > 0 ? true : false;
                while (NETSTUS) {
                    // Example: 2,500,000 bytes gives two full reads of 1,024,000, leaving 452,000;
                    // that amount shrinks the buffer and clears NETSTUS, so it is the last read.
                    if ((DIST && totalSize < size)) { // 남은용량이버퍼사이즈보다작을경우
                        size = (int) totalSize;
                        NETSTUS = false;
                    }

                    byte[] data = new byte[size]; // 버퍼생성

                    if (DIST) {
                        terminal.readFullyData(data);

                        totalSize -= size;
                        PlayerLogger.i("COUNT : [" + size + "] TOTAL : [" + totalSize + "]");

                        player.sendData(data, data.length);
                    } else {
                        // Only len bytes are forwarded, and -1 means the remote stream ended.
                        int len = terminal.readData(data);
                        if (len == -1) break;
                        player.sendData(data, len);
                    }
                }
                NETSTUS = false;
                player.close();
                terminal.close();
                break;
            } catch (IOException e) {
                PlayerLogger.e("ProxyException", e);
                try {
                    if (player != null) player.close();
                    if (terminal != null) terminal.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                NETSTUS = false;
            }
        }
    }

    /**
     * Returns -1 for null or unparseable text; " 1200 " gives 1200 after trimming and "abc" gives
     * -1.
     */
    private long parseLength(String value) {
        if (value == null) return -1;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Copies storage contents to the player in 1024-byte chunks while PLAYER_READ_RUN is true, and
     * starts itself from the constructor. A send failure clears the flag and stops it, while a
     * failed storage read is logged and tried again on the next pass.
     */
    class PlayerCache extends Thread {

        private PlayerSocket player;
        private Storage storage;

        public PlayerCache(PlayerSocket player, Storage storage) {
            this.player = player;
            this.storage = storage;
            start();
        }

        @Override
        public void run() {
            super.run();
            int fileLen = 0;
            while (PLAYER_READ_RUN) {
                byte[] buffer = new byte[1024];
                try {
                    if (storage.isExists()) {
                        int len = storage.readData(buffer);
                        if (len > 0) {
                            try {
                                fileLen = fileLen + len;
                                player.sendData(buffer, len);
                            } catch (Exception e) {
                                PLAYER_READ_RUN = false;
                                PlayerLogger.e("IOException", e);
                            }
                        }
                    }
                } catch (IOException e1) {
                    PlayerLogger.e("IOException", e1);
                }
            }
        }
    }

    public interface OnProxyListener {
        public void onStatus(ProxyData data);
    }

}
