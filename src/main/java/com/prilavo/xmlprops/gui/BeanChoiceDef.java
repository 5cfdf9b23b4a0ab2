/*
 * Builds a Swing row for editing one property of an XMLPropBean, with the title label on the west,
 * an editor in the centre and, for colours and fonts, a "..." button on the east. The constructor
 * first runs guiInit to create the shared label and button, then the inherited initChoice picks
 * the one init method that matches the property's data type. Each editor writes changes straight
 * back through the superclass's reflective setBean...Property methods. The byte, char, long, float
 * and class methods add nothing, so those properties show an empty panel.
 */
package com.prilavo.xmlprops.gui;

import com.prilavo.util.CompUtils;
import com.prilavo.xmlprops.XMLPropBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * This is an implementation of BeanChoice to be used when configuring an 
 * Class in class=default mode (or any none of the class=xxx modes).
 */
public class BeanChoiceDef extends BeanChoice {
  /**
   * Width given to the title label in guiInit; its height is fixed at 20.
   */
  private int  m_iTitleWidth = 150;
  /**
   * Used by initColourChoice or initFontChoice. Because initChoice runs a single init method, the
   * button gets at most one listener.
   */
  private JButton m_btnEdit;
  private JLabel m_lblTitle;
  
  public BeanChoiceDef(JFrame frame, XMLPropBean bean, String strPropertyName, Element eleBean) {
    super(frame, bean, strPropertyName, eleBean);
    
    // Order matters: the init methods add m_lblTitle and m_btnEdit, which are still null until
    // guiInit has run.
    guiInit();
    initChoice();
  }

  /**
   * Called internally by constructor, it takes care of the layout of the GUI.
   */
  protected void guiInit() {
    setLayout(new BorderLayout(10,10));
        
    m_lblTitle = new JLabel();
    CompUtils.setPrefMaxMin(m_lblTitle, m_iTitleWidth, 20);
    
    m_btnEdit = new JButton("...");
    CompUtils.setPrefMaxMin(m_btnEdit, 30, 30);
    
  }

