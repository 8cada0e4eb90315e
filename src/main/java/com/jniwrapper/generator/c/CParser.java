/*
 * Reads C source text into CType records for structures, unions, enumerations and typedefs.
 * tokenize first splits the text into a token list with a parallel list of line numbers. parse
 * then walks it one top-level declaration at a time through a recursive descent (declaration,
 * specifiers, aggregate, member, declarator), and every step shares the tokens, the position pos
 * and the pending list. Types are moved to the output only after their whole declaration reads; on
 * a ParseError the position rewinds and skipDeclaration moves past the declaration. Several parse
 * calls add to the same output, and getOutput is meant to follow the last of them, because it
 * links type names across all sources read.
 */
package com.jniwrapper.generator.c;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the data type declarations of C sources: structures, unions, enumerations and typedefs.
 * Comments and preprocessor lines are skipped; function prototypes, function bodies and variable
 * declarations are read past and give no type. A declaration that can't be read is reported with
 * its line and skipped, and the parser reads on.
 */
class CParser
{
    /**
     * Dropped wherever they appear among the specifiers, and never taken as names.
     */
    private static final Set QUALIFIERS = new HashSet(Arrays.asList(new String[]{
            "const", "volatile", "static", "extern", "inline", "register", "auto"}));
    /**
     * Gathered in source order and merged into one scalar name by scalarName.
     */
    private static final Set SCALAR_WORDS = new HashSet(Arrays.asList(new String[]{
            "void", "char", "short", "int", "long", "float", "double", "signed", "unsigned"}));
    /**
     * The index of each word is used as the CType kind, so this order has to match CType.STRUCT,
     * UNION and ENUM (0, 1, 2).
     */
    private static final List KIND_WORDS = Arrays.asList(new String[]{"struct", "union", "enum"});
    /**
     * Words that isIdentifier refuses as names; the static block adds typedef, the qualifiers and
     * the scalar words.
     */
    private static final Set KEYWORDS = new HashSet(KIND_WORDS);

    static
    {
        KEYWORDS.add("typedef");
        KEYWORDS.addAll(QUALIFIERS);
        KEYWORDS.addAll(SCALAR_WORDS);
    }

    /**
     * Grows with every parse call and is never reset.
     */
    private final ParserOutput output = new ParserOutput();
    /**
     * Parallel lists: lines.get(i) is the source line of tokens.get(i), which error uses to report
     * where reading stopped.
     */
    private List tokens;
    private List lines;
    /**
     * Index of the current token, moved by every reading method; past the last token, token()
     * gives "".
     */
    private int pos;
    /**
     * Recorded on each type and each error of the source being read.
     */
    private File header;
    /**
     * The types of the declaration being read; they are kept only when it reads without error.
     */
    private List pending;

    /**
     * Reads the declarations of one source.
     *
     * @param header the file the source came from, or null for text.
     */
    void parse(String source, File header)
    {
        this.header = header;
        tokenize(source);
        // Positions are per source, since tokenize has just replaced the token list.
        pos = 0;
        while (pos < tokens.size())
        {
            // Start of this declaration, kept so that a failed read can rewind here and skip it
            // whole.
            int start = pos;
            pending = new ArrayList();
            try
            {
                declaration();
                for (Iterator i = pending.iterator(); i.hasNext();)
                {
                    CType type = (CType) i.next();
                    // A nested anonymous type is named from its owner and the member it declares:
                    // owner "struct tagRECT" with member "pos" gives "struct tagRECT_pos". This
                    // runs after the whole declaration, so a typedef name given to the owner later
                    // in the same declaration is already in place.
                    if (type.name == null && type.owner != null && type.owner.name != null)
                        type.name = KIND_WORDS.get(type.kind) + " " + identifierOf(type.owner.name) + "_" + type.memberName;
                    // Types still unnamed here are dropped, such as a bare "struct { int a; };" or
                    // a type nested in an anonymous owner.
                    if (type.name != null)
                        output.types.add(type);
                }
            }
            catch (ParseError e)
            {
                output.errors.add(e);
                pos = start;
                // skipDeclaration moves past at least one token whenever tokens remain, so the
                // loop always advances after an error.
                skipDeclaration();
            }
        }
    }

