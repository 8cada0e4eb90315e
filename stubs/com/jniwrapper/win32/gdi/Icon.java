/*
 * Stand-in for the runtime library's native icon (package com.jniwrapper), which cannot be had
 * here. The wizard uses it on Windows only; this plain stand-in reads nothing.
 */
package com.jniwrapper.win32.gdi;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

public class Icon
{
    public Icon(InputStream stream, Dimension size) throws IOException
    {
    }

    public enum IconType
    {
        BIG(32), SMALL(16);

        private final int size;

        IconType(int size)
        {
            this.size = size;
        }

        public Dimension getSize()
        {
            return new Dimension(size, size);
        }
    }
}
