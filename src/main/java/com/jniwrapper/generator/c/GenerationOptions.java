/*
 * Holds the choices of the generator wizard: the input and its kind, the output folder and package
 * settings, the naming style and the types to write. CodeGenerator reads these when it loads and
 * writes. Of the setters, only setSource notifies the property change listeners. saveTo and
 * loadFrom keep just the source folder, destination folder and root package name in a Properties
 * stream, for the next start.
 */
package com.jniwrapper.generator.c;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * What to read, where to write and how, as chosen in the wizard.
 */
public class GenerationOptions
{
    /**
     * Property keys that saveTo writes and loadFrom reads.
     */
    private static final String SOURCE_FOLDER = "sourceFolder";
    private static final String DESTINATION_FOLDER = "destinationFolder";
    private static final String ROOT_PACKAGE_NAME = "rootPackageName";

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    /**
     * The same style object for the options' whole lifetime; changes are made through the object
     * returned by getCodeGenerationStyle.
     */
    private final CodeGenerationStyle codeGenerationStyle = new CodeGenerationStyle();
    /**
     * 0 for a header file, 1 for a folder, 2 for text.
     */
    private int sourceType;
    /**
     * The file or folder path, or the text itself.
     */
    private String source;
    /**
     * Kept separate from source, and, unlike it, saved by saveTo.
     */
    private String sourceFolder;
    private boolean processSubfolders;
    private String destinationFolder;
    private String rootPackageName;
    private boolean generateSubpackages;
    private boolean normalizeTypeNames;
    /**
     * The CTypes that CodeGenerator.run writes, in this order.
     */
    private List typesToGenerate = new ArrayList();

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        changes.addPropertyChangeListener(listener);
    }

    public int getSourceType()
    {
        return sourceType;
    }

    public void setSourceType(int sourceType)
    {
        this.sourceType = sourceType;
    }

    public String getSource()
    {
        return source;
    }

    /**
     * Notifies a "Source" change on every call, so that the same input can be loaded again.
     */
    public void setSource(String source)
    {
        this.source = source;
        // Passing null as the old value is what makes every call fire: PropertyChangeSupport drops
        // an event only when both values are non-null and equal.
        changes.firePropertyChange("Source", null, source);
    }

    public String getSourceFolder()
    {
        return sourceFolder;
    }

    public void setSourceFolder(String sourceFolder)
    {
        this.sourceFolder = sourceFolder;
    }

    public boolean isProcessSubfolders()
    {
        return processSubfolders;
    }

    public void setProcessSubfolders(boolean processSubfolders)
    {
        this.processSubfolders = processSubfolders;
    }

    public String getDestinationFolder()
    {
        return destinationFolder;
    }

    public void setDestinationFolder(String destinationFolder)
    {
        this.destinationFolder = destinationFolder;
    }

    public String getRootPackageName()
    {
        return rootPackageName;
    }

    public void setRootPackageName(String rootPackageName)
    {
        this.rootPackageName = rootPackageName;
    }

    public boolean isGenerateSubpackages()
    {
        return generateSubpackages;
    }

    public void setGenerateSubpackages(boolean generateSubpackages)
    {
        this.generateSubpackages = generateSubpackages;
    }

    public boolean isNormalizeTypeNames()
    {
        return normalizeTypeNames;
    }

    public void setNormalizeTypeNames(boolean normalizeTypeNames)
    {
        this.normalizeTypeNames = normalizeTypeNames;
    }

    public CodeGenerationStyle getCodeGenerationStyle()
    {
        return codeGenerationStyle;
    }

    /**
     * @return the CTypes to write, with their Java names and packages.
     */
    public List getTypesToGenerate()
    {
        return typesToGenerate;
    }

    public void setTypesToGenerate(List typesToGenerate)
    {
        // The list is kept as given, not copied.
        this.typesToGenerate = typesToGenerate;
    }

    /**
     * Writes the folders and the package that the wizard prefills on its next start.
     */
    public void saveTo(OutputStream output) throws IOException
    {
        Properties properties = new Properties();
        // Properties can't hold a null value, so unset values are left out of the stream.
        if (sourceFolder != null)
            properties.setProperty(SOURCE_FOLDER, sourceFolder);
        if (destinationFolder != null)
            properties.setProperty(DESTINATION_FOLDER, destinationFolder);
        if (rootPackageName != null)
            properties.setProperty(ROOT_PACKAGE_NAME, rootPackageName);
        properties.store(output, "C code generator options");
    }

    public void loadFrom(InputStream input) throws IOException
    {
        Properties properties = new Properties();
        properties.load(input);
        // A key absent from the stream sets its value to null, replacing whatever was held before.
        sourceFolder = properties.getProperty(SOURCE_FOLDER);
        destinationFolder = properties.getProperty(DESTINATION_FOLDER);
        rootPackageName = properties.getProperty(ROOT_PACKAGE_NAME);
    }
}
