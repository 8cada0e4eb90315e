/*
 * Drives the whole wizard through WizardRobot in each of its three source modes. A test steps
 * through the intro, source, options and type table pages, then runs Generate. It checks the
 * dialog messages, the log text and the files written into a temporary folder. Each test makes its
 * own robot and the @After closes it, failing the test if anything was repainted off the event
 * thread. One test reopens the wizard to check that entered folders and package come back
 * prefilled.
 */
package com.jniwrapper.generator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WizardTest
{
    /**
     * The robot finds buttons by their exact text, so these must match the intro page's labels.
     */
    private static final String FILE_MODE = "Generate by a C header file";
    private static final String FOLDER_MODE = "Generate by a folder containing C header files";
    private static final String FRAGMENT_MODE = "Generate by a code fragment";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each test assigns this before its first step. closeWizard closes the last robot made, so a
     * test that opens a second wizard must close the first itself.
     */
    private WizardRobot robot;

    @After
    public void closeWizard() throws Exception
    {
        robot.close();
    }

    /**
     * Makes parent folders first, so nested paths such as "src/more/areas.h" can be written.
     */
    private File write(String path, String text) throws Exception
    {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private String read(File destination, String path) throws Exception
    {
        return new String(Files.readAllBytes(new File(destination, path).toPath()));
    }

    /**
     * Fills the options page and goes on to the type table.
     */
    private File options(String packageName, String prefix) throws Exception
    {
        // TemporaryFolder.newFolder fails if "out" already exists, so this helper can be called
        // only once per test.
        File destination = folder.newFolder("out");
        // The options page's showing text fields are, in order: destination folder, root package,
        // field name prefix.
        robot.type(0, destination.getPath());
        robot.type(1, packageName);
        robot.type(2, prefix);
        robot.click("Next >");
        return destination;
    }


    @Test
    public void startsOnTheIntroPageAndStaysOpenWhenCloseIsAnsweredNo() throws Exception
    {
        robot = new WizardRobot();
        assertTrue(robot.button(FILE_MODE).isSelected());
        robot.button(FOLDER_MODE);
        robot.button(FRAGMENT_MODE);
        assertFalse(robot.button("< Back").isEnabled());
        robot.click("Close");
        // Answering No must leave the wizard showing.
        assertEquals("Are you sure you want to close application?", robot.answer(new Integer(JOptionPane.NO_OPTION)));
        assertTrue(robot.wizard.isShowing());
    }

    @Test
    public void prefillsTheFoldersAndPackageSavedOnClose() throws Exception
    {
        // The first wizard enters a source folder, destination and package, clicks Close and is
        // disposed. The second must show the same values on its source and options pages.
        File source = folder.newFolder("headers");
        robot = new WizardRobot();
        robot.click(FOLDER_MODE);
        robot.click("Next >");
        robot.type(0, source.getPath());
        robot.click(" Parse ");
        File destination = options("com.saved", "");
        robot.click("Close");
        robot.answer(new Integer(JOptionPane.NO_OPTION));
        robot.close();

        robot = new WizardRobot();
        robot.click(FOLDER_MODE);
        robot.click("Next >");
        assertEquals(source.getPath(), robot.text(0));
        robot.click(" Parse ");
        assertEquals(destination.getPath(), robot.text(0));
        assertEquals("com.saved", robot.text(1));
    }

    @Test
    public void generatesTheTypesOfAHeaderFileAndAsksBeforeOverwriting() throws Exception
    {
        // The header declares POINT, RECT_AREA and COLOR_MODE and uses the undeclared DWORD, which
        // gives 4 table rows with DWORD last (row 3).
        File header = write("shapes.h", "typedef struct tagPOINT { long x; long y; } POINT;\n"
                + "struct RECT_AREA { POINT corners[2]; DWORD flags; };\nenum COLOR_MODE { RED, GREEN };\n");
        robot = new WizardRobot();
        robot.click("Next >");
        // Parse stays disabled until a path has been typed.
        assertFalse(robot.button(" Parse ").isEnabled());
        robot.type(0, header.getPath());
        robot.click(" Parse ");
        File destination = options("com.example", "f_");

        // Generate stays disabled while DWORD has no base type.
        assertFalse(robot.button("Generate").isEnabled());
        final JTable table = (JTable) robot.showing(JTable.class).get(0);
        assertEquals(4, table.getRowCount());
        // Table edits run on the event thread. Row 0 is renamed Dot, and DWORD gets its base
        // through the combo box editor. That edited cell must then render in bold.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                table.setValueAt("Dot", 0, 2);
                table.editCellAt(3, 3);
                ((JComboBox) table.getEditorComponent()).setSelectedItem("unsigned long");
                assertTrue(table.prepareRenderer(table.getCellRenderer(3, 3), 3, 3).getFont().isBold());
            }
        });
        robot.click("Generate");
        File saved = new File(destination, "com/example");
        // Three files are saved, one for each declared type; DWORD, being a base type alias,
        // produces none.
        assertEquals("Code generation completed successfully.\n3 file(s) saved to " + destination + ".",
                robot.answer(new Integer(JOptionPane.OK_OPTION)));
        assertTrue(robot.text(0).contains("File: " + new File(saved, "Dot.java") + " - saved.\n"));
        String area = read(saved, "RectArea.java");
        // The prefix f_ is applied to field names. The array element type uses the new name Dot,
        // and the DWORD field becomes ULongInt from the chosen unsigned long.
        assertTrue(area, area.contains("public final ComplexArray f_corners = new ComplexArray(new Dot(), 2);"));
        assertTrue(area, area.contains("public final ULongInt f_flags = new ULongInt();"));
        assertTrue(read(saved, "ColorMode.java").contains("public static final int GREEN = 1;"));

        // All three files exist now, so generating again asks about each one, starting with
        // Dot.java. Skip is answered for it, then Overwrite all covers the rest: 3 - 1 = 2 saved,
        // and Dot.java keeps "old".
        Files.write(new File(saved, "Dot.java").toPath(), "old".getBytes());
        robot.click("< Back");
        robot.click("Generate");
        robot.answer("Skip");
        robot.answer("Overwrite all");
        assertTrue(robot.answer(new Integer(JOptionPane.OK_OPTION)).contains("\n2 file(s) saved"));
        assertEquals("old", read(saved, "Dot.java"));
        assertTrue(robot.text(0).contains("Dot.java - skipped.\n"));
    }

    @Test
    public void generatesTheHeadersOfAFolderIntoSubpackages() throws Exception
    {
        // Subpackages come from the header's file name only, not its folder: more/areas.h gives
        // com.example.areas. Area must import Point from the other subpackage.
        write("src/shapes.h", "struct POINT { int x; };");
        write("src/more/areas.h", "struct AREA { struct POINT origin; };");
        File empty = folder.newFolder("empty");
        robot = new WizardRobot();
        robot.click(FOLDER_MODE);
        robot.click("Next >");
        robot.type(0, new File(folder.getRoot(), "src").getPath());
        robot.click(" Parse ");
        File destination = options("com.example", "");
        robot.click("Generate");
        assertTrue(robot.answer(new Integer(JOptionPane.OK_OPTION)).contains("\n2 file(s) saved to "));
        assertTrue(read(destination, "com/example/shapes/Point.java").startsWith("package com.example.shapes;"));
        String area = read(destination, "com/example/areas/Area.java");
        assertTrue(area, area.contains("import com.example.shapes.Point;"));

        // Three steps back from the result page reach the source page. The options page keeps its
        // values, so Next goes straight on.
        robot.click("< Back");
        robot.click("< Back");
        robot.click("< Back");
        robot.type(0, empty.getPath());
        robot.click(" Parse ");
        robot.click("Next >");
        robot.click("Generate");
        // An empty folder still ends in the completion dialog; the log line about finding no
        // headers follows it, so the loop below polls for up to 100 × 50 ms.
        robot.answer(new Integer(JOptionPane.OK_OPTION));
        // the generation thread adds the line after the dialog
        for (int wait = 0; wait < 100 && !robot.text(0).endsWith("directory."); wait++)
            Thread.sleep(50);
        assertTrue(robot.text(0).endsWith("No C header files were found in the specified directory."));
    }

    @Test
    public void generatesTheTypesOfACodeFragment() throws Exception
    {
        robot = new WizardRobot();
        robot.click(FRAGMENT_MODE);
        robot.click("Next >");
        assertFalse(robot.button(" Parse ").isEnabled());
        // SOME_NAME becomes SomeName, extending UInt for unsigned int. With an empty package the
        // file lands directly in the destination folder.
        robot.type(0, "typedef unsigned int SOME_NAME;");
        robot.click(" Parse ");
        File destination = options("", "");
        robot.click("Generate");
        assertTrue(robot.answer(new Integer(JOptionPane.OK_OPTION)).contains("\n1 file(s) saved to "));
        assertTrue(read(destination, "SomeName.java").contains("public class SomeName extends UInt\n"));

        // A directory is put where the file should go, so overwriting it fails. The failure dialog
        // appears and the log shows the FileNotFoundException with that path.
        new File(destination, "SomeName.java").delete();
        new File(destination, "SomeName.java").mkdir();
        robot.click("< Back");
        robot.click("Generate");
        robot.answer("Overwrite");
        assertEquals("Code generation failed. See stacktrace for details.", robot.answer(new Integer(JOptionPane.OK_OPTION)));
        assertTrue(robot.text(0).contains("java.io.FileNotFoundException: " + new File(destination, "SomeName.java")));
    }

    @Test
    public void showsTheParserErrorsAndGoesOnWithTheTypesThatParsed() throws Exception
    {
        robot = new WizardRobot();
        robot.click(FRAGMENT_MODE);
        robot.click("Next >");
        // The second struct has an invalid field name. Parse then shows an error page whose table
        // has two columns: the line (2) and the parser's message.
        robot.type(0, "struct GOOD { int x; };\nstruct BAD { int 5y; };\nenum OTHER { ONE };\n");
        robot.click(" Parse ");
        assertEquals("<html><b>Errors found during code parsing</b></html>", ((HtmlLabel) robot.showing(HtmlLabel.class).get(0)).getText());
        JTable errors = (JTable) robot.showing(JTable.class).get(0);
        assertEquals(2, errors.getColumnCount());
        assertEquals(2, errors.getValueAt(0, 0));
        assertEquals("name expected, found '5y'", errors.getValueAt(0, 1));
        // Going back keeps the fragment as typed. Parsing again and pressing Next goes on with the
        // types that parsed, so BAD is dropped and leaves 2 rows.
        robot.click("< Back");
        assertTrue(robot.text(0).startsWith("struct GOOD"));
        robot.click(" Parse ");
        robot.click("Next >");
        options("", "");
        JTable types = (JTable) robot.showing(JTable.class).get(0);
        assertEquals(2, types.getRowCount());
        assertEquals("enum OTHER", types.getValueAt(1, 0));
    }
}
