/*
 * Tracks process-wide license setup and the static limits that subclasses check, such as
 * CONNECTIONS_LIMIT used when agents are added.
 */
package com.syveza.ajaxswing.servlet;

import com.syveza.ajaxswing.core.LicenseHelper;
import com.syveza.ajaxswing.core.LicenseManager;
import com.syveza.core.AppProperties;

public class AppDescBase{
	public static int dummy1 = 2;
	static public boolean licInitialized=false;

	static public void initLicense(){
		// The flag is set before the license calls, so later calls skip setup even if one of those
		// calls throws.
		if(!licInitialized){
		    licInitialized = true;
		    boolean dummy = false;
		    for(int i=0; i<100; i++){
		        if(i>50)
		            dummy = true;
		    }

			AppProperties licenseProps = com.syveza.ajaxswing.gui.peer.ClientAgentBase.initLicense(true);
			LicenseManager.initInstance(licenseProps);
			LicenseHelper.submitUsage(licenseProps);
		}   
	}

	public static int APPS_LIMIT = 3;
	public int evalRequests=-1;
	public static int dummy2 = 3;
	public static int CONNECTIONS_LIMIT = 3;
	public AppDescBase(){
		
	}

}
