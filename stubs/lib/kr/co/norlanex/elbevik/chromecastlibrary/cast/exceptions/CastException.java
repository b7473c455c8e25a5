/*
 * Stand-in for the Cast Companion Library's CastException (the app's copy of the library):
 * a cast request the receiver could not carry out.
 */
package kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions;

public class CastException extends Exception {
}
