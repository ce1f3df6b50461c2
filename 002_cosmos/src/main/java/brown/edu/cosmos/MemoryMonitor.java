/*
 * Shows the JVM's used and total heap in KB on two labels. A Swing timer refreshes them every
 * second on the event thread, after a first update at construction.
 */
package brown.edu.cosmos;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Shows this JVM's used and total memory, refreshed every second.
 */
public class MemoryMonitor extends JPanel {
	JLabel usedLabel = new JLabel();
	JLabel totalLabel = new JLabel();

	public MemoryMonitor() {
		add(usedLabel);
		add(totalLabel);
		update();
		new Timer(1000, event -> update()).start();
	}

	void update() {
		Runtime runtime = Runtime.getRuntime();
		long total = runtime.totalMemory() / 1024;
		// Both values are divided by 1024 separately. With a total of 65536 KB and 20480 KB free,
		// the label shows "used: 45056 KB".
		usedLabel.setText("used: " + (total - runtime.freeMemory() / 1024) + " KB");
		totalLabel.setText("total: " + total + " KB");
	}
}
