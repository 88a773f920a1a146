package com.syveza.ajaxswing.core;

import java.awt.Component;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Responsible for assigning unique names to visual components for AjaxSwing
 * client-side DOM access
 */
public class ComponentRenamer {

  /**
   * Map to remember already renamed components, keyed by component identity.
   */
  private IdentityHashMap renameMap = new IdentityHashMap();

  /**
   * Map containing base names and corresponding next indices.
   */
  private Map basenameMap = new HashMap();

  /**
   * One ComponentRenamer instance per ClientAgent. Weak keys let instances be
   * disposed when ClientAgents are no longer referenced.
   */
  private static final WeakHashMap renamers = new WeakHashMap();

  /**
   * Factory method to retrieve an instance of ComponentRenamer for the current ClientAgent.
   * @return ComponentRenamer
   */
  public static ComponentRenamer getComponentRenamer() {
    // The static WeakHashMap is shared across threads, so lookup and insert happen under its lock.
    // There is one renamer per current ClientAgent.
    synchronized(renamers) {
      ClientAgent clientAgent = ClientAgent.getCurrentInstance();
      ComponentRenamer renamer = (ComponentRenamer) renamers.get(clientAgent);
      if (renamer == null) {
        renamers.put(clientAgent, renamer = new ComponentRenamer());
      }
      return renamer;
    }
  }

  /**
   * Assigns new unique name to given component
   * @param name Candidate name, modifiable by-ref StringBuffer
   * @param parentName Base name, used for renaming of containers
   * @param component Component to associate with name and keep track for renaming
   * @return String new name
   */
  public String renameComponent(StringBuffer name, String parentName, Component component) {
    if (name == null) {
      return null;
    }

    // A component that was renamed before keeps its name, and the caller's buffer is overwritten
    // with it.
    String renamedName = (String) renameMap.get(component);
    if (renamedName != null) {
      name.delete(0, name.length());
      name.append(renamedName);
      return renamedName;
    }

    synchronized(this) {
      // strip digits from the candidate name
      int l = name.length();
      for (int i = 0; i < l; i++) {
        if (Character.isDigit(name.charAt(i))) {
          name.deleteCharAt(i);
          // Steps back because deleteCharAt shifts the next character into position i.
          i--;
          l = name.length();
        }
      }
      int origNameStart = name.length();
      if (parentName != null) {
        name.append("_").append(parentName);
      }
      String baseName = name.toString();
      Integer baseNameIndex = (Integer) basenameMap.get(baseName);
      if (baseNameIndex == null) {
        baseNameIndex = new Integer(0);
      }
      // The index goes between the stripped name and the parent suffix. For example, "button12"
      // with parent "panel" becomes "button0_panel", and the next such component becomes
      // "button1_panel".
      name.insert(origNameStart, baseNameIndex);
      // increment index for the next component with the same base name
      Integer newIndex = new Integer(baseNameIndex.intValue()+1);
      basenameMap.put(baseName, newIndex);
      renamedName = name.toString();
      renameMap.put(component, renamedName);
      return renamedName;
    }
  }
}