  protected void initBooleanChoice() {
    try {        
      // The stored value is cast to Boolean. A null or non-Boolean value throws, and the catch
      // shows an error label in place of the check box.
      final JCheckBox cb = new JCheckBox(m_propertyInfo.getTitle2Use(), ((Boolean)m_propertyInfo.getPropertyInBean()).booleanValue());
      add(cb, BorderLayout.WEST);

        //register callback for check box
      cb.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) {
          // Every click writes the new checked state through the bean's set<Name>(boolean) method.
          setBeanBooleanProperty(cb.isSelected());
        }
      });
    }
    catch(Exception e) {
      add(new JLabel("Err: " + m_strPropName + " property threw a SecurityException!"));
    }
  }

  /**
   * Adds nothing, not even the title, so a byte property leaves the panel blank.
   */
  protected void initByteChoice() {
  }

  protected void initCharChoice() {
  }

  protected void initIntChoice() {
    m_lblTitle.setText(m_propertyInfo.getTitle2Use() + ":");
    add(m_lblTitle, BorderLayout.WEST);

    final JTextField txtfldEdit;
    try {
      // A null property value makes toString throw. The catch then leaves only the title and an
      // error label, and no listener is registered.
      txtfldEdit = new JTextField(m_propertyInfo.getPropertyInBean().toString());
    }
    catch(Exception e) {
      add(new JLabel("Err: " + m_strPropName + " property threw a SecurityException!"));
      return;
    }
    add(txtfldEdit, BorderLayout.CENTER);

    //register callback for text field
    txtfldEdit.addKeyListener(new KeyAdapter(){
      public void keyTyped(KeyEvent e) {
        super.keyTyped(e);

        //read the text after the typed key has been applied to the field
        EventQueue.invokeLater(new Runnable() {
          public void run() {
            try {
              // Decoded as the XML file is, so "0x10" gives 16.
              setBeanIntProperty(Integer.decode(txtfldEdit.getText().trim()).intValue());
            }
            catch(NumberFormatException e) {
              //Not a number (yet), the bean keeps its value
            }
          }
        } );
      }
    });
  }

  protected void initLongChoice() {
  }

  protected void initFloatChoice() {
  }

  protected void initStringChoice() {
    m_lblTitle.setText(m_propertyInfo.getTitle2Use() + ":");
    add(m_lblTitle, BorderLayout.WEST);

    final JTextField txtfldEdit; 
    try {
      txtfldEdit = new JTextField(m_propertyInfo.getPropertyInBean().toString());
    }
    catch(Exception e) {
      add(new JLabel("Err: " + m_strPropName + " property threw a SecurityException!"));
      return;
    }
    add(txtfldEdit, BorderLayout.CENTER);

    //register callback for text field
    txtfldEdit.addKeyListener(new KeyAdapter(){
      public void keyTyped(KeyEvent e) {
        super.keyTyped(e);

        //read the text after the typed key has been applied to the field
        EventQueue.invokeLater(new Runnable() {
          public void run() {
            // The whole field text is written on every typed key. A cleared field sets an empty
            // string, not null.
            setBeanStringProperty(txtfldEdit.getText());
          }
        } );
      }
    });
  }

  protected void initClassChoice() {
  }


  protected void initColourChoice() {
    m_lblTitle.setText(m_propertyInfo.getTitle2Use() + ":");
    add(m_lblTitle, BorderLayout.WEST);

    int iColor = 0;
    try {
      // Colours are held as packed RGB ints. For example 0xFF8000 becomes red 255, green 128, blue
      // 0, drawn fully opaque.
      iColor = (Integer)m_propertyInfo.getPropertyInBean();
    }
    catch(Exception e) {
      //keep default colour (black)
    }
    Color color = new Color(iColor);

    // The swatch has no text; its opaque background is the colour shown, and the chooser reads it
    // back as its starting colour.
    final JLabel lblColour = new JLabel("");
    lblColour.setOpaque(true);
    lblColour.setBackground(color);
    add(lblColour, BorderLayout.CENTER);

    add(m_btnEdit, BorderLayout.EAST);    

    m_btnEdit.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        try {
          Color colorNew = JColorChooser.showDialog(m_frame, m_propertyInfo.getTitle2Use(), lblColour.getBackground());
          // A null result means the dialog was cancelled, so the bean and the swatch keep their
          // old colour.
          if (colorNew != null) {
            //Store the packed int without the alpha bits
            setBeanIntProperty(colorNew.getRGB() & 0xFFFFFF);
            // For example, an opaque orange with getRGB 0xFFFF8000 is stored as 0xFF8000, and the
            // swatch then shows the chosen colour.
            lblColour.setBackground(colorNew);
          }
        }
        catch(Exception e2) {
          Logger.getLogger(BeanChoiceDef.class).error("Err: BeanChoiceDef threw and exception while opening colour chooser dialog - " + e2.getMessage());
        }
      }
    });
  }

  protected void initFontChoice() {
    m_lblTitle.setText(m_propertyInfo.getTitle2Use() + ":");
    add(m_lblTitle, BorderLayout.WEST);

    Font font = null;
    try {
      // A non-Font value makes the cast throw and ends with an error label. A null value is
      // allowed and handled below.
      font = (Font)m_propertyInfo.getPropertyInBean();
    }
    catch(Exception e) {
      add(new JLabel("Err: " + m_strPropName + " property threw a SecurityException!"));
      return;
    }
    
    // A bean without a font yet shows an empty label
    final JLabel lblValue = new JLabel((font == null) ? "" : font.getName()+ ", " + font.getSize());
    add(lblValue, BorderLayout.CENTER);

    add(m_btnEdit, BorderLayout.EAST);

    m_btnEdit.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        try {
          // The list of installed font families is read again on each click.
          JComboBox cbFamily = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
          //Start from the font the bean holds now
          Font fontCurrent = (Font)m_propertyInfo.getPropertyInBean();
          // With no font in the bean, the label's own font supplies the starting family, size and
          // style.
          if (fontCurrent == null) fontCurrent = lblValue.getFont();
          cbFamily.setSelectedItem(fontCurrent.getFamily());
          // The spinner allows sizes 1 to 200. A current size outside that range makes the model
          // constructor throw, so the catch logs the error and no dialog opens.
          JSpinner spinSize = new JSpinner(new SpinnerNumberModel(fontCurrent.getSize(), 1, 200, 1));
          JPanel pane = new JPanel(new BorderLayout(10,10));
          pane.add(cbFamily, BorderLayout.CENTER);
          pane.add(spinSize, BorderLayout.EAST);
          if (JOptionPane.showConfirmDialog(m_frame, pane, m_propertyInfo.getTitle2Use(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            //Take a size still being typed
            spinSize.commitEdit();
            // The family comes from the combo box and the size from the spinner, while the style
            // of the starting font is kept. If commitEdit rejects the typed size it throws, and
            // the bean keeps its font.
            Font fontNew = new Font((String)cbFamily.getSelectedItem(), fontCurrent.getStyle(), ((Integer)spinSize.getValue()).intValue());
            setBeanFontProperty(fontNew);
            // Shows the name and size, for example "Serif, 14".
            lblValue.setText(fontNew.getName()+ ", " + fontNew.getSize());
          }
        }
        catch(Exception e2) {
          // Failures are only logged, so the bean and the label keep their previous values.
          Logger.getLogger(BeanChoiceDef.class).error("Err: BeanChoiceDef threw and exception while opening font chooser dialog - " + e2.getMessage());            
        }
      }
    });
  }



}
