/*
 * Reads a license string from the application properties, checks it and sets static limits on the
 * security manager, the renderer and AppDesc to match the licensed edition. initInstance builds
 * the single instance, and init splits the string on dashes into a checksum, a misc field, an
 * encoded expiry date and host codes. A bad checksum, a rejected version, an expired date, an
 * unlicensed host, an unknown edition, any thrown error, or a missing property set or string all
 * fall back to the standard edition: limit mode on, 3 apps and 10 connections. initInstance must
 * run before those static fields are read.
 */
package com.syveza.ajaxswing.core;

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

public final class LicenseManager {
  /**
   * Returns null until initInstance has run.
   */
  public static LicenseManager getInstance() {
    return instance;
  }

  /**
   * Each call replaces the instance and reruns init, which overwrites the static limits again.
   */
  public static void initInstance( AppProperties props ) {
    instance = new LicenseManager( props );
  }

  private LicenseManager( AppProperties props ) {
    init( props );
  }

  private static LicenseManager instance;

  /**
   * Host codes taken from every token after the expiry date, compared as decimal strings of
   * absolute hash codes.
   */
  private List licensedHosts = new ArrayList();
  private AppProperties props;
  public static String DATE_FORMAT = "yyyy-MM-dd";

  private void init( AppProperties props ) {
    if ( props == null ) {
      enableStdEdition();
      return;
    }
    this.props = props;
    String licenseString = props.getProperty( "lic" );
    if ( licenseString == null ) {
      enableStdEdition();
      return;
    }
    try {
      TraceMgr.trace( this, "Reading lic...", 3 );
      // code-misc-expDate, hosts
      StringTokenizer tokenizer = new StringTokenizer( licenseString, "-" );

      // A non-numeric or missing first token throws, and the catch below falls back to the
      // standard edition.
      String checkSum = tokenizer.nextToken();
      int code = Integer.parseInt( checkSum );

      //Calc the checksum of the message
      int firstDash = licenseString.indexOf( '-' );
      // The checksum covers everything after the first dash, so changing any later token breaks
      // the match.
      String body = licenseString.substring( firstDash + 1 );
      if ( Math.abs( body.hashCode() ) != code ) {
        throw new Exception( "code" );
      }

      //Verify the misc and Deal with the edition
      String misc = tokenizer.nextToken();
      // Misc layout: char 0 is the edition digit, chars 1 to 3 the connection limit and chars 5 to
      // 6 the version id, so "3010x42" gives edition 3, 10 connections and version 42.
      int edition = misc.charAt( 0 ) - '0';
      int maxCon = Integer.parseInt( misc.substring( 1, 4 ) );
      // A zero limit means unlimited connections.
      if ( maxCon == 0 ) {
        maxCon = Integer.MAX_VALUE;
      }
      int versionId = Integer.parseInt( misc.substring( 5, 7 ) );
      if ( versionId < 30 || versionId == 96 ) {
        TraceMgr.trace( this,
            "Your license is not valid for this version of AjaxSwing",
            1 );
        //LIMIT IT TO 3 applications only
        enableStdEdition();
        return;
      }

      //Now decode the Exp Date (replace 0 by '-', a by 9 and all other chars by previous char in the alphabet
      String expDate = tokenizer.nextToken();
      if ( licenseExpired( expDate ) ) {
        //LIMIT IT TO 3 applications only
        enableStdEdition();
        return;
      }

      //Now load the licensed hosts, verify that the current one is enabled
      while ( tokenizer.hasMoreTokens() ) {
        licensedHosts.add( tokenizer.nextToken() );
      }

      //Unless the edition is unlimited the host must be licensed,
      //otherwise LIMIT IT TO 3 applications only
      if ( edition != AjaxSwingSecurityManager.EDITION_UNL &&
          !isHostEnabled() ) {
        enableStdEdition();
        return;
      }

      // These limits are set before the edition branch, and enableStdEdition overwrites them with
      // 10 if the edition digit is unknown.
      AppDesc.CONNECTIONS_LIMIT = maxCon;
      AjaxSwingSecurityManager.CONNECTIONS_LIMIT = maxCon;
      if ( edition == AjaxSwingSecurityManager.EDITION_PRO ) {
        enableProEdition();

      } else if ( edition == AjaxSwingSecurityManager.EDITION_ENT ) {
        enableEntEdition();

      } else if ( edition == AjaxSwingSecurityManager.EDITION_UNL ) {
        enableUnlEdition();
      } else {
        enableStdEdition();

      }
    } catch ( Throwable x ) {
      // Also catches missing tokens and a misc field shorter than seven chars.
      x.printStackTrace();
      //Default to Standard
      enableStdEdition();
    }

  }

