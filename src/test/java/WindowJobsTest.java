/*
 * Drives a freshly opened window for each test through its buttons, list, text areas, checkbox and
 * graph canvas. It then reads back the results text, fields, labels, warning windows and rendered
 * pixels. open() saves the first data text as header, and entries are put after it. Pixel checks
 * count exact colours in regions of offscreen renders, mostly black (0) and pure red.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WindowJobsTest {

	private static final String LINE = "1 2.1\n2 3.9\n3 6.2\n4 7.8\n";
	private AppWindow w;
	private String header;

	@Before
	public void open() {
		w = AppWindow.open();
		header = w.data();
	}

	@After
	public void close() {
		w.dispose();
	}

	/**
	 * Replaces every row after the header, so each fit sees only its own data.
	 */
	private void fit(String entry, String rows) {
		w.get(Choice.class, 0).select(entry);
		w.get(TextArea.class, 0).setText(header + rows);
		w.press("Build Model");
	}

	private double result(String name) {
		// Matches a word-bounded name, an optional space, ':' or '=' and one space, then takes the
		// next non-space token as the number.
		Matcher m = Pattern.compile("\\b" + name + " ?[:=] (\\S+)").matcher(w.results());
		assertTrue(name + " in " + w.results(), m.find());
		return Double.parseDouble(m.group(1));
	}

	private String field(int i) {
		return w.get(TextField.class, i).getText().trim();
	}

	private void mouse(int id, int x, int y) {
		IC50Applet.GraphCanvas graph = w.get(IC50Applet.GraphCanvas.class, 0);
		graph.dispatchEvent(new MouseEvent(graph, id, 0, 0, x, y, 1, false));
	}

	/** The pixel where the graph draws point i of data that are all positive. */
	private int[] pixel(double[] xs, double[] ys, int i) {
		IC50Applet applet = w.get(IC50Applet.class, 0);
		// Uses the applet's own scale over a plot area from x = 30 to 570, with y rising from 136
		// toward 30.
		return new int[] {30 + (int)(applet.scale(xs, 30, 570) * xs[i]),
			136 - (int)(applet.scale(ys, 30, 136) * ys[i])};
	}

	private static int count(BufferedImage img, int rgb, int x0, int y0, int x1, int y1) {
		int n = 0;
		for(int x = x0; x < x1; x++) {
			for(int y = y0; y < y1; y++) {
				// Alpha is masked off so only 0xRRGGBB is compared.
				if((img.getRGB(x, y) & 0xffffff) == rgb) {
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
		// The band below y = 170 covers 600·330 pixels, and at least 100 of them must be
		// non-white.
		assertTrue(count(page, 0xffffff, 0, 170, 600, 500) < 600 * 330 - 100);
		assertEquals(Printable.NO_SUCH_PAGE, applet.print(g, new PageFormat(), 1));
	}

	@Test
	public void plotDrawsTheRowsAndKeepsTheLastDataThatParsed() {
		w.enter("1 x\n");
		w.press("Plot");
		w.press("Build Model");
		// "1 x" does not parse, so Plot and Build Model each raise a warning and no fit is made.
		assertEquals("Not enough data points.", w.results());
		assertEquals(2, AppWindow.warnings().size());
		w.get(TextArea.class, 0).setText(header + "1 2\n2 4 0.5\n3 6.5\n");
		w.press("Plot");
		BufferedImage plotted = w.graph();
		double[] xs = {1, 2, 3}, ys = {2, 4, 6.5};
		for(int i = 0; i < 3; i++) {
			int[] p = pixel(xs, ys, i);
			assertTrue("point " + i, count(plotted, 0, p[0] - 2, p[1] - 2, p[0] + 2, p[1] + 2) > 0);
		}
		// These rows must bring two format warnings and leave the plotted graph as it was.
		w.enter("4 x\n5 9 0.5 1\n");
		w.press("Plot");
		String warning = "Warning: data not in the required format.";
		assertEquals(Arrays.asList(warning, warning), AppWindow.warnings());
		// The top 166 rows must match the last good plot pixel for pixel.
		assertArrayEquals(plotted.getRGB(0, 0, 600, 166, null, 0, 600), w.graph().getRGB(0, 0, 600, 166, null, 0, 600));
		w.get(TextArea.class, 0).setText(header + "1 2\n2 4\n");
		w.press("Plot");
		assertEquals("Not enough data points.", w.results());
	}

	@Test
	public void buildModelFitsEveryEntryOfTheList() {
		String[] letters = {"a", "b", "c", "d"};
		double[][] params = ModelStatisticsTest.PARAMS;
		// Zero means no EC50 is shown. Entries 9 and 10 expect ln 2 over their second parameter,
		// e.g. ln 2 / 0.5 ≈ 1.386.
		double[] ec50 = {0.7, 3, 0.7, 3, 0, 0, 0, 5, 2, Math.log(2) / 0.5, Math.log(2) / 0.3, 0};
		Choice list = w.get(Choice.class, 0);
		for(int m = 0; m < 12; m++) {
			boolean log = m == 0 || m == 2;
			AllModels truth = new AllModels(ModelStatisticsTest.IDS[m], new double[1], new double[1]);
			String rows = "";
			for(int i = 0; i < 15; i++) {
				// The two log entries take x from −1 to 2.5, the rest from 0.5 to 7.5. The points
				// are exact, so R² must be 1.
				double x = log ? -1 + 0.25 * i : 0.5 + 0.5 * i;
				rows += x + " " + truth.f(x, params[m]) + "\n";
			}
			String entry = list.getItem(m);
			fit(entry, rows);
			assertTrue(entry, w.results().contains("Model: " + entry));
			for(int i = 0; i < params[m].length; i++) {
				assertEquals(entry + " " + letters[i], params[m][i], result(letters[i]), 1e-4);
			}
			assertEquals(entry, 1, result("R-squared"), 1e-6);
			assertEquals(entry, log ? "LogEC50" : "EC50", w.get(Label.class, 1).getText());
			if(ec50[m] == 0) {
				assertEquals(entry, "", field(0));
				assertEquals(entry, "", field(1));
			} else {
				assertEquals(entry, ec50[m], Double.parseDouble(field(0)), 1e-4);
				assertEquals(entry, 0, Double.parseDouble(field(1)), 1e-4);
			}
		}
		// The rows follow 1000/(1 + x/0.005); e.g. x = 0.002 gives 1000/1.4 ≈ 714.3.
		fit("a / (1 + x / b)", "0.001 833.3\n0.002 714.3\n0.004 555.6\n0.008 384.6\n0.016 238.1\n");
		assertEquals(0.005, result("b"), 1e-4);
		fit("Four Parameter", "0 2\n1 10\n2 15\n3 17\n");
		// An x of 0 must be refused by the four-parameter fit.
		assertTrue(AppWindow.warnings().get(0).startsWith("Warning: x values must be positive."));
		fit("Linear", "1 2\n2 4\n");
		assertEquals("Not enough data points.", w.results());
	}

	@Test
	public void logReplacesXAndDropsRowsWithXNotPositive() {
		w.enter("0 1\n-1 2\n10 3\n100 4 0.5\n1000 5\n");
		w.press("x -> log10( x )");
		assertTrue(w.data().startsWith(header));
		String[] rows = w.data().substring(header.length()).trim().split("\n");
		assertEquals(3, rows.length);
		for(int i = 0; i < 3; i++) {
			String[] cols = rows[i].split("\t");
			// Rows with x of 0 and −1 are dropped, and 10, 100 and 1000 become 1, 2 and 3 while y
			// stays 3, 4 and 5. Only the 100 row keeps its 0.5.
			assertEquals(i + 1, Double.parseDouble(cols[0]), 1e-5);
			assertEquals(i + 3, Double.parseDouble(cols[1]), 0);
			assertEquals(i == 1 ? 0.5 : 0, Double.parseDouble(cols[2]), 0);
		}
	}

	@Test
	public void markOutlierTogglesAPointThatBuildModelLeavesOut() {
		double[] xs = {1, 2, 3, 4, 5}, ys = {2.1, 3.9, 6.2, 7.8, 30};
		w.get(Checkbox.class, 0).setState(true);
		w.enter(LINE + "5 30\n");
		w.press("Plot");
		int[] p = pixel(xs, ys, 4);
		int red = 0xff0000;
		mouse(MouseEvent.MOUSE_CLICKED, p[0], p[1]);
		assertTrue(count(w.graph(), red, p[0] - 6, p[1] - 6, p[0] + 6, p[1] + 6) > 0);
		mouse(MouseEvent.MOUSE_CLICKED, p[0], p[1]);
		assertEquals(0, count(w.graph(), red, 0, 0, 600, 166));
		// The third click marks the point again before the fit.
		mouse(MouseEvent.MOUSE_CLICKED, p[0], p[1]);
		w.get(Choice.class, 0).select("Linear");
		w.press("Build Model");
		// The four remaining points give a slope of 9.7/5 = 1.94 and an intercept of 5 − 1.94·2.5
		// = 0.15.
		assertEquals(1.94, result("a"), 1e-4);
		assertEquals(0.15, result("b"), 1e-4);
		// Four points and two parameters leave 2 degrees of freedom for error and 3 in total.
		assertTrue(w.results(), w.results().contains("Error \t \t2 \t"));
		assertTrue(w.results(), w.results().contains("Total \t \t3 \t"));
	}

	@Test
	public void pressingTheGraphShowsItsCoordinatesUntilTheMouseLeaves() {
		w.enter(LINE);
		w.press("Plot");
		mouse(MouseEvent.MOUSE_PRESSED, 400, 40);
		// The 95×16 box beside the press must gain at least 20 non-white pixels, and turns all
		// white again once the mouse leaves.
		assertTrue(count(w.graph(), 0xffffff, 405, 20, 500, 36) < 95 * 16 - 20);
		mouse(MouseEvent.MOUSE_EXITED, 400, 40);
		assertEquals(95 * 16, count(w.graph(), 0xffffff, 405, 20, 500, 36));
	}

	@Test
	public void clearResetsDataResultsFieldsLabelAndGraph() {
		fit("Sigmoidal (LogEC50)", "-1 17.8\n0 16.7\n0.5 12.3\n1 6\n2 2.2\n");
		assertEquals("LogEC50", w.get(Label.class, 1).getText());
		assertTrue(count(w.graph(), 0, 0, 0, 600, 166) > 0);
		w.press("Clear");
		assertEquals(header, w.data());
		assertEquals("Results:\n", w.results());
		assertEquals("", field(0));
		assertEquals("", field(1));
		assertEquals("EC50", w.get(Label.class, 1).getText());
		assertEquals(0, count(w.graph(), 0, 0, 0, 600, 166));
	}

	@Test
	public void choosingAModelShowsItsFormulaAndSketch() {
		Choice list = w.get(Choice.class, 0);
		IC50Applet.ModelCanvas sketch = w.get(IC50Applet.ModelCanvas.class, 0);
		BufferedImage[] shown = new BufferedImage[2];
		for(int i = 0; i < 2; i++) {
			list.select(i == 0 ? "Linear" : "a exp (b x)");
			shown[i] = new BufferedImage(300, 83, BufferedImage.TYPE_INT_RGB);
			sketch.paint(shown[i].getGraphics());
		}
		int red = 0xff0000;
		// The right half of the 300×83 sketch must hold red. Switching models must change its red
		// count and the black count in the band from y = 30 to 45.
		assertTrue(count(shown[0], red, 150, 0, 300, 83) > 50);
		assertNotEquals(count(shown[0], red, 150, 0, 300, 83), count(shown[1], red, 150, 0, 300, 83));
		assertNotEquals(count(shown[0], 0, 0, 30, 150, 45), count(shown[1], 0, 0, 30, 150, 45));
	}
}
