/*
 * Parses C source text with CParser and checks the ParserOutput it builds: the declared types in
 * order, the names left unresolved, member declarators, enumerator values, and errors with their
 * lines. The helpers find a type by its name field and a member by its index, reading
 * package-private fields directly.
 */
package com.jniwrapper.generator.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CParserTest
{
    static ParserOutput parse(String source)
    {
        CParser parser = new CParser();
        // A null file makes this a parse of plain text.
        parser.parse(source, null);
        return parser.getOutput();
    }

    static CType type(ParserOutput output, String name)
    {
        for (int i = 0; i < output.types.size(); i++)
            if (((CType) output.types.get(i)).name.equals(name))
                return (CType) output.types.get(i);
        // A missed lookup fails the test and lists the names that were found.
        throw new AssertionError(name + " not found in " + output.types);
    }

    static Declarator member(CType type, int index)
    {
        return (Declarator) type.members.get(index);
    }

    @Test
    public void readsStructuresUnionsEnumerationsAndTypedefs()
    {
        ParserOutput output = parse(
                "typedef struct tagPOINT { long x, y; } POINT, *PPOINT;\n" +
                "struct shape {\n" +
                "    const char *name;\n" +
                "    POINT points[4][2];\n" +
                "    struct inner { unsigned short id; } in;\n" +
                "    struct { float w; } size;\n" +
                "    union { int i; double d; };\n" +
                "    void (*draw)(struct shape *self, int);\n" +
                "    volatile unsigned long long counter;\n" +
                "    signed char sign;\n" +
                "    void *data;\n" +
                "};\n" +
                "enum COLOR { RED, GREEN = 0x10, BLUE, DARK = -2, GRAY };\n" +
                "typedef unsigned int UINT;\n" +
                "typedef enum COLOR COLOR_T;\n" +
                "typedef int (*CALLBACK)(void);\n");
        assertFalse(output.getErrorList().toString(), output.hasErrors());
        // Typedef names replace the tag, so tagPOINT is not listed on its own. The nested struct
        // inner follows struct shape. The untagged struct member size becomes struct shape_size,
        // and the unnamed union, the fifth member, becomes shape_anonymous5.
        assertEquals("[POINT, PPOINT, struct shape, struct inner, struct shape_size, union shape_anonymous5, "
                + "enum COLOR, UINT, COLOR_T, CALLBACK]", output.getTypes().toString());
        assertEquals("[]", output.getUnresolvedTypes().toString());

        CType point = type(output, "POINT");
        assertEquals(CType.STRUCT, point.kind);
        assertEquals("struct tagPOINT", point.tag);
        assertEquals("y", member(point, 1).name);
        assertEquals("long", member(point, 1).typeName);
        // PPOINT's base refers to the very CType of POINT, and the pointer shows as "POINT *".
        assertSame(point, type(output, "PPOINT").base.type);
        assertEquals("POINT *", type(output, "PPOINT").base.toString());

        CType shape = type(output, "struct shape");
        assertEquals(Arrays.asList(new String[]{"name", "points", "in", "size", "anonymous5", "draw", "counter", "sign", "data"}).toString(),
                Arrays.asList(new Object[]{member(shape, 0).name, member(shape, 1).name, member(shape, 2).name, member(shape, 3).name,
                        member(shape, 4).name, member(shape, 5).name, member(shape, 6).name, member(shape, 7).name, member(shape, 8).name}).toString());
        // The const qualifier is dropped from the printed declarator.
        assertEquals("char *", member(shape, 0).toString());
        assertEquals("POINT[4][2]", member(shape, 1).toString());
        assertSame(point, member(shape, 1).type);
        assertSame(type(output, "struct inner"), member(shape, 2).type);
        assertSame(type(output, "struct shape_size"), member(shape, 3).type);
        assertEquals(CType.UNION, member(shape, 4).type.kind);
        // A function-pointer member is flagged as a function.
        assertTrue(member(shape, 5).function);
        assertEquals("unsigned long long", member(shape, 6).typeName);
        assertEquals("signed char", member(shape, 7).typeName);
        assertEquals("void *", member(shape, 8).toString());
        assertEquals("unsigned short", member(type(output, "struct inner"), 0).typeName);

        // Values count up from the last explicit one: GREEN = 0x10 = 16, so BLUE is 17, and DARK =
        // -2, so GRAY is -1.
        assertEquals("{RED=0, GREEN=16, BLUE=17, DARK=-2, GRAY=-1}", type(output, "enum COLOR").enumerators.toString());
        assertEquals("unsigned int", type(output, "UINT").base.toString());
        assertSame(type(output, "enum COLOR"), type(output, "COLOR_T").base.type);
        assertTrue(type(output, "CALLBACK").base.function);
    }

    @Test
    public void keepsUndeclaredNamesAsUnresolvedAndSkipsOtherConstructs()
    {
        // Comments, preprocessor lines with their backslash continuation, variable definitions, a
        // prototype and a function body all produce no types; only the final typedef declares one.
        ParserOutput output = parse(
                "/* a comment; struct no { int x; }; */\n" +
                "#include <windows.h>\n" +
                "#define MAX(a, b) \\\n    ((a) > (b) ? (a) : (b))\n" +
                "// struct line { int x; };\n" +
                "#ifdef _WIN32\n" +
                "int counter = 5, table[2] = {1, 2};\n" +
                "extern struct hidden *lookup(const char *name, ...);\n" +
                "static int twice(int x) { if (x) { return x * 2; } return 0; }\n" +
                "#endif\n" +
                "typedef struct { DWORD flags; HANDLE handles[2]; struct opaque *next; DWORD mask; } ITEM;\n");
        assertFalse(output.getErrorList().toString(), output.hasErrors());
        assertEquals("[ITEM]", output.getTypes().toString());
        // Each undeclared name is listed once, in first-use order: DWORD is used twice but appears
        // once, and struct opaque is reached only through a pointer.
        assertEquals("[DWORD, HANDLE, struct opaque]", output.getUnresolvedTypes().toString());
        CType item = type(output, "ITEM");
        // The second DWORD member shares the single unresolved CType object.
        assertSame(output.getUnresolvedTypes().get(0), member(item, 3).type);
        assertEquals(CType.UNRESOLVED, member(item, 0).type.kind);
    }

    @Test
    public void reportsAnErrorWithItsLineAndReadsOn()
    {
        CParser parser = new CParser();
        File header = new File("bad.h");
        parser.parse("struct A { int x; };\n\nstruct B {\n    int 5y;\n};\nenum E { ONE = TWO };\ntypedef int C;\nstruct D { int z; }",
                header);
        ParserOutput output = parser.getOutput();
        assertEquals("[struct A, C]", output.getTypes().toString());
        List errors = output.getErrorList();
        assertEquals(3, errors.size());
        ParseError error = (ParseError) errors.get(0);
        assertEquals(header, error.getFile());
        // Lines count from 1 and include the blank line.
        assertEquals(4, error.getLine());
        assertEquals("name expected, found '5y'", error.getMessage());
        assertEquals(6, ((ParseError) errors.get(1)).getLine());
        assertEquals("integer constant expected, found 'TWO'", ((ParseError) errors.get(1)).getMessage());
        assertEquals("name expected, found the end of input", ((ParseError) errors.get(2)).getMessage());
    }
}