  /**
   * The pro, ent and unl setups differ only in EDITION_TYPE and the trace text.
   */
  private void enableProEdition() {
    TraceMgr.trace( this, "Initializing pr" );
    AjaxSwingSecurityManager.LIMIT_MODE = false;
    AbstractDocumentRenderer.LIMIT_MODE = false;
    AppDesc.APPS_LIMIT = Integer.MAX_VALUE;
    AjaxSwingSecurityManager.EDITION_TYPE = AjaxSwingSecurityManager.
        EDITION_PRO;
  }

  private void enableEntEdition() {
    TraceMgr.trace( this, "Initializing en" );
    AjaxSwingSecurityManager.LIMIT_MODE = false;
    AbstractDocumentRenderer.LIMIT_MODE = false;
    AppDesc.APPS_LIMIT = Integer.MAX_VALUE;
    AjaxSwingSecurityManager.EDITION_TYPE = AjaxSwingSecurityManager.
        EDITION_ENT;
  }

  private void enableUnlEdition() {
    TraceMgr.trace( this, "Initializing un" );
    AjaxSwingSecurityManager.LIMIT_MODE = false;
    AbstractDocumentRenderer.LIMIT_MODE = false;
    AppDesc.APPS_LIMIT = Integer.MAX_VALUE;
    AjaxSwingSecurityManager.EDITION_TYPE = AjaxSwingSecurityManager.
        EDITION_UNL;
  }

  private void enableStdEdition() {
    AjaxSwingSecurityManager.LIMIT_MODE = true;
    AbstractDocumentRenderer.LIMIT_MODE = true;
    AppDesc.APPS_LIMIT = 3;
    AjaxSwingSecurityManager.EDITION_TYPE = AjaxSwingSecurityManager.
        EDITION_STD;
    AppDesc.CONNECTIONS_LIMIT = 10;
    AjaxSwingSecurityManager.CONNECTIONS_LIMIT = 10;
  }

  /**
   * The parsed date is midnight at the start of the decoded day, so the license counts as expired
   * from that moment on.
   */
  private boolean licenseExpired( String expDateString ) throws Exception {

    expDateString = decodeString( expDateString, '-' );
    SimpleDateFormat format = new SimpleDateFormat( DATE_FORMAT );
    Date expDate = format.parse( expDateString );
    Calendar expCalendar = new GregorianCalendar( Locale.US );
    expCalendar.setTime( expDate );
    if ( Calendar.getInstance( Locale.US ).after( expCalendar ) ) {
      TraceMgr.trace( "AjaxSwing License has expired", 1 );
      return true;
    }
    return false;
  }

  /**
   * props is non-null here because init returns early when it is null; a missing property throws
   * inside init's try and falls back to the standard edition.
   */
  private boolean isHostEnabled() {
    // Check localhost.name
    String hostCode = "" + Math.abs( props.get( "localhost.name" ).
        hashCode() );
    if ( this.licensedHosts.contains( hostCode ) ) {
      return true;
    }
    // Check localhost.address
    hostCode = "" + Math.abs( props.get( "localhost.address" ).
        hashCode() );
    if ( this.licensedHosts.contains( hostCode ) ) {
      return true;
    }
    // Not licensed
    TraceMgr.trace( "Host is not licensed", 1 );
    return false;
  }

  /**
   * Maps '0' to delimChar, 'a' to '9' and every other char to the one before it, so "a0" becomes
   * "9-".
   */
  private String decodeString( String input, char delimChar ) {
    StringBuffer buffer = new StringBuffer();
    for ( int i = 0; i < input.length(); i++ ) {
      char ch = input.charAt( i );
      if ( ch == '0' ) {
        buffer.append( delimChar );
      } else if ( ch == 'a' ) {
        buffer.append( '9' );
      } else {
        buffer.append( (char) ( ch - 1 ) );
      }
    }
    return buffer.toString();
  }

}
