/*
 * Replays browser events on server-side Swing components. updateComponent reads the event type
 * from ActionData and runs the matching branch. Those branches send mouse and key input through
 * NativeEmulator, or they set scroll, text, caret or window size directly. After the branch, the
 * call is handed to the component updater registered for the component's class. Coordinates arrive
 * as "x_y" strings and modifier flags as letter strings, and the private helpers parse both.
 */
package com.syveza.ajaxswing.v4;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.v4.render.ComponentUpdater;
import com.syveza.ajaxswing.v4.render.DefaultComponentProcessor;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.NativeEmulator;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;

public class AjaxSwingV4Updater {

	/**
	 * The event-type checks are separate ifs, but the strings differ, so at most one branch runs.
	 * An unknown type only reaches the updater step, and the method returns true in every case
	 * that does not throw.
	 */
	public boolean updateComponent(HttpRequestData requestData, ActionData actionData) throws Exception {
		Component comp = actionData.getComponent();
		ClientAgent agent = actionData.getAgent();
		if ("mouseEnter".equals(actionData.getEventType())) {
			NativeEmulator.emulateMouseEnter(comp, getEventPoint(actionData.getParams()[0]));
		}
		if ("click".equals(actionData.getEventType())) {
			int modifiers = getEventModifiers(actionData.getModifiers());
			Point point = getEventPoint(actionData.getParams()[0]);
			NativeEmulator.mouseLeftClick(comp, point, 1, modifiers);
		}

		if ("click2".equals(actionData.getEventType())) {
			int modifiers = getEventModifiers(actionData.getModifiers());
			Point point = getEventPoint(actionData.getParams()[0]);
			NativeEmulator.mouseLeftClick(comp, point, 2, modifiers);
		}

		if ("context".equals(actionData.getEventType())) {
			int modifiers = getEventModifiers(actionData.getModifiers());
			Point point = getEventPoint(actionData.getParams()[0]);
			NativeEmulator.mouseRightClick(comp, point, modifiers);
		}

		if ("mousewheel".equals(actionData.getEventType())) {
			int modifiers = getEventModifiers(actionData.getModifiers());
			Point point = getEventPoint(actionData.getParams()[0]);
			// The wheel amount is the text after the last '~' of the modifier string, so "s~3"
			// gives 3, and getEventModifiers sees the 's' as Shift. With no '~', the whole string
			// is parsed.
			int wheelValue = Integer.parseInt(actionData.getModifiers().substring(actionData.getModifiers().lastIndexOf('~') + 1));
			NativeEmulator.mouseWheel(comp, point, wheelValue, modifiers);
		}

		if ("dragXY".equals(actionData.getEventType())) {
			// The parameter has the form "x1_y1_x2_y2", so "5_6_40_50" drags from (5,6) to (40,50)
			// within the same component.
			String[] params = actionData.getParams()[0].split("_");
			Point startPoint = new Point(Integer.valueOf(params[0]), Integer.valueOf(params[1]));
			Point targetPoint = new Point(Integer.valueOf(params[2]), Integer.valueOf(params[3]));
			NativeEmulator.mouseDragAndDrop(comp, comp, startPoint,
					targetPoint, 0);
		}

		if ("scroll".equals(actionData.getEventType())) {
			// Here the point holds scrollbar values rather than a location. Other component types
			// ignore the event.
			Point point = getEventPoint(actionData.getParams()[0]);
			if (comp instanceof JScrollPane) {
				JScrollPane pane = (JScrollPane) comp;
				if (pane.getHorizontalScrollBar() != null) {
					pane.getHorizontalScrollBar().setValue(point.x);
				}
				if (pane.getVerticalScrollBar() != null) {
					pane.getVerticalScrollBar().setValue(point.y);
				}
			}
		}

		if ("keydown".equals(actionData.getEventType()) && comp != null) {
			// The parameter has the form "modifiers_keyCode", for example "c_65".
			String[] params = actionData.getParams()[0].split("_");
			int modifiers = getEventModifiers(params[0]);
			int keyCode = Integer.valueOf(params[1]);
			// A code of 13 is turned into 10, the value of KeyEvent.VK_ENTER.
			keyCode = (keyCode == 13) ? 10 : keyCode;
			if(comp instanceof JTextComponent){
				NativeEmulator.emulateFocus(comp);
				if ((comp instanceof JTextArea
						|| comp instanceof JEditorPane)
						&& keyCode == KeyEvent.VK_TAB) {
					// Tab in a multi-line text component is sent with Ctrl added.
					modifiers |= (128 | InputEvent.CTRL_MASK);
				}
			}
			NativeEmulator.keypress(comp, modifiers, keyCode);
		}

		if ("type".equals(actionData.getEventType())) {
			String text = actionData.getParamsStr();
			JTextComponent textComponent = (JTextComponent) comp;
			String oldText = getTextSafe(textComponent);
			// The text from before this event is stored on the component under
			// "ajaxswing.oldText".
			textComponent.putClientProperty("ajaxswing.oldText", oldText);
			
			boolean agentPropsValue = agent.getProps().getBooleanProperty(
					"agent.emulateKeyType", true);
			String componentProp = agent.getComponentProperty(comp, "emulateKeyType");
			boolean isCompPropSet = componentProp != null;
			boolean compPropVal = "true".equals(componentProp);
			boolean compEmulateLimited =  "true".equalsIgnoreCase(agent.getComponentProperty(comp, "emulateKeyTypeLimited"));
			// The component property overrides the agent default, and "emulateKeyTypeLimited"
			// turns off full typing. For example, a property of null, limited false and agent true
			// means typing is emulated. A limited flag of true never emulates.
			if (isCompPropSet && compPropVal && !compEmulateLimited || !isCompPropSet && !compEmulateLimited && agentPropsValue) {
				if(StringUtils.isEmpty(text)){
					setCaretToZeroPosition(textComponent);
				}
				NativeEmulator.typeText(comp, text, oldText);
			}
			String newText = getTextSafe(textComponent);
			if(!text.equals(newText)){ // typing did not produce the expected text, set it directly
				if(text.length() > 0){
					// A limited component gets only the first character typed, and setText then
					// supplies the full value.
					if(compEmulateLimited){
						NativeEmulator.typeText(comp, text.substring(0, 1), "");
					}
				}else{
					// For empty text, a Delete press is sent from position 0 before the text is
					// cleared.
					setCaretToZeroPosition(textComponent);
					NativeEmulator.keypress(comp, 0, KeyEvent.VK_DELETE);
				}
				textComponent.setText(text);
				newText = getTextSafe(textComponent);
				// If setText still did not yield the requested text, the requested text is stored
				// as the old text.
				if (!text.equals(newText)) {
					textComponent.putClientProperty("ajaxswing.oldText", text);
				}
			}

			
		}

		if ("resize".equals(actionData.getEventType())) {
			Point point = getEventPoint(actionData.getParams()[0]);
			// The new client size is stored before the windows are resized.
			agent.setClientSize(point.x, point.y);
			agent.getUIManager().resizeWindows();
		}
		
		if("caret".equals(actionData.getEventType())){
			try {
				((JTextComponent)comp).setCaretPosition(Integer.parseInt(actionData.getParams()[0]));
			} catch (Exception ex) {
				// A bad number or a component that is not a text component is only logged and not
				// passed on.
				TraceMgr.trace(ex, "Failed to set caret position");
			}
		}
		
		Object updater = 
				agent.getWindowUpdater().getComponentUpdater(comp.getClass());
		// Only a specific updater is called, never the default processor.
		if(updater instanceof ComponentUpdater && !(updater instanceof DefaultComponentProcessor)){
			((ComponentUpdater) updater).updateComponent(actionData, requestData);
		}
			
		return true;
	}

