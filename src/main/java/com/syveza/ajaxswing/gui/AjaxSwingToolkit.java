package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.AjaxSwingThreadGroup;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ClientAgentManager;
import com.syveza.ajaxswing.core.SafeAWTHelper;
import com.syveza.ajaxswing.gui.peer.AjaxSwingButtonPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingCheckboxPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingChoicePeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingDialogPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingFramePeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingGenericPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingLabelPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingListPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingMenuPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingPanelPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingTextAreaPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingTextFieldPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingWindowPeer;
import com.syveza.ajaxswing.gui.peer.SaveDialogPeer;
import com.syveza.core.TraceMgr;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.PrintJob;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.dnd.AjaxSwingDragListener;
import java.awt.dnd.AjaxSwingDragSourceContextPeer;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.dnd.peer.DragSourceContextPeer;
import java.awt.peer.ButtonPeer;
import java.awt.peer.CanvasPeer;
import java.awt.peer.CheckboxMenuItemPeer;
import java.awt.peer.CheckboxPeer;
import java.awt.peer.ChoicePeer;
import java.awt.peer.DialogPeer;
import java.awt.peer.FramePeer;
import java.awt.peer.LabelPeer;
import java.awt.peer.ListPeer;
import java.awt.peer.MenuBarPeer;
import java.awt.peer.MenuItemPeer;
import java.awt.peer.MenuPeer;
import java.awt.peer.MouseInfoPeer;
import java.awt.peer.PanelPeer;
import java.awt.peer.PopupMenuPeer;
import java.awt.peer.TextAreaPeer;
import java.awt.peer.TextFieldPeer;
import java.awt.peer.WindowPeer;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import sun.awt.AWTAutoShutdown;
import sun.awt.LightweightFrame;
import sun.awt.SunToolkit;

/**
 * Base of the program's toolkit: hands out the program's peers, keeps one event queue per client
 * agent (the queue of the agent the calling thread belongs to) and remembers where images were
 * loaded from, so that pages can refer to the original files.
 */
public abstract class AjaxSwingToolkit extends SunToolkit
{
	/** Image to URL it was loaded from. */
	protected static Map imageUrls = Collections.synchronizedMap(new WeakHashMap());

	/** Image to file name it was loaded from. */
	protected static Map imageFileNames = Collections.synchronizedMap(new WeakHashMap());

	/** Used when no client agent owns the calling thread. */
	protected Clipboard clipboard = new Clipboard("System");

	/**
	 * Loading libawt has set the X11 font manager, which needs an X server. Without the X11
	 * graphics environment the fontconfig manager is used instead. The toolkit counts as busy for
	 * good: AWT's auto-shutdown, which stops the dispatch thread of every AppContext once no peer
	 * is registered with it, would stop the agents' event dispatch threads, which live as long as
	 * their agents.
	 */
	protected AjaxSwingToolkit()
	{
		AWTAutoShutdown.notifyToolkitThreadBusy();
		if (AjaxSwingGraphicsEnvironment.getClassName().equals(System.getProperty("java.awt.graphicsenv")))
		{
			System.setProperty("sun.font.fontmanager", "sun.awt.FcFontManager");
		}
	}

	/**
	 * Kept for the log only: this toolkit does all the work itself and uses no delegate.
	 */
	public static void setDelegateToolkitClassName(String className)
	{
		TraceMgr.trace(AjaxSwingToolkit.class, "Delegate toolkit " + className + " is not used", 5);
	}

	/**
	 * The agent of the calling thread: registered for the thread, owner of its thread group, or
	 * owner of the event queue the thread dispatches. Null when there is none.
	 */
	public static ClientAgent getCurrentAgent()
	{
		Thread thread = Thread.currentThread();
		ClientAgent agent = ClientAgentManager.getMyAgent(thread);
		for (ThreadGroup group = thread.getThreadGroup(); agent == null && group != null; group = group.getParent())
		{
			if (group instanceof AjaxSwingThreadGroup)
			{
				agent = ((AjaxSwingThreadGroup) group).getClientAgent();
			}
		}
		if (agent == null)
		{
			EventQueue queue = SafeAWTHelper.getEventQueue(thread);
			if (queue instanceof AjaxSwingEventQueue)
			{
				agent = ((AjaxSwingEventQueue) queue).getClientAgent();
			}
		}
		return agent;
	}

	/**
	 * Windows without a native title bar: undecorated frames and dialogs, and plain windows.
	 */
	public static boolean isWindowUndecorated(Container window)
	{
		if (window instanceof Frame)
		{
			return ((Frame) window).isUndecorated();
		}
		if (window instanceof Dialog)
		{
			return ((Dialog) window).isUndecorated();
		}
		return window instanceof Window;
	}

	public static String getImageUrl(Image image)
	{
		return (String) imageUrls.get(image);
	}

	public static String getImageFileName(Image image)
	{
		return (String) imageFileNames.get(image);
	}

	/**
	 * The file an icon's image was loaded from; ImageIcon keeps the file or URL it was built from
	 * as its description. Null for icons that are painted.
	 */
	public static String getIconFileName(Icon icon, Component component)
	{
		if (icon instanceof ImageIcon)
		{
			String description = ((ImageIcon) icon).getDescription();
			if (description != null && description.matches("(?i).*\\.(gif|png|jpe?g|bmp)"))
			{
				return description;
			}
		}
		return null;
	}

