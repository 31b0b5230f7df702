/*
 * Unchecked exception that hands its message and optional cause straight to RuntimeException, with
 * no prefix added.
 */
package com.zaldevan.decocraft;

public class DecoException extends RuntimeException {
    public DecoException(String message) {
        super(message);
    }

    public DecoException(String message, Throwable cause) {
        super(message, cause);
    }
}
