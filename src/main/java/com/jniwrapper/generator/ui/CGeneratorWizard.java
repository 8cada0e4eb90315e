/*
 * Builds a Swing wizard frame that walks the user from choosing a C source (one header file, a
 * folder of headers, or typed text) through parsing, generation options and a type replacement
 * table to writing Java wrapper files. Each page is a card in one CardLayout panel; the Back and
 * Next actions ask the current page for its neighbour and hand it to showPage, which resets both
 * buttons and then runs the page's onEnter. All pages read and write one shared GenerationOptions
 * object, and a "Source" property change on it triggers generator.load(). Generation runs on its
 * own thread that touches Swing only through invokeAndWait, and the options are kept in
 * generator.properties between runs.
 */
package com.jniwrapper.generator.ui;

import com.jniwrapper.generator.c.CodeGenerationListener;
import com.jniwrapper.generator.c.CodeGenerator;
import com.jniwrapper.generator.c.GenerationOptions;
import com.jniwrapper.generator.utils.HeaderFileFilter;
import com.jniwrapper.generator.utils.NameUtils;
import com.jniwrapper.util.Logger;
import com.jniwrapper.win32.gdi.Icon;
import com.jniwrapper.win32.ui.Wnd;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * <p>This class is responsible for holding together individual wizard steps.
 * Also, it runs the code generation in dedicated thread.
 */
public class CGeneratorWizard extends JFrame {
    /**
     * Receives the failures of loading, saving, parsing and generation, which are otherwise only
     * shown in the results area or not at all.
     */
    private static final Logger logger = Logger.getInstance(CGeneratorWizard.class);

    /**
     * Read once at class load; the prefix test makes every os.name that begins with "Windows"
     * count, whatever version follows.
     */
    private static boolean isWindows = System.getProperty("os.name").startsWith("Windows");
    /**
     * Unlike the Windows test, this needs os.name to be exactly "Linux".
     */
    private static boolean isLinux = System.getProperty("os.name").equals("Linux");

