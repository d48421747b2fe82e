package kr.co.mivanex.gift.m.exception;

/**
 * Thrown when a class is used before it has been set up.
 */
public class NotInitializedException extends Exception {

    public NotInitializedException(String message, Class<?> cls) {
        super(message + ": " + cls.getSimpleName());
    }
}
