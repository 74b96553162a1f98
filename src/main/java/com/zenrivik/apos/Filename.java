package com.zenrivik.apos;

public class Filename
{
    private String fullPath;
    private char pathSeparator, extensionSeparator;

    public Filename(String str, char sep, char ext) 
    {
        fullPath = str;
        pathSeparator = sep;
        extensionSeparator = ext;
    }

    public String extension()
    {
        int dot = fullPath.lastIndexOf(extensionSeparator);
        // For "/a/b.txt" with '/' and '.' this gives "txt". With no '.' the index is -1 and the
        // whole path comes back.
        return fullPath.substring(dot + 1);
    }

    // gets filename without extension
    public String filename()
    {
        int dot = fullPath.lastIndexOf(extensionSeparator);
        int sep = fullPath.lastIndexOf(pathSeparator);
        // For "/a/b.txt" with '/' and '.' this gives "b"; for "/a/b" it gives "b".
        return fullPath.substring(sep + 1, dot > sep ? dot : fullPath.length());
    }

    public String path() 
    {
        int sep = fullPath.lastIndexOf(pathSeparator);
        // For "/a/b.txt" with '/' this gives "/a"; a bare "b.txt" gives "".
        return fullPath.substring(0, Math.max(sep, 0));
    }
}
