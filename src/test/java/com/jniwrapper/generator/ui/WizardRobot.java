package com.jniwrapper.generator.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the wizard as a user would: clicks its buttons, types into its fields and answers its
 * dialogs, all on the event thread. Close fails when the wizard repainted a component off the
 * event thread.
 */
class WizardRobot
{
    final CGeneratorWizard wizard;

    private static volatile JComponent repaintedOffEventThread;

    WizardRobot() throws Exception
    {
        repaintedOffEventThread = null;
        RepaintManager.setCurrentManager(new RepaintManager()
        {
            public void addDirtyRegion(JComponent component, int x, int y, int width, int height)
            {
                if (!SwingUtilities.isEventDispatchThread())
                    repaintedOffEventThread = component;
                super.addDirtyRegion(component, x, y, width, height);
            }
        });
        final CGeneratorWizard[] created = new CGeneratorWizard[1];
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                created[0] = new CGeneratorWizard();
                created[0].setSize(720, 520);
                created[0].setVisible(true);
            }
        });
        wizard = created[0];
    }

    void close() throws Exception
    {
        wizard.dispose();
        if (repaintedOffEventThread != null)
            throw new AssertionError("repainted off the event thread: " + repaintedOffEventThread.getClass().getName());
    }

    /**
     * Waits for the event thread to handle all that is queued; a modal dialog keeps handling events.
     */
    static void sync() throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
            }
        });
    }

    /**
     * @return the showing components of the class, in the order of the window's tree.
     */
    List showing(Class type) throws Exception
    {
        sync();
        List found = new ArrayList();
        collect(wizard, type, found);
        return found;
    }

    private static void collect(Component component, Class type, List found)
    {
        if (type.isInstance(component) && component.isShowing())
            found.add(component);
        if (component instanceof Container)
            for (int i = 0; i < ((Container) component).getComponentCount(); i++)
                collect(((Container) component).getComponent(i), type, found);
    }

    AbstractButton button(String text) throws Exception
    {
        List buttons = showing(AbstractButton.class);
        for (int i = 0; i < buttons.size(); i++)
            if (text.equals(((AbstractButton) buttons.get(i)).getText()))
                return (AbstractButton) buttons.get(i);
        throw new AssertionError("no button " + text);
    }

    void click(String text) throws Exception
    {
        final AbstractButton button = button(text);
        if (!button.isEnabled())
            throw new AssertionError(text + " is disabled");
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                button.doClick();
            }
        });
        sync();
    }

    /**
     * Types the text into the index-th showing text field or area of the page.
     */
    void type(int index, final String text) throws Exception
    {
        final JTextComponent field = (JTextComponent) showing(JTextComponent.class).get(index);
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                field.setText(text);
            }
        });
    }

    /**
     * @return the text of the index-th showing text field or area of the page.
     */
    String text(int index) throws Exception
    {
        return ((JTextComponent) showing(JTextComponent.class).get(index)).getText();
    }

    /**
     * Waits for a dialog, answers it with the value (an option or a JOptionPane answer) and returns
     * its message.
     */
    String answer(final Object value) throws Exception
    {
        for (int wait = 0; wait < 200; wait++)
        {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++)
                if (windows[i] instanceof JDialog && windows[i].isShowing())
                {
                    final JOptionPane pane = (JOptionPane) ((JDialog) windows[i]).getContentPane().getComponent(0);
                    SwingUtilities.invokeAndWait(new Runnable()
                    {
                        public void run()
                        {
                            pane.setValue(value);
                        }
                    });
                    sync();
                    return String.valueOf(pane.getMessage());
                }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }
}
