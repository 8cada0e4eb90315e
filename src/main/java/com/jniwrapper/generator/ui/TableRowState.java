package com.jniwrapper.generator.ui;

import com.jniwrapper.generator.c.CType;

/**
 * The state of a type table row, as HighlightCellRenderer draws it.
 */
class TableRowState
{
    private final CType type;
    private final String originalValue;

    public TableRowState(CType type, String originalValue)
    {
        this.type = type;
        this.originalValue = originalValue;
    }

    public CType getType()
    {
        return type;
    }

    /**
     * @return the current New Name.
     */
    public String getValue()
    {
        return type.getJavaName();
    }

    /**
     * @return the proposed New Name.
     */
    public String getOriginalValue()
    {
        return originalValue;
    }

    /**
     * @return false for a type the input uses and declares nowhere.
     */
    public boolean isAutodetected()
    {
        return type.getKind() != CType.UNRESOLVED;
    }

    /**
     * @return true when the user defines the row's base type in the table.
     */
    public boolean isDefined()
    {
        return !isAutodetected();
    }

    /**
     * @return true once a base type has been picked for a defined row.
     */
    public boolean isKept()
    {
        return isDefined() && type.getBase() != null;
    }
}
