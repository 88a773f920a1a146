/*
 * Replaces selected methods of a platform class with versions taken from a patch jar and writes
 * the result as a class file under the boot directory. patchClass reads the patch copy of the
 * class from lib/boot/asboot.jar, reads the current class through the class path, swaps each named
 * method in place and serializes the target. main checks the JDK version first and then patches
 * getTreeLock of java.awt.Component.
 */
package com.syveza.core;

import com.syveza.ajaxswing.gui.VersionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class ClassPatcher
{
    public static String rootDir;

    static {
        // This is null unless the com.syveza.home system property is set, and then every path
        // below starts with "null".
        rootDir = System.getProperty( "com.syveza.home" );
    }

    public static void main(String[] args) throws Exception
    {
        VersionHelper.init( false );
        VersionHelper.checkJdkVersion();

        patchClass( "java.awt.Component", new String[] { "getTreeLock" } );
    }

    private static void patchClass( String className, String[] methodNames )
            throws Exception
    {
        String zipFileName = rootDir + "/lib/boot/asboot.jar";
        // The zip is closed in the outer finally, after the entry stream, since that stream reads
        // from the open zip.
        ZipFile zipFile = new ZipFile( zipFileName );
        ClassNode patchClass = new ClassNode();
        try {
            // Load the patch from zip file
            InputStream inputStream = getPatchInputStream( className, zipFile );
            try {
                ClassReader patchReader = new ClassReader( inputStream );
                patchReader.accept( patchClass, 0 );
            } finally {
                inputStream.close();
            }
        } finally {
            zipFile.close();
        }

        ClassNode targetClass = new ClassNode();
        // Loads the class bytes as a resource of the system class loader, so this is the version
        // the running JVM sees.
        ClassReader reader = new ClassReader( className );
        reader.accept( targetClass, 0 );

        // Patch specified methods
        for ( int i = 0; i < methodNames.length; i++ )
            patchMethods( patchClass, targetClass, methodNames[ i ] );

        // Write the patched class as a separate file under the boot directory
        ClassWriter writer = new ClassWriter( reader, 0 );
        targetClass.accept( writer );
        updateZipFile( zipFileName, className, writer );
    }

    private static InputStream getPatchInputStream( String className, ZipFile patchZipFile )
            throws IOException
    {
        // Turns "java.awt.Component" into the entry name "java/awt/Component.class".
        String patchEntryName = className.replace( '.', '/' ) + ".class";
        ZipEntry patchEntry = patchZipFile.getEntry( patchEntryName );
        InputStream inputStream = patchZipFile.getInputStream( patchEntry );
        return inputStream;
    }

    private static void patchMethods( ClassNode patchClass, ClassNode targetClass,
            String methodName )
    {
        int patchMethodIndex = findMethodIndex( patchClass, methodName );
        int targetMethodIndex = findMethodIndex( targetClass, methodName );

        // The patch method takes the target method's slot, so other methods keep their order; only
        // the first method of each name is found, so with overloads just that one is replaced.
        MethodNode patchMethod = patchClass.methods.get( patchMethodIndex );
        targetClass.methods.set( targetMethodIndex, patchMethod );
    }

    private static int findMethodIndex( ClassNode patchClass, String methodName )
    {
        for ( int i = 0; i < patchClass.methods.size(); i++ ) {
            MethodNode method = ( MethodNode ) patchClass.methods.get( i );
            if ( methodName.equals( method.name ) )
                return i;
        }

        // A name missing from either class aborts the patch before anything is written.
        throw new IllegalArgumentException( "Class " + patchClass.name
                + " does not have method " + methodName );
    }

    private static String getSimpleClassName( String className )
    {
        int lastDot = className.lastIndexOf( '.' );
        if ( lastDot != -1 )
            className = className.substring( lastDot + 1 );
        return className;
    }

    private static void updateZipFile( String zipFileName, String className,
            ClassWriter writer ) throws Exception
    {
        // Writes a plain file rather than a zip entry: for "java.awt.Component" it creates
        // lib/boot/java/awt as needed and writes Component.class there, overwriting an existing
        // file.
        String[] dirs = className.split( "\\." );
        File bootDir = new File( rootDir + "/lib/boot" );

        File dir = bootDir;
        for ( int i = 0; i < dirs.length - 1; i++ )
        {
            dir = new File( dir, dirs[ i ] );
            if ( !dir.exists() )
                if ( !dir.mkdir() )
                    throw new RuntimeException(
                        "Failed to create subdirectory " + dir );
        }

        String simpleClassName = getSimpleClassName( className );
        File classFile = new File( dir, simpleClassName + ".class" );
        System.out.println( "Writing patched file to " + classFile.getAbsolutePath() );
        byte[] bytes = writer.toByteArray();
        FileOutputStream fileWriter = new FileOutputStream( classFile );
        fileWriter.write( bytes );
        fileWriter.close();
    }

}
