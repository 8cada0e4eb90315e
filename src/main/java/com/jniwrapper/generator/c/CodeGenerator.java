/*
 * Turns C declarations into Java wrapper classes. load reads the file, folder or text that the
 * options name through CParser, then calls getOutput so names are linked across every source read.
 * run goes through the options' list of types to generate, asks each listener whether to write the
 * target file, and writes the text that generate builds. generate chooses a superclass and body by
 * kind and calls wrapper, which maps a declarator's pointers, array sizes and function flag to
 * nested runtime classes with their constructor arguments.
 */
package com.jniwrapper.generator.c;

import com.jniwrapper.generator.utils.HeaderFileFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Loads C sources as the options say, and writes a Java wrapper class for each chosen type, for
 * the runtime library of package com.jniwrapper.
 */
public class CodeGenerator
{
    /**
     * The C scalar types and the runtime's classes that wrap them.
     */
    public static final Map SCALAR_TYPES = new LinkedHashMap();

    static
    {
        // The keys are exactly the names that CParser.scalarName produces besides "void";
        // CParser.getOutput uses them to leave scalars unlinked.
        SCALAR_TYPES.put("char", "Char");
        SCALAR_TYPES.put("signed char", "Int8");
        SCALAR_TYPES.put("unsigned char", "UInt8");
        SCALAR_TYPES.put("short", "ShortInt");
        SCALAR_TYPES.put("unsigned short", "UInt16");
        SCALAR_TYPES.put("int", "Int");
        SCALAR_TYPES.put("unsigned int", "UInt");
        SCALAR_TYPES.put("long", "LongInt");
        SCALAR_TYPES.put("unsigned long", "ULongInt");
        SCALAR_TYPES.put("long long", "Int64");
        SCALAR_TYPES.put("unsigned long long", "UInt64");
        SCALAR_TYPES.put("float", "SingleFloat");
        SCALAR_TYPES.put("double", "DoubleFloat");
        SCALAR_TYPES.put("long double", "LongDouble");
    }

    /**
     * A class name and its constructor arguments; this array is never written to, since wrapper
     * always builds new arrays.
     */
    private static final String[] VOID_POINTER = {"Pointer.Void", ""};

    private final GenerationOptions options;
    private final List listeners = new ArrayList();
    /**
     * Empty until load runs.
     */
    private ParserOutput parserOutput = new ParserOutput();

    public CodeGenerator(GenerationOptions options)
    {
        this.options = options;
    }

    /**
     * Parses the header file, the headers of the folder, or the text that the options name.
     */
    public void load() throws IOException
    {
        CParser parser = new CParser();
        // Source type 0 is a header file, 1 a folder, and any other value text.
        if (options.getSourceType() == 0)
            parse(parser, new File(options.getSource()));
        else if (options.getSourceType() == 1)
            parseFolder(parser, new File(options.getSource()));
        else
            parser.parse(options.getSource(), null);
        // Called after all files are parsed, so a name used in one header can link to a
        // declaration in another.
        parserOutput = parser.getOutput();
    }

