/*
 * Runs CodeGenerator end to end in a temporary folder. load parses either text or a folder of
 * headers; the test then names each type and places it in package p, and run writes one Java file
 * per type under the package's path. The tests check the exact generated source, a listener
 * vetoing the overwrite of a file, and header discovery with and without subfolders.
 */
package com.jniwrapper.generator.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CodeGeneratorTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final GenerationOptions options = new GenerationOptions();
    private final CodeGenerator generator = new CodeGenerator(options);

    /**
     * Loads the text and names each type after its C name, in package p, as the type table would.
     */
    private List load(String source) throws IOException
    {
        // Source type 2 reads the source string as C text; type 1, in the folder test, reads it as
        // a folder path.
        options.setSourceType(2);
        options.setSource(source);
        generator.load();
        List types = new ArrayList(generator.getParserOutput().getTypes());
        for (int i = 0; i < types.size(); i++)
        {
            CType type = (CType) types.get(i);
            // Drops the kind prefix, so "struct inner" becomes "inner".
            type.javaName = type.name.substring(type.name.lastIndexOf(' ') + 1);
            type.packageName = "p";
        }
        // Unresolved types go last and are passed to generation too, so their base types can be
        // set.
        types.addAll(generator.getParserOutput().getUnresolvedTypes());
        options.setTypesToGenerate(types);
        options.setDestinationFolder(folder.getRoot().getPath());
        return types;
    }

    private String read(String path) throws IOException
    {
        return new String(Files.readAllBytes(new File(folder.getRoot(), path).toPath()), "UTF-8");
    }

    @Test
    public void writesAClassForEachStructureUnionEnumerationAndTypedef() throws IOException
    {
        // The list holds struct inner, SHAPE, union value, enum mode and PSHAPE, then the
        // unresolved DWORD at index 5; the next lines move inner to package q and give DWORD the
        // base unsigned long.
        List types = load("struct inner { int id; };\n" +
                "typedef struct tagSHAPE { struct inner in; char name[16]; double *scale; DWORD flags; void *data;"
                + " int (*area)(void); } SHAPE;\n" +
                "union value { long l; unsigned char bytes[2][4]; };\n" +
                "enum mode { ON = 1, OFF };\n" +
                "typedef SHAPE *PSHAPE;\n");
        ((CType) types.get(0)).packageName = "q";
        ((CType) types.get(5)).base = new Declarator("unsigned long", null);
        // The prefix is put before every generated field name.
        options.getCodeGenerationStyle().setFieldNamePrefix("_");
        generator.run();

        // Expected mappings: inner, now in package q, is imported; char[16] becomes a ComplexArray
        // of Char; double * becomes Pointer(DoubleFloat.class); DWORD, based on unsigned long,
        // becomes ULongInt; void * and the function pointer both become Pointer.Void; and init
        // lists the fields in declaration order.
        assertEquals("package p;\n\nimport com.jniwrapper.*;\nimport q.inner;\n\n" +
                "/**\n * Wrapper of the C type SHAPE.\n */\npublic class SHAPE extends Structure\n{\n" +
                "    public final inner _in = new inner();\n" +
                "    public final ComplexArray _name = new ComplexArray(new Char(), 16);\n" +
                "    public final Pointer _scale = new Pointer(DoubleFloat.class);\n" +
                "    public final ULongInt _flags = new ULongInt();\n" +
                "    public final Pointer.Void _data = new Pointer.Void();\n" +
                "    public final Pointer.Void _area = new Pointer.Void();\n\n" +
                "    public SHAPE()\n    {\n        init(new Parameter[]{_in, _name, _scale, _flags, _data, _area});\n    }\n}\n",
                read("p/SHAPE.java"));
        assertEquals("package q;\n\nimport com.jniwrapper.*;\n\n/**\n * Wrapper of the C type struct inner.\n */\n" +
                "public class inner extends Structure\n{\n    public final Int _id = new Int();\n\n" +
                "    public inner()\n    {\n        init(new Parameter[]{_id});\n    }\n}\n", read("q/inner.java"));
        String union = read("p/value.java");
        assertEquals(union, true, union.contains("public class value extends Union\n"));
        // For bytes[2][4], the last dimension, 4, is innermost and the first, 2, is outermost.
        assertEquals(union, true, union.contains("    public final ComplexArray _bytes = new ComplexArray(new ComplexArray(new UInt8(), 4), 2);\n"));
        // OFF follows ON = 1 and so gets 2.
        assertEquals(true, read("p/mode.java").endsWith("public class mode extends Int\n{\n"
                + "    public static final int ON = 1;\n    public static final int OFF = 2;\n}\n"));
        assertEquals(true, read("p/PSHAPE.java").endsWith("public class PSHAPE extends Pointer\n{\n"
                + "    public PSHAPE()\n    {\n        super(SHAPE.class);\n    }\n}\n"));
        // No file is written for an unresolved type.
        assertFalse(new File(folder.getRoot(), "DWORD.java").exists());
    }

    @Test
    public void leavesAFileAsItWasWhenAListenerAnswersFalse() throws IOException
    {
        load("enum kept { A };\nenum replaced { B };\n");
        // kept.java exists beforehand with the content "old".
        File kept = folder.newFolder("p").toPath().resolve("kept.java").toFile();
        Files.write(kept.toPath(), "old".getBytes());
        final List files = new ArrayList();
        generator.addProcessListener(new CodeGenerationListener()
        {
            public boolean onEvent(EventObject event)
            {
                files.add(event.getSource());
                // The event source is the target file; answering false for an existing file leaves
                // that file untouched.
                return !((File) event.getSource()).exists();
            }
        });
        generator.run();
        // The listener is asked for each file in declaration order, including the one it vetoes.
        assertEquals("[" + kept + ", " + new File(kept.getParentFile(), "replaced.java") + "]", files.toString());
        assertEquals("old", read("p/kept.java"));
        assertEquals(true, read("p/replaced.java").contains("int B = 0;"));
    }

    @Test
    public void loadsTheHeadersOfAFolderAndOfItsSubfoldersWhenAsked() throws IOException
    {
        File sub = folder.newFolder("src", "sub");
        Files.write(new File(sub.getParentFile(), "a.h").toPath(), "struct A { int x; };".getBytes());
        // notes.txt is not a .h file, so its struct is never read.
        Files.write(new File(sub.getParentFile(), "notes.txt").toPath(), "struct N { int x; };".getBytes());
        Files.write(new File(sub, "b.h").toPath(), "struct B { int y; };".getBytes());
        options.setSourceType(1);
        options.setSource(sub.getParent());
        options.setProcessSubfolders(true);
        generator.load();
        List types = generator.getParserOutput().getTypes();
        assertEquals("[struct A, struct B]", types.toString());
        // A type records the header file it came from.
        assertEquals(new File(sub, "b.h"), ((CType) types.get(1)).getHeader());
        options.setProcessSubfolders(false);
        generator.load();
        // Without subfolders, sub/b.h is no longer read.
        assertEquals("[struct A]", generator.getParserOutput().getTypes().toString());
    }
}
