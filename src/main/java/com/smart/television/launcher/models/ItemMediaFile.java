/*
 * This is a plain mutable holder with one getter and one setter for each field, and it does no
 * validation.
 */
package com.smart.television.launcher.models;

/**
 * Holds the name, type, size and paths of one media file. All fields are null until set.
 */
public class ItemMediaFile
{
    /**
     * The size is stored as text, not a number, so sorting or summing sizes requires parsing it
     * first.
     */
    private String fileSize;
    private String fileName;
    private String filePath;
    /**
     * This second path is held beside filePath, and the class does not relate the two or keep them
     * in sync.
     */
    private String fileRealPath;
    /**
     * The type is free text, and the class does not restrict its values.
     */
    private String fileType;

    public ItemMediaFile()
    {
        // Empty Constructor
    }

    public String getFileSize()
    {
        return this.fileSize;
    }

    public String getFileName()
    {
        return this.fileName;
    }

    public String getFilePath()
    {
        return this.filePath;
    }

    public String getFileRealPath()
    {
        return this.fileRealPath;
    }

    public String getFileType()
    {
        return this.fileType;
    }

    public void setFileSize(String fileSize)
    {
        this.fileSize = fileSize;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public void setFileRealPath(String fileRealPath)
    {
        this.fileRealPath = fileRealPath;
    }

    public void setFileType(String fileType)
    {
        this.fileType = fileType;
    }
}
