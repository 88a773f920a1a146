/*
 * Base AWT peer that mirrors a Component into a Swing delegate instead of a native widget. The
 * constructor calls the overridable createDelegate first, copies the target's bounds to the
 * delegate, and then makes a 1x1 RGB buffer that getGraphics draws into. Size queries go to the
 * delegate. Every bounds setter ignores its arguments and rereads the target's current bounds.
 * Painting, cursors, buffers, reparenting and obscurity are empty or reported as unsupported.
 * Focus requests go through AWTHelper or NativeEmulator, the latter on the event dispatch thread.
 */
package com.syveza.ajaxswing.gui.peer;

import com.syveza.core.TraceMgr;

import java.awt.AWTEvent;
import java.awt.AWTException;
import java.awt.AWTHelper;
import java.awt.BufferCapabilities;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.NativeEmulator;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.PaintEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.VolatileImage;
import java.awt.peer.ComponentPeer;
import java.awt.peer.ContainerPeer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import java.awt.event.FocusEvent.Cause;
import sun.java2d.pipe.Region;

public class AjaxSwingComponentPeer
	implements ComponentPeer
{
	/**
	 * AWT component this peer serves; setBounds always reads position and size from it.
	 */
	protected Component target;
	protected JComponent delegate;
	/**
	 * 1x1 buffer made in the constructor; getGraphics draws into it and getImage returns it.
	 */
	protected BufferedImage image;

	public AjaxSwingComponentPeer(Component target)
	{
		TraceMgr.trace(this, "constructor", 6);
		this.target = target;
		// A virtual call made before subclass constructors run. Any subclass field it assigns must
		// have no initializer, or that initializer resets the field afterwards.
		delegate = createDelegate();
		// Bounds set before the peer existed reach it only here, as the JDK's peers take them.
		delegate.setBounds(target.getBounds());

		// The cast holds because createImage(int, int) returns a BufferedImage here, unless a
		// subclass overrides it.
		image = (BufferedImage) createImage(1, 1);
	}

	/**
	 * The default delegate is a plain JPanel; if creating it throws any Throwable, this returns
	 * null.
	 */
	public JComponent createDelegate()
	{
		try
		{
			return new JPanel();
		}
		catch (Throwable x)
		{
			return null;
		}
	}

	public void setDelegateComponent(JComponent delegate)
	{this.delegate = delegate;}

	public JComponent getDelegateComponent()
	{return delegate;}

	/**
	 * Forwards to show or hide, which only trace here; subclasses such as the dialog peer add
	 * behaviour to them.
	 */
	public void setVisible(boolean b)
	{
		TraceMgr.trace(this, "setVisible = " + b, 6);
		if (b)
		{show();}
		else
		{hide();}
	}

	/**
	 * Updates the delegate directly, while enable and disable below only trace.
	 */
	public void setEnabled(boolean b)
	{delegate.setEnabled(b);}

	public void paint(Graphics g)
	{ TraceMgr.trace(this, "paint", 10);	}

	public void repaint(long tm, int x, int y, int width, int height)
	{ TraceMgr.trace(this, "repaint", 10);	}	

	public void print(Graphics g)
	{}

	/**
	 * Passes mode 3 to the five-argument form, which ignores every argument anyway.
	 */
	public void setBounds(int x, int y, int width, int height)
	{ setBounds(x,y,width,height,3);}

	public void handleEvent(AWTEvent e)
	{  TraceMgr.trace(this, "handleEvent " + e, 10);}

	/**
	 * Adds the x and y of the target and each ancestor up to and including the first Window. A
	 * button at (10,5) in a panel at (20,30) in a window at (100,200) gives (130,235). With no
	 * Window ancestor, the sum runs up to the root.
	 */
	public Point getLocationOnScreen()
	{
		Point pt = new Point();
		for (Component c = target; c != null; c = c.getParent())
		{
			pt.x += c.getX();
			pt.y += c.getY();
			if (c instanceof Window)
			{break;}
		}
		return pt;
	}

	public Dimension getPreferredSize()
	{
		TraceMgr.trace(this, "getPreferredSize", 10);
		return delegate.getPreferredSize();
	}

	public Dimension getMinimumSize()
	{
		TraceMgr.trace(this, "getMinimumSize", 10);
		return delegate.getMinimumSize();
	}

	public ColorModel getColorModel()
	{
		TraceMgr.trace(this, "getColorModel", 6);
		return getToolkit().getColorModel();
	}

	public Toolkit getToolkit()
	{
		 
		return Toolkit.getDefaultToolkit();
	}

	/**
	 * Synchronized on the peer; each call returns a new Graphics2D on the same shared 1x1 buffer.
	 */
	public synchronized Graphics getGraphics()
	{
		// draws into the internal 1x1 buffer image
		Graphics2D g = image.createGraphics();
		return g;
	}

	public FontMetrics getFontMetrics(Font font)
	{
		TraceMgr.trace(this, "getFontMetrics", 6);
		

		return getToolkit().getFontMetrics(font);
	}

	public void dispose()
	{
		TraceMgr.trace(this, "dispose");
	}

	/**
	 * Colors are not passed to the delegate, unlike setFont.
	 */
	public void setForeground(Color c)
	{}

	public void setBackground(Color c)
	{}

	public void setFont(Font font)
	{
		delegate.setFont(font);
	}

	public void setCursor(Cursor cursor)
	{

	}

	public void requestFocus()
	{

	}

	public boolean isFocusTraversable()
	{
		return false;
	}

	public Image createImage(ImageProducer producer)
	{
		TraceMgr.trace(this, "createImage, producer", 6);
		return getToolkit().createImage(producer);
	}

	public Image createImage(int width, int height)
	{
		// The trace string is built only when the cutoff level is above 5, which avoids string
		// concatenation at lower levels.
		if (TraceMgr.getCutoffLevel() > 5)
		{
			TraceMgr.trace(
				this,
				"createImage, w = " + width + ", h = " + height,
				6);
		}
		// Always TYPE_INT_RGB, with no alpha. A width or height of zero or less makes
		// BufferedImage throw IllegalArgumentException.
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}
	 
	 

	public boolean prepareImage(Image img, int w, int h, ImageObserver o)
	{
		return Toolkit.getDefaultToolkit().prepareImage(img, w, h, o);
	}

	public int checkImage(Image img, int w, int h, ImageObserver o)
	{
		return Toolkit.getDefaultToolkit().checkImage(img, w, h, o);
	}

	/**
	 * Old-style AWT names; this one and minimumSize forward to the current getters.
	 */
	public Dimension preferredSize()
	{
		return getPreferredSize();
	}

	public Dimension minimumSize()
	{
		return getMinimumSize();
	}

	public void show()
	{
		 TraceMgr.trace(this, "show", 6);
	}

	public void hide()
	{
		 TraceMgr.trace(this, "hide", 6);
	}

	public void enable()
	{
		 TraceMgr.trace(this, "enable", 6);
	}

	public void disable()
	{
		 TraceMgr.trace(this, "disable", 6);
	}

	/**
	 * Ends in the five-argument setBounds, so the values passed here are ignored as well.
	 */
	public void reshape(int x, int y, int width, int height)
	{
		setBounds(x, y, width, height);
	}

	public boolean isObscured()
	{
		return false;
	}

	public boolean canDetermineObscurity()
	{
		return false;
	}

	public void updateCursorImmediately()
	{
	}

	/**
	 * Sets the global focus owner at once, on whatever thread calls it, and always reports
	 * success.
	 */
	public boolean requestFocus(
		Component lightweightChild,
		boolean temporary,
		boolean focusedWindowChangeAllowed,
		long time)
	{
	
		AWTHelper.setGlobalFocusOwner(lightweightChild);
		
		return true;
	}

	public boolean isFocusable()
	{
		return false;
	}

	

	public VolatileImage createVolatileImage(int width, int height)
	{
		return null;
	}

	public boolean handlesWheelScrolling()
	{
		return false;
	}

	public void createBuffers(int numBuffers, BufferCapabilities caps)
		throws AWTException
	{
	}

	public Image getBackBuffer()
	{
		return null;
	}

	public void flip(BufferCapabilities.FlipContents flipAction)
	{
	}

	public void destroyBuffers()
	{
	}

	public GraphicsConfiguration getGraphicsConfiguration()
	{
		return null;
	}

	 

	public void coalescePaintEvent(PaintEvent e)
	{
	}

	public JComponent getDelegate()
	{return delegate;}

	public void setDelegate(JComponent delegate)
	{this.delegate = delegate;}

	public Image getImage()
	{return image;}

	public Component getTarget()
	{return target;}

	public void setTarget(Component target)
	{this.target = target;}

	
	/**
	 * The rectangle is ignored; the target's current bounds are used instead.
	 */
	public void setBounds(Rectangle bounds)
	{
		setBounds(target.getX(), target.getY(), target.getWidth(), target.getHeight());
		
	}

	/**
	 * Reads the delegate, whose bounds change only when a setBounds call runs.
	 */
	public Rectangle getBounds()
	{
		return getDelegateComponent().getBounds();
	}

	/**
	 * Every bounds setter ends here. x, y, w, h and mode are ignored, and the delegate takes the
	 * target's current bounds, so the target must already hold the new values.
	 */
	public void setBounds(int x, int y, int w, int h, int mode)
	{
		TraceMgr.trace(this, "setBounds", 10);
		getDelegateComponent().setBounds(target.getX(), target.getY(), target.getWidth(), target.getHeight());
	}	

	public void layout()
	{
		
	}

	public boolean isReparentSupported()
	{
		return false;
	}

	public void reparent(ContainerPeer containerpeer)
	{
	}

	public boolean requestFocus(
		Component lightweightChild,
		boolean temporary,
		boolean focusedWindowChangeAllowed,
		long time,
		Cause cause)
	{
		// On the event dispatch thread focus is emulated now; from any other thread it is queued,
		// and true is returned before the change happens.
		if (SwingUtilities.isEventDispatchThread())
		{
			NativeEmulator.emulateFocusNative(lightweightChild);
		}
		else
		{
			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					NativeEmulator.emulateFocusNative(lightweightChild);
				}
			});
		}
		return true;
	}

	public void applyShape(Region region)
	{

	}

	 public void flip(int x1, int y1, int x2, int y2, BufferCapabilities.FlipContents flipAction) {}

	 public boolean updateGraphicsData(GraphicsConfiguration gc) { return false; }

	 public void setZOrder(ComponentPeer above) {}

	 /**
	  * Hands back the configuration it was given, unchanged.
	  */
	 public GraphicsConfiguration getAppropriateGraphicsConfiguration(GraphicsConfiguration gc) { return gc; }
}
