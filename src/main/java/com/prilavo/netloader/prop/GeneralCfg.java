/*
 * Builds a settings panel with two centered labels at fixed pixel spots; initialize adds both,
 * then clears the layout manager so their set sizes and locations stand.
 */
package com.prilavo.netloader.prop;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * General settings pane for the config dlg.
 */
public class GeneralCfg extends JPanel {

  private JLabel jLabel = null;

  /**
   * This is the default constructor
   */
  public GeneralCfg() {
    super();
    initialize();
  }

  /**
   * This method initializes this
   */
  private void initialize() {
    jLabel = new JLabel();
    jLabel.setText("This is a test Label");
    jLabel.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel.setSize(160, 40);
    jLabel.setLocation(40, 20);
    this.add(jLabel, null);

    // The field is reused, so after initialize it refers only to the second label.
    jLabel = new JLabel();
    jLabel.setText("This is a test Label");
    jLabel.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel.setSize(160, 40);
    jLabel.setLocation(40, 80);
    this.add(jLabel, null);
    this.setLayout(null);
    this.setSize(553, 382);
  }

}
