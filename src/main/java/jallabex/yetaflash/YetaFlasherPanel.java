package jallabex.yetaflash;

import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;

/**
 * Swing panel with a file row, a Program button and a status area (progress bar, cancel button,
 * message list). Listeners are attached and state is changed through the public methods, since the
 * components are private.
 */
public class YetaFlasherPanel extends JPanel {

	private static final long serialVersionUID = 8999138057523887891L;

	/**
	 * Creates the flasher panel
	 */
	public YetaFlasherPanel() {
		initComponents();
		// An empty string with string painting on shows no text in the bar; a null string would
		// show the percentage instead.
		this.progressBar.setString("");
		this.progressBar.setStringPainted(true);
		// Must run after initComponents, which creates listVerbose. appendToStatusArea and
		// clearStatusArea cast the model to DefaultListModel, so any other model type makes them
		// throw ClassCastException.
		this.listVerbose.setModel(new DefaultListModel<String>());
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initComponents() {

		programButton = new javax.swing.JButton();
		panelStatus = new javax.swing.JPanel();
		// The range 0 to 100 matches setProgress, which takes a percentage.
		progressBar = new javax.swing.JProgressBar(0, 100);
		cancelButton = new javax.swing.JButton();
		jScrollPane1 = new javax.swing.JScrollPane();
		listVerbose = new javax.swing.JList();
		programFileLabel = new javax.swing.JLabel();
		programFileButton = new javax.swing.JButton();
		programFileTextBox = new javax.swing.JTextField();
		panelConfiguration1 = new javax.swing.JPanel();

		setFocusable(false);

		// getResource gives null if the image is not on the classpath, and the ImageIcon
		// constructor then throws, so these images must ship with the class.
		programButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/jallabex/yetaflash/images/Program24.gif"))); // NOI18N
		programButton.setText("Program");

		panelStatus.setBorder(javax.swing.BorderFactory.createTitledBorder(
				null, "Status", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(
						"Tahoma", java.awt.Font.BOLD, 13))); // NOI18N

		// The status area starts disabled; setEnabledStatusArea switches the bar, cancel button
		// and list together.
		progressBar.setEnabled(false);

		cancelButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/jallabex/yetaflash/images/Stop16.gif"))); // NOI18N
		cancelButton.setEnabled(false);

		listVerbose.setFocusable(false);
		jScrollPane1.setViewportView(listVerbose);

		javax.swing.GroupLayout panelStatusLayout = new javax.swing.GroupLayout(
				panelStatus);
		panelStatus.setLayout(panelStatusLayout);
		panelStatusLayout
				.setHorizontalGroup(panelStatusLayout
						.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								javax.swing.GroupLayout.Alignment.TRAILING,
								panelStatusLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												panelStatusLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.TRAILING)
														.addComponent(jScrollPane1,
																javax.swing.GroupLayout.Alignment.LEADING,
																javax.swing.GroupLayout.DEFAULT_SIZE, 398,
																Short.MAX_VALUE)
														.addGroup(
																panelStatusLayout
																		.createSequentialGroup()
																		.addComponent(progressBar,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				364, Short.MAX_VALUE)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(cancelButton,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				27,
																				javax.swing.GroupLayout.PREFERRED_SIZE)))
										.addContainerGap()));
		panelStatusLayout
				.setVerticalGroup(panelStatusLayout
						.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								panelStatusLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												panelStatusLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING,
																false)
														.addComponent(progressBar,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addComponent(cancelButton,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jScrollPane1,
												javax.swing.GroupLayout.DEFAULT_SIZE, 256,
												Short.MAX_VALUE).addContainerGap()));

		panelConfiguration1.setBorder(javax.swing.BorderFactory.createTitledBorder(
				null, "Programmer Configuration",
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(
						"Tahoma", java.awt.Font.BOLD, 13))); // NOI18N

		programFileLabel.setText("File to Program:");

		programFileButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/jallabex/yetaflash/images/Open16.gif"))); // NOI18N
		programFileButton.setText("...");

		// The path cannot be typed in; it changes only through setProgramFileText or
		// hexFileSetText, and getFileName reads it back.
		programFileTextBox.setEditable(false);

		javax.swing.GroupLayout panelConfiguration1Layout = new javax.swing.GroupLayout(
				panelConfiguration1);
		panelConfiguration1.setLayout(panelConfiguration1Layout);
		panelConfiguration1Layout
				.setHorizontalGroup(panelConfiguration1Layout
						.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								javax.swing.GroupLayout.Alignment.TRAILING,
								panelConfiguration1Layout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(programFileLabel)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(programFileTextBox,
												javax.swing.GroupLayout.DEFAULT_SIZE, 252,
												Short.MAX_VALUE)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(programFileButton,
												javax.swing.GroupLayout.PREFERRED_SIZE, 41,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addContainerGap()));
		panelConfiguration1Layout
				.setVerticalGroup(panelConfiguration1Layout
						.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								panelConfiguration1Layout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												panelConfiguration1Layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(programFileLabel)
														.addComponent(programFileButton)
														.addComponent(programFileTextBox,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addContainerGap(
												javax.swing.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		// The Program button sits 157 px from the left, with a trailing gap of at least 168 px.
		// Both panels span the full width.
		layout.setHorizontalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(panelConfiguration1, javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(
						layout.createSequentialGroup()
								.addGap(157, 157, 157)
								.addComponent(programButton)
								.addContainerGap(168, Short.MAX_VALUE))
				.addComponent(panelStatus, javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		// Top to bottom: configuration at its preferred height, Program button, then the status
		// panel, the only part that grows vertically.
		layout.setVerticalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(panelConfiguration1,
								javax.swing.GroupLayout.PREFERRED_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE,
								javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(
								javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(programButton)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(panelStatus, javax.swing.GroupLayout.DEFAULT_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
	}

	/**
	 * This method is used to bind the action from the programFile button to the GUI
	 * 
	 * @param al
	 */
	public void addProgramFileButtonActionListener(ActionListener al) {
		this.programFileButton.addActionListener(al);
	}

	/**
	 * This method is used to bind the action from the program button to the GUI
	 * 
	 * @param al
	 */
	public void addProgramButtonActionListener(ActionListener al) {
		this.programButton.addActionListener(al);
	}

	/**
	 * This method is used to bind the action from the cancel button to the GUI
	 * 
	 * @param al
	 */
	public void addCancelButtonActionListener(ActionListener al) {
		this.cancelButton.addActionListener(al);
	}

	/**
	 * This method will set the state of the program button
	 * 
	 * @param enabled
	 *            The state of the program button
	 */
	public void setEnabledProgramButton(boolean enabled) {
		this.programButton.setEnabled(enabled);
	}

	/**
	 * This method will set the state of the programFile button
	 * 
	 * @param enabled
	 *            The state of the programFile button
	 */
	public void setEnabledProgramFileButton(boolean enabled) {
		this.programFileButton.setEnabled(enabled);
	}

	/**
	 * This method will set the states of the status area in the gui
	 * 
	 * @param enabled
	 *            The state of the status area in the gui
	 */
	public void setEnabledStatusArea(boolean enabled) {
		this.progressBar.setEnabled(enabled);
		this.cancelButton.setEnabled(enabled);
		this.listVerbose.setEnabled(enabled);
	}

	/**
	 * This method is used to set the path of the programfile in the gui
	 * 
	 * @param text
	 */
	public void setProgramFileText(String text) {
		this.programFileTextBox.setText(text);
	}

	/**
	 * Same as setProgramFileText
	 * 
	 * @param text
	 */
	public void hexFileSetText(String text) {
		// Identical to setProgramFileText.
		this.programFileTextBox.setText(text);
	}

	/**
	 * Same as setEnabledProgramButton
	 * 
	 * @param enabled
	 */
	public void flashButtonEnabled(boolean enabled) {
		// Identical to setEnabledProgramButton.
		this.programButton.setEnabled(enabled);
	}

	/**
	 * This method is used to add a status message
	 * 
	 * @param msg
	 */
	public void appendToStatusArea(String msg) {
		// The message is added to the list's own model. As with all Swing state, call this on the
		// event dispatch thread.
		DefaultListModel myModel = (DefaultListModel) this.listVerbose.getModel();
		myModel.addElement(msg);
	}

	/**
	 * This method is used to reset the status log
	 */
	public void clearStatusArea() {
		// Removes every message from the list's own model; the same DefaultListModel rule applies.
		DefaultListModel myModel = (DefaultListModel) this.listVerbose.getModel();
		myModel.removeAllElements();
	}

	/**
	 * This method is used to set the progress of the process
	 * 
	 * @param percentage
	 */
	public void setProgress(int percentage) {
		// JProgressBar clamps values outside 0 to 100.
		this.progressBar.setValue(percentage);
	}

	/**
	 * This method is used to set the text in the progress bar
	 * 
	 * @param msg
	 */
	public void setProgressText(String msg) {
		// Passing null makes the bar show the percentage instead of text.
		this.progressBar.setString(msg);
	}

	/**
	 * This method is used to get the path from the program file text box
	 * 
	 * @return The path from the program file text box
	 */
	public String getFileName() {
		// Returns an empty string until a path has been set.
		return this.programFileTextBox.getText();
	}

	private javax.swing.JButton cancelButton;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JList listVerbose;
	private javax.swing.JPanel panelConfiguration1;
	private javax.swing.JPanel panelStatus;
	private javax.swing.JButton programButton;
	private javax.swing.JButton programFileButton;
	private javax.swing.JLabel programFileLabel;
	private javax.swing.JTextField programFileTextBox;
	private javax.swing.JProgressBar progressBar;
}
