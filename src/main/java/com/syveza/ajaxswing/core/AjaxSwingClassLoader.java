package com.syveza.ajaxswing.core;

import com.syveza.core.Utilities;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Class loader of one application, over the jars and folders of its agent.classPath property.
 */
public class AjaxSwingClassLoader extends URLClassLoader
{
    public AjaxSwingClassLoader(URL[] urls, ClassLoader parent)
    {
        super(urls, parent);
    }

    /**
     * Splits agent.classPath on the platform path separator; relative entries are taken from the
     * home folder. Returns null when no class path is set, so the agent needs no loader of its own.
     */
    public static URL[] getClassPathURLs(String classPath) throws MalformedURLException
    {
        if (classPath == null || classPath.trim().length() == 0)
        {
            return null;
        }
        List urls = new ArrayList();
        StringTokenizer tokens = new StringTokenizer(classPath, File.pathSeparator);
        while (tokens.hasMoreTokens())
        {
            String entry = tokens.nextToken().trim();
            if (entry.length() == 0)
            {
                continue;
            }
            File file = new File(entry);
            if (!file.isAbsolute())
            {
                file = new File(Utilities.getFullPath(entry));
            }
            urls.add(file.toURI().toURL());
        }
        return (URL[]) urls.toArray(new URL[urls.size()]);
    }
}
