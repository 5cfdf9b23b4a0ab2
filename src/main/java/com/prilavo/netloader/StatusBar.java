/*
 * Shows one line of status text in a strip with a gray line border; setText replaces the label
 * text, and a leading blank label keeps the text off the left edge.
 */
package com.prilavo.netloader;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class StatusBar extends JPanel {

  /**
   * Its initial text shows until setText is called.
   */
  JLabel m_lblCol1 = new JLabel("lkjlkj");
  JPanel m_paneTop;

  public StatusBar() {
    setLayout(new BorderLayout());
    setBorder(new EmptyBorder(2, 2, 2, 2));

    m_paneTop = new JPanel();
    m_paneTop.setLayout(new BoxLayout(m_paneTop, BoxLayout.X_AXIS));
    m_paneTop.setBorder(BorderFactory.createLineBorder(Color.gray));

    m_paneTop.add(new JLabel(" "));
    m_paneTop.add(m_lblCol1);
    add(m_paneTop, BorderLayout.CENTER);

  }

  public void setText(String text) {
    m_lblCol1.setText(text);
  }

}
