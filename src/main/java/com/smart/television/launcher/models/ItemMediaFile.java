package com.smart.television.launcher.models;

/**
 * Holds the name, type, format and paths of one media file. All fields are null until set.
 */
public class ItemMediaFile
{
    private String fileFormat;
    private String fileName;
    private String filePath;
    private String fileRealPath;
    private String fileType;

    public ItemMediaFile()
    {
        // Empty Constructor
    }

    /**
     * The accessors are spelled "Formate" but read and write fileFormat. Existing callers depend
     * on these names.
     */
    public String getFileFormate()
    {
        return this.fileFormat;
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

    public void setFileFormate(String fileFormate)
    {
        this.fileFormat = fileFormate;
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
