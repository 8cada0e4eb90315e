package com.jniwrapper.generator.c;

import java.util.ArrayList;
import java.util.List;

/**
 * What the parser found: the declared types in source order, the type names used and declared
 * nowhere, and the errors.
 */
public class ParserOutput
{
    final List types = new ArrayList();
    final List unresolvedTypes = new ArrayList();
    final List errors = new ArrayList();

    public boolean hasErrors()
    {
        return !errors.isEmpty();
    }

    public List getErrorList()
    {
        return errors;
    }

    public List getTypes()
    {
        return types;
    }

    public List getUnresolvedTypes()
    {
        return unresolvedTypes;
    }
}
