package com.jniwrapper.generator.c;

import java.util.ArrayList;
import java.util.List;

/**
 * A declared name with its C type: a structure member, or what a typedef stands for.
 */
public class Declarator
{
    String name;
    /**
     * The C scalar type ("unsigned int"), "void", or the name of the type used.
     */
    String typeName;
    /**
     * The type named, once known; null for scalars and void.
     */
    CType type;
    int pointers;
    final List dimensions = new ArrayList();
    boolean function;

    public Declarator(String typeName, CType type)
    {
        this.typeName = typeName;
        this.type = type;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer(type != null ? type.name : typeName);
        if (function)
            return buf.append(" (*)()").toString();
        if (pointers > 0)
            buf.append(' ');
        for (int i = 0; i < pointers; i++)
            buf.append('*');
        for (int i = 0; i < dimensions.size(); i++)
            buf.append('[').append(dimensions.get(i)).append(']');
        return buf.toString();
    }
}
