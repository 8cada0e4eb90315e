package com.jniwrapper.generator.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks of the Java names the user types on the options page.
 */
public class NameUtils
{
    private static final Set KEYWORDS = new HashSet(Arrays.asList(new String[]{
            "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
            "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
            "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
            "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
            "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void",
            "volatile", "while", "true", "false", "null"}));

    /**
     * @return true if the name is one Java identifier that is not a keyword.
     */
    public static boolean checkName(String name)
    {
        if (name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0)) || KEYWORDS.contains(name))
            return false;
        for (int i = 1; i < name.length(); i++)
            if (!Character.isJavaIdentifierPart(name.charAt(i)))
                return false;
        return true;
    }

    /**
     * @return true if the name is a dot-separated list of valid Java names.
     */
    public static boolean checkPackage(String name)
    {
        String[] parts = name.split("\\.", -1);
        for (int i = 0; i < parts.length; i++)
            if (!checkName(parts[i]))
                return false;
        return true;
    }
}
