/*
 * Filters files for both Swing file choosers and java.io listings, accepting files whose
 * lowercased extension is "h" and accepting directories only when enabled.
 */
package com.jniwrapper.generator.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A convenience implementation of FileFilter that accepts only C header files
 * and, optionally, directories.
 */
public class HeaderFileFilter extends FileFilter implements java.io.FileFilter
{

    /**
     * Settles the result for directories before any extension check.
     */
    private boolean acceptDirectories;

    public HeaderFileFilter()
    {
        // Defaults to accepting directories.
        this(true);
    }

    public HeaderFileFilter(boolean acceptDirectories)
    {
        this.acceptDirectories = acceptDirectories;
    }

    public boolean accept(File f)
    {
        if (f.isDirectory())
            return acceptDirectories;

        // Null for names without a usable dot, such as ".h" or "a."; "stdio.H" yields "h" and
        // passes, while "a.hpp" is rejected.
        String extension = ExtensionUtils.getExtension(f);
        if (extension != null)
            if (extension.equals(ExtensionUtils.h))
                return true;
            else
                return false;
        return false;
    }

    public String getDescription()
    {
        return "C header files";
    }
}
