package com.prilavo.netix.prop;

import com.prilavo.xmlprops.XMLPropBean;
import com.prilavo.xmlprops.XMLProps;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Main window properties: the position and size of the window when it was last closed.
 * A value of -1 means no bounds have been stored yet.
 */
public class WindowProp extends XMLPropBean implements Serializable {

  /** Field name to access the x position */
  public static final String PROP_X = "x";

  /** Field name to access the y position */
  public static final String PROP_Y = "y";

  /** Field name to access the width */
  public static final String PROP_WIDTH = "width";

  /** Field name to access the height */
  public static final String PROP_HEIGHT = "height";

  private int x = -1;
  private int y = -1;
  private int width = -1;
  private int height = -1;

  public WindowProp(XMLProps parent) {
    super(parent, "Window");
  }

  public int getX() {
    return x;
  }

  public void setX(int newValue) {
    if (x != newValue) {
      int oldValue = x;
      x = newValue;
      m_propChangeSupport.firePropertyChange(PROP_X, oldValue, newValue);
    }
  }

  public int getY() {
    return y;
  }

  public void setY(int newValue) {
    if (y != newValue) {
      int oldValue = y;
      y = newValue;
      m_propChangeSupport.firePropertyChange(PROP_Y, oldValue, newValue);
    }
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int newValue) {
    if (width != newValue) {
      int oldValue = width;
      width = newValue;
      m_propChangeSupport.firePropertyChange(PROP_WIDTH, oldValue, newValue);
    }
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int newValue) {
    if (height != newValue) {
      int oldValue = height;
      height = newValue;
      m_propChangeSupport.firePropertyChange(PROP_HEIGHT, oldValue, newValue);
    }
  }

  /**
   * Returns the stored window bounds, with -1 in each field that was never stored.
   */
  public Rectangle getBounds() {
    return new Rectangle(x, y, width, height);
  }

  public void setBounds(Rectangle bounds) {
    setX(bounds.x);
    setY(bounds.y);
    setWidth(bounds.width);
    setHeight(bounds.height);
  }

}