    /**
     * Text after the last space: "struct tagRECT" gives "tagRECT", and "POINT", having no space,
     * is returned whole.
     */
    private static String identifierOf(String name)
    {
        return name.substring(name.lastIndexOf(' ') + 1);
    }

    /**
     * Links every type name used by the declared types to its declaration; a name declared
     * nowhere becomes an unresolved type.
     */
    ParserOutput getOutput()
    {
        // Each type is reachable both by its name and by its tag, so "struct tagPOINT" and "POINT"
        // find the same type; a later type with the same name replaces an earlier one here.
        Map byName = new HashMap();
        for (Iterator i = output.types.iterator(); i.hasNext();)
        {
            CType type = (CType) i.next();
            byName.put(type.name, type);
            if (type.tag != null)
                byName.put(type.tag, type);
        }
        for (Iterator i = output.types.iterator(); i.hasNext();)
        {
            CType type = (CType) i.next();
            // A copy, so adding the typedef base doesn't change the type's own member list.
            List declarators = new ArrayList(type.members);
            if (type.base != null)
                declarators.add(type.base);
            for (Iterator j = declarators.iterator(); j.hasNext();)
            {
                Declarator declarator = (Declarator) j.next();
                // Declarators already linked, which covers aggregates written inline, and scalars
                // and void need no lookup.
                if (declarator.type != null || declarator.typeName.equals("void")
                        || CodeGenerator.SCALAR_TYPES.containsKey(declarator.typeName))
                    continue;
                declarator.type = (CType) byName.get(declarator.typeName);
                if (declarator.type == null)
                {
                    declarator.type = new CType(CType.UNRESOLVED, declarator.typeName, null);
                    // Registered under its name, so every later use of the same undeclared name
                    // shares this one unresolved type.
                    byName.put(declarator.typeName, declarator.type);
                    output.unresolvedTypes.add(declarator.type);
                }
            }
        }
        return output;
    }

    private void declaration() throws ParseError
    {
        // A stray ';' at top level.
        if (accept(";"))
            return;
        boolean typedef = accept("typedef");
        Declarator specifier = specifiers(null);
        // "struct tag { ... };" alone declares the type with no declarator.
        if (accept(";"))
            return;
        boolean named = false;
        do
        {
            Declarator declarator = declarator(specifier);
            // Only the first plain declarator can take this path: in "typedef struct tagP { ... }
            // P, *PP;" the structure is renamed P with tag "struct tagP", while PP becomes a
            // TYPEDEF of a pointer to it. specifier.type is set only when the aggregate had a
            // body.
            if (typedef && !named && declarator.pointers == 0 && declarator.dimensions.isEmpty()
                    && !declarator.function && specifier.type != null)
            {
                // typedef struct tag { ... } NAME: the structure and NAME are one type
                specifier.type.tag = specifier.type.name;
                specifier.type.name = declarator.name;
                named = true;
            }
            else if (typedef)
            {
                // Any other typedef declarator becomes its own type, and the declarator, with its
                // pointers, sizes and function flag, is the aliased type.
                CType type = new CType(CType.TYPEDEF, declarator.name, header);
                type.base = declarator;
                pending.add(type);
            }
            else if (declarator.function && peek("{"))
            {
                // A function definition has no closing ';', so the declaration ends after its
                // body.
                skipBalanced("{", "}");
                return;
            }
            else if (accept("="))
                skipInitializer();
        }
        while (accept(","));
        expect(";");
    }

