package com.jniwrapper.generator.utils;

import java.io.File;

public class ExtensionUtils
{

    public final static String h = "h";

    public final static String hxx = "hxx";

    public final static String hpp = "hpp";

    /**
     * Gets the extension of a file.
     *
     * @param f File to check for extension.
     * @return extension of the specified file in lower case, or null if there is none.
     */
    public static String getExtension(File f)
    {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');
        // i > 0 means a name with only a leading dot, such as ".h", has no extension; a trailing
        // dot, as in "a.", also gives null. "Foo.H" gives "h".
        if (i > 0 && i < s.length() - 1)
            ext = s.substring(i + 1).toLowerCase();
        return ext;
    }

    public static String getExtension(String s)
    {
        if (s != null)
        {
            String ext = null;
            int i = s.lastIndexOf('.');
            if (i > 0 && i < s.length() - 1)
                ext = s.substring(i + 1).toLowerCase();
            return ext;
        }
        else
            return null;
    }

    /**
     * The match is case-sensitive, so pass a lower-case extension such as getExtension returns.
     */
    public static boolean isCExtension(String extension)
    {
        if (extension != null)
            if (extension.equals(h) || extension.equals(hxx) || extension.equals(hpp))
                return true;
            else
                return false;
        else
            return false;
    }
}
