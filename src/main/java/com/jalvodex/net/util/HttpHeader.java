/*
 * Splits a raw HTTP message head into its first line, kept with its trailing CRLF, and header
 * fields stored in this map itself, then rebuilds the text on demand. Because fields live in the
 * map, later puts and removes change what getHeader returns. setPath swaps the first line for a
 * request line whose method and version stay GET and HTTP/1.1.
 */
package com.jalvodex.net.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpHeader extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;
    private String HEADER;
    private String type = "GET";
    private String httpVersion = "HTTP/1.1";
    private String PATH;

    public HttpHeader(String header) {
        String[] head = header.split("\r\n");
        PATH = head[0] + "\r\n";
        for (int i = 1; i < head.length; i++) {
            addField(head[i]);
        }
    }

    public int getResponseCode() {
        String type[] = PATH.split(" ");
        // Takes the second space-separated token: "HTTP/1.1 200 OK\r\n" splits into three parts
        // and gives 200; fewer than three parts gives 0.
        return type.length > 2 ? Integer.parseInt(type[1]) : 0;
    }

    private void addField(String head) {
        // Lines without ": " are dropped, a value holding ": " keeps only its part before it, and
        // a repeated name overwrites the earlier value.
        String[] field = head.split(": ");
        if (field != null && field.length > 1) {
            put(field[0], field[1]);
        }
    }

    private void makeHeader() {
        HEADER = PATH;
        Set<Entry<String, String>> entrySet = entrySet();
        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
            HEADER = HEADER + entry.getKey() + ": " + entry.getValue() + "\r\n";
        }
    }

    public String getHeader() {
        makeHeader();
        // The extra CRLF adds the blank line that ends a head; fields come out in HashMap order,
        // not input order.
        return HEADER + "\r\n";
    }

    public String getUrl() {
        return PATH;
    }

    public void setPath(String host) {
        PATH = type+ " "+ host+" "+httpVersion + "\r\n";
    }

}
