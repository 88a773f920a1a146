/*
 * A Properties table loaded from a file, with typed getters and setters that store booleans and
 * ints as strings and fall back to a default when a key is absent.
 */
package com.syveza.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class AppProperties extends Properties {
    protected String fileName;

    public AppProperties(String fileName) {
        this(fileName, true);
    }

    public AppProperties(String fileName, boolean trace) {

        if (trace)
            TraceMgr.trace(this, "Constructor, fileName = " + fileName);

        this.fileName = fileName;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(fileName);
            load(fis);
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
        finally{
        	if(fis!=null){
        		try{
        			fis.close();
        		}catch(IOException x){
        			TraceMgr.trace("Failed to close input stream", x);
        		}
        	}
        }
    }
    public AppProperties(Properties defaults) throws Exception{
    	super(defaults);
    }
    public AppProperties() {
    	super();
    }

    /**
     * Only "true" in any letter case gives true; any other present value, such as "yes" or "1",
     * gives false.
     */
    public boolean getBooleanProperty(String propName, boolean defValue) {
        String val = getProperty(propName);
        if (val == null)
            return defValue;
        else
            return val.equalsIgnoreCase("true");
    }

    public void setBooleanProperty(String propName, boolean value) {
        setProperty(propName, value ? "true" : "false");
    }

    /**
     * A present value that is not a plain integer, such as "300s", makes parseInt throw
     * NumberFormatException instead of returning the default.
     */
    public int getIntProperty(String propName, int defValue) {
        String val = getProperty(propName);
        if (val == null)
            return defValue;
        else {
            return Integer.parseInt(val);
        }
    }

    public void setIntProperty(String propName, int value) {
        setProperty(propName, String.valueOf(value));
    }

    public String getFileName() {
        return fileName;
    }
}
