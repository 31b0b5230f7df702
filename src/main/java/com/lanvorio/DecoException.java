/*
 * Unchecked exception whose message-taking constructors prefix the text with "Decocraft Exception:
 * "; the no-argument and cause-only constructors add no prefix.
 */
package com.lanvorio;

public class DecoException extends RuntimeException
{
    public DecoException()
    {
        super();
    }

    public DecoException(String message)
    {
        super("Decocraft Exception: " + message);
    }

    public DecoException(Throwable throwable)
    {
        super(throwable);
    }

    public DecoException(String message, Throwable throwable)
    {
        super("Decocraft Exception: " + message, throwable);
    }
}
