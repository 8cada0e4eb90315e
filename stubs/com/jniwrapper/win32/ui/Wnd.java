/*
 * Stand-in for the runtime library's native window (package com.jniwrapper), which cannot be had
 * here. The wizard uses it on Windows only, to set the window icons; this plain stand-in does
 * nothing, and the window keeps its default icon.
 */
package com.jniwrapper.win32.ui;

import java.awt.Window;

import com.jniwrapper.win32.gdi.Icon;

public class Wnd
{
    public Wnd(Window window)
    {
    }

    public void setWindowIcon(Icon icon, Icon.IconType type)
    {
    }
}
