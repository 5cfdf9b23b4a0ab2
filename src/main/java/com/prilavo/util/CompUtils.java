package com.prilavo.util;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;

public class CompUtils {

	/**
	 * Only the width changes. Height keeps the current preferred height, which the UI computes
	 * from content if no preferred size was set yet.
	 */
	public final static void setPrefWidth(JComponent comp, int iWidth) {
		comp.setPreferredSize(new Dimension(iWidth, comp.getPreferredSize().height));
	}

	/**
	 * Same as setPrefWidth, with the width kept instead of the height.
	 */
	public final static void setPrefHeight(JComponent comp, int iHeight) {
		comp.setPreferredSize(new Dimension(comp.getPreferredSize().width, iHeight));
	}

	/**
	 * Sets the preferred, maximum and minimum sizes of a JComponent object.
	 * These sizes will be locked to the same values, and thus may not work for
	 * all components. For example, boxes will still grow to absorb their
	 * growable space, while all the other components will be frozen.
	 * 
	 * @param comp
	 * 		The component whoes sizes will be frozen
	 * @param dim
	 * 		The new dimensions of the component
	 */
	public final static void setPrefMaxMin(JComponent comp, Dimension dim) {
		comp.setPreferredSize(dim);
		comp.setMaximumSize(dim);
		comp.setMinimumSize(dim);
	}

	/**
	 * Sets the preferred, maximum and minimum sizes of a JComponent object.
	 * These sizes will be locked to the same values, and thus may not work for
	 * all components. For example, boxes will still grow to absorb their
	 * growable space, while all the other components will be frozen.
	 * 
	 * @param comp
	 * 		The component whoes sizes will be frozen
	 * @param iWidth
	 * 		The new width of the component
	 * @param iHeight
	 * 		The new height of the component
	 */
	public final static void setPrefMaxMin(JComponent comp, int iWidth, int iHeight) {
		Dimension dim = new Dimension(iWidth, iHeight);
		comp.setPreferredSize(dim);
		comp.setMaximumSize(dim);
		comp.setMinimumSize(dim);
	}

	/**
	 * Sets the actual, preferred, maximum and minimum sizes of a JComponent
	 * object. These sizes will be locked to the same values, and thus may not
	 * work for all components. For example, boxes will still grow to absorb
	 * their growable space, while all the other components will be frozen.
	 * 
	 * @param comp
	 * 		The component whoes sizes will be frozen
	 * @param dim
	 * 		The new dimensions of the component
	 */
	public final static void setAllSizes(JComponent comp, Dimension dim) {
		// setSize resizes at once, before any layout pass. The three calls after it only guide
		// layout managers, which may still apply their own rules.
		comp.setSize(dim);
		comp.setPreferredSize(dim);
		comp.setMaximumSize(dim);
		comp.setMinimumSize(dim);
	}

	/**
	 * Sets the actual, preferred, maximum and minimum sizes of a JComponent
	 * object. These sizes will be locked to the same values, and thus may not
	 * work for all components. For example, boxes will still grow to absorb
	 * their growable space, while all the other components will be frozen.
	 * 
	 * @param comp
	 * 		The component whoes sizes will be frozen
	 * @param iWidth
	 * 		The new width of the component
	 * @param iHeight
	 * 		The new height of the component
	 */
	public final static void setAllSizes(JComponent comp, int iWidth, int iHeight) {
		// Same order as the Dimension overload: current size first, then the sizes layout managers
		// read.
		Dimension dim = new Dimension(iWidth, iHeight);
		comp.setSize(dim);
		comp.setPreferredSize(dim);
		comp.setMaximumSize(dim);
		comp.setMinimumSize(dim);
	}

	/**
	 * Make the (Maximum size + Minimum size) equal to the Preferred size.
	 * 
	 * @param comp
	 * 		The component whose sizes will be changed
	 * @return Returns the passed-in component. Useful when calling this method
	 * 		within another method for which a Component is required as the argument.
	 */
	public final static Component setMinMax2Pref(JComponent comp) {
		// Reads the preferred size at call time, so set text, icons and fonts first. Later content
		// changes alter the preferred size but leave the min and max fixed at this value.
		Dimension dim = comp.getPreferredSize();
		comp.setMaximumSize(dim);
		comp.setMinimumSize(dim);
		return comp;
	}

}