    /**
     * Reads the type of a declaration: qualifiers, scalar words, a structure, union or enumeration,
     * or a type name.
     */
    private Declarator specifiers(CType owner) throws ParseError
    {
        // Only typeName or type is filled here; declarator copies them for each name declared.
        Declarator specifier = new Declarator(null, null);
        List words = new ArrayList();
        while (pos < tokens.size())
        {
            String token = token();
            // Once a type is known, another scalar word or a name belongs to the declarator: in
            // "unsigned long x" or "POINT p" the x and the p stop this loop.
            boolean named = specifier.typeName != null || specifier.type != null;
            if (QUALIFIERS.contains(token))
                pos++;
            else if (SCALAR_WORDS.contains(token) && !named)
                words.add(tokens.get(pos++));
            else if (words.isEmpty() && !named && KIND_WORDS.contains(token))
                aggregate(specifier, owner);
            else if (words.isEmpty() && !named && isIdentifier(token))
                specifier.typeName = (String) tokens.get(pos++);
            else
                break;
        }
        if (!words.isEmpty())
            specifier.typeName = scalarName(words);
        // Reached, for example, by "*p;" or by input that ends where a type should be.
        if (specifier.typeName == null && specifier.type == null)
            throw error("type expected");
        return specifier;
    }

    /**
     * @return the name the scalar words stand for, as in CodeGenerator.SCALAR_TYPES.
     */
    private static String scalarName(List words)
    {
        // The checks run in order, so the most specific word decides:
        // {"unsigned","long","long","int"} reaches the long-long test and gives "unsigned long
        // long", {"long","double"} gives "long double", and {"signed"} alone falls through to
        // "int".
        String sign = words.contains("unsigned") ? "unsigned " : "";
        if (words.contains("void"))
            return "void";
        if (words.contains("char"))
            return words.contains("signed") ? "signed char" : sign + "char";
        if (words.contains("short"))
            return sign + "short";
        if (words.contains("float"))
            return "float";
        if (words.contains("double"))
            return words.contains("long") ? "long double" : "double";
        // The first and last "long" differ only when it is written at least twice.
        if (words.indexOf("long") != words.lastIndexOf("long"))
            return sign + "long long";
        if (words.contains("long"))
            return sign + "long";
        return sign + "int";
    }

    /**
     * Reads "struct tag", or a structure, union or enumeration with its body.
     */
    private void aggregate(Declarator specifier, CType owner) throws ParseError
    {
        // The current token is known to be struct, union or enum, because specifiers calls this
        // only then.
        int kind = KIND_WORDS.indexOf(tokens.get(pos++));
        // The tag is kept with its kind word, such as "struct tagPOINT", the form in which other
        // declarations refer to it.
        String tag = isIdentifier(token()) ? KIND_WORDS.get(kind) + " " + tokens.get(pos++) : null;
        if (!accept("{"))
        {
            if (tag == null)
                throw error("name or '{' expected");
            // Without a body this is only a reference by tag, which getOutput links later.
            specifier.typeName = tag;
            return;
        }
        CType type = new CType(kind, tag, header);
        type.owner = owner;
        // Added before its members are read, so an owner always comes before its nested types in
        // pending and in the output.
        pending.add(type);
        specifier.type = type;
        if (kind == CType.ENUM)
        {
            // Starts one below zero so that an enumerator with no value gets the previous value
            // plus one: {A, B = 5, C} gives 0, 5 and 6. A value must be an integer literal, since
            // number reads nothing else.
            long value = -1;
            while (!accept("}"))
            {
                String name = identifier();
                value = accept("=") ? number() : value + 1;
                type.enumerators.put(name, new Long(value));
                // After a ',' the loop checks for '}' again, which allows a trailing comma.
                if (!accept(","))
                {
                    expect("}");
                    break;
                }
            }
        }
        else
            while (!accept("}"))
                member(type);
    }

