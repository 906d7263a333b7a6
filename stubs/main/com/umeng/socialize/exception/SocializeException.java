package com.umeng.socialize.exception;

/** Stand-in for the Umeng share SDK's exception. */
public class SocializeException extends Exception {
    public SocializeException(String message) {
        super(message);
    }
}
