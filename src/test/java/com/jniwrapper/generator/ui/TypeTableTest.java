/*
 * Checks the model behind the wizard's type table. Each test loads C source through a
 * CodeGenerator built on the wizard's own GenerationOptions, refreshes the table with the parser
 * output, and reads cells back. Columns 0 to 3 hold the C name, package, Java name and base type.
 * The wizard, options and table are shared fields, so options set before a load shape the next
 * refresh.
 */
package com.jniwrapper.generator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jniwrapper.generator.c.CType;
import com.jniwrapper.generator.c.CodeGenerator;
import com.jniwrapper.generator.c.GenerationOptions;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TypeTableTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CGeneratorWizard wizard = new CGeneratorWizard();
    private final GenerationOptions options = wizard.getOptions();
    private final TypeTable table = new TypeTable(wizard);

    /**
     * Source type 2 takes the text itself and 1 a folder path, as the calls below show. With
     * normalize true the proposed Java names are camel-cased (POINT_2D gives Point2d); with false
     * they stay as written.
     */
    private void load(int sourceType, String source, boolean normalize) throws Exception
    {
        options.setSourceType(sourceType);
        options.setSource(source);
        CodeGenerator generator = new CodeGenerator(options);
        generator.load();
        table.refresh(generator.getParserOutput(), normalize);
    }

    /**
     * Joins one column top to bottom with ", " so that a single assertEquals checks every row; an
     * empty table gives "".
     */
    private String column(int column)
    {
        StringBuffer buf = new StringBuffer();
        for (int row = 0; row < table.getRowCount(); row++)
            buf.append(row > 0 ? ", " : "").append(table.getValueAt(row, column));
        return buf.toString();
    }

    @Test
    public void proposesNamesAndPackagesForEachDeclaredType() throws Exception
    {
        // The typedef's two names each get a row, but the tag tagPOINT does not. The union and the
        // enum keep their keywords in column 0.
        String source = "typedef struct tagPOINT { int x; } POINT_2D, *PPOINT;\nunion my_value { int i; };\nenum COLOR { RED };\n";
        options.setRootPackageName("com.example");
        load(2, source, true);
        assertEquals("POINT_2D, PPOINT, union my_value, enum COLOR", column(0));
        assertEquals("com.example, com.example, com.example, com.example", column(1));
        assertEquals("Point2d, Ppoint, MyValue, Color", column(2));
        // For a pointer typedef the base column shows the pointed-to type ("POINT_2D *"); the
        // other rows show their kind.
        assertEquals("struct, POINT_2D *, union, enum", column(3));
        load(2, source, false);
        // Without normalizing, only the keyword is dropped: "union my_value" becomes my_value.
        assertEquals("POINT_2D, PPOINT, my_value, COLOR", column(2));

        Files.write(folder.newFile("Win_Types.h").toPath(), "struct tagA { int x; };".getBytes());
        options.setGenerateSubpackages(true);
        // With subpackages on, the package is the root plus the header's file name in lower case:
        // Win_Types.h gives com.example.win_types. An untypedef'd struct is named from its tag.
        load(1, folder.getRoot().getPath(), true);
        assertEquals("com.example.win_types", column(1));
        assertEquals("TagA", column(2));
    }

    @Test
    public void asksABaseTypeForEachUndeclaredNameBeforeGenerating() throws Exception
    {
        options.setRootPackageName("");
        // DWORD is used but never declared, so it gets a row of its own; the self-referencing
        // pointer adds none.
        load(2, "struct item { DWORD flags; struct item *next; };", true);
        assertEquals("struct item, DWORD", column(0));
        // Column -1 returns the row's state object instead of a cell value.
        TableRowState unresolved = (TableRowState) table.getValueAt(1, -1);
        assertFalse(unresolved.isAutodetected());
        assertFalse(unresolved.isKept());
        assertFalse(table.isComplete());
        // Only the base type of an undeclared name can be edited; its Java name and a declared
        // struct's base cannot.
        assertTrue(table.isCellEditable(1, 3));
        assertFalse(table.isCellEditable(1, 2));
        assertFalse(table.isCellEditable(0, 3));

        // Giving DWORD a base marks its row kept, and that alone makes the table complete.
        table.setValueAt("unsigned long", 1, 3);
        table.setValueAt("Entry", 0, 2);
        table.setValueAt("com.example.items", 0, 1);
        assertTrue(unresolved.isKept());
        assertTrue(table.isComplete());
        TableRowState edited = (TableRowState) table.getValueAt(0, -1);
        assertEquals("Entry", edited.getValue());
        // The row remembers the proposed name Item beside the edited one.
        assertEquals("Item", edited.getOriginalValue());

        // getTypes returns one CType per row in table order, carrying the edited name, package and
        // base.
        List types = table.getTypes();
        CType item = (CType) types.get(0);
        assertEquals("Entry", item.getJavaName());
        assertEquals("com.example.items", item.getPackageName());
        assertEquals("unsigned long", ((CType) types.get(1)).getBase().toString());
    }
}
