/*
 * Finds the window that a start action opens by comparing Frame.getFrames() before and after the
 * action. Tests then drive that window through its AWT components. Lookups walk the component tree
 * depth first, so index i of a type is the i-th one met in that order. Warning windows of type Err
 * are read and disposed across all frames.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;

/** Test helper: the window that a start opens, driven through its own components. */
public class AppWindow {
	final Frame frame;

	AppWindow(Runnable start) {
		List<Frame> before = Arrays.asList(Frame.getFrames());
		start.run();
		Frame found = null;
		for(Frame f : Frame.getFrames()) {
			// Any new frame that is showing qualifies. If several do, the last in getFrames order
			// is kept, and if none does, frame stays null.
			if(!before.contains(f) && f.isShowing()) {
				found = f;
			}
		}
		frame = found;
	}

	static AppWindow open() {
		return new AppWindow(() -> IC50Applet.main(new String[0]));
	}

	<T> List<T> all(Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(frame, type, found);
		return found;
	}

	/**
	 * Preorder walk: a container is matched before its children, which fixes the order that get
	 * indexes into.
	 */
	private static <T> void collect(Component c, Class<T> type, List<T> found) {
		if(type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if(c instanceof Container) {
			for(Component k : ((Container)c).getComponents()) {
				collect(k, type, found);
			}
		}
	}

	<T> T get(Class<T> type, int i) {
		return all(type).get(i);
	}

	void press(String label) {
		for(Button b : all(Button.class)) {
			if(b.getLabel().equals(label)) {
				// dispatchEvent runs the button's handlers on the calling thread, so their work is
				// done when press returns.
				b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	void enter(String rows) {
		TextArea data = get(TextArea.class, 0);
		// Appends to what is there, so entries should end with a newline to keep rows apart.
		data.setText(data.getText() + rows);
	}

	String data() {
		return get(TextArea.class, 0).getText();
	}

	String results() {
		return get(TextArea.class, 1).getText();
	}

	BufferedImage graph() {
		BufferedImage img = new BufferedImage(600, 500, BufferedImage.TYPE_INT_RGB);
		get(IC50Applet.GraphCanvas.class, 0).paint(img.getGraphics());
		return img;
	}

	/** The texts of the warning windows now showing; the windows are disposed, never closed. */
	static List<String> warnings() {
		List<String> texts = new ArrayList<>();
		for(Frame f : Frame.getFrames()) {
			if(f instanceof Err && f.isDisplayable()) {
				List<JLabel> labels = new ArrayList<>();
				collect(f, JLabel.class, labels);
				texts.add(labels.get(0).getText());
				// A disposed frame is no longer displayable, so each warning is reported only
				// once.
				f.dispose();
			}
		}
		return texts;
	}

	void dispose() {
		// Leftover warnings are cleared first so they can't show up in a later test.
		warnings();
		frame.dispose();
	}
}
