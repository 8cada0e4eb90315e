package com.jniwrapper.generator.c;

import java.util.EventObject;

/**
 * Told of each file before the generator writes it.
 */
public interface CodeGenerationListener
{
    /**
     * @param event its source is the File about to be written.
     * @return true to write the file, false to leave it as it is.
     */
    boolean onEvent(EventObject event);
}