	public Image getImage(String filename)
	{
		Image image = super.getImage(filename);
		imageFileNames.put(image, filename);
		return image;
	}

	public Image createImage(String filename)
	{
		Image image = super.createImage(filename);
		imageFileNames.put(image, filename);
		return image;
	}

	public Image getImage(URL url)
	{
		Image image = super.getImage(url);
		imageUrls.put(image, url.toExternalForm());
		return image;
	}

	public Image createImage(URL url)
	{
		Image image = super.createImage(url);
		imageUrls.put(image, url.toExternalForm());
		return image;
	}

	/**
	 * Each client agent dispatches its own events: threads of an agent get the agent's queue.
	 */
	protected EventQueue getSystemEventQueueImpl()
	{
		ClientAgent agent = getCurrentAgent();
		if (agent != null && agent.getEventQueue() != null)
		{
			return agent.getEventQueue();
		}
		return super.getSystemEventQueueImpl();
	}

	public Clipboard getSystemClipboard()
	{
		ClientAgent agent = getCurrentAgent();
		return agent != null ? agent.getClipboard() : clipboard;
	}

	public ButtonPeer createButton(Button target)
	{
		return new AjaxSwingButtonPeer(target);
	}

	public TextFieldPeer createTextField(TextField target)
	{
		return new AjaxSwingTextFieldPeer(target);
	}

	public LabelPeer createLabel(Label target)
	{
		return new AjaxSwingLabelPeer(target);
	}

	public ListPeer createList(java.awt.List target)
	{
		return new AjaxSwingListPeer(target);
	}

	public CheckboxPeer createCheckbox(Checkbox target)
	{
		return new AjaxSwingCheckboxPeer(target);
	}

	public TextAreaPeer createTextArea(TextArea target)
	{
		return new AjaxSwingTextAreaPeer(target);
	}

	public ChoicePeer createChoice(Choice target)
	{
		return new AjaxSwingChoicePeer(target);
	}

	public FramePeer createFrame(Frame target)
	{
		return new AjaxSwingFramePeer(target);
	}

	public FramePeer createLightweightFrame(LightweightFrame target)
	{
		return new AjaxSwingFramePeer(target);
	}

	public CanvasPeer createCanvas(Canvas target)
	{
		return new AjaxSwingGenericPeer(target);
	}

	public PanelPeer createPanel(Panel target)
	{
		return new AjaxSwingPanelPeer(target);
	}

	public WindowPeer createWindow(Window target)
	{
		return new AjaxSwingWindowPeer(target);
	}

	/**
	 * Save dialogs (dialog classes named SaveDialog) get a peer that shows nothing.
	 */
	public DialogPeer createDialog(Dialog target)
	{
		if (target.getClass().getName().endsWith("SaveDialog"))
		{
			return new SaveDialogPeer(target);
		}
		return new AjaxSwingDialogPeer(target);
	}

	public MenuBarPeer createMenuBar(MenuBar target)
	{
		return new AjaxSwingMenuPeer(target);
	}

	public MenuPeer createMenu(Menu target)
	{
		return new AjaxSwingMenuPeer(target);
	}

	public PopupMenuPeer createPopupMenu(PopupMenu target)
	{
		return new AjaxSwingMenuPeer(target);
	}

	public MenuItemPeer createMenuItem(MenuItem target)
	{
		return new AjaxSwingMenuPeer(target);
	}

	public CheckboxMenuItemPeer createCheckboxMenuItem(CheckboxMenuItem target)
	{
		return new AjaxSwingMenuPeer(target);
	}

	public DragSourceContextPeer createDragSourceContextPeer(DragGestureEvent dge)
	{
		return new AjaxSwingDragSourceContextPeer();
	}

	public <T extends DragGestureRecognizer> T createDragGestureRecognizer(
		Class<T> recognizerClass, DragSource ds, Component c, int srcActions, DragGestureListener dgl)
	{
		if (MouseDragGestureRecognizer.class.equals(recognizerClass))
		{
			return recognizerClass.cast(new AjaxSwingDragListener(ds, c, srcActions, dgl));
		}
		return null;
	}

	/**
	 * There is no real mouse: it rests at the origin of the only screen, over no window.
	 */
	public MouseInfoPeer getMouseInfoPeer()
	{
		return new MouseInfoPeer()
		{
			public int fillPointWithCoords(Point point)
			{
				point.setLocation(0, 0);
				return 0;
			}

			public boolean isWindowUnderMouse(Window w)
			{
				return false;
			}
		};
	}

	/**
	 * Maximized and iconified frames are handled by the frame peer and the UI manager.
	 */
	public boolean isFrameStateSupported(int state)
	{
		return state == Frame.NORMAL || state == Frame.ICONIFIED || state == Frame.MAXIMIZED_BOTH;
	}

	public boolean isTaskbarSupported()
	{
		return false;
	}

	public void beep()
	{
	}

	public void sync()
	{
	}

	/** Dots per inch of the browser screen. */
	public int getScreenResolution()
	{
		return 96;
	}

	/**
	 * Printing goes through ClientAgent.print to a PDF, not through a print job.
	 */
	public PrintJob getPrintJob(Frame frame, String jobtitle, Properties props)
	{
		return null;
	}
}
