package com.syveza.core.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * Keeps a snapshot of each component's list model, keyed by id, and reports the changes against it
 * as packets: type 3 deleted, 2 updated, 1 added.
 */
public class ComponentUpdateManager {

	/**
	 * Map to store current state of components which state is shared 
	 */
	private Map componentsState = new HashMap();
	
	public ComponentUpdateManager(){
		
	}
	
	public void reset(){
		componentsState.clear();
	}
	
	/**
	 * Unknown ids stay unknown. A known id gets an empty snapshot, so its next delta reports every
	 * model element as added.
	 */
	public void resetComponent(String componentId){
		if(componentsState.containsKey(componentId)){
			componentsState.put(componentId, new ArrayList());
		}
	}
	
	/**
	 * Method find the difference between stored and given model 
	 * @parameter componentId - unique identifier for component that we looking for changes
	 * @parameter model - current list model of component
	 * @return List&ltUpdatePacket&gt - list of required changes to be performed for 
	 * stored model to become equals to given list model   
	 */
	public List getComponentStateUpdate(String componentId, ListModel model){
		List deltaList = new ArrayList();
		
		// An id never stored through updateComponentState yields an empty delta, not a list of
		// additions.
		if(componentsState.containsKey(componentId)) {
			List currentStateList = (List)componentsState.get(componentId);
			int currentStateCursor = 0;
			UpdatePacket packet = null;
			UpdatePacket modelPacket = UpdatePacket.EMPTY;
			// packet for the first model element, EMPTY if the model is empty
			if(model.getSize()>0) {
				modelPacket = new UpdatePacket(0, 0, model.getElementAt(0));
			}

			/* mark as deleted the leading stored elements that come before
			the first element of the model */
			while(currentStateList.size() > currentStateCursor) {
				// This stored packet is retyped in place, so the snapshot also changes until
				// updateComponentState replaces it.
				packet = (UpdatePacket)currentStateList.get(currentStateCursor);
				// Leading deletions are found here. Suppose stored is [A,B,C] and the first model
				// packet equals C: A and B are marked deleted and the cursor ends at 2. If nothing
				// matches, or the model is empty, every stored packet is deleted.
				if(!packet.equals(modelPacket)){
					packet.setType(3);
					deltaList.add(packet);
				} else {
					break;
				}
				currentStateCursor ++;
			}
			
			/* update state list elements to be equal to the packet elements*/ 
			for(int i = 0; i<model.getSize(); i++){ 
				// Model element i is compared with stored element cursor+i, and anything past the
				// end of the snapshot is added.
				modelPacket = new UpdatePacket(i, 0, model.getElementAt(i));
				
				/* update element if it is not the same as it was before*/
				if(currentStateList.size() > i + currentStateCursor){
					packet = (UpdatePacket)currentStateList.get(currentStateCursor + i);
					if(!modelPacket.equals(packet)) {
						modelPacket.setType(2);
						deltaList.add(modelPacket);
					}
				}
				
				/* add element if it was not before*/
				if(currentStateList.size() <= i + currentStateCursor){
					modelPacket.setType(1);
					deltaList.add(modelPacket);
				}
			}

			/* mark as deleted the stored elements left after the last element of the model */
			for(int i = currentStateCursor + model.getSize(); i < currentStateList.size(); i++){
				packet = (UpdatePacket)currentStateList.get(i);
				packet.setType(3);
				deltaList.add(packet);
			}
		}
		return deltaList;
	}
	
	/**
	 * Replaces the whole snapshot with type-0 packets. Call this after applying a delta so the
	 * next diff starts from what was sent.
	 */
	public void updateComponentState(String componentId, ListModel model){
		List stateList = new ArrayList();
		for (int i=0; i<model.getSize(); i++){
			stateList.add(new UpdatePacket(i,0,model.getElementAt(i)));
		}
		componentsState.put(componentId, stateList);
	}
	
	public void traceState(List stateList, String comment){
		System.out.println("================");
		System.out.println("| "+comment+":");
		for(int i = 0; i < stateList.size(); i++){
			System.out.println(stateList.get(i));
		}
	}
	
	public void traceCurrentState(String componentId){
		if(componentsState.containsKey(componentId)){
			List currentStateList = (List)componentsState.get(componentId);
			
			System.out.println("================");
			System.out.println("| Current State:");
			for(int i = 0; i < currentStateList.size(); i++){
				System.out.println(currentStateList.get(i));
			}
		}
	}
	
	public static void main(String[] args) {
		String componentId = "ListId";
		ComponentUpdateManager manager = new ComponentUpdateManager();

		// (1) Empty stored list
		DefaultListModel model = new DefaultListModel();
		model.addElement("Element1");
		model.addElement("Element2");
		List stateList = manager.getComponentStateUpdate(componentId,model);
		manager.traceState(stateList, "Empty stored list");
		manager.updateComponentState(componentId, model);
		manager.traceCurrentState(componentId);
		
		// (2) Empty component list
		model.remove(0);
		model.remove(0);
		stateList = manager.getComponentStateUpdate(componentId,model);
		manager.traceState(stateList, "Empty component list");
		manager.updateComponentState(componentId, model);
		manager.traceCurrentState(componentId);

		// (3) Added list
		model.addElement("Element1");
		model.addElement("Element2");
		model.addElement("Element3");
		model.addElement("Element4");
		model.addElement("Element5");
		model.addElement("Element6");
		model.addElement("Element7");
		stateList = manager.getComponentStateUpdate(componentId,model);
		manager.traceState(stateList, "Added list");
		manager.updateComponentState(componentId, model);
		manager.traceCurrentState(componentId);
		
		// (4) Deleted elements
		model.remove(0);
		model.remove(0);
		stateList = manager.getComponentStateUpdate(componentId,model);
		manager.traceState(stateList, "Deleted elements");
		manager.updateComponentState(componentId, model);
		manager.traceCurrentState(componentId);

		// (5) Updated elements
		String element = (String)model.get(3);
		model.set(3, element+"_updated");
		stateList = manager.getComponentStateUpdate(componentId,model);
		manager.traceState(stateList, "Updated elements");
		manager.updateComponentState(componentId, model);
		manager.traceCurrentState(componentId);

		// (6) Added, Updated and Deleted elements
		model.remove(0);
		element = (String)model.get(3);
		model.set(3, element+"_updated");
		model.addElement("Element8");
		model.addElement("Element9");
		stateList = manager.getComponentStateUpdate(componentId,model);
		manager.traceState(stateList, "Added, Updated and Deleted elements");
		manager.updateComponentState(componentId, model);
		manager.traceCurrentState(componentId);
	}
	
	

}
