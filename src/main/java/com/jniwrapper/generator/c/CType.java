package com.jniwrapper.generator.c;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A C data type read from the input, with the Java name and package of its wrapper class.
 */
public class CType
{
    public static final int STRUCT = 0;
    public static final int UNION = 1;
    public static final int ENUM = 2;
    public static final int TYPEDEF = 3;
    /**
     * A type name that the input uses and declares nowhere; the user picks its base type.
     */
    public static final int UNRESOLVED = 4;

    final int kind;
    /**
     * The C name as written: "struct tagPOINT", "POINT", "enum COLOR".
     */
    String name;
    /**
     * "struct tagPOINT" when a typedef names the tagged structure, else null.
     */
    String tag;
    final File header;
    /**
     * The structure holding an anonymous nested type, and the member it declares.
     */
    CType owner;
    String memberName;
    final List members = new ArrayList();
    final Map enumerators = new LinkedHashMap();
    /**
     * The aliased type of a typedef; for an unresolved type, the base type picked by the user.
     */
    Declarator base;
    String javaName;
    String packageName = "";

    CType(int kind, String name, File header)
    {
        this.kind = kind;
        this.name = name;
        this.header = header;
    }

    public int getKind()
    {
        return kind;
    }

    public String getName()
    {
        return name;
    }

    public File getHeader()
    {
        return header;
    }

    public Declarator getBase()
    {
        return base;
    }

    public void setBase(Declarator base)
    {
        this.base = base;
    }

    public String getJavaName()
    {
        return javaName;
    }

    public void setJavaName(String javaName)
    {
        this.javaName = javaName;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public String toString()
    {
        return name;
    }
}
