/*
 * Builds and shows the main window: a logo strip, the serial configuration panel and the flashing
 * panel stacked top to bottom, with a YetaFlasher wired to the flashing panel and to the window's
 * close event. main sets the system look and feel, then constructs the frame on the event dispatch
 * thread. The constructor creates the panels and the flasher and lays them out. It then checks a
 * remote version number and may offer to open the download page in a browser, all before the
 * window appears.
 */
package jallabex.yetaflash;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class DriverClass extends JFrame {
	
	private static final long serialVersionUID = 7494474338029052392L;
	/**
	 * Local release number; the update prompt appears only when the remote file holds a larger
	 * integer.
	 */
	private static final int version = 1;
	private SerialConnectionPanel serialConnectionPanel;
	private YetaFlasherPanel yetaFlashPanel;
	private YetaFlasher yetaFlasher;
	// Variables declaration - do not modify
	private JPanel jPanel1;
	private JLabel jLabel1;
	

	/**
	 * Creates new form driverClass
	 */
	public DriverClass() {
		// Order matters: YetaFlasher attaches its button listeners to the flashing panel, so the
		// panel must exist first, and initComponents reads yetaFlasher for the window listener, so
		// it must run after the flasher is built.
		yetaFlashPanel = new YetaFlasherPanel();
		serialConnectionPanel = new SerialConnectionPanel();
		yetaFlasher = new YetaFlasher(yetaFlashPanel);
		initComponents();
		// Update check runs before the window is shown; any read, parse or URI failure is ignored,
		// and a server that does not answer within 5 s counts as a read failure.
		try{
			URL url = new URL("http://vendor.example/products/mcuber/version.txt");
            // The two timeouts apply separately, so a slow server can hold this constructor, and
            // with it the event dispatch thread, for about 5 s to connect plus 5 s per blocking
            // read.
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            InputStream in = connection.getInputStream();
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);
            
			// The first line must be a bare integer; a missing line or other text throws
			// NumberFormatException. A value above version, e.g. 2 against 1, prompts.
			int update = Integer.parseInt(br.readLine());
			if(update>version){
				// Parented to this frame even though it is not yet visible; any answer other than
				// YES leaves the browser closed.
				int option = JOptionPane.showConfirmDialog(this,"A new version of McUber is available at: http://www.vendor.example/products/mcuber. Would you like to go there now?");
				if(Desktop.isDesktopSupported() && (option==JOptionPane.YES_OPTION)){
					// Browsing is skipped without notice when the desktop lacks the BROWSE action.
					if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
						URI uri = new URI("http://www.vendor.example/products/mcuber");
						Desktop.getDesktop().browse(uri);
					}
				}
			}
		}catch(NumberFormatException e){ //do nothing
		}catch (IOException e) {
			//do nothing
		} catch (URISyntaxException e) {
			// do nothing
		}
	}
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			// Any failure leaves Swing's default look and feel in place.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (UnsupportedLookAndFeelException e) {
			// can't use system theme
		} catch (ClassNotFoundException e) {
			// can't find system theme class name
		} catch (InstantiationException e) {
			// ignored
		} catch (IllegalAccessException e) {
			// ignored
		}
		// Frame construction, including the update check, runs on the event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new DriverClass().setVisible(true);
			}
		});
	}

	private void initComponents() {
		setTitle("McUber - beta");
        // Closing the window routes to YetaFlasher.close, which closes the serial port and exits
        // the JVM.
        addWindowListener(yetaFlasher.getWindowListener());

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        
        this.setResizable(false);
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/jallabex/yetaflash/images/McUber_logo.png")));
        this.setIconImage(new ImageIcon(getClass().getResource("/jallabex/yetaflash/images/McUberChipLogo16.png")).getImage());
        
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The logo is pushed right, with a fixed 106 px gap after it and a leading gap that
        // prefers 111 px and can grow.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(111, Short.MAX_VALUE)
                .addComponent(jLabel1)
                .addGap(106, 106, 106))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(yetaFlashPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(serialConnectionPanel, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Stacks logo, serial panel and flashing panel; only the flashing panel stretches
        // vertically, preferring 473 px.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(serialConnectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(yetaFlashPanel, GroupLayout.DEFAULT_SIZE, 473, Short.MAX_VALUE))
        );
        
        // pack must come first so the centering below uses the laid-out size.
        this.pack();
        
	    //center window
	    this.setLocation( 
	    		(Toolkit.getDefaultToolkit().getScreenSize().width - this.getSize().width) / 2,
	    		(Toolkit.getDefaultToolkit().getScreenSize().height - this.getSize().height) / 2
	    	);
	}
	
}