    /**
     * The one options object shared by every page and by the generator below; field initializers
     * run in order, so it exists before the generator is given it, and loadProperties later fills
     * this same object.
     */
    private GenerationOptions options = new GenerationOptions();
    /**
     * Holds the parser output that determineNextPage, OptionsPage and the translation table read
     * after each load.
     */
    private CodeGenerator generator = new CodeGenerator(options);
    /**
     * Each page's getName() is its card key in cardPanel, so showPage depends on the eight names
     * being distinct.
     */
    private final IntroPage introPage = new IntroPage();
    private final ChooseFilePage chooseFilePage = new ChooseFilePage();
    private final ChooseFolderPage chooseFolderPage = new ChooseFolderPage();
    private final TextAreaPage textAreaPage = new TextAreaPage();
    private final OptionsPage optionsPage = new OptionsPage();
    private final ParserResultsPage parserResultsPage = new ParserResultsPage();
    private final TranslationPage translationPage = new TranslationPage();
    private final ResultsPage resultsPage = new ResultsPage();
    /**
     * The page now shown; Back and Next read it. It stays null until the constructor calls
     * showPage(introPage).
     */
    private WizardStep currentPage;
    /**
     * The same layout instance is given to cardPanel, so showPage can switch cards through it by
     * page name.
     */
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);
    /**
     * Assigned only inside the CommandsPanel constructor; showPage dereferences both actions, so
     * the commands panel must exist before any page is shown.
     */
    private AbstractAction backAction;
    private AbstractAction nextAction;
    /**
     * Left inset for hints and some fields in the options page: 15 by default and 145 on Linux.
     * The static block below runs after this initializer because it comes later in the class, so
     * installFonts can overwrite the 15.
     */
    private static int indent = 15;

    static {
        // Runs once at class load, before any component is built, so the UIDefaults fonts it sets
        // reach every label, button, field and table created later.
        installFonts();
    }

    /**
     * On Linux keeps the default label font family at plain 12 pt and widens the indent to 145;
     * elsewhere it uses "Dialog" with the default style at 11 pt on Windows and 10 pt otherwise.
     * Only six UIDefaults keys are replaced, so check boxes, radio buttons and lists keep their
     * look-and-feel font.
     */
    private static void installFonts() {
        UIDefaults defaults = UIManager.getDefaults();

        // A throwaway label reads the default label font before this method replaces it, which
        // gives the family and style to start from.
        Font font = new JLabel().getFont();

        Font uiFont;
        if (isLinux) {
            uiFont = new Font(font.getName(), Font.PLAIN, 12);
            indent = 145;
        } else {
            uiFont = new Font("Dialog", font.getStyle(), isWindows() ? 11 : 10);
        }
        defaults.put("Label.font", uiFont);
        defaults.put("Button.font", uiFont);
        defaults.put("ComboBox.font", uiFont);
        defaults.put("TextField.font", uiFont);
        defaults.put("Table.font", uiFont);
        defaults.put("TextArea.font", uiFont);
    }

    /**
     * Order matters: loadProperties fills the options before any page reads them, the commands
     * panel is added before showPage(introPage) because its constructor assigns backAction and
     * nextAction, and the window and options listeners are attached last.
     */
    public CGeneratorWizard() throws HeadlessException {
        super("Code Generator for JNIWrapper");

        // A missing or unreadable generator.properties leaves the options at their defaults.
        loadProperties();

        // Closing does nothing by itself, so the windowClosing listener below can ask through
        // confirmExit first.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // The first card added is what CardLayout shows at first; showPage(introPage) below also
        // selects it by name and runs its onEnter.
        cardPanel.add(introPage, introPage.getName());
        cardPanel.add(chooseFilePage, chooseFilePage.getName());
        cardPanel.add(chooseFolderPage, chooseFolderPage.getName());
        cardPanel.add(textAreaPage, textAreaPage.getName());
        cardPanel.add(optionsPage, optionsPage.getName());
        cardPanel.add(parserResultsPage, parserResultsPage.getName());
        cardPanel.add(translationPage, translationPage.getName());
        cardPanel.add(resultsPage, resultsPage.getName());

        Container contentPane = getContentPane();

        contentPane.setLayout(new BorderLayout());

        // wizard logo panel

        JPanel logoPanel = new JPanel();

        logoPanel.setLayout(new BorderLayout());
        // The logo is looked up as a resource relative to this class's package.
        JLabel logoLabel = new JLabel(new ImageIcon(getClass().getResource("res/logo.gif")));

        logoLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));
        logoPanel.add(logoLabel, BorderLayout.CENTER);
        contentPane.add(logoPanel, BorderLayout.WEST);

        // commands panel

        contentPane.add(new CommandsPanel(), BorderLayout.SOUTH);

        // center panel

        contentPane.add(cardPanel, BorderLayout.CENTER);

        // Show intro page

        showPage(introPage);

        // On Windows the icon comes from an .ico file through Wnd; Class.forName probes whether
        // Wnd can be loaded, and if not the frame falls back to the PNG icon used on every other
        // platform.
        if (isWindows()) {
            // Setup jniwrapper icon
            try {
                Class.forName("com.jniwrapper.win32.ui.Wnd");
                addWindowListener(new WindowAdapter() {
                    // Waits for windowOpened, so the frame has been displayed before Wnd wraps it
                    // and the icons are set.
                    public void windowOpened(WindowEvent e) {
                        try {
                            final Wnd wnd = new Wnd(CGeneratorWizard.this);
                            // Both sizes are read from the same .ico, each through its own stream;
                            // an IOException is swallowed and leaves whatever icon the frame
                            // already had.
                            final Icon bigIcon = new Icon(CGeneratorWizard.class.getResourceAsStream("res/jniwrapper.ico"),
                                    Icon.IconType.BIG.getSize());
                            final Icon smallIcon = new Icon(CGeneratorWizard.class.getResourceAsStream("res/jniwrapper.ico"),
                                    Icon.IconType.SMALL.getSize());
                            wnd.setWindowIcon(smallIcon, Icon.IconType.SMALL);
                            wnd.setWindowIcon(bigIcon, Icon.IconType.BIG);
                        } catch (IOException e1) {
                        }
                    }
                });
            } catch (ClassNotFoundException cnfe) {
                setIconImage(new ImageIcon(getClass().getResource("res/jniwrapper.png")).getImage());
            }
        } else {
            setIconImage(new ImageIcon(getClass().getResource("res/jniwrapper.png")).getImage());
        }

        // Setup exit listener

        addWindowListener(new WindowAdapter() {
            // Clicking the window's close button goes through the same confirmation as the Close
            // button.
            public void windowClosing(WindowEvent e) {
                confirmExit();
            }
        });

        // Reacts to every options property change but acts only on "Source", which the source
        // pages set in apply, so parsing happens while the Next action is still running and before
        // it asks for the next page.
        options.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("Source".equals(evt.getPropertyName())) {
                    // Load the code. The wait cursor stays shown while generator.load() runs.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    try {
                        generator.load();
                    } catch (Throwable throwable) {
                        // Restores the cursor before the dialogs and the page switch below; the
                        // finally clause sets it again, which does no harm.
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        logger.error("", throwable);
                        // Clears any earlier output so the report holds only this failure.
                        resultsPage.textArea.setText("");
                        resultsPage.textArea.append("An error has occured during code analysing, please send an error report to " +
                                "support@vendor.example with the message below and the file the error occured on.\n");
                        appendStackTrace(throwable, resultsPage.textArea);
                        showPage(resultsPage);
                        // Back from the results page then leads to the chooser for the current
                        // source type, which introPage.getNextPage derives from
                        // options.getSourceType().
                        resultsPage.nextPage = introPage.getNextPage();
                        JOptionPane.showMessageDialog(CGeneratorWizard.this,
                                "An error has occured, please see stack trace for details.", getTitle(), JOptionPane.ERROR_MESSAGE);
                    } finally {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            }
        });

    }

    /**
     * Rejects null, selects the card, then resets Next and Back to their default labels and
     * enables both before onEnter, so each page's onEnter only changes what differs, such as the "
     * Parse " label or a disabled button. The wait cursor covers onEnter and is restored even if
     * it throws.
     */
    void showPage(WizardStep page) {
        if (page == null) {
            throw new IllegalArgumentException();
        }

        // Set before onEnter, so anything onEnter triggers already sees the new page as current.
        currentPage = page;
        cardLayout.show(cardPanel, page.getName());

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            nextAction.putValue(Action.NAME, "Next >");
            nextAction.setEnabled(true);
            backAction.putValue(Action.NAME, "< Back");
            backAction.setEnabled(true);
            page.onEnter();
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Only a Yes answer saves the options and ends the JVM; No or closing the dialog leaves the
     * wizard open.
     */
    private void confirmExit() {
        if (JOptionPane.showConfirmDialog(this, "Are you sure you want to close application?",
                getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            saveProperties();
            System.exit(0);
        }
    }

    private void saveProperties() {
        try {
            // A relative path, so the file is read and written in the process's working directory.
            File file = new File("generator.properties");
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream output = new FileOutputStream(file);
            // Any exception from creating, writing or closing the file is logged and otherwise
            // ignored, so exiting proceeds anyway.
            options.saveTo(output);
            output.flush();
            output.close();
        } catch (Exception e) {
            logger.error("Unable to save properties", e);
        }
    }

    /**
     * Runs once, from the constructor. A missing file leaves the defaults; any read error is
     * logged and the options keep whatever was loaded before it.
     */
    private void loadProperties() {
        try {
            File file = new File("generator.properties");
            if (file.exists()) {
                FileInputStream input = new FileInputStream(file);
                options.loadFrom(input);
                input.close();
            }
        } catch (Exception e) {
            logger.error("Unable to load properties", e);
        }
    }

    /**
     * Runs the task on the event thread and waits for it. The generation thread uses the results
     * area, the dialogs, the cursor and the frame only through this.
     */
    private static void invokeAndWait(Runnable task) {
        try {
            // SwingUtilities.invokeAndWait throws an Error when called on the event thread, so
            // this helper is for the generation thread; its checked interruption and invocation
            // exceptions come back wrapped in a RuntimeException.
            SwingUtilities.invokeAndWait(task);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Appends the stacktrace of the specified throwable to the area.
     *
     * @param throwable throwable to append to area.
     * @param area      area to append to.
     */
    private static void appendStackTrace(Throwable throwable, JTextArea area) {
        // Writes the throwable's toString, then each frame prefixed with a tab and "at", then
        // recurses into the cause, so a chain of three throwables gives three blocks, outermost
        // first. Both callers run it on the event thread.
        area.append(throwable.toString() + '\n');
        StackTraceElement[] stackTraceElements = throwable.getStackTrace();

        for (int i = 0; i < stackTraceElements.length; i++) {
            StackTraceElement stackTraceElement = stackTraceElements[i];
            area.append("\t at " + stackTraceElement.toString() + '\n');
        }

        Throwable cause = throwable.getCause();

        if (cause != null) {
            appendStackTrace(cause, area);
        }
    }

    /**
     * Called from the source pages' getNextPage right after apply has loaded the source. With
     * parser errors, the error page gets the list before it is returned, so it is filled when
     * shown; otherwise the wizard goes straight to the options page.
     */
    private WizardStep determineNextPage() {
        if (generator.getParserOutput().hasErrors()) {
            parserResultsPage.showErrors(generator.getParserOutput().getErrorList());
            return parserResultsPage;
        } else {
            return optionsPage;
        }
    }

    /**
     * Runs the generator with a listener that reports each file and asks before overwriting an
     * existing one. Ends with a summary dialog when the generator succeeds; its failure is thrown.
     */
    private void generateCode() throws Exception {
        // One-element arrays let the anonymous classes change these values. saveFile keeps the
        // latest decision and is what the listener returns for every file it does not ask about,
        // including files that do not yet exist; decideForAll turns the question off for the rest
        // of the run.
        final boolean[] saveFile = {true};
        final boolean[] decideForAll = {false};
        // Copies the listener's private counter out so the summary below can read it.
        final int[] savedCount = new int[1];
        final CodeGenerationListener listener = new CodeGenerationListener() {
            // Counts only saved files; with four files where one is skipped, the summary reports
            // 3.
            private int savedFiles = 0;

            // Called on the generation thread, which waits for the event thread to report the file
            // and to ask about overwriting it.
            public boolean onEvent(final EventObject event) {
                // The generation thread blocks here until the event thread has written the line
                // and settled saveFile, so the value returned below is the decision for this file.
                // The event's source is the File about to be written.
                invokeAndWait(new Runnable() {
                    public void run() {
                        File file = (File) event.getSource();
                        CGeneratorWizard.this.resultsPage.textArea.append("File: ");
                        CGeneratorWizard.this.resultsPage.textArea.append(file.toString());
                        // Asks only when the file is already on disk and no "all" choice has been
                        // made; once decideForAll is true, every later file reuses saveFile
                        // without a dialog.
                        if (file.exists() && !decideForAll[0]) {
                            int choice = JOptionPane.showOptionDialog(CGeneratorWizard.this,
                                    "File '" + file.toString() + "' already exists. Do you want to overwrite this file?",
                                    CGeneratorWizard.this.getTitle(), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                                    null, new Object[]{"Overwrite", "Overwrite all", "Skip", "Skip all"}, null);
                            // the result is the index of the chosen option
                            switch (choice) {
                                case 0:
                                    saveFile[0] = true;
                                    break;
                                case 1:
                                    saveFile[0] = true;
                                    decideForAll[0] = true;
                                    break;
                                case 2:
                                    saveFile[0] = false;
                                    break;
                                case 3:
                                    saveFile[0] = false;
                                    decideForAll[0] = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (saveFile[0]) {
                            CGeneratorWizard.this.resultsPage.textArea.append(" - saved.\n");
                            // The prefix increment keeps savedCount equal to the running total of
                            // saved files.
                            savedCount[0] = ++savedFiles;
                        } else {
                            CGeneratorWizard.this.resultsPage.textArea.append(" - skipped.\n");
                        }
                        // Moving the caret to the end keeps the newest line in view as the text
                        // grows.
                        CGeneratorWizard.this.resultsPage.textArea.setCaretPosition(
                                CGeneratorWizard.this.resultsPage.textArea.getText().length());
                    }
                });
                // The generator receives the decision made on the event thread; true means write
                // the file.
                return saveFile[0];
            }
        };

        // Runs on the generation thread, so even the cursor change goes through the event thread.
        invokeAndWait(new Runnable() {
            public void run() {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
        });
        // The listener is attached only for this run and removed in finally, even when the run
        // throws, so repeated generations do not collect listeners.
        generator.addProcessListener(listener);
        try {
            generator.run();
        } finally {
            invokeAndWait(new Runnable() {
                public void run() {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            });
            generator.removeProcessListener(listener);
        }

        // Reached only when generator.run() returned normally; a failure has already left through
        // the finally block to the caller's catch. The buffer is final because the Runnable below
        // reads it.
        final StringBuffer buf = new StringBuffer("Code generation completed successfully.\n");

        buf.append(savedCount[0]).append(" file(s) saved to ").append(options.getDestinationFolder()).append(".");
        invokeAndWait(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(CGeneratorWizard.this, buf.toString(), getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }
        });

    }

    /**
     * Generation runs on a new thread while the frame is disabled. Source type 0 is one header
     * file, 1 is a folder, and anything else is the text-area fragment.
     */
    private void parseInBackground() {
        // Disabling the frame blocks input until the finally block on the new thread enables it
        // again; this method returns at once, and the thread does the parsing, generation and
        // reporting.
        setEnabled(false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // parse the source
                    if (options.getSourceType() == 0) {

                        invokeAndWait(new Runnable() {
                            public void run() {
                                resultsPage.textArea.setText("Parsing the '" + options.getSource() + "' file.\n");
                            }
                        });
                        generateCode();
                    } else if (options.getSourceType() == 1) {

                        // The header is kept in s so it can be compared afterwards: if the area
                        // still holds exactly s, no file line was appended during generation and
                        // the note about an empty folder is added.
                        final String s = "Parsing the files from '" + options.getSource() + "' directory.\n";
                        invokeAndWait(new Runnable() {
                            public void run() {
                                resultsPage.textArea.setText(s);
                            }
                        });
                        generateCode();
                        invokeAndWait(new Runnable() {
                            public void run() {
                                if (resultsPage.textArea.getText().equals(s)) {
                                    resultsPage.textArea.append("No C header files were found in the specified directory.");
                                }
                            }
                        });
                    } else {

                        invokeAndWait(new Runnable() {
                            public void run() {
                                resultsPage.textArea.setText("Parsing the contents of the text area.\n");
                            }
                        });
                        generateCode();
                    }
                } catch (final Throwable e) {
                    logger.error("", e);
                    invokeAndWait(new Runnable() {
                        public void run() {
                            appendStackTrace(e, resultsPage.textArea);
                            JOptionPane.showMessageDialog(CGeneratorWizard.this,
                                    "Code generation failed. See stacktrace for details.",
                                    getTitle(), JOptionPane.ERROR_MESSAGE);
                        }
                    });
                } finally {
                    // Always runs, so the frame becomes usable again after success or failure.
                    invokeAndWait(new Runnable() {
                        public void run() {
                            setEnabled(true);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds the separator and the Back, Next and Close buttons, and stores the Back and Next
     * actions in the outer fields that showPage and the pages enable, disable and relabel.
     */
    private class CommandsPanel extends JPanel {
        public CommandsPanel() {
            setLayout(new BorderLayout());

            add(new SeparatorPanel(), BorderLayout.NORTH);

            JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

            backAction = new AbstractAction("< Back") {
                public void actionPerformed(ActionEvent e) {
                    // The first page returns null, so Back there does nothing even if it were
                    // enabled.
                    WizardStep page = currentPage.getPreviousPage();

                    if (page != null) {
                        showPage(page);
                    }
                }
            };
            nextAction = new AbstractAction("Next >") {
                public void actionPerformed(ActionEvent e) {
                    // apply runs before getNextPage: source pages load the source in apply and
                    // then read its parser output in getNextPage. apply also runs when getNextPage
                    // then returns null and the page stays, as when options validation fails.
                    currentPage.apply();
                    WizardStep page = currentPage.getNextPage();

                    if (page != null) {
                        showPage(page);
                        currentPage = page;
                    }
                }
            };
            AbstractAction closeAction = new AbstractAction("Close") {
                public void actionPerformed(ActionEvent e) {
                    // Saves first, then sends a closing event so the same confirmExit dialog
                    // decides whether to quit.
                    saveProperties();
                    CGeneratorWizard.this.dispatchEvent(new WindowEvent(CGeneratorWizard.this, WindowEvent.WINDOW_CLOSING));
                }
            };

            JButton backButton = new JButton(backAction);
            backButton.setMnemonic('B');
            panel.add(backButton);
            JButton nextButton = new JButton(nextAction);
            nextButton.setMnemonic('N');
            panel.add(nextButton);
            panel.add(Box.createHorizontalStrut(5));
            JButton closeButton = new JButton(closeAction);
            closeButton.setMnemonic('C');
            panel.add(closeButton);
            add(panel, BorderLayout.CENTER);

        }
    }

    /**
     * First page; the chosen radio button becomes source type 0 for a header file, 1 for a folder
     * and 2 for typed code, and that type selects the next page.
     */
    private class IntroPage extends WizardPage {
        private JRadioButton fileModeButton;
        private JRadioButton folderModeButton;

        public IntroPage() {
            setName("Intro Page");
        }

        public void buildUI() {
            setLayout(new GridBagLayout());
            fileModeButton = new JRadioButton("Generate by a C header file");
            fileModeButton.setMnemonic('H');
            folderModeButton = new JRadioButton("Generate by a folder containing C header files");
            folderModeButton.setMnemonic('S');
            JRadioButton textAreaModeButton = new JRadioButton("Generate by a code fragment");
            textAreaModeButton.setMnemonic('F');
            // The current year is read when the page is built; the "####" number pattern prints it
            // without a grouping separator.
            int year = Calendar.getInstance().get(Calendar.YEAR);
            JLabel copyrightLabel = new JLabel(MessageFormat.format("\u00a9 2000-{0,number,####} Example Vendor.", year),
                    SwingConstants.RIGHT);

            copyrightLabel.setVerticalAlignment(SwingConstants.BOTTOM);
            copyrightLabel.setPreferredSize(new Dimension(200, 20));

            HtmlLabel topHeading = new HtmlLabel("<b>Welcome to Code Generator Wizard!</b>");

            topHeading.setBorder(new SeparatorBorder());
            topHeading.setHeading(true);

            add(topHeading, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 10, 5, 10), 0, 0));
            add(new HtmlLabel("This wizard will guide you through the process of creation Java wrappers for the custom C types." +
                    " <b>Note:</b> The current version supports only data types generation," +
                    " including structures, enumerations, unions and type definitions."),
                    new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets(5, 10, 5, 0), 0, 0));
            add(new HtmlLabel("Please select the way you want to generate wrappers and click \"Next\" to continue:"),
                    new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets(5, 10, 5, 10), 0, 0));

            // File mode is always selected at first; the saved source type is not read back into
            // the buttons.
            fileModeButton.setSelected(true);

            ButtonGroup bg = new ButtonGroup();

            bg.add(fileModeButton);
            bg.add(folderModeButton);
            bg.add(textAreaModeButton);
            add(fileModeButton, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(0, 30, 0, 10), 0, 0));

            add(new Hint("This mode allows to generate the Java wrappers for the custom C types," +
                    " which are defined in a header file."),
                    new GridBagConstraints(0, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 48, 0, 10), 0, 0));
            add(folderModeButton, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(10, 30, 0, 10), 0, 0));
            add(new Hint("This mode is similar to the pevious one," +
                    " but it allows to generate Java wrappers by multiple C header files from the specified directory."),
                    new GridBagConstraints(0, 6, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 48, 0, 10), 0, 0));
            add(textAreaModeButton, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(10, 30, 0, 10), 0, 0));
            add(new Hint("This mode allows to enter a code fragment containing the custom C type(s) directly into the text area" +
                    " and then generate Java wrappers for it."),
                    new GridBagConstraints(0, 8, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 48, 0, 10), 0, 0));
            add(new JPanel(), new GridBagConstraints(0, 9, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                    new Insets(10, 30, 0, 10), 0, 0));

            add(copyrightLabel, new GridBagConstraints(0, 10, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 8, 20), 0, 0));
            super.buildUI();
        }

        /**
         * Back is disabled here because this page has no previous page.
         */
        public void onEnter() {
            super.onEnter();
            backAction.setEnabled(false);
        }

        public WizardStep getPreviousPage() {
            return null;
        }

        /**
         * Reads the type stored by apply, which the Next action calls first.
         */
        public WizardStep getNextPage() {
            if (options.getSourceType() == 0) {
                return chooseFilePage;
            } else if (options.getSourceType() == 1) {
                return chooseFolderPage;
            } else {
                return textAreaPage;
            }
        }

        public void apply() {
            if (fileModeButton.isSelected()) {
                options.setSourceType(0);
            } else if (folderModeButton.isSelected()) {
                options.setSourceType(1);
            } else {
                options.setSourceType(2);
            }
        }
    }

    /**
     * Asks for one header file. Next is enabled only while the typed path names an existing
     * regular file, checked on every document change and on entering the page.
     */
    private class ChooseFilePage extends WizardPage implements DocumentListener {
        private PathField fileField;

        public ChooseFilePage() {
            setName("Choose File Page");
        }

        public void insertUpdate(DocumentEvent e) {
            updateNextButton();
        }

        public void removeUpdate(DocumentEvent e) {
            updateNextButton();
        }

        public void changedUpdate(DocumentEvent e) {
            updateNextButton();
        }

        private void updateNextButton() {
            String path = fileField.getTextField().getText();
            File file = new File(path);
            // A folder path fails isFile, so the remembered source folder placed in the field at
            // build time keeps Next disabled until a file is named.
            nextAction.setEnabled(file.exists() && file.isFile());
        }

        /**
         * The label becomes " Parse " because this page's apply starts loading the source.
         * updateNextButton runs last so it overrides the enabled state showPage set just before.
         */
        public void onEnter() {
            super.onEnter();
            nextAction.putValue(Action.NAME, " Parse ");
            // Focus is requested later on the event queue, after the card switch has finished.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fileField.getTextField().requestFocus();
                }
            });

            updateNextButton();
        }

        public void buildUI() {
            setLayout(new GridBagLayout());
            HtmlLabel heading = new HtmlLabel("<b>Select C header file</b>");

            heading.setHeading(true);
            heading.setBorder(new SeparatorBorder());
            add(heading, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));
            add(new HtmlLabel("Please specify the C header file (*.h)."),
                    new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));

            JLabel fileLabel = new JLabel("C header file:");

            fileLabel.setDisplayedMnemonic('H');
            add(fileLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(10, 13, 10, 10), 0, 0));
            fileField = new PathField();
            fileLabel.setLabelFor(fileField);
            fileField.getTextField().getDocument().addDocumentListener(this);
            fileField.getBrowseButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The chooser opens at the typed path and offers only header files, with the
                    // accept-all filter removed.
                    JFileChooser fc = new JFileChooser(fileField.getTextField().getText());

                    fc.setFileFilter(new HeaderFileFilter());
                    fc.setAcceptAllFileFilterUsed(false);
                    if (fc.showOpenDialog(ChooseFilePage.this) == JFileChooser.APPROVE_OPTION) {
                        fileField.getTextField().setText(fc.getSelectedFile().getAbsolutePath());
                        updateNextButton();
                    }
                }
            });
            fileField.getTextField().setToolTipText(" Path to the C header file.");
            add(fileField, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
            add(new JPanel(), new GridBagConstraints(0, 3, 2, 1, 1, 1, GridBagConstraints.WEST,
                    GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
            // Prefills the remembered source folder; build time here is whenever WizardPage calls
            // buildUI.
            fileField.getTextField().setText(options.getSourceFolder());
            super.buildUI();
        }

        public WizardStep getPreviousPage() {
            return introPage;
        }

        public WizardStep getNextPage() {
            return determineNextPage();
        }

        /**
         * Stores the file's parent folder for next time, then the path as the source. setSource
         * comes last, so the folder is already stored when the "Source" change starts the load.
         * getParent returns null for a bare name such as "a.h", and that null is stored.
         */
        public void apply() {
            String file = fileField.getTextField().getText();
            File f = new File(file);
            String sourceFolder = f.getParent();
            options.setSourceFolder(sourceFolder);
            options.setSource(file);
        }
    }

    /**
     * Asks for a folder of headers and whether to search subfolders. Next is enabled only while
     * the typed path names an existing directory.
     */
    private class ChooseFolderPage extends WizardPage implements DocumentListener {
        private PathField folderField;
        private JCheckBox subfoldersBox;

        public ChooseFolderPage() {
            setName("Choose Folder Page");
        }

        public void insertUpdate(DocumentEvent e) {
            updateNextButton();
        }

        public void removeUpdate(DocumentEvent e) {
            updateNextButton();
        }

        public void changedUpdate(DocumentEvent e) {
            updateNextButton();
        }

        private void updateNextButton() {
            String path = folderField.getTextField().getText();
            File file = new File(path);
            nextAction.setEnabled(file.exists() && file.isDirectory());
        }

        public void onEnter() {
            super.onEnter();
            nextAction.putValue(Action.NAME, " Parse ");
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    folderField.getTextField().requestFocus();
                }
            });

            updateNextButton();
        }

        public void buildUI() {
            setLayout(new GridBagLayout());
            HtmlLabel heading = new HtmlLabel("<b>Select the folder containing C header files</b>");

            heading.setHeading(true);
            heading.setBorder(new SeparatorBorder());
            add(heading, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));
            add(new HtmlLabel("Please specify the folder that contains C header files."),
                    new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));

            JLabel folderLabel = new JLabel("Folder:");

            folderLabel.setDisplayedMnemonic('F');
            add(folderLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(10, 13, 10, 10), 0, 0));
            folderField = new PathField();
            folderLabel.setLabelFor(folderField);
            folderField.getTextField().getDocument().addDocumentListener(this);
            folderField.getBrowseButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JFileChooser fc = new JFileChooser(folderField.getTextField().getText());

                    // Directories only, so the returned path passes the isDirectory check.
                    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    if (fc.showOpenDialog(ChooseFolderPage.this) == JFileChooser.APPROVE_OPTION) {
                        folderField.getTextField().setText(fc.getSelectedFile().getAbsolutePath());
                        updateNextButton();
                    }
                }
            });
            folderField.getTextField().setToolTipText("Path to the folder, containing C header files.");
            add(folderField, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
            subfoldersBox = new JCheckBox("Include Subfolders");
            subfoldersBox.setMnemonic('I');
            subfoldersBox.setBorder(null);
            subfoldersBox.setToolTipText("Specifies whether to look for C header files in subfolders or not.");
            // Subfolders are included at first; the box does not read back the stored option.
            subfoldersBox.setSelected(true);
            add(subfoldersBox, new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(10, 13, 10, 10), 0, 0));
            add(new JPanel(), new GridBagConstraints(0, 4, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                    new Insets(10, 10, 10, 10), 0, 0));
            folderField.getTextField().setText(options.getSourceFolder());
            super.buildUI();
        }

        public WizardStep getPreviousPage() {
            return introPage;
        }

        public WizardStep getNextPage() {
            return determineNextPage();
        }

        /**
         * The subfolder flag is set before setSource, so it is already in the options when the
         * "Source" change starts the load; the folder is then remembered as the next source
         * folder.
         */
        public void apply() {
            options.setProcessSubfolders(subfoldersBox.isSelected());
            options.setSource(folderField.getTextField().getText());
            options.setSourceFolder(options.getSource());
        }
    }

    /**
     * An HtmlLabel drawn in gray, used for the explanation under each choice.
     */
    private static class Hint extends HtmlLabel {
        public Hint(String text) {
            super(text);
            setForeground(Color.gray);
        }
    }

    /**
     * Takes C code typed or pasted into a text area, with a right-click menu for cut, copy, paste
     * and clear. hasText mirrors whether the area is empty and drives the Next button.
     */
    private class TextAreaPage extends WizardPage implements DocumentListener {
        private final JTextArea textArea;
        private final JScrollPane scrollPane;
        private final JPanel contentPanel;
        private final JPopupMenu popupMenu;
        private boolean hasText;

        public TextAreaPage() {
            this.textArea = new JTextArea();
            this.scrollPane = new JScrollPane(textArea);
            this.contentPanel = new JPanel();
            this.popupMenu = new JPopupMenu();
            setName("Text Area Page");
        }

        public void buildUI() {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));

            HtmlLabel heading = new HtmlLabel("<b>Input C type definition code</b>");

            heading.setHeading(true);
            heading.setBorder(new SeparatorBorder());
            add(heading, BorderLayout.NORTH);

            HtmlLabel hint = new HtmlLabel("You can type or paste fragments of C code containing types declaration" +
                    " in the text area. Please ensure the code fragment is valid" +
                    " and does not rely on preprocessor.");

            hint.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));

            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(hint, BorderLayout.NORTH);
            contentPanel.add(scrollPane, BorderLayout.CENTER);
            textArea.getDocument().addDocumentListener(this);
            textArea.setFont(new JList().getFont());

            add(contentPanel, BorderLayout.CENTER);

            textArea.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // Only the third mouse button opens the menu, and only on a click, not on
                    // press or release.
                    if (e.getButton() == MouseEvent.BUTTON3) {
                        popupMenu.show(textArea, e.getX(), e.getY());
                    }
                }
            });

            final AbstractAction cutAction = new AbstractAction("Cut") {
                public void actionPerformed(ActionEvent e) {
                    textArea.cut();
                }
            };

            // The menu item displays Ctrl+X. The area's own key bindings do the actual cutting.
            cutAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl X"));

            final AbstractAction copyAction = new AbstractAction("Copy") {
                public void actionPerformed(ActionEvent e) {
                    textArea.copy();
                }
            };

            copyAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl C"));

            AbstractAction pasteAction = new AbstractAction("Paste") {
                public void actionPerformed(ActionEvent e) {
                    textArea.paste();
                }
            };

            pasteAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl V"));

            popupMenu.addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuCanceled(PopupMenuEvent e) {
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                }

                // getSelectedText returns null when nothing is selected, so Cut and Copy are
                // enabled only with a selection; Paste and Clear stay enabled.
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    String selectedText = textArea.getSelectedText();

                    cutAction.setEnabled(selectedText != null);
                    copyAction.setEnabled(selectedText != null);
                }
            });

            popupMenu.add(cutAction);
            popupMenu.add(copyAction);
            popupMenu.add(pasteAction);
            popupMenu.addSeparator();
            // Clearing fires the document listener, which recomputes hasText and disables Next.
            popupMenu.add(new AbstractAction("Clear") {
                public void actionPerformed(ActionEvent e) {
                    textArea.setText("");
                }
            });

            super.buildUI();
        }

        private void updateNextButton() {
            nextAction.setEnabled(hasText);
        }

        public void removeUpdate(DocumentEvent e) {
            refreshHasText();
        }

        public void changedUpdate(DocumentEvent e) {
            refreshHasText();
        }

        public void insertUpdate(DocumentEvent e) {
            refreshHasText();
        }

        private void refreshHasText() {
            // An area holding only spaces still counts as having text.
            hasText = textArea.getText().length() > 0;

            updateNextButton();
        }

        /**
         * refreshHasText runs after super.onEnter so it overrides the enabled Next that showPage
         * set, leaving it off for an empty area.
         */
        public void onEnter() {
            super.onEnter();
            nextAction.putValue(Action.NAME, " Parse ");
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    textArea.requestFocus();
                }
            });

            refreshHasText();
        }

        public WizardStep getPreviousPage() {
            return introPage;
        }

        public WizardStep getNextPage() {
            return determineNextPage();
        }

        /**
         * The whole text becomes the source; setting it starts the load through the options
         * listener.
         */
        public void apply() {
            options.setSource(textArea.getText());
        }
    }

    /**
     * Collects the destination folder, root package, subpackage choice, field prefix and name
     * normalization. Unlike the other pages it builds its UI in the constructor. Next is enabled
     * only while the destination field is non-empty; a folder that does not exist is handled in
     * getNextPage.
     */
    private class OptionsPage extends WizardPage implements DocumentListener {
        private final Dimension fieldSize = new Dimension(150, 20);
        private PathField destinationField;
        private JTextField packageField;
        private JCheckBox subpackagesBox;
        private JLabel folderNoteLabel;
        private HtmlLabel subpackagesHint;
        private JTextField prefixField;
        private JCheckBox normalizeBox;
        private boolean hasDestination;

        private void updateState() {
            // Only emptiness is checked here; existence and creation of the folder wait until Next
            // is pressed.
            hasDestination = (destinationField.getTextField().getText().length() > 0);
            updateVisibility();
        }

        private void updateVisibility() {
            // The subpackage controls apply only to folder mode, type 1, and are hidden for a
            // single file or typed code.
            if (options.getSourceType() == 1) {
                folderNoteLabel.setVisible(true);
                subpackagesBox.setVisible(true);
                subpackagesHint.setVisible(true);
            } else {
                folderNoteLabel.setVisible(false);
                subpackagesBox.setVisible(false);
                subpackagesHint.setVisible(false);
            }
            nextAction.setEnabled(hasDestination);
        }

        public void removeUpdate(DocumentEvent e) {
            updateState();
        }

        public void changedUpdate(DocumentEvent e) {
            updateState();
        }

        public void insertUpdate(DocumentEvent e) {
            updateState();
        }

        /**
         * getIndent is safe to call here because the static block has already run installFonts by
         * the time an instance exists.
         */
        public OptionsPage() {
            setName("Options Page");
            setLayout(new GridBagLayout());
            HtmlLabel heading = new HtmlLabel("<b>Specify generation options</b>");

            heading.setHeading(true);
            heading.setBorder(new SeparatorBorder());
            add(heading, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));

            add(createGeneralPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));

            add(createCodePanel(), new GridBagConstraints(0, 2, 1, 1, 1, 0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));

            add(new JPanel(), new GridBagConstraints(0, 3, 1, 1, 1, 1,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }

        private JPanel createGeneralPanel() {
            JPanel generalPanel = new JPanel(new GridBagLayout());

            generalPanel.setBorder(BorderFactory.createTitledBorder("General"));
            JLabel destinationLabel = new JLabel("Destination Folder:");

            destinationLabel.setDisplayedMnemonic('D');
            generalPanel.add(destinationLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            destinationField = new PathField();
            destinationLabel.setLabelFor(destinationField);
            destinationField.getTextField().setToolTipText(destinationLabel.getToolTipText());
            destinationField.getTextField().getDocument().addDocumentListener(this);
            destinationField.getBrowseButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JFileChooser fc = new JFileChooser(destinationField.getTextField().getText());

                    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    if (fc.showOpenDialog(OptionsPage.this) == JFileChooser.APPROVE_OPTION) {
                        destinationField.getTextField().setText(fc.getSelectedFile().getAbsolutePath());
                        updateState();
                    }
                }
            });
            generalPanel.add(destinationField, new GridBagConstraints(1, 1, 1, 1, 1, 0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            generalPanel.add(new Hint("Specifies where to save the generated Java files."),
                    new GridBagConstraints(0, 2, 2, 1, 1, 0,
                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, getIndent(), 0, 0), 0, 0));

            JLabel packageLabel = new JLabel("Target Package Name:");

            packageLabel.setDisplayedMnemonic('P');
            generalPanel.add(packageLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
            packageField = new JTextField();
            packageLabel.setLabelFor(packageField);
            packageField.setToolTipText(packageLabel.getToolTipText());
            generalPanel.add(packageField, new GridBagConstraints(1, 3, 1, 1, 1, 0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
            generalPanel.add(new Hint("Specifies the root package name for all generated Java classes." +
                    " The empty value is allowed."),
                    new GridBagConstraints(0, 4, 2, 1, 1, 0,
                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, getIndent(), 0, 0), 0, 0));
            folderNoteLabel = new JLabel();
            generalPanel.add(folderNoteLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
            subpackagesBox = new JCheckBox("Generate Subpackages");
            subpackagesBox.setMnemonic('S');
            subpackagesBox.setBorder(null);
            subpackagesBox.setSelected(true);
            generalPanel.add(subpackagesBox, new GridBagConstraints(0, 5, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            subpackagesHint = new Hint("Specifies whether to generate subpackages" +
                    " (and folders accordingly) for each header file." +
                    " Please note that on Windows platform the name conflict may arise" +
                    " if you unselect this option.");
            // The folder note label shows the subpackage hint's text as its tooltip.
            folderNoteLabel.setToolTipText(subpackagesHint.getText());
            generalPanel.add(subpackagesHint, new GridBagConstraints(0, 6, 2, 1, 1, 0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, getIndent(), 0, 0), 0, 0));

            return generalPanel;
        }

        private JPanel createCodePanel() {
            JPanel codePanel = new JPanel(new GridBagLayout());

            codePanel.setBorder(BorderFactory.createTitledBorder("Code Generation"));
            JLabel prefixLabel = new JLabel("Field Name Prefix:");

            prefixLabel.setDisplayedMnemonic('x');
            codePanel.add(prefixLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
            prefixField = new JTextField();
            prefixLabel.setLabelFor(prefixField);
            // Fixing minimum, preferred and maximum to 150 by 20 keeps the prefix field that size
            // whatever space the grid offers.
            prefixField.setMinimumSize(fieldSize);
            prefixField.setPreferredSize(fieldSize);
            prefixField.setMaximumSize(fieldSize);
            codePanel.add(prefixField, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, getIndent(), 0, 0), 0, 0));
            codePanel.add(new Hint("Specifies the prefix of all field names in the classes to be generated."),
                    new GridBagConstraints(0, 1, 2, 1, 1, 0,
                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, getIndent(), 0, 0), 0, 0));
            normalizeBox = new JCheckBox("Normalize Type Names");
            normalizeBox.setMnemonic('z');
            normalizeBox.setSelected(true);
            normalizeBox.setBorder(null);
            codePanel.add(normalizeBox, new GridBagConstraints(0, 2, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            codePanel.add(new Hint("Specifies whether to normalize the resulting type names." +
                    " For example <b>SOME_NAME</b> will result <b>SomeName</b>."),
                    new GridBagConstraints(0, 3, 2, 1, 1, 0,
                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, getIndent(), 0, 0), 0, 0));

            return codePanel;
        }

        /**
         * Refills the destination and package from the options on every entry, so values edited
         * and then left with Back are replaced by the stored ones; the prefix and the check boxes
         * keep their widget state.
         */
        public void onEnter() {
            super.onEnter();
            destinationField.getTextField().setText(options.getDestinationFolder());
            packageField.setText(options.getRootPackageName());
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    destinationField.getTextField().requestFocus();
                }
            });

            updateState();
        }

        /**
         * If the last load had parser errors, Back goes to the error page and reloads its list;
         * otherwise it returns to the chooser for the current source type.
         */
        public WizardStep getPreviousPage() {
            if (generator.getParserOutput().hasErrors()) {
                parserResultsPage.showErrors(generator.getParserOutput().getErrorList());
                return parserResultsPage;
            } else if (options.getSourceType() == 0) {
                return chooseFilePage;
            } else if (options.getSourceType() == 1) {
                return chooseFolderPage;
            } else {
                return textAreaPage;
            }
        }

        /**
         * Validates before the translation page is shown; returning null keeps this page. apply
         * has already stored the fields and refreshed the table by then.
         */
        public WizardStep getNextPage() {
            File targetFolder = new File(destinationField.getTextField().getText());
            // The page sits inside this wizard frame, so the window found is the frame and the
            // Frame casts below hold.
            Window window = SwingUtilities.windowForComponent(this);

            if (!targetFolder.exists()) {
                // Only an explicit No keeps the page; any other answer goes on to create the
                // folder.
                final int confirm = JOptionPane.showConfirmDialog(window,
                        "The " + targetFolder.getAbsolutePath() + " folder doesn't exist. Create the new folder?",
                        ((Frame) window).getTitle(), JOptionPane.YES_NO_OPTION);
                if (confirm == JOptionPane.NO_OPTION) {
                    return null;
                }
                // mkdir creates only the last path element, so for "out/gen" with no "out" folder
                // it returns false and the error message is shown.
                if (!targetFolder.mkdir()) {
                    JOptionPane.showMessageDialog(window, "Unable to create the specified folder.",
                            ((Frame) window).getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }

            final String rootPackageName = packageField.getText();

            // An empty package is allowed; any other text must pass NameUtils.checkPackage, and
            // focus returns to the field when it does not.
            if (rootPackageName.length() != 0 && !NameUtils.checkPackage(rootPackageName)) {
                JOptionPane.showMessageDialog(window, "Package name is not valid.",
                        ((Frame) window).getTitle(), JOptionPane.ERROR_MESSAGE);
                packageField.requestFocus();
                return null;
            }

            final String fieldNamePrefix = prefixField.getText();

            // An empty prefix is allowed; otherwise NameUtils.checkName must accept it.
            if (fieldNamePrefix.length() != 0 && !NameUtils.checkName(fieldNamePrefix)) {
                JOptionPane.showMessageDialog(window, "Field name suffix is not valid.",
                        ((Frame) window).getTitle(), JOptionPane.ERROR_MESSAGE);
                prefixField.requestFocus();
                return null;
            }

            return translationPage;
        }

        /**
         * Copies every field into the options, then rebuilds the translation table from the parser
         * output with the normalize flag just stored, so the flag must be set first. The rebuild
         * runs under a wait cursor.
         */
        public void apply() {
            options.getCodeGenerationStyle().setFieldNamePrefix(prefixField.getText());
            options.setDestinationFolder(destinationField.getTextField().getText());
            options.setGenerateSubpackages(subpackagesBox.isSelected());
            options.setNormalizeTypeNames(normalizeBox.isSelected());
            options.setRootPackageName(packageField.getText());

            CGeneratorWizard.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                translationPage.translationTable.refresh(generator.getParserOutput(), options.isNormalizeTypeNames());
            } finally {
                CGeneratorWizard.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Lists the errors found while parsing; its table is filled by showErrors before the page is
     * shown.
     */
    private class ParserResultsPage extends WizardPage {
        private ErrorListModel errorModel;

        public ParserResultsPage() {
            errorModel = new ErrorListModel();
            setName("Parser Results Page");
        }

        public void buildUI() {
            ErrorTable table = new ErrorTable(errorModel);
            JScrollPane errorsScrollPane = new JScrollPane();
            JViewport viewport = new JViewport();

            viewport.add(table);
            viewport.setBackground(Color.white);
            errorsScrollPane.setViewport(viewport);
            errorsScrollPane.setBorder(null);

            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
            JPanel headingPanel = new JPanel(new GridBagLayout());
            HtmlLabel heading = new HtmlLabel("<b>Errors found during code parsing</b>");

            heading.setHeading(true);
            heading.setBorder(new SeparatorBorder());
            headingPanel.add(heading, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));

            headingPanel.add(new HtmlLabel("All parts of code containing error will be ignored if you continue." +
                    " Most probably the errors are caused by not yet supported constructs, " +
                    "preprocessor-relied code or illegal C code."),
                    new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));

            JPanel fillerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

            fillerPanel.setBorder(null);
            headingPanel.add(fillerPanel, new GridBagConstraints(0, 2, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
            add(headingPanel, BorderLayout.NORTH);
            add(errorsScrollPane, BorderLayout.CENTER);

            super.buildUI();
        }

        /**
         * Back returns to the chooser for the current source type.
         */
        public WizardStep getPreviousPage() {
            return introPage.getNextPage();
        }

        public WizardStep getNextPage() {
            return optionsPage;
        }

        public void showErrors(List errorList) {
            errorModel.setErrors(errorList);
            // Source locations are available for file and folder modes; typed code, type 2, has no
            // file to point to.
            errorModel.setSourceAvailable(options.getSourceType() != 2);
        }
    }

    /**
     * Shows the type replacement table and keeps Next, labelled "Generate", enabled only while the
     * table reports itself complete.
     */
    private class TranslationPage extends WizardPage implements TableModelListener {
        public final ImageIcon plusIcon;
        public final ImageIcon minusIcon;
        private TypeTable translationTable;

        public TranslationPage() {
            plusIcon = new ImageIcon(R.class.getResource("res/plus.gif"));
            minusIcon = new ImageIcon(R.class.getResource("res/minus.gif"));
            this.translationTable = new TypeTable(CGeneratorWizard.this);
            setName("Type Translation Page");
        }

        public void tableChanged(TableModelEvent e) {
            boolean complete = translationTable.isComplete();

            // Runs on every table model change and on entry, so completing or breaking an entry
            // updates the button at once.
            nextAction.setEnabled(complete);
        }

        public void buildUI() {
            TypeTableView tableView = new TypeTableView(translationTable);
            JScrollPane typeScrollPane = new JScrollPane();
            JViewport typeViewport = new JViewport();

            typeViewport.add(tableView);
            typeViewport.setBackground(Color.white);
            typeScrollPane.setViewport(typeViewport);
            typeScrollPane.setBorder(null);
            // Registering here means table changes drive the Next button from the moment the UI is
            // built.
            translationTable.addTableModelListener(this);

            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
            JPanel headingPanel = new JPanel(new GridBagLayout());
            HtmlLabel heading = new HtmlLabel("<b>Complete the type replacement table</b>");

            heading.setHeading(true);
            heading.setBorder(new SeparatorBorder());
            headingPanel.add(heading, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 10), 0, 0));
            headingPanel.add(new HtmlLabel("In the table below, you can change" +
                    " the names of the defined C types in the <b>New Name</b> column" +
                    " and the package of the resulting class in the <b>Package</b> column." +
                    " Also, you can specify the types that were not recognized by the parser" +
                    " marked in red in the <b>Base Type</b> column."),
                    new GridBagConstraints(0, 1, 2, 1, 1, 0, GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 10), 0, 0));
            add(headingPanel, BorderLayout.NORTH);
            add(typeScrollPane, BorderLayout.CENTER);

            super.buildUI();
        }

        public void onEnter() {
            super.onEnter();
            nextAction.putValue(Action.NAME, "Generate");
            // The event argument is not read, so null works; this overrides the enabled Next that
            // showPage set.
            tableChanged(null);
        }

        public WizardStep getPreviousPage() {
            return optionsPage;
        }

        public WizardStep getNextPage() {
            return resultsPage;
        }

        /**
         * Stores the chosen types, then starts generation on its own thread and returns at once;
         * the Next action then shows the results page while generation runs with the frame
         * disabled. Back from the results page then leads here.
         */
        public void apply() {
            options.setTypesToGenerate(translationTable.getTypes());
            parseInBackground();
            resultsPage.nextPage = this;
        }
    }

    /**
     * Shows parsing and generation progress, file decisions and stack traces. nextPage holds the
     * page that Back returns to: the translation page after generation, or the source chooser
     * after a load failure.
     */
    private class ResultsPage extends WizardPage {
        private final JTextArea textArea;
        private final JScrollPane scrollPane;
        private WizardStep nextPage;

        public ResultsPage() {
            this.textArea = new JTextArea();
            this.scrollPane = new JScrollPane(textArea);
            this.nextPage = null;
            setName("Results Page");
        }

        public void buildUI() {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
            HtmlLabel heading = new HtmlLabel("<b>Results</b>");

            heading.setHeading(true);
            heading.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0), new SeparatorBorder()));
            add(heading, BorderLayout.NORTH);
            add(scrollPane, BorderLayout.CENTER);
            super.buildUI();
        }

        public void onEnter() {
            super.onEnter();
            // Read-only output; the table border and list font are applied each time the page is
            // entered.
            textArea.setEditable(false);
            textArea.setBorder(new JTable().getBorder());
            textArea.setFont(new JList().getFont());
            // Last page, so Next is turned off after showPage enabled it.
            nextAction.setEnabled(false);
        }

        public WizardStep getPreviousPage() {
            return nextPage;
        }

        public WizardStep getNextPage() {
            return null;
        }
    }

    /**
     * Gives other classes in this package the shared options instance rather than a copy.
     */
    GenerationOptions getOptions() {
        return options;
    }

    /**
     * Reports the value fixed at class load from os.name.
     */
    static boolean isWindows() {
        return isWindows;
    }

    /**
     * 15, or 145 once installFonts has run on Linux.
     */
    static int getIndent() {
        return indent;
    }

    /**
     * Builds and shows the frame on the event thread; 720 by 520 pixels, centred on the screen by
     * setLocationRelativeTo(null).
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                CGeneratorWizard wizard = new CGeneratorWizard();
                wizard.setSize(720, 520);
                wizard.setLocationRelativeTo(null);
                wizard.setVisible(true);
            }
        });
    }
}
