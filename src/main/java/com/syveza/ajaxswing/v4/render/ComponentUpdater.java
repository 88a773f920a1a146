package com.syveza.ajaxswing.v4.render;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.HttpRequestData;

import java.awt.Component;

/**
 * Applies a browser event or the request of a v4 page to the component that
 * actionData.getComponent() names. A v4 updater is also an updater of the HTML pipeline, registered
 * by the same update.<class> properties; it leaves the HTML pass over the components alone.
 */
public interface ComponentUpdater extends com.syveza.ajaxswing.gui.ComponentUpdater {

	public void updateComponent( ActionData actionData, HttpRequestData requestData ) throws Exception;

	default boolean updateComponent( Component c, HttpRequestData data, ActionData actionData ) throws Exception {
		return true;
	}

	default void postUpdateComponent( Component c, HttpRequestData data, ActionData actionData ) {
	}

}
