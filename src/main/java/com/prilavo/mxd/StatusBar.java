package com.prilavo.mxd;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This is the StatusBar at the bottum of the MXD applications main window.
 */
public class StatusBar extends JPanel {

  /**
   * Column 1 shows the project file path.
   */
  private JLabel lblCol1 = null;

  private JPanel jPanel = null;

  private JPanel jPanel1 = null;

  private JPanel jPanel2 = null;
  /**
   * Column 2 shows the COM port state. Column 3 is only set to blanks in this class.
   */
  private JLabel lblCol2 = null;
  private JLabel lblCol3 = null;
  private JPanel jPanel3 = null;

  public StatusBar() {
    initialize();
  }
  
  /**
   * fileProj must not be null. The spaces keep the text off the label border.
   */
  public void setProjFile(File fileProj) {
    lblCol1.setText(" " + fileProj.getAbsolutePath() + " ");
  }

  /**
   * Set status of current COMM port connections.
   * @param bConnected true if connected, else false
   * @param strName name of current com port
   * @param iBaud baud rate of current com port.
   */
  public void setCommPortStatus(boolean bConnected, String strName, int iBaud) {
    if (!bConnected) {
      lblCol2.setText(" Not Connected ");
    }
    else {
      lblCol2.setText(" " + strName + ", " + iBaud + " "); //Example " COM1, 115200 "
    }
  }

  /**
   * This method initializes this
   * 
   * @return void
   */
  private void initialize() {
    lblCol3 = new JLabel();
    // Three spaces give the empty labels a width, so their bordered boxes stay visible.
    lblCol3.setText("   ");
    lblCol3.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
    lblCol2 = new JLabel();
    lblCol2.setText("   ");
    lblCol2.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
    lblCol1 = new JLabel();
    lblCol1.setText("   ");
    lblCol1.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
    // With X_AXIS the add order is the left-to-right order: spacer, column 1, spacer, column 2,
    // spacer, column 3, filler.
    this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    this.setSize(446, 34);
 
    this.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    this.add(getJPanel3(), null);
    this.add(lblCol1, null);
    this.add(getJPanel(), null);
    this.add(lblCol2, null);
    this.add(getJPanel1(), null);
    this.add(lblCol3, null);
    this.add(getJPanel2(), null);
  }

  /**
   * This method initializes jPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel() {
    if (jPanel == null) {
      jPanel = new JPanel();
      // The 5x5 maximum keeps this spacer a narrow gap, because BoxLayout would otherwise stretch
      // it.
      jPanel.setMaximumSize(new Dimension(5, 5));
    }
    return jPanel;
  }

  /**
   * This method initializes jPanel1
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel1() {
    if (jPanel1 == null) {
      jPanel1 = new JPanel();
      jPanel1.setMaximumSize(new Dimension(5, 5));
    }
    return jPanel1;
  }

  /**
   * This method initializes jPanel2
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel2() {
    if (jPanel2 == null) {
      // Having no maximum size, this last panel takes the remaining width and keeps the columns
      // packed to the left.
      jPanel2 = new JPanel();
    }
    return jPanel2;
  }

  /**
   * This method initializes jPanel3	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanel3() {
    if (jPanel3 == null) {
      jPanel3 = new JPanel();
      jPanel3.setMaximumSize(new Dimension( 5,5));
    }
    return jPanel3;
  }
} // @jve:decl-index=0:visual-constraint="11,30"
