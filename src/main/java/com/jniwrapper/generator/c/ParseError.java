package com.jniwrapper.generator.c;

import java.io.File;

/**
 * An error found in the input, with its file (null for text) and line.
 */
public class ParseError extends Exception
{
    private final File file;
    private final int line;

    ParseError(String message, File file, int line)
    {
        super(message);
        this.file = file;
        this.line = line;
    }

    public File getFile()
    {
        return file;
    }

    public int getLine()
    {
        return line;
    }
}