    private void member(CType owner) throws ParseError
    {
        // The owner is passed on so that an aggregate written inside a member records the
        // structure holding it.
        Declarator specifier = specifiers(owner);
        CType nested = specifier.type;
        if (accept(";"))
        {
            // Such as "int;", which declares nothing.
            if (nested == null)
                throw error("member name expected");
            if (nested.name == null)
            {
                // an anonymous structure or union member
                Declarator declarator = new Declarator(null, nested);
                // Numbered by its position: as the third member it is "anonymous3", from which
                // parse later forms the type name.
                declarator.name = nested.memberName = "anonymous" + (owner.members.size() + 1);
                owner.members.add(declarator);
            }
            // A tagged aggregate closed with ';' here declares a type but adds no member.
            return;
        }
        do
        {
            Declarator declarator = declarator(specifier);
            // In "struct { ... } a, b;" the nested type takes the first name, a, for its generated
            // name.
            if (nested != null && nested.memberName == null)
                nested.memberName = declarator.name;
            owner.members.add(declarator);
        }
        while (accept(","));
        expect(";");
    }

    /**
     * Reads pointers, the name, array sizes and parameter lists; "(*name)(...)" is a function
     * pointer.
     */
    private Declarator declarator(Declarator specifier) throws ParseError
    {
        // Each declarator counts its own pointers and sizes, so in "int *a, b" only a is a
        // pointer.
        Declarator declarator = new Declarator(specifier.typeName, specifier.type);
        while (accept("*"))
        {
            declarator.pointers++;
            while (accept("const") || accept("volatile"))
                ;
        }
        // Only the "(*name)" form is read inside parentheses; the extra stars of "(**name)" are
        // read past and not counted.
        boolean parenthesized = accept("(");
        if (parenthesized)
        {
            expect("*");
            while (accept("*"))
                ;
        }
        declarator.name = identifier();
        while (accept("["))
        {
            // Sizes must be integer literals, such as "[4]" or "[0x10]", and are stored as int.
            declarator.dimensions.add(new Integer((int) number()));
            expect("]");
        }
        if (parenthesized)
        {
            expect(")");
            if (!peek("("))
                throw error("'(' expected");
        }
        // Both a prototype "f(int)" and a function pointer end here with the flag set; the
        // parameters are skipped, not read.
        if (peek("("))
        {
            skipBalanced("(", ")");
            declarator.function = true;
        }
        return declarator;
    }

    /**
     * Reads a decimal, hexadecimal or octal integer, with an optional minus and suffix.
     */
    private long number() throws ParseError
    {
        // The tokenizer gives '-' as a token of its own.
        boolean negative = accept("-");
        // Integer suffixes are stripped, so "10UL" becomes "10"; Long.decode then reads the "0x"
        // prefix as hexadecimal and a leading 0 as octal.
        String token = token().replaceAll("[uUlL]+$", "");
        try
        {
            long value = Long.decode(token).longValue();
            pos++;
            return negative ? -value : value;
        }
        catch (NumberFormatException e)
        {
            // Also reached at the end of input, where token() is "".
            throw error("integer constant expected");
        }
    }

    private String identifier() throws ParseError
    {
        if (!isIdentifier(token()))
            throw error("name expected");
        return (String) tokens.get(pos++);
    }

    private static boolean isIdentifier(String token)
    {
        // Keywords such as int or struct are not names.
        return token.length() > 0 && Character.isJavaIdentifierStart(token.charAt(0)) && !KEYWORDS.contains(token);
    }

    /**
     * Precondition: the current token is open; reading stops just after its matching close, so
     * nested pairs are skipped whole.
     */
    private void skipBalanced(String open, String close) throws ParseError
    {
        int depth = 0;
        do
        {
            if (pos >= tokens.size())
                throw error("'" + close + "' expected");
            if (token().equals(open))
                depth++;
            else if (token().equals(close))
                depth--;
            pos++;
        }
        while (depth > 0);
    }

