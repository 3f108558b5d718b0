package com.sun.ut.vdm;

import com.sun.ut.vdm.api.ClientException;
import com.sun.ut.vdm.api.Desktop;
import com.sun.ut.vdm.api.DesktopConnectException;
import com.sun.ut.vdm.api.VDMException;
import com.sun.ut.vdm.util.TimedLabel;
import com.sun.ut.vdm.util.Utils;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class DesktopPicker
    extends javax.swing.JPanel
    implements java.awt.event.AWTEventListener,
               java.awt.event.ActionListener,
               Dialog, I18N.LocaleListener {

  private VdmClient vdmclient;

  /** The desktops between which we are choosing. */
  private List<Desktop> desktops = new LinkedList<Desktop>();

  /** The model of the table. */
  private DesktopTableModel tableModel;

  /** The timed status label. */
  private TimedLabel statusLabel;

  /** The time out period */
  private int timeOut;

  /**
   * Principal contructor.
   *
   * @param desktops  list of desktops between which to choose.
   */
  DesktopPicker(VdmClient vdmclient, List<Desktop> desktops, int timeOut) {

    super(new GridBagLayout());

    // Seconds from the caller become milliseconds here, because actionPerformed compares them with
    // differences of System.currentTimeMillis().
    this.timeOut = timeOut * 1000;
    this.vdmclient = vdmclient;

    // Create item shared by several constraints.
    GridBagConstraints c = new GridBagConstraints();

    /** Add logos. */

    JLabel Lbanner = new JLabel();
    Lbanner.setIcon(
        new ImageIcon(getClass().getResource("/aurelia14-banner2.png")));
    Lbanner.setVerticalAlignment(SwingConstants.BOTTOM);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.LINE_START;
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 2;
    this.add(Lbanner, c);

    JLabel LvdmIcon = new JLabel();
    LvdmIcon.setIcon(
        new ImageIcon(getClass().getResource("/aurelia12-vdm_logo.png")));
    c.fill = GridBagConstraints.NONE;
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 1;
    c.insets = new Insets(15, 20, 15, 0);
    this.add(LvdmIcon, c);

    /** Add labels */

    Insets labelInsets = new Insets(5, 10, 5, 10);

    // Have two labels at the top of the picker panel:
    // 1st label is empty, since it most of the time will not be used;
    // 2nd label is always used.
    JPanel titlePanel = new JPanel(new GridLayout(2, 1));
    label1 = new JLabel("");
    label2 = new JLabel(I18N.get("SELECTOR_MSG2"));
    titlePanel.add(label1);
    titlePanel.add(label2);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 1;
    c.gridy = 1;
    c.insets = labelInsets;
    this.add(titlePanel, c);

    // Add table.
    javax.swing.JScrollPane jScrollPane2 = new javax.swing.JScrollPane();
    table = new javax.swing.JTable();
    jScrollPane2.setViewportView(table);
    c.fill = GridBagConstraints.BOTH;
    c.gridx = 1;
    c.gridy = 2;
    c.weighty = 0.9;
    // Cloned so that changing the right inset does not also change labelInsets, which is shared
    // with the title, status and button rows.
    c.insets = (Insets) labelInsets.clone();
    c.insets.right = 20;
    this.add(jScrollPane2, c);


    // Add status label.
    c.gridx = 0; c.gridy = 3;
    c.weighty = 0.1; c.gridwidth = 1;
    statusLabel = new TimedLabel(this, c, labelInsets, labelInsets);

    // Add buttons.
    JPanel bottomPanel = new JPanel(new GridLayout(1, 2, 10, 0));
    bConnect = new javax.swing.JButton(I18N.get("CONNECT"));
    bottomPanel.add(bConnect);
    bCancel = new javax.swing.JButton(I18N.get("LOGOUT"));
    bottomPanel.add(bCancel);
    c.fill = GridBagConstraints.NONE;
    c.gridx = 1;
    c.gridy = 4;
    c.weighty = 0.0;
    // Cloned again so that only this row gets the larger bottom inset and labelInsets stays
    // 5/10/5/10.
    c.insets = (Insets) labelInsets.clone();
    c.insets.bottom = 10;
    this.add(bottomPanel, c);


    /**
     * Initialize JTable
     */

    // Create table model.
    tableModel = new DesktopTableModel();

    // Install the model.
    table.setModel(tableModel);

    // Must run after bConnect, bCancel, table and statusLabel exist and the table has its model,
    // since setDesktops enables buttons, moves focus and selects row 0 on them.
    setDesktops(desktops);

    // Cannot reorder columns.
    table.getTableHeader().setReorderingAllowed(false);

    // Need to resize columns manually.
    table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);

    // Make first column extra wide.
    TableColumn column = table.getColumnModel().getColumn(0);
    // Auto-resize is turned off first so this preferred width holds, then turned back on below so
    // that later resizing takes space only from the following columns.
    column.setPreferredWidth(250);

    // Re-enabled after the width is set so the second column absorbs any extra space.
    table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

    // Can only select one row at a time.
    table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

    // Allow mouse selecton, row-wise.
    table.setColumnSelectionAllowed(false);
    table.setRowSelectionAllowed(true);

    // Disable row selection by Enter key.
    table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
      .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");

    initListeners();

    // Set/update the desktop picker's locale concurrent with locale changes.
    I18N.addLocaleListener(this);
  }


  /**
   * Reset the idle countdown. Use AWT event monitoring to be notified of user
   * activity (mouse movement or key press), then start the timeout countdown
   */
  private long mostRecentEventTime = -1;

  public void eventDispatched(AWTEvent e) {
    mostRecentEventTime = System.currentTimeMillis();
  }

  /**
   * Concurrent with locale changes, update the desktop picker's locale-specific
   * information.
   */
  public void localeChanged() {

    label2.setText(I18N.get("SELECTOR_MSG2"));

    // Update button label text.
    bConnect.setText(I18N.get("CONNECT"));
    bCancel.setText(I18N.get("LOGOUT"));

    // Update column header names.
    Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
    while (columns.hasMoreElements()) {
      TableColumn c = columns.nextElement();
      // Each header comes from the model using the model index, so the header text stays correct
      // even if view and model column order differ.
      c.setHeaderValue(tableModel.getColumnName(c.getModelIndex()));
    }
  }

  /**
   * Check second-by-second if the current time, minus the most recent event time
   * is longer than the specified timeout period, and if so log out.
   */
  public void actionPerformed(ActionEvent e) {
    long currTime =  System.currentTimeMillis();
    // Times out only after at least one user event has been seen and more than timeOut ms have
    // passed since the last one; with timeOut 60000, 61 seconds of no input leads to a logout.
    if ((mostRecentEventTime > -1) &&
        (currTime - mostRecentEventTime > timeOut)) {
      Utils.log(I18N.get("SESSION_TIMEOUT"));
      logout();
    }
  }

  /**
   * Returns the selected desktop, or null if none is selected.
   */
  public Desktop getSelected() {
    int n = table.getSelectedRow();
    // The range check also covers a selection left over from a longer desktop list, returning null
    // instead of throwing.
    if (n >= 0 && n < desktops.size()) {
      return desktops.get(n);
    } else {
      return null;
    }
  }

  /**
   * Updates the desktop picker w/ the new desktops and sets a polling timer.
   */
  public void update(String msg, List<Desktop> desktops, int timeout) {
    timeOut = timeout * 1000;
    setDesktops(desktops);
    label1.setText(msg);
    // A new one-second timer and another AWT listener are added on every call; earlier ones are
    // not removed here.
    timer = new javax.swing.Timer(1000,this);
    timer.setInitialDelay(1000);
    timer.start();
    getToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK +
        AWTEvent.MOUSE_EVENT_MASK + AWTEvent.MOUSE_MOTION_EVENT_MASK);

    // Automatically pick the desktop if exactly one is disconnected.
    if (vdmclient.getAutoPickDesktop()) {
      // Only desktops with session 1 are counted, shown as DISCONNECTED in the table; auto-pick
      // happens only when exactly one such desktop exists.
      Desktop des = null;
      int n = 0;
      int active = 0;
      for (int i = 0; i < desktops.size(); i++) {
        if (desktops.get(i).session == 1) {
          des = desktops.get(i);
          n++;
          active = i;
        }
      }

      if (n == 1) {
        // The matching row is selected first so the table shows which desktop is being connected.
        table.setRowSelectionInterval(active, active);
        // connect only queues the work on the event queue and stops the idle timer started above.
        connect(des);
      }
    }
  }

  /**
   * Sets the list of desktops and updates display.
   */
  public void setDesktops(List<Desktop> newDesktops) {
    tableModel.setDesktops(newDesktops);
    desktops = newDesktops;

    // With no desktops the status is shown permanently, Connect is disabled and focus moves to
    // Logout so Enter or Escape can still log out.
    if (newDesktops.isEmpty()) {
      statusLabel.setPermanentText(I18N.get("NO_DESKTOPS"), 3);
      bConnect.setEnabled(false);
      bCancel.requestFocus();
    } else {
      statusLabel.clear();
      bConnect.setEnabled(true);
      // addRowSelectionInterval, with single selection, leaves row 0 selected by default.
      table.addRowSelectionInterval(0, 0);
      bConnect.requestFocus();
    }
  }

  private void initListeners() {

      table.addMouseListener(new java.awt.event.MouseAdapter() {
          @Override
          public void mouseClicked(java.awt.event.MouseEvent evt) {
              tableMouseClicked(evt);
          }
      });

      table.addKeyListener(new java.awt.event.KeyAdapter() {
          @Override
          public void keyPressed(java.awt.event.KeyEvent evt) {
              tableKeyPressed(evt);
          }
      });


      bConnect.addMouseListener(new java.awt.event.MouseAdapter() {
          @Override
          public void mouseClicked(java.awt.event.MouseEvent evt) {
              bConnectMouseClicked(evt);
          }
      });

      bConnect.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              bConnectActionPerformed(evt);
          }
      });

      bConnect.addKeyListener(new java.awt.event.KeyAdapter() {
          @Override
          public void keyPressed(java.awt.event.KeyEvent evt) {
              bConnectKeyPressed(evt);
          }
      });

    bCancel.addMouseListener(new java.awt.event.MouseAdapter() {
      @Override
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        bCancelMouseClicked(evt);
      }
    });

    bCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
          bCancelActionPerformed(evt);
      }
    });

    bCancel.addKeyListener(new java.awt.event.KeyAdapter() {
      @Override
      public void keyPressed(java.awt.event.KeyEvent evt) {
        bCancelKeyPressed(evt);
      }
    });
  }

  /**
   * Try to connect to the given desktop.
   * This is asynchronous since this might take a long time.
   */
  public void connect(final Desktop desktop) {
    // A null desktop means nothing is selected, and the call then does nothing.
    if (desktop == null) return;

    // Show that this is connecting
    statusLabel.setPermanentText(
        I18N.get("CONNECTING_TO_DESKTOP"), 0);
    // The idle timer only exists once update() has been called.
    if (timer != null) timer.stop();

    // Do connect later on the event dispatch thread.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        disableForm();
        boolean enableConnect = true;
        try {
          vdmclient.connectToDesktop(desktop);
          statusLabel.clear();

          // Get the client's desktop list to show the real status
          statusLabel.setText(I18N.get("UPDATING_DESKTOPS"), 0);
          setDesktops(vdmclient.getDesktops());
          statusLabel.clear();

        } catch (DesktopConnectException ex) {
          showError(ex.getMessage());
        } catch (ClientException ex) {
          showError(ex.getMessage());
        } catch (VDMException ex) {
          // NOT_AUTHENTICATED means the session has ended, so Connect stays disabled instead of
          // inviting a retry that would fail the same way.
          if (ex.getErrorCode().equals("NOT_AUTHENTICATED")) {
            // Session timed out.
            statusLabel.setPermanentText(
                I18N.get("SESSION_TIMEOUT"), 0);
            enableConnect = false;
          } else {
            showError(ex.getMessage());
          }
        } catch (Exception ex) {
          showError(ex.toString() + ": " + ex.getMessage());
        } finally {
          // Always re-enables the form, then disables Connect again if the session timed out or
          // no desktop is left, because enableForm turns Connect on unconditionally.
          enableForm();
          if (!enableConnect || desktops.isEmpty()) bConnect.setEnabled(false);
          // Restarting resets the timer delay, but the idle check still uses mostRecentEventTime.
          if (timer != null) timer.restart();
        }
      }
    });

  }

  /**
   * Logout from VDM server.
   */
  private void logout() {
    Utils.logout(this, vdmclient);
  }


  public void showError(String s) {
    statusLabel.setText(s, 3);
  }

  public void showText(String mesg) {
    statusLabel.setText(mesg, 0);
  }

  public void clearText() {
    statusLabel.setText("", 0);
  }

  private void cancelPressed() {
    logout();
  }

  public void disableForm() {
    bCancel.setEnabled(false);
    bConnect.setEnabled(false);
    table.setEnabled(false);
  }

  public void enableForm() {
    table.setEnabled(true);
    bCancel.setEnabled(true);
    bConnect.setEnabled(true);
  }


  /**
   * Model for the JTable
   */
  private static class DesktopTableModel extends AbstractTableModel {
    private static String[] columnNames = { "DESKTOP", "STATUS" };
    List<Desktop> desktops;

    /**
     * Creates an empty model.
     */
    public DesktopTableModel() {
      this.desktops = new LinkedList<Desktop>();
    }

    /**
     * Sets the model's list of desktops.
     */
    public void setDesktops(List<Desktop> newDesktops) {
      // Null is refused because getRowCount and getValueAt read the list without checks.
      if (newDesktops == null)
        throw new IllegalArgumentException("Desktops cannot be null");

      // The caller's list is stored without copying, so the caller must not change it afterwards
      // without firing an update.
      desktops = newDesktops;

      // Fire an event saying that all of the data has changed.
      fireTableDataChanged();
    }

    // standard Table model methods

    public int getRowCount() {
      return desktops.size();
    }

    public int getColumnCount() {
      return 2;
    }

    @Override
    public String getColumnName(int columnIndex) {
      if (columnIndex < columnNames.length) {
        return I18N.get(columnNames[columnIndex]);
      } else {
        return super.getColumnName(columnIndex);
      }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      switch (columnIndex) {
        case 0:
          return desktops.get(rowIndex).name;
        case 1:
          // session values 0, 1 and 2 map to labels; any other value falls through to return null,
          // leaving the cell empty.
          switch(desktops.get(rowIndex).session) {
            case 0:
              return I18N.get("NO_SESSION");
            case 1:
              return I18N.get("DISCONNECTED");
            case 2:
              return I18N.get("CONNECTED");
            default:
          }
      }
      return null;
    }
  }

  // Handler functions.

  /**
   * Button Connect.
   */
  private void bConnectActionPerformed(java.awt.event.ActionEvent evt) {
  }

  /**
   * Button Logout.
   */
  private void bCancelActionPerformed(java.awt.event.ActionEvent evt) {
  }

  /**
   * Connect button mouse.
   */
  private void bConnectMouseClicked(java.awt.event.MouseEvent evt) {
      connect(getSelected());
  }

  /**
   * Logout button mouse.
   */
  private void bCancelMouseClicked(java.awt.event.MouseEvent evt) {
      cancelPressed();
  }

  /**
   * Connect button key.
   */
  private void bConnectKeyPressed(java.awt.event.KeyEvent evt) {
    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
      connect(getSelected());
    }
  }

  /**
   * Logout button key.
   */
  private void bCancelKeyPressed(java.awt.event.KeyEvent evt) {
    int keycode = evt.getKeyCode();
    if (keycode == KeyEvent.VK_ENTER ||
        keycode == KeyEvent.VK_ESCAPE) {
      cancelPressed();
    }
  }

  /**
   * Desktop table key pressed.
   */
  private void tableKeyPressed(java.awt.event.KeyEvent evt) {
    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
      connect(getSelected());
    }
  }

    /**
   * Desktop table mouse clicked.
   */
  private void tableMouseClicked(java.awt.event.MouseEvent evt) {
      if (evt.getClickCount() == 2) {
         connect(getSelected());
      }
  }

  private javax.swing.JButton bCancel;
  private javax.swing.JButton bConnect;
  private javax.swing.JTable table;
  private javax.swing.JLabel label1;
  private javax.swing.JLabel label2;
  private javax.swing.Timer timer;
}
