/*
 * Opens the application window. The constructor titles the frame, sets a centered flow layout,
 * adds a Neural panel tied to this frame, then packs and shows it. main then moves and resizes the
 * frame, and closing it exits the process.
 */
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class NeuralApp extends JFrame implements NeuralInterface {
	public static final long serialVersionUID = 1;
	public static void main(String[] args) {
		NeuralApp me = new NeuralApp();
		me.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		me.setLocation(200, 100);
		// Runs after the constructor's pack, so this fixed size replaces the packed one.
		me.setSize(800, 575);
		me.setVisible(true);
	}
	public NeuralApp() {
		super(TITLE);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				NeuralApp.this.setVisible(false);
				NeuralApp.this.dispose();
				System.exit(0);
			}
		});
		Container content = this.getContentPane();
		content.setBackground(COLOR_BACKGROUND);
		content.setLayout(new FlowLayout(FlowLayout.CENTER));
		content.add(new Neural(this));
		this.pack();
		this.setVisible(true);
	}
}
