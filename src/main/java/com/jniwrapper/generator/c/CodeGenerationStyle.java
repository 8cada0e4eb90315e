/*
 * Holds the prefix that CodeGenerator puts before each structure or union member's name to form
 * its Java field name.
 */
package com.jniwrapper.generator.c;

/**
 * How the generated classes are written.
 */
public class CodeGenerationStyle
{
    private String fieldNamePrefix = "";

    public String getFieldNamePrefix()
    {
        return fieldNamePrefix;
    }

    public void setFieldNamePrefix(String fieldNamePrefix)
    {
        this.fieldNamePrefix = fieldNamePrefix;
    }
}
