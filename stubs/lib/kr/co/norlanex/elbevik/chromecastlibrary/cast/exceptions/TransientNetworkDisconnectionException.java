/*
 * Stand-in for the Cast Companion Library's TransientNetworkDisconnectionException (the app's copy of the library):
 * a cast call made while the connection to the device is briefly lost.
 */
package kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
}