    private void parseFolder(CParser parser, File folder) throws IOException
    {
        File[] files = folder.listFiles(new HeaderFileFilter(options.isProcessSubfolders()));
        // Sorting by path makes the parse order, and so which type wins a name clash, the same on
        // every run.
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++)
            if (files[i].isDirectory())
                parseFolder(parser, files[i]);
            else
                parse(parser, files[i]);
    }

    private static void parse(CParser parser, File file) throws IOException
    {
        // new String(byte[]) decodes with the platform's default charset.
        parser.parse(new String(Files.readAllBytes(file.toPath())), file);
    }

    public ParserOutput getParserOutput()
    {
        return parserOutput;
    }

    public void addProcessListener(CodeGenerationListener listener)
    {
        listeners.add(listener);
    }

    public void removeProcessListener(CodeGenerationListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Writes each type to generate to destination/package/NewName.java, when the listeners agree.
     */
    public void run() throws IOException
    {
        for (Iterator i = options.getTypesToGenerate().iterator(); i.hasNext();)
        {
            CType type = (CType) i.next();
            // Unresolved types only supply the base of the types that use them and get no class of
            // their own.
            if (type.kind == CType.UNRESOLVED)
                continue;
            // Package dots become folders: "com.acme" with type Point gives
            // destination/com/acme/Point.java.
            File folder = new File(options.getDestinationFolder(), type.packageName.replace('.', File.separatorChar));
            File file = new File(folder, type.javaName + ".java");
            boolean save = true;
            // Iterating a copy lets a listener add or remove listeners from inside onEvent.
            for (Iterator j = new ArrayList(listeners).iterator(); j.hasNext();)
                save &= ((CodeGenerationListener) j.next()).onEvent(new EventObject(file));
            if (save)
            {
                folder.mkdirs();
                Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                try
                {
                    writer.write(generate(type));
                }
                finally
                {
                    writer.close();
                }
            }
        }
    }

    /**
     * @return the Java source of the type's wrapper class.
     */
    String generate(CType type)
    {
        Set imports = new TreeSet();
        StringBuffer body = new StringBuffer();
        String superClass;
        if (type.kind == CType.ENUM)
        {
            // Enumerations extend the int wrapper, and values are cast to int, so a value past 32
            // bits keeps only its low 32 bits.
            superClass = (String) SCALAR_TYPES.get("int");
            for (Iterator i = type.enumerators.entrySet().iterator(); i.hasNext();)
            {
                Map.Entry entry = (Map.Entry) i.next();
                body.append("    public static final int ").append(entry.getKey()).append(" = ")
                        .append((int) ((Long) entry.getValue()).longValue()).append(";\n");
            }
        }
        else if (type.kind == CType.TYPEDEF)
        {
            // wrapper[0] is the superclass and wrapper[1] the arguments the constructor passes to
            // super.
            String[] wrapper = wrapper(type.base, type.packageName, imports);
            superClass = wrapper[0];
            body.append("    public ").append(type.javaName).append("()\n    {\n        super(").append(wrapper[1]).append(");\n    }\n");
        }
        else
        {
            superClass = type.kind == CType.STRUCT ? "Structure" : "Union";
            StringBuffer fields = new StringBuffer();
            for (Iterator i = type.members.iterator(); i.hasNext();)
            {
                Declarator member = (Declarator) i.next();
                String[] wrapper = wrapper(member, type.packageName, imports);
                String field = options.getCodeGenerationStyle().getFieldNamePrefix() + member.name;
                body.append("    public final ").append(wrapper[0]).append(' ').append(field).append(" = new ")
                        .append(wrapper[0]).append('(').append(wrapper[1]).append(");\n");
                // Field names are collected in member order for init: prefix "_" with members x
                // and y gives "_x, _y".
                fields.append(fields.length() > 0 ? ", " : "").append(field);
            }
            body.append("\n    public ").append(type.javaName).append("()\n    {\n        init(new Parameter[]{")
                    .append(fields).append("});\n    }\n");
        }
        StringBuffer source = new StringBuffer();
        // A type in the default package gets no package line.
        if (type.packageName.length() > 0)
            source.append("package ").append(type.packageName).append(";\n\n");
        source.append("import com.jniwrapper.*;\n");
        // The TreeSet keeps the imports sorted and without duplicates.
        for (Iterator i = imports.iterator(); i.hasNext();)
            source.append("import ").append(i.next()).append(";\n");
        source.append("\n/**\n * Wrapper of the C type ").append(type.name).append(".\n */\npublic class ")
                .append(type.javaName).append(" extends ").append(superClass).append("\n{\n").append(body).append("}\n");
        return source.toString();
    }

    /**
     * @return the runtime class that wraps the declared C type, and the arguments of its
     * constructor; declared types of other packages are added to the imports.
     */
    private String[] wrapper(Declarator declarator, String packageName, Set imports)
    {
        String[] wrapper;
        int pointers = declarator.pointers;
        CType type = declarator.type;
        if (declarator.function)
        {
            wrapper = VOID_POINTER;
            // A function or function pointer becomes Pointer.Void whatever pointers were written.
            pointers = 0;
        }
        else if (type == null && declarator.typeName.equals("void"))
        {
            wrapper = VOID_POINTER;
            // Pointer.Void already takes one level: "void *" gives Pointer.Void, and "void **"
            // gives Pointer with the argument "Pointer.Void.class".
            pointers--;
        }
        else if (type == null)
            wrapper = new String[]{(String) SCALAR_TYPES.get(declarator.typeName), ""};
        else if (type.kind == CType.UNRESOLVED)
            wrapper = wrapper(type.base, packageName, imports);
        else
        {
            wrapper = new String[]{type.javaName, ""};
            // Only types from another, non-default package need an import.
            if (!type.packageName.equals(packageName) && type.packageName.length() > 0)
                imports.add(type.packageName + "." + type.javaName);
        }
        for (int i = 0; i < pointers; i++)
            wrapper = new String[]{"Pointer", wrapper[0] + ".class"};
        // Sizes are applied last to first, so the first size wraps the rest: "int a[2][3]" gives
        // ComplexArray(new ComplexArray(new Int(), 3), 2).
        for (int i = declarator.dimensions.size() - 1; i >= 0; i--)
            wrapper = new String[]{"ComplexArray", "new " + wrapper[0] + "(" + wrapper[1] + "), " + declarator.dimensions.get(i)};
        return wrapper;
    }
}
