/*
 * Shows the microcontroller, COM port and baud rate choices and mirrors each selection into
 * CurrentConfiguration's static fields through action listeners. Construction builds the labels
 * and combo boxes and attaches the listeners. It then starts a thread that loads the baud list and
 * the available ports from SerialConnection, so the constructor returns without waiting for those
 * lists. Because JComboBox fires an action event on setSelectedIndex, the thread's automatic picks
 * reach CurrentConfiguration without user input. The getters read the current combo selections.
 */
package jallabex.yetaflash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;

import jallabex.io.serial.SerialConnection;

public class SerialConnectionPanel extends javax.swing.JPanel {

	private static final long serialVersionUID = -2322998859091357867L;
	// Variables declaration - do not modify
	private JLabel baudRateLabel;
	private JLabel comPortLabel;
	private JLabel mcuLabel;
	private JComboBox baudRateComboBox;
	private JComboBox comPortComboBox;
	private JComboBox mcuComboBox;
	private JPanel panelConfiguration;

	// End of variables declaration

	public SerialConnectionPanel() {
		initComponents();
	}

	private void initComponents() {

		panelConfiguration = new JPanel();
		baudRateLabel = new JLabel();
		mcuLabel = new JLabel();
		comPortLabel = new JLabel();
		comPortComboBox = new JComboBox();
		baudRateComboBox = new JComboBox();
		mcuComboBox = new JComboBox();

		panelConfiguration.setBorder(BorderFactory.createTitledBorder(null, "Serial Configuration", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", java.awt.Font.BOLD, 13)));

		baudRateLabel.setText("Baud Rate:");

		mcuLabel.setText("Microcontroller:");

		comPortLabel.setText("Com Port:");

		// Before the thread below starts, so that the selections it makes are recorded too.
		addActionListeners();

		// Runs once per panel; nothing waits for it or stops it.
		new Thread(new Runnable(){

			public void run() {
				String[] bauds= SerialConnection.getBaudRateRange();
				int baudSelected=0;
				// Keeps the index of the last "57600" entry; with no such entry, index 0, the
				// first rate, is chosen. For example, ["9600","57600","115200"] gives 1.
				for(int i=0; i<bauds.length; i++){
					if(bauds[i].compareTo("57600")==0){
						baudSelected=i;
					}
				}
				baudRateComboBox.setModel(new DefaultComboBoxModel(bauds));
				// setSelectedIndex fires the baud listener even when the index is unchanged, so
				// CurrentConfiguration.baudRate is written here, for example with 57600.
				baudRateComboBox.setSelectedIndex(baudSelected);
				
				// Placeholder shown only while getAvailableComPorts runs; the next line replaces
				// it.
				comPortComboBox.setModel(new DefaultComboBoxModel(new String[] { "Retrieving Available COM Ports" }));
				comPortComboBox.setModel(new DefaultComboBoxModel(SerialConnection.getAvailableComPorts()));
				// With no ports the list is empty, getItemAt(0) is null and no selection is made,
				// so CurrentConfiguration.comPort keeps its previous value.
				if(comPortComboBox.getItemAt(0)!=null){
					comPortComboBox.setSelectedIndex(0);
				}
			}
			
		}).start();

		// A single choice; setting a model fires no action event, so CurrentConfiguration.MCU
		// stays unset until the user picks from this box.
		mcuComboBox.setModel(new DefaultComboBoxModel(new String[] { "Axon II" }));
		GroupLayout panelConfigurationLayout = new GroupLayout(panelConfiguration);
		panelConfiguration.setLayout(panelConfigurationLayout);
		panelConfigurationLayout.setHorizontalGroup(panelConfigurationLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(panelConfigurationLayout.createSequentialGroup().addGroup(panelConfigurationLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(panelConfigurationLayout.createSequentialGroup().addGap(36, 36, 36).addComponent(comPortLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(comPortComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 49, Short.MAX_VALUE).addComponent(baudRateLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(baudRateComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGroup(panelConfigurationLayout.createSequentialGroup().addContainerGap().addComponent(mcuLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(mcuComboBox, 0, 245, Short.MAX_VALUE))).addContainerGap()));
		panelConfigurationLayout.setVerticalGroup(panelConfigurationLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(panelConfigurationLayout.createSequentialGroup().addGap(7, 7, 7).addGroup(panelConfigurationLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(mcuLabel).addComponent(mcuComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(panelConfigurationLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(comPortLabel).addComponent(comPortComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(baudRateComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(baudRateLabel)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(panelConfiguration, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(panelConfiguration, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));

	}

	/**
	 * Each listener reads through the getters below, so it records whatever item the box holds
	 * when the event fires.
	 */
	public void addActionListeners() {
		mcuComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CurrentConfiguration.MCU = SerialConnectionPanel.this.getSelectedMCU();
			}
		});

		comPortComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CurrentConfiguration.comPort = SerialConnectionPanel.this.getSelectedPort();
			}
		});

		baudRateComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CurrentConfiguration.baudRate = SerialConnectionPanel.this.getSelectedBaud();
			}
		});
	}

	public String getSelectedPort() {
		// getSelectedObjects returns an empty array when nothing is selected, so index 0 then
		// throws ArrayIndexOutOfBoundsException; the cast assumes String items.
		return (String) comPortComboBox.getSelectedObjects()[0];
	}

	public String getSelectedMCU() {
		return (String) mcuComboBox.getSelectedObjects()[0];
	}

	public int getSelectedBaud() {
		// Parses the item text, so "57600" becomes 57600; non-numeric text throws
		// NumberFormatException.
		return Integer.parseInt((String) baudRateComboBox.getSelectedObjects()[0]);
	}

}
