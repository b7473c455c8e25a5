/*
 * Stand-in for the Cast Companion Library's NoConnectionException (the app's copy of the library):
 * a cast call made while no cast device is connected.
 */
package kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions;

public class NoConnectionException extends Exception {
}
