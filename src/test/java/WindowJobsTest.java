import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WindowJobsTest {

	private static final String LINE = "1 2.1\n2 3.9\n3 6.2\n4 7.8\n";
	private AppWindow w;

	@Before
	public void open() {
		w = AppWindow.open();
	}

	@After
	public void close() {
		w.dispose();
	}

	private void fit(String entry, String rows) {
		w.get(Choice.class, 0).select(entry);
		w.enter(rows);
		w.press("Build Model");
	}

	private static int nonWhite(BufferedImage img, int x0, int y0, int x1, int y1) {
		int n = 0;
		for(int x = x0; x < x1; x++) {
			for(int y = y0; y < y1; y++) {
				if((img.getRGB(x, y) & 0xffffff) != 0xffffff) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void printDrawsTheGraphWithTheResultsBelow() {
		fit("Linear", LINE);
		BufferedImage page = new BufferedImage(600, 500, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 600, 500);
		IC50Applet applet = w.get(IC50Applet.class, 0);
		assertEquals(Printable.PAGE_EXISTS, applet.print(g, new PageFormat(), 0));
		assertTrue(nonWhite(page, 0, 170, 600, 500) > 100);
		assertEquals(Printable.NO_SUCH_PAGE, applet.print(g, new PageFormat(), 1));
	}
}
