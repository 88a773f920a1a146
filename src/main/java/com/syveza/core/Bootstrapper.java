/*
 * Startup step that runs a per-JDK setup script when the Java version differs from the one
 * recorded in the configuration directory. main requires the ajaxswing.home property to locate
 * that directory, reads the stored version, and on a mismatch runs the script and then records the
 * current version. Any exception is traced and ends the process with status 1.
 */
package com.syveza.core;

import com.syveza.ajaxswing.gui.VersionHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Bootstrapper
{
    private static final String LAST_KNOWN_JDK_VERSION_FILE = "lastKnownJdkVersion.txt";
    
    public static void main( String[] args )
    {
        try
        {
            // Bypass TraceMgr property loading
            TraceMgr.loadSettings = false;

            String root = System.getProperty( "ajaxswing.home" );
            if ( root == null )
                throw new Exception( "Initialization property ajaxswing.home is not specified. Use -Dajaxswing.home=dir switch to java command line" );
            Utilities.setRootDir( root );            

            String javaVersion = System.getProperty( "java.version" );
            String lastKnownJdkVersion = readLastKnownJdkVersion();
            
            TraceMgr.trace( Bootstrapper.class, "Java version: " + javaVersion );
            TraceMgr.trace( Bootstrapper.class, "Last version: " + lastKnownJdkVersion );
            
            // A missing file reads as an empty string and an empty file as null, so either one
            // triggers the script whenever java.version is set.
            if ( javaVersion == null || javaVersion.equals( lastKnownJdkVersion ) )
                return; // Everything is fine
            
            TraceMgr.trace( Bootstrapper.class, "Last compatible Java version " + lastKnownJdkVersion + " doesn't match current JDK version " + javaVersion + ", running compatibility script...", 3 );
            enableCompatibleJdk();
            // Written only after the script returns without throwing, so a failed script is
            // retried on the next start.
            writeLastKnownJdkVersion();
            TraceMgr.trace( Bootstrapper.class, "AjaxSwing is now compatible with the current JDk version", 3 );
            
        }
        catch ( Exception x )
        {
            TraceMgr.trace( "Failed to bootstrap AjaxSwing", x );
            System.exit( 1 );
        }
    }

    private static void enableCompatibleJdk() throws Exception
    {
        String cmdLine = Utilities.getFullPath( "bin" + File.separator + "setup" + File.separator );
        String jdkVersion = VersionHelper.getCurrentJdkVersion();
        String[] numbers = jdkVersion.split( "\\." );
        // Only the first two dot-separated parts are used: a version string of "1.8.0_202" gives
        // "18" and the script enableJdk18; a version with no dot makes numbers[1] throw.
        String majorVersion = numbers[ 0 ] + numbers[ 1 ];
        cmdLine += "enableJdk" + majorVersion;
        // Matches any os.name containing "indows", picking the batch file there and the shell
        // script elsewhere.
        if ( System.getProperty( "os.name" ).indexOf( "indows" ) != -1 )
            cmdLine += ".bat";
        else
            cmdLine += ".sh";
        Utilities.execProcess( cmdLine, true );
    }

    private static String readLastKnownJdkVersion() throws Exception
    {
        String lastKnownJdkVersion = "";
        String fileName = Utilities.getConfFullPath( LAST_KNOWN_JDK_VERSION_FILE );
        File file = new File( fileName );
        if ( file.exists() && file.canRead() )
        {
            BufferedReader reader = new BufferedReader( new FileReader( fileName ) );
            lastKnownJdkVersion = reader.readLine();
            reader.close();
        }
        return lastKnownJdkVersion;
    }
    
    private static void writeLastKnownJdkVersion() throws IOException
    {
        String javaVersion = System.getProperty( "java.version" );
        String fileName = Utilities.getConfFullPath( LAST_KNOWN_JDK_VERSION_FILE );
        FileWriter file = new FileWriter( fileName );
        file.write( javaVersion );
        file.close();
    }

}