    /**
     * Skips a variable's initial value, up to the ',' or ';' after it.
     */
    private void skipInitializer()
    {
        // Braces and parentheses share one depth count, so in "= {1, 2}, b;" the inner comma is
        // skipped and reading stops at the ',' before b, which is not consumed.
        int depth = 0;
        while (pos < tokens.size() && (depth > 0 || !peek(",") && !peek(";")))
        {
            if (peek("{") || peek("("))
                depth++;
            else if (peek("}") || peek(")"))
                depth--;
            pos++;
        }
    }

    /**
     * Skips to the ';' that ends the declaration at the current position, past any braces.
     */
    private void skipDeclaration()
    {
        // The ';' is consumed too; depth stays positive inside braces, so the ';' ending a
        // structure member never ends the skip.
        int depth = 0;
        while (pos < tokens.size())
        {
            String token = (String) tokens.get(pos++);
            if (token.equals("{"))
                depth++;
            else if (token.equals("}"))
                depth--;
            else if (token.equals(";") && depth <= 0)
                return;
        }
    }

    /**
     * @return the current token, or "" at the end.
     */
    private String token()
    {
        // Returning "" at the end lets peek, accept and isIdentifier run without bound checks.
        return pos < tokens.size() ? (String) tokens.get(pos) : "";
    }

    private boolean peek(String token)
    {
        return token().equals(token);
    }

    private boolean accept(String token)
    {
        if (!peek(token))
            return false;
        pos++;
        return true;
    }

    private void expect(String token) throws ParseError
    {
        if (!accept(token))
            throw error("'" + token + "' expected");
    }

    private ParseError error(String message)
    {
        int line = lines.isEmpty() ? 1 : ((Integer) lines.get(Math.min(pos, lines.size() - 1))).intValue();
        String found = pos < tokens.size() ? ", found '" + token() + "'" : ", found the end of input";
        return new ParseError(message + found, header, line);
    }

    /**
     * Splits the source into names, numbers, literals and single characters, each with its line;
     * comments and preprocessor lines are left out.
     */
    private void tokenize(String source)
    {
        tokens = new ArrayList();
        lines = new ArrayList();
        int line = 1;
        // True until the first non-space character of a line, so '#' starts a preprocessor line
        // only when it comes first.
        boolean lineStart = true;
        int i = 0;
        while (i < source.length())
        {
            char c = source.charAt(i);
            int start = i;
            if (c == '\n')
            {
                line++;
                lineStart = true;
                i++;
                continue;
            }
            if (Character.isWhitespace(c))
            {
                i++;
                continue;
            }
            if (c == '#' && lineStart || source.startsWith("//", i))
            {
                // to the end of the line, and of the lines continued with a backslash
                while (i < source.length() && (source.charAt(i) != '\n' || c == '#' && source.charAt(i - 1) == '\\'))
                    if (source.charAt(i++) == '\n')
                        line++;
                continue;
            }
            lineStart = false;
            if (source.startsWith("/*", i))
            {
                int end = source.indexOf("*/", i + 2);
                // An unclosed comment runs to the end of the text.
                end = end < 0 ? source.length() : end + 2;
                for (; i < end; i++)
                    if (source.charAt(i) == '\n')
                        line++;
                continue;
            }
            if (Character.isJavaIdentifierPart(c))
            {
                // A run that starts with a digit also takes '.', so "1.5" stays one token, while
                // "a.b" gives three.
                while (i < source.length() && (Character.isJavaIdentifierPart(source.charAt(i)) || source.charAt(i) == '.' && Character.isDigit(c)))
                    i++;
            }
            else if (c == '"' || c == '\'')
            {
                // A string or character literal runs to its matching quote or to the end of the
                // line; a backslash skips the character after it, so "\"" doesn't end the literal.
                for (i++; i < source.length() && source.charAt(i) != c && source.charAt(i) != '\n'; i++)
                    if (source.charAt(i) == '\\')
                        i++;
                i++;
            }
            else
                i++;
            // Math.min is needed because a literal at the end of the text leaves i one past its
            // length.
            tokens.add(source.substring(start, Math.min(i, source.length())));
            lines.add(new Integer(line));
        }
    }
}
