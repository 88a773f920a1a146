package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.core.TraceMgr;

import java.awt.Rectangle;

public class WindowUpdateContext {

	public int x,y,width,height;
	public boolean maximum;
	public int zIndex;
	public ClientAgent agent;
	public boolean active;
	
	/**
	 * Makes every effort to align the top-left corner and the dimension of the bounds with desired location and width
	 */
	public void adjustBounds(ClientAgent agent, Rectangle bounds){
		// The fields are in client units and are deflated in place, so calling this twice deflates
		// them twice.
		x = agent.getPageRenderer().getDeflatedWidth(x);
		y = agent.getPageRenderer().getDeflatedHeight(y);
		width = agent.getPageRenderer().getDeflatedWidth(width);
		height = agent.getPageRenderer().getDeflatedHeight(height);
		if ( TraceMgr.getCutoffLevel() > 5 )
			TraceMgr.trace(this, "Window bounds are: "+x+","+y+","+width+","+height+", old bounds = "+bounds);
			// setting bounds if much different than requested
			int marginOfError = 2;
			if (Math.abs(bounds.x-x)>marginOfError){
				bounds.x=x;
			} 
			if (Math.abs(bounds.y-y)>marginOfError){
				bounds.y=y;
			}
			if (Math.abs(bounds.width-width)>marginOfError){
				bounds.width=width;
			}
			if (Math.abs(bounds.height-height)>marginOfError){
				bounds.height=height;
			}
	}
	
}
