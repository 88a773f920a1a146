/*
 * Reads the "lic" property, checks it and sets process-wide edition and limit fields on
 * AjaxSwingSecurityManager, AbstractDocumentRenderer and AppDesc. The value is split on hyphens
 * into a checksum, a field holding the edition, connection limit and version, an encoded expiry
 * date, and then any number of host codes. Every failure path, including any exception, ends in
 * enableStdEdition(), so after init the static fields always hold one edition's settings.
 * initInstance() must be called before getInstance() returns anything but null.
 */
package com.syveza.ajaxswing.gui.peer;

import com.syveza.ajaxswing.core.AjaxSwingSecurityManager;
import com.syveza.ajaxswing.rendering.AbstractDocumentRenderer;
import com.syveza.ajaxswing.servlet.AppDesc;
import com.syveza.core.AppProperties;
import com.syveza.core.TraceMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public final class LicenseManagerDup {
    /**
     * Stays null until initInstance() runs; each later initInstance() call replaces it and applies
     * the edition settings again.
     */
    private static LicenseManagerDup instance;
    
    public static LicenseManagerDup getInstance() {
        return instance;
    }

    public static void initInstance(AppProperties props) {
        instance = new LicenseManagerDup(props);
    }

    private LicenseManagerDup(AppProperties props) {
        init(props);
    }

    /**
     * Filled from every token after the expiry date; isHostEnabled() compares these as decimal
     * strings.
     */
    private List licensedHosts = new ArrayList();
    private AppProperties props;
    public static String DATE_FORMAT = "yyyy-MM-dd";

    private void init(AppProperties props) {
        if (props == null) {
            enableStdEdition();
            return;
        }
        
        this.props = props;
        
        String licenseString = (String)props.getProperty("lic");
        if (licenseString == null) {
            enableStdEdition();
            return;
        }

        try {
            TraceMgr.trace(this, "Reading lic...");

            // StringTokenizer skips empty tokens, so consecutive hyphens do not produce empty
            // fields.
            StringTokenizer tokenizer = new StringTokenizer(licenseString, "-");

            String checkSum = tokenizer.nextToken();
            int code = Integer.parseInt(checkSum);
            
            // the checksum covers everything after the first token
            int firstDash = licenseString.indexOf('-');
            // The checksum covers everything after the first hyphen; e.g. for "123-ABC-DEF" the
            // body is "ABC-DEF".
            String body = licenseString.substring(firstDash + 1);
            
            if (Math.abs(body.hashCode()) != code) {
                throw new Exception("code");
            }
            
            String misc = tokenizer.nextToken();

            // The edition is the first character read as a digit; e.g. '2' gives 2.
            int edition = misc.charAt(0) - '0';
            
            // Characters 1 to 3 give the connection limit and "000" means unlimited; character 4
            // is skipped, and a field shorter than 7 characters throws and falls back to the
            // standard edition.
            int maxCon = Integer.parseInt(misc.substring(1, 4));
            
            if (maxCon == 0) 
                maxCon = Integer.MAX_VALUE;
            
            int versionId = Integer.parseInt(misc.substring(5, 7));
            
            if (versionId < 30 || versionId == 96) {
                TraceMgr.trace(this, "Your license is not valid for this version of AjaxSwing", 1);

                enableStdEdition();

                return;
            }

            // The expiry token is stored encoded; licenseExpired() decodes it before parsing.
            String expDate = tokenizer.nextToken();
            
            if (licenseExpired(expDate)) {
                enableStdEdition();

                return;
            }

            while (tokenizer.hasMoreTokens()) {
                licensedHosts.add(tokenizer.nextToken());
            }
            
            // Only the unlimited edition skips the host check; every other edition must match the
            // local host name or address.
            if (edition != AjaxSwingSecurityManager.EDITION_UNL) {
                if (!isHostEnabled()) {
                    enableStdEdition();

                    return;
                }
            }
            
            // These limits are written before choosing the edition, and an unrecognised edition
            // calls enableStdEdition(), which overwrites them with 10.
            AppDesc.CONNECTIONS_LIMIT = maxCon;
            AjaxSwingSecurityManager.CONNECTIONS_LIMIT = maxCon;
            
            if (edition == AjaxSwingSecurityManager.EDITION_PRO) {
                enableProEdition();
            } else if (edition == AjaxSwingSecurityManager.EDITION_ENT) {
                enableEntEdition();
            } else if (edition == AjaxSwingSecurityManager.EDITION_UNL) {
                enableUnlEdition();
            } else {
                enableStdEdition();
            }
        } catch (Throwable x) {
            x.printStackTrace();

            enableStdEdition();
        }
    }

    /**
     * The pro, enterprise and unlimited setups differ only in the EDITION_TYPE they record.
     */
    private void enableProEdition() {
        TraceMgr.trace(this, "Initializing pr");

        AjaxSwingSecurityManager.LIMIT_MODE = false;
        AbstractDocumentRenderer.LIMIT_MODE = false;
        
        AppDesc.APPS_LIMIT = Integer.MAX_VALUE;

        AjaxSwingSecurityManager.EDITION_TYPE = AjaxSwingSecurityManager.EDITION_PRO;
    }

    private void enableEntEdition() {
        TraceMgr.trace(this, "Initializing en");

        AjaxSwingSecurityManager.LIMIT_MODE = false;
        AbstractDocumentRenderer.LIMIT_MODE = false;
        
        AppDesc.APPS_LIMIT = Integer.MAX_VALUE;

        AjaxSwingSecurityManager.EDITION_TYPE = AjaxSwingSecurityManager.EDITION_ENT;
    }

    private void enableUnlEdition() {
        TraceMgr.trace(this, "Initializing un");

        AjaxSwingSecurityManager.LIMIT_MODE = false;
        AbstractDocumentRenderer.LIMIT_MODE = false;
        
        AppDesc.APPS_LIMIT = Integer.MAX_VALUE;

        AjaxSwingSecurityManager.EDITION_TYPE = AjaxSwingSecurityManager.EDITION_UNL;
    }

    /**
     * Turns limit mode on in both classes, allows 3 applications and 10 connections, overriding
     * any limits set earlier in init.
     */
    private void enableStdEdition() {
        AjaxSwingSecurityManager.LIMIT_MODE = true;
        AbstractDocumentRenderer.LIMIT_MODE = true;
        
        AppDesc.APPS_LIMIT = 3;

        AjaxSwingSecurityManager.EDITION_TYPE = AjaxSwingSecurityManager.EDITION_STD;

        AppDesc.CONNECTIONS_LIMIT = 10;
        AjaxSwingSecurityManager.CONNECTIONS_LIMIT = 10;
    }
    
    /**
     * The decoded text is parsed as midnight at the start of that day in the default time zone, so
     * the license counts as expired from the start of its expiry day; a parse failure propagates
     * to init's catch block.
     */
    private boolean licenseExpired(String expDateString) throws Exception {
        expDateString = decodeString(expDateString, '-');

        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
            
        Date expDate = format.parse(expDateString);
            
        Calendar expCalendar = new GregorianCalendar(Locale.US);
        expCalendar.setTime(expDate);

        if (Calendar.getInstance(Locale.US).after(expCalendar)) {
            TraceMgr.trace("AjaxSwing License has expired", 1);

            return true;
        } else {
            return false;
        }
    }

    private boolean isHostEnabled() {
        // Host codes are the absolute hashCode of the configured host name, then of the host
        // address, as decimal strings; either one matching is enough, and a missing property
        // throws into init's catch block.
        String hostCode = "" + Math.abs(((String)props.get("localhost.name")).hashCode());

        if (licensedHosts.contains(hostCode)) return true;

        hostCode = "" + Math.abs(((String)props.get("localhost.address")).hashCode());

        if (licensedHosts.contains(hostCode)) return true;

        TraceMgr.trace("Host is not licensed", 1);

        return false;
    }

    /**
     * Each '0' becomes the delimiter, 'a' becomes '9' and every other character moves down one
     * code point, so "1" gives "0" and "3" gives "2"; this lets the date carry hyphens inside a
     * token that the tokenizer splits on '-'.
     */
    private String decodeString(String input, char delimChar) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < input.length(); i ++) {

            char ch = input.charAt(i);

            if (ch == '0') {
                ch = delimChar;
            } else if (ch == 'a') {
                ch = '9';
            }
            else {
                ch = (char)(ch - 1);
            }

            buffer.append(ch);
        }

        return buffer.toString();
    }
}
