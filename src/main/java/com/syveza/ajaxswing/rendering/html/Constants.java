package com.syveza.ajaxswing.rendering.html;

/**
 * Defines the public constants used by the renderers and modules.
 */
public class Constants {

  /**
   * Defines the default top+bottom border size.
   */
  public static final int BORDER_HEIGHT = 4;

  /**
   * Defines the default left+right border size.
   */
  public static final int BORDER_WIDTH = 4;

  /**
   * Defines the default top+bottom titled border size.
   */
  public static final int TITLED_BORDER_HEIGHT = 20;

  /**
   * Defines the default left+right titled border size.
   */
  public static final int TITLED_BORDER_WIDTH = 20;

  /**
   * Defines the default title bar height.
   */
  public static final int WINDOW_TITLE_HEIGHT = 24;

  /**
   * HTML-Renderer specific. Marks components that are rendered using relative positioning.
   */
  public static final String POSITION_RELATIVE = "positionRelative";

  /**
   * HTML-Renderer specific. Key for a component's normal bounds.
   */

  public static final String AJAXSWING_NORMAL_BOUNDS = "ajaxswingNormalBounds";
  
}
