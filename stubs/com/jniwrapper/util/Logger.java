/*
 * Stand-in for the logger of the runtime library (package com.jniwrapper), which cannot be had
 * here: only the members the wizard calls, writing to standard error.
 */
package com.jniwrapper.util;

public class Logger
{
    private final Class owner;

    private Logger(Class owner)
    {
        this.owner = owner;
    }

    public static Logger getInstance(Class owner)
    {
        return new Logger(owner);
    }

    public void error(String message, Throwable throwable)
    {
        System.err.println(owner.getName() + ": " + message);
        throwable.printStackTrace();
    }
}