	private void setCaretToZeroPosition(JTextComponent textComponent) {
		Caret c = textComponent.getCaret();
		if(c != null){
			c.setDot(0);
		}
	}

	/**
	 * Letters match anywhere, so order and repeats have no effect. For example, "sc" yields
	 * 64|SHIFT_MASK|128|CTRL_MASK, and "" yields 0.
	 */
	private int getEventModifiers(String modifiersString) {
		int modifiers = 0;
		if (modifiersString.contains("s")) {
			modifiers |= (64 | InputEvent.SHIFT_MASK);
		}
		if (modifiersString.contains("c")) {
			modifiers |= (128 | InputEvent.CTRL_MASK);
		}
		if (modifiersString.contains("a")) {
			modifiers |= (512 | InputEvent.ALT_MASK);
		}
		return modifiers;
	}
	

	private Point getEventPoint(String coordinates) {
		// "10_25" gives (10,25). Without '_', the substring call throws.
		int separatorIndex = coordinates.indexOf('_');
		int x = Integer.parseInt(coordinates.substring(0, separatorIndex));
		int y = Integer.parseInt(coordinates.substring(separatorIndex + 1));
		return new Point(x, y);
	}
	
	private String getTextSafe(JTextComponent comp){
		try {
			// A null component or any Throwable from getText yields "".
			return comp == null ? "" : comp.getText();
		} catch (Throwable t) {
			return "";
		}
	}

}
