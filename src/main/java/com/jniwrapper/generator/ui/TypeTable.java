package com.jniwrapper.generator.ui;

import com.jniwrapper.generator.c.CType;
import com.jniwrapper.generator.c.CodeGenerator;
import com.jniwrapper.generator.c.Declarator;
import com.jniwrapper.generator.c.GenerationOptions;
import com.jniwrapper.generator.c.ParserOutput;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The type replacement table: one row per declared type, then one per type name used and declared
 * nowhere.
 */
class TypeTable extends AbstractTableModel
{
    private static final String[] COLUMNS = {"C Type", "Package", "New Name", "Base Type"};
    private static final String[] KINDS = {"struct", "union", "enum"};

    private final CGeneratorWizard wizard;
    private final List rows = new ArrayList();
    private final List baseTypes = new ArrayList();

    public TypeTable(CGeneratorWizard wizard)
    {
        this.wizard = wizard;
    }

    /**
     * Fills the rows from the parser output, proposing the Java names and packages.
     */
    public void refresh(ParserOutput parserOutput, boolean normalize)
    {
        GenerationOptions options = wizard.getOptions();
        rows.clear();
        baseTypes.clear();
        baseTypes.addAll(CodeGenerator.SCALAR_TYPES.keySet());
        for (Iterator i = parserOutput.getTypes().iterator(); i.hasNext();)
        {
            CType type = (CType) i.next();
            String packageName = options.getRootPackageName();
            if (options.getSourceType() == 1 && options.isGenerateSubpackages())
            {
                String header = type.getHeader().getName();
                header = header.substring(0, header.lastIndexOf('.')).toLowerCase();
                packageName = packageName.length() == 0 ? header : packageName + "." + header;
            }
            type.setPackageName(packageName);
            type.setJavaName(proposeName(type.getName(), normalize));
            rows.add(new TableRowState(type, type.getJavaName()));
            baseTypes.add(type);
        }
        for (Iterator i = parserOutput.getUnresolvedTypes().iterator(); i.hasNext();)
        {
            CType type = (CType) i.next();
            type.setJavaName(type.getName());
            rows.add(new TableRowState(type, type.getName()));
        }
        fireTableDataChanged();
    }

    /**
     * The C name without "struct", "union" or "enum"; normalized, each part between underscores is
     * capitalised, and an all-capitals part lower-cased after its first letter.
     */
    static String proposeName(String name, boolean normalize)
    {
        name = name.substring(name.lastIndexOf(' ') + 1);
        if (!normalize)
            return name;
        StringBuffer buf = new StringBuffer();
        String[] parts = name.split("_");
        for (int i = 0; i < parts.length; i++)
        {
            String part = parts[i];
            if (part.length() == 0)
                continue;
            if (part.equals(part.toUpperCase()))
                part = part.substring(0, 1) + part.substring(1).toLowerCase();
            buf.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return buf.length() > 0 ? buf.toString() : name;
    }

    /**
     * @return true when every unresolved type has a base type.
     */
    public boolean isComplete()
    {
        for (Iterator i = rows.iterator(); i.hasNext();)
        {
            TableRowState state = (TableRowState) i.next();
            if (state.isDefined() && !state.isKept())
                return false;
        }
        return true;
    }

    /**
     * @return the types of the rows, with their final names, packages and base types.
     */
    public List getTypes()
    {
        List types = new ArrayList();
        for (Iterator i = rows.iterator(); i.hasNext();)
            types.add(((TableRowState) i.next()).getType());
        return types;
    }

    /**
     * @return the choices of a base type: the C scalar types and the declared types.
     */
    public Object[] getBaseTypes()
    {
        return baseTypes.toArray();
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public int getColumnCount()
    {
        return COLUMNS.length;
    }

    public String getColumnName(int column)
    {
        return COLUMNS[column];
    }

    /**
     * Column -1 gives the row's TableRowState.
     */
    public Object getValueAt(int row, int column)
    {
        TableRowState state = (TableRowState) rows.get(row);
        CType type = state.getType();
        switch (column)
        {
            case -1:
                return state;
            case 0:
                return type.getName();
            case 1:
                return type.getPackageName();
            case 2:
                return type.getJavaName();
            default:
                if (type.getKind() < KINDS.length)
                    return KINDS[type.getKind()];
                return type.getBase() == null ? null : type.getBase().toString();
        }
    }

    /**
     * Package and New Name are edited for declared types, Base Type for unresolved ones.
     */
    public boolean isCellEditable(int row, int column)
    {
        TableRowState state = (TableRowState) rows.get(row);
        return state.isDefined() ? column == 3 : column == 1 || column == 2;
    }

    public void setValueAt(Object value, int row, int column)
    {
        CType type = ((TableRowState) rows.get(row)).getType();
        if (column == 1)
            type.setPackageName((String) value);
        else if (column == 2)
            type.setJavaName((String) value);
        else if (value instanceof CType)
            type.setBase(new Declarator(((CType) value).getName(), (CType) value));
        else
            type.setBase(new Declarator((String) value, null));
        fireTableRowsUpdated(row, row);
    }
}
