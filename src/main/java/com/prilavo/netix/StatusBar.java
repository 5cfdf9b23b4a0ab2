/*
 * Shows one line of status text inside a gray line border; setText replaces that text, which keeps
 * its fixed initial value until setText is first called.
 */
package com.prilavo.netix;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class StatusBar extends JPanel
{
  JLabel m_lblCol1 = new JLabel("lkjlkj");
  JPanel m_paneTop;
  
  public StatusBar()
  {
    setLayout(new BorderLayout());
    setBorder(new EmptyBorder(2, 2, 2, 2));

    m_paneTop = new JPanel();
    m_paneTop.setLayout(new BoxLayout(m_paneTop, BoxLayout.X_AXIS));
    m_paneTop.setBorder(BorderFactory.createLineBorder(Color.gray));
    // The one-space label keeps the status text off the left edge of the border.
    m_paneTop.add(new JLabel(" "));
    m_paneTop.add(m_lblCol1);

    add(m_paneTop, BorderLayout.CENTER);
  }

  public void setText(String str)
  {
  	m_lblCol1.setText(str);
  }
}
