/*
 * Builds one row of five plain black labels on the shared background colour, with their texts
 * taken from a resource bundle and placed left to right by a GridBagLayout. The rightmost label
 * starts with the "Disk" text and can be given new text later through setFirstLabelText.
 */
package com.hp.clustermonitor.applet.properties;

import com.hp.clustermonitor.applet.GlobalGUISymbols;
import com.hp.clustermonitor.applet.configuration.CMPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JLabel;

public class PropertyLabelPanel extends CMPanel {

  Font plainControlFont = GlobalGUISymbols.plainControlFont;
  private GridBagLayout gblt = new GridBagLayout();
  private JLabel resLabel = new JLabel();
  private JLabel criLabel = new JLabel();
  private JLabel crResLabel = new JLabel();
  private JLabel wrnLabel = new JLabel();
  private JLabel wrResLabel = new JLabel();

  /**
   * getBundle runs during field initialisation, before the constructor body, so a missing bundle
   * fails before the try in the constructor is reached.
   */
  transient ResourceBundle formLabels = ResourceBundle.getBundle("com.hp.clustermonitor.applet.properties.PropsText");

  public PropertyLabelPanel() {
    try {
      jbInit();
    }
    catch (Exception e) {
      // If a key is missing, the exception is only printed, and the labels set before that point
      // keep their settings.
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {


    setBackground(GlobalGUISymbols.NimbusBkColor);
    resLabel.setFont(plainControlFont);
    resLabel.setForeground(Color.black);
    resLabel.setBackground(GlobalGUISymbols.NimbusBkColor);
    resLabel.setText(formLabels.getString("Disk"));
    criLabel.setFont(plainControlFont);
    criLabel.setForeground(Color.black);
    criLabel.setBackground(GlobalGUISymbols.NimbusBkColor);
    criLabel.setText(formLabels.getString("Major"));

    crResLabel.setFont(plainControlFont);
    crResLabel.setForeground(Color.black);
    crResLabel.setBackground(GlobalGUISymbols.NimbusBkColor);
    crResLabel.setText(formLabels.getString("Reset"));
    wrnLabel.setFont(plainControlFont);
    wrnLabel.setForeground(Color.black);
    wrnLabel.setBackground(GlobalGUISymbols.NimbusBkColor);
    wrnLabel.setText(formLabels.getString("Minor"));

    wrResLabel.setFont(plainControlFont);
    wrResLabel.setForeground(Color.black);
    wrResLabel.setBackground(GlobalGUISymbols.NimbusBkColor);
    wrResLabel.setText(formLabels.getString("Reset"));

    // The columns run left to right as Major, Reset, Minor, Reset, Disk. Columns 0, 1 and 4 span
    // two grid rows and columns 2 and 3 span one.
    this.setLayout(gblt);
    // ipadx 40 makes this label at least 40 pixels wider than its minimum size, and the left inset
    // of 7 sets its gap from the panel edge.
    this.add(criLabel,
             new GridBagConstraints(0, 0, 1, 2, 0.0, 1.0,
                                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                                    new Insets(0, 7, 1, 0), 40, 0));
    this.add(crResLabel,
             new GridBagConstraints(1, 0, 1, 2, 0.0, 1.0,
                                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                                    new Insets(0, 6, 1, 0), 44, 0));
    this.add(wrnLabel,
             new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0,
                                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                                    new Insets(0, 6, 1, 0), 41, 0));
    this.add(wrResLabel,
             new GridBagConstraints(3, 0, 1, 1, 0.0, 1.0,
                                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                                    new Insets(0, 6, 1, 0), 32, 0));
    // This is the only column with weightx 1.0, so it takes all extra width. The WEST anchor keeps
    // its text at the left of that space.
    this.add(resLabel,
             new GridBagConstraints(4, 0, 1, 2, 1.0, 1.0,
                                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                                    new Insets(0, 8, 1, 0), 1, 0));

  }

    /**
     * Replaces the text of resLabel, the rightmost label, not the label in column 0.
     */
    public void setFirstLabelText(String cmx) {

        resLabel.setText(cmx);
    }

}
