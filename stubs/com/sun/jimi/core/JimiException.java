/*
 * Stand-in for Jimi's exception (see Jimi.java): a failure to read or write an image.
 */
package com.sun.jimi.core;

public class JimiException extends Exception {

    public JimiException(String message) {
        super(message);
    }
}
