/*
 * Raised by a Parser when the configuration file can be read but not understood.
 */
package com.zentatec.tools.multidist.parse;

/**
 * A configuration file could not be parsed.
 * 
 * 
 */
public class ParseException extends Exception
{

    /**
     * @param message
     *            the reason
     */
    public ParseException(final String message)
    {
        super(message);
    }

    /**
     * @param cause
     *            the underlying failure
     */
    public ParseException(final Throwable cause)
    {
        super(cause);
    }

}
