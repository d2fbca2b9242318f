/*
 * Turns pasted rows of x, y and an optional y standard deviation into a fitted curve for one of
 * twelve models, and shows the data, the curve and the fit statistics. Each button first calls
 * getInput, which parses the text area into the shared arrays x, y, s and the outlier signs ol.
 * Fitting then runs checkOutlier, which builds the AllModels instance and its starting parameters,
 * then runModel, then result, in that order. Both canvases read the applet's fields directly when
 * they repaint. main hosts the same panel in a Frame when there is no browser.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.StringTokenizer;

/** This class is the main program of 
 * BioDataFit, an application for drug screening data analysis.
 *@version 1.02
 *@see GraphCanvas
 *@see ModelCanvas
 *@see MyMath
 *@see VectorDouble
 *@see AllModels
 *@see Err
 */
public class IC50Applet extends Applet 
	implements ActionListener, ItemListener, MouseListener, Printable {

	/**
	 * Static so the nested static canvases can use the layout size; the graph strip is appletW by
	 * appletH/3, which is 600 by 166 pixels.
	 */
	private static int appletW = 600, appletH = 500;
	/**
	 * The plot area starts 2*margin (30 px) in from the left and ends 30 px above the bottom of
	 * the graph strip.
	 */
	private int margin = 15;
	private TextArea ta1, ta2;
	private GraphCanvas canv;
	private ModelCanvas mcanv;
	/**
	 * Last mouse position on the graph canvas; -1 in either coordinate means no cursor, which
	 * hides the coordinate readout.
	 */
	private int xposition = -1, yposition = -1, fontSize = 12;
	private Choice model;
	private String[] models = {			"Four Parameter (LogEC50)",
											"Four Parameter",
											"Sigmoidal (LogEC50)",
											"Sigmoidal",
											"Linear",
											"Linear (a x)",
											"Second Order Polynomial",
											"a / (1 + x / b)",
											"a x / ( x + b)", 
											"a exp (-b x ) + c",
											"a ( 1 - exp (- b x) )",
											"a exp (b x)"};
	/**
	 * getInput strips this prompt from the front of the pasted text, so it can stay in the text
	 * area while data is added below it.
	 */
	private String inputI = 	"Paste (Ctrl-v or Apple-v) your data\n"
								+ "here (x y std(optional)):\n", 
					outputI = "Results:\n";
	private AllModels thisModel;
	// AllModels ids, indexed like the entries of models
	private int[] mmap = {9,
									7,
									8,
									5,
									0, 1, 2, 6,
									14, 10, 11, 12};
	/**
	 * Parsed data columns, all the same length after a successful parse; s holds 0 where no third
	 * column was given.
	 */
	private double[] x, y, s;
	/**
	 * Outlier flag per point, encoded by sign: -1 means the point is used in the fit, +1 means it
	 * is marked and drawn with a red cross.
	 */
	private int[] ol;
	private Checkbox outlier;
	/**
	 * Fitted parameters in the order a, b, c, ... of the displayed formula; null until a model has
	 * been built.
	 */
	private double[] a;
	private TextField icv, stdv;
	private Label icl;

	/**Creates GUI for model data entry, fitting and graphics plotting.
	 *It consists of the following parts:
	 *	<dl>
	 *	<dt>ta1<dd>	a TextArea component for the input of experimental data.
	 *				The input may consist of up to 3 columns with x, y, and standard deviation of y
	 *				values.  Columns must be separated by white space.
	 *   <dt>model<dd> a Choice component to select the mathematical model.
	 *	<dt>GraphCanvas<dd> a Canvas component depicting the graph of experimental data and
	 *		the fitted curve.
	 *	<dt>mcanv<dd> A Canvas component displaying the selected model,
	 *		and, in red, the general shape of the graphic representation of the model.
	 *	<dt>ta2<dd> A TextArea component displaying the results of the data fitting, such
	 *		as estimates of parameters, IC50 and R-square.
	 *	<dt>control buttons<dd> Checkbox: permitting invalidation of the selected data point.
	 *		Button: <b>x -> log10( x )</b>: replacing x values with logarithms of x.
	 *			<b>Plot</b>: plotting experimental data.
	 *			<b>Build Model</b>: fitting the selected model.
	 *			<b>Clear</b>: Resetting all settings.
	 *			<b>Print</b>: printing the graph and the results.
	 *	</dl>
	 */
	public void init() {
		// Lays out the window as three equal grid rows: data entry and model choice, then the
		// graph, then results and controls.
		Panel p1 = new Panel();
		Panel p1a = new Panel();
		ta1 = new TextArea(9,30);
		ta1.setText(inputI);
		p1a.add(ta1);
		Panel p1b = new Panel();
		Label l1 = new Label("Select a model:");
		model = new Choice();
		for(int i = 0; i < models.length; i++) {
			model.addItem(models[i]);
		}
		model.addItemListener(this);
		p1b.setLayout(new BorderLayout());
		p1b.add(l1, BorderLayout.NORTH);
		p1b.add(model, BorderLayout.CENTER);
		mcanv = new ModelCanvas(this);
		mcanv.setBackground(Color.gray);
		mcanv.setSize(appletW/2, appletH/6);
		p1b.add(mcanv, BorderLayout.SOUTH);
		p1.setLayout(new GridLayout(1, 2));
		p1.add(p1a);
		p1.add(p1b);
		Panel p2 = new Panel();
		canv = new GraphCanvas(this);
		canv.setBackground(Color.gray);
		canv.setSize(appletW, appletH/3);
		// Clicks on the graph drive both the outlier toggling and the coordinate readout.
		canv.addMouseListener(this);
		p2.add(canv);
		Panel p3 = new Panel();
		Panel p3a = new Panel();
		ta2 = new TextArea(9, 30);
		ta2.setText(outputI);
		p3a.add(ta2);
		Panel p3b = new Panel();
		Button b = new Button("Plot");
		outlier = new Checkbox("Mark Outlier");
		Button lb = new Button("x -> log10( x )");
		Button rs = new Button("Build Model");
		Button cl = new Button("Clear");
		Button pr = new Button("Print");
		icl = new Label("LogEC50");
		icv = new TextField(8);
		Label stdl = new Label("Standard Deviation ");
		stdv = new TextField(8);
		outlier.addItemListener(this);
		b.addActionListener(this);
		rs.addActionListener(this);
		cl.addActionListener(this);
		// Print gets its own listener so that actionPerformed only has to handle buttons that
		// share this applet as listener.
		pr.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ev) {
					printCanvas();
				}
			});
		lb.addActionListener(this);
		p3b.setLayout(new GridLayout(6, 1));
		Panel p3b1 = new Panel();
		p3b1.add(outlier);
		p3b1.add(lb);
		p3b.add(p3b1);
		p3b.add(new Panel());
		Panel p3b4 = new Panel();
		p3b4.add(b);
		p3b4.add(rs);
		p3b4.add(cl);
		p3b4.add(pr);
		p3b.add(p3b4);
		Panel p3b5 = new Panel();
		p3b5.add(icl);
		p3b5.add(icv);
		p3b.add(p3b5);
		Panel p3b6 = new Panel();
		p3b6.add(stdl);
		p3b6.add(stdv);
		p3b.add(p3b6);
		p3.setLayout(new GridLayout(1, 2));
		p3.add(p3a);
		p3.add(p3b);
		setLayout(new GridLayout(3, 1));
		add(p1);
		add(p2);
		add(p3);
	}

	/**
	 * Works only while Mark Outlier is ticked and data exists; the canvas is repainted in every
	 * case so the readout follows the click.
	 */
	public void mouseClicked(MouseEvent me) {
		if(outlier.getState() && x != null) {
			xposition = me.getX();
			yposition = me.getY();
			// Rebuilds the same pixel mapping that GraphCanvas.paint uses, so that a click lines
			// up with the drawn dots.
			double scaleX = scale(x, 2 * margin, appletW - 2 * margin), 
					scaleY = scale(y, 2 * margin, appletH / 3 - 2 * margin);
			double minX = MyMath.min(x), minY = MyMath.min(y);
			if(minX > 0) {
				minX = 0;
			}
			if(minY > 0) {
				minY = 0;
			}

			// toggle the outlier mark of every data point within 7 pixels of the click
			for(int i = 0; i < x.length; i++) {
				// The match must be within 7 px on both axes, so several close points can toggle
				// at once. For example, a point at x=5 with scaleX=54 and minX=0 sits at pixel
				// 30+270=300.
				if((Math.abs(2 * margin + (int)(scaleX * (x[i] - minX)) - xposition) < 7)
						&& (Math.abs(appletH / 3 - 2 * margin - (int)(scaleY * (y[i] - minY)) - yposition) < 7)) {
					// Flipping the sign lets a second click on the same point unmark it.
					ol[i] = -ol[i];
				}
			}
		}
		canv.repaint();
	}

	public void mouseEntered(MouseEvent me) {}

	/**
	 * Resetting to -1 removes the coordinate label when the pointer leaves the graph.
	 */
	public void mouseExited(MouseEvent me) {
		xposition = -1;
		yposition = -1;
		canv.repaint();
	}

	/**
	 * Records the press position so paint can show the data coordinates under the pointer, even
	 * when outlier mode is off.
	 */
	public void mousePressed(MouseEvent me) {
		xposition = me.getX();
		yposition = me.getY();

		canv.repaint();

	}

	public void mouseReleased(MouseEvent me) {}

	/**
	 * Fires for both the model Choice and the outlier Checkbox; the model canvas redraws the
	 * formula and the graph redraws the outlier hint.
	 */
	public void itemStateChanged(ItemEvent ie) {
		mcanv.repaint();
		canv.repaint();
	}

	/**
	 * The cast holds because this listener is registered only on buttons; the command string is
	 * the button label.
	 */
	public void actionPerformed(ActionEvent ae) {
		Button btn = (Button)ae.getSource();
		String cmd = btn.getActionCommand();
		if(cmd.equals("Build Model")) {
			go();
		} else	if(cmd.equals("Plot")) {
			plot();
		} else if(cmd.equals("Clear")) {
			clear();
		} else if(cmd.equals("x -> log10( x )")) {
			log();
		}
	}

	/**Transforms the x values to their logarithms.
	 */
	public void log() {
		// Parses first, so the log is applied to whatever is in the text area now.
		getInput();
		if(x != null) {
			String s = inputI + "\n";
			// These are aliases of the current arrays. Writing at index m in place is sound
			// because m never passes i, so each row is read before it can be overwritten.
			double[] x0 = x;
			double[] y0 = y;
			double[] s0 = this.s;
			int[] ol0 = ol;
			int m = 0;
			for(int i = 0; i < x.length; i++) {
				// Rows with x of zero or less have no logarithm and are dropped. For example, x
				// values 0, 1 and 100 become two rows with x 0 and 2.
				if(x[i] > 0) {
					x0[m] = Math.log(x[i]) / Math.log(10);
					y0[m] = y[i];
					s0[m] = this.s[i];
					ol0[m] = ol[i];
					s += format(x0[m]) + "\t" 
						+ new Double(y[i]).toString() + "\t"
						+ new Double(this.s[i]).toString() + "\n";
					m++;
				} 
			}
			// When every x is non-positive, m is 0 and the data and text are left unchanged.
			if(m > 0) {
				x = new double[m];
				y = new double[m];
				this.s = new double[m];
				ol = new int[m];
				for(int i = 0; i < x.length; i++) {
					x[i] = x0[i];
					y[i] = y0[i];
					this.s[i] = s0[i];
					ol[i] = ol0[i];
				}
				// The rewritten text starts with the prompt, so getInput will strip it on the next
				// parse.
				ta1.setText(s);
			}
		}
	}

	/**Fits the data with the model selected by the user. Points marked as outliers
	 * are left out of the fitting.
	 */
	public void go() {
		// Set before the fit so the message is in place while the fit runs; it is replaced by
		// result() afterwards.
		ta2.setText("Building model...\n"
			+ "Please be patient.\n"
			+ "May take a few minutes.\n");
		getInput();
		// At least three points are required before fitting. The count is taken before outliers
		// are removed, so the filtered set can be smaller. x is null while no data has parsed.
		if(x != null && x.length > 2) {
			checkOutlier();
			runModel();
			canv.repaint();
			ta2.setText(result());
			// Ids 8 and 9 are the two LogEC50 entries (mmap of indices 2 and 0), so their EC50
			// value is on the log10 scale.
			if(thisModel.getId() == 8 || thisModel.getId() == 9) {
				icl.setText("LogEC50");
			} else {
				icl.setText("EC50");
			}
			// -88888888 is the value ic50 and ic50std return when they give no result; the field
			// is then blanked.
			if(thisModel.ic50(x, a) != -88888888.) {
				icv.setText(format(thisModel.ic50(x, a)));
			} else {
				icv.setText(" ");
			}
			if(thisModel.ic50std(x, a) != -88888888.) {
				stdv.setText(format(thisModel.ic50std(x, a)));
			} else {
				stdv.setText(" ");
			}
		} else {
			ta2.setText("Not enough data points.");
		}
	}

	/**
	 * Called from checkOutlier after thisModel exists; it looks at the full x array, including
	 * points marked as outliers.
	 */
	public void checkError() {
		// Model id 7 is the "Four Parameter" entry; this check only warns and does not change any
		// x values.
		if(thisModel.getId() == 7) {
			boolean zero = false;
			for(int i = 0; i < x.length; i++) {
				// Written as !(x > 0) so that NaN values also count as non-positive.
				if(!(x[i] > 0)) {
					zero = true;
				}
			}
			if(zero) {
				Err err = new Err("Warning: x values must be positive. Replace 0 with minimum(x)/10.");
				err.show();
				err.pack();
			}
		}
	}

	/**
	 * Needs at least three parsed points, the same minimum as go.
	 */
	public void plot() {
		getInput();
		if(x != null && x.length > 2) {
			canv.repaint();
		} else {
			ta2.setText("Not enough data points.");
		}
	}

	/**Resetting all settings.
	 */
	public void clear() {
		// Resetting ol to null makes the next getInput create fresh flags, so old outlier marks do
		// not carry over.
		ta1.setText(inputI);
		ta2.setText(outputI);
		icv.setText(" ");
		stdv.setText(" ");
		x = null;
		y = null;
		s = null;
		ol = null;
		thisModel = null;
		a = null;
		// The label goes back to EC50 even though the first model in the list is a LogEC50 one; go
		// sets it again after each fit.
		icl.setText("EC50");
		canv.repaint();
	}

	/**Processes the input of experimental data.
	 *It expects two floating-point numbers per line representing (x,y)
	 *and, optionally, a third number representing the error of y. The numbers must be separated
	 *by white space.
	 */
	public void getInput() {
		String input = ta1.getText();
		// Only the text after the prompt is parsed; without the prompt, the whole area is read.
		if(input.indexOf(inputI) > -1) {
			input = input.substring(input.indexOf(inputI) + inputI.length());
		}
		// StringTokenizer skips empty tokens, so blank lines between rows are ignored.
		StringTokenizer st = new StringTokenizer(input, "\n");
		String ss;
		VectorDouble xx = new VectorDouble(100),
						yy = new VectorDouble(100),
						ss1 = new VectorDouble(100);
		boolean yes = true;
		while(st.hasMoreTokens()) {
			try {
				ss = st.nextToken();
				StringTokenizer newSt = new StringTokenizer(ss);
				if(newSt.hasMoreTokens()) {
					// Any token that Double cannot parse throws and is caught below as a format
					// warning.
					xx.addElement(new Double(newSt.nextToken()).doubleValue());
				} 
				if(newSt.hasMoreTokens()) {
					yy.addElement(new Double(newSt.nextToken()).doubleValue());
				} else {
					yes = false;
					Err err = new Err("Warning: data not in the required format.");
					err.show();
					err.pack();
				}
				if(newSt.hasMoreTokens()) {
					ss1.addElement(new Double(newSt.nextToken()).doubleValue());
				} else {
					// A missing third column means zero standard deviation, which keeps s the same
					// length as x and y.
					ss1.addElement(0.);
				}
				// A fourth token is reported as malformed. The row's first three values have
				// already been stored, but this has no effect because yes is now false.
				if(newSt.hasMoreTokens()) {
					yes = false;
					Err err = new Err("Warning: data not in the required format.");
					err.show();
					err.pack();
				}
			} catch(Exception e) {
				yes = false;
				Err err = new Err("Warning: data not in the required format.");
				err.show();
				err.pack();
			}
		}
		// The shared arrays are replaced only when every row parsed. After any warning, the
		// previous data stays in effect.
		if(yes) {
			x = new double[xx.size()];
			y = new double[yy.size()];
			s = new double[ss1.size()];
			boolean newOl = false;
			// Outlier marks survive a re-parse only when the point count is unchanged; otherwise
			// every point is reset to -1, meaning not an outlier.
			if(ol == null || ol.length != ss1.size()) {
				ol = new int[ss1.size()];
				newOl = true;
			}
			for(int i = 0; i < xx.size(); i++) {
				x[i] = xx.get(i);
				y[i] = yy.get(i);
				s[i] = ss1.get(i);
				if(newOl) {
					ol[i] = -1;
				}
			}
		} 
	}


	/**
	 * Builds the model only from points whose ol flag is negative. The starting guess from init
	 * still receives the full x and y, including marked points.
	 */
	public void checkOutlier() {
		VectorDouble xx = new VectorDouble(100),
					  yy = new VectorDouble(100),
					  sss = new VectorDouble(100);
		for(int i = 0; i < x.length; i++) {
			if(ol[i] < 0) {
				xx.addElement(x[i]);
				yy.addElement(y[i]);
				sss.addElement(s[i]);
			}
		}
		double[] xnew = new double[xx.size()],
					ynew = new double[yy.size()],
					snew = new double[sss.size()];
		for(int i = 0; i < xnew.length; i++) {
			xnew[i] = xx.get(i);
			ynew[i] = yy.get(i);
			snew[i] = sss.get(i);
		}
		// mmap maps the Choice position to an AllModels id.
		thisModel = new AllModels(mmap[model.getSelectedIndex()], xnew, ynew, snew);
		checkError();
		a = thisModel.init(x, y);
		// The two Four Parameter entries are seeded from a fit of the matching Sigmoidal entry two
		// places down the list. Its a, b and c are copied, and d is set to 1, where the
		// four-parameter formula equals the sigmoidal one.
		if(model.getSelectedIndex() == 0 || model.getSelectedIndex() == 1) {
			AllModels modelm = new AllModels(mmap[model.getSelectedIndex() + 2], xnew, ynew, snew);
			double[] a13 = modelm.findModel(modelm.init(x, y));
			a[0] = a13[0];
			a[1] = a13[1];
			a[2] = a13[2];
			a[3] = 1;
		}
	}

	/**
	 * Refines the starting parameters prepared by checkOutlier; it must run after that method,
	 * because a and thisModel come from there.
	 */
	public void runModel() {
		a = thisModel.findModel(a);
	}

	public String result() {
		String[] coeff = {"a", "b", "c", "d", "e", "f"};
		// Listed in the same order as models, so the selected index picks the formula shown to the
		// user.
		String[] equation = {"a + (b-a) / (1+10^((x - c)d))",
									"a + (b - a) / (1 + (x / c)^d)",
									"a + (b - a) / (1 + 10^(x - c))",
									"a + (b - a) / (1 + x / c)", 
									"a x + b", "a x", "a x^2 + b x + c",
									"a / (1 + x / b)",
									"a x / ( x + b)",
									"a exp (-b x) + c",
									"a (1 - exp (-b x))",
									"a exp (b x)"};
		String r = "Results:\n \n"
					+ "Model: " + model.getSelectedItem() + "\n"
					+ equation[model.getSelectedIndex()] + "\n \n";
		for(int i = 0; i < a.length; i++) {
			// stdError gives one standard error per parameter, in the same order as a. coeff
			// covers at most six parameters.
			r += coeff[i] + " = " + format(a[i]) + " ( +/- " 
					+ format(thisModel.stdError(a)[i]) + " )\n";
		}
		r += "\n \n";
		// For the LogEC50 models both forms are shown. For example, LogEC50 = -6 gives EC50 =
		// 10^-6.
		if(thisModel.ic50(x, a) != -88888888) {
			if(thisModel.getId() == 8 || thisModel.getId() == 9) {
				r += "LogEC50 = " + format(thisModel.ic50(x, a)) + "\n"
					+ "EC50 = " + format(Math.pow(10., thisModel.ic50(x, a)));
			} else {
				r += "EC50 = " + format(thisModel.ic50(x, a));
			}
		}
		// ANOVA
		if(a.length > 1) {
		// Degrees of freedom are p-1 for regression, n-p for error and n-1 in total. With 10
		// points and 4 parameters these are 3, 6 and 9. Regression sum of squares is SSY minus
		// SSE.
		r += "\n \n" + "Variance Analysis\n"
					+ "Source \t \t"
					+ "DF \t"
					+ "Sum of Squares \t"
					+ "Mean Square\n"
					+ "Regression \t"
					+ (a.length - 1) + " \t"
					+ format(thisModel.SSY() - thisModel.SSE(a)) + " \t \t"
					+ format((thisModel.SSY() - thisModel.SSE(a)) / (a.length - 1)) + "\n"
					+ "Error \t \t"
					+ (thisModel.datax.length - a.length) + " \t"
					+ format(thisModel.SSE(a)) + " \t \t"
					+ format(thisModel.SSE(a) / (thisModel.datax.length - a.length)) + "\n"
					+ "Total" + " \t \t"
					+ (thisModel.datax.length - 1) + " \t"
					+ format(thisModel.SSY()) + "\n";
		}
		// END of ANOVA
		r += " \n"
					+ "Standard Error of the Estimate: "
					+ format(thisModel.sigma(a)) + "\n"
					+ "R-squared: " + format(thisModel.Rsquare(a)) + "\n";
		return r;
	}

	/**
	 * Shortens the Double text to 8 characters, or 9 for negatives. For example, 0.123456789
	 * becomes 0.123456, and 1.2345678901E-5 keeps a 5-character mantissa to give 1.234E-5.
	 */
	public String format(double d) {
		String s = new Double(d).toString();
		int sz = 8, ind = -1;
		if(d < 0) {
			sz++;
		}
		// Both cases are checked so the exponent suffix is kept whole, whichever letter is used.
		ind = s.indexOf("E");
		if(ind < 0) {
			ind = s.indexOf("e");
		}
		String sf = "";
		if(ind < 0) {
			sf = s.substring(0, Math.min(s.length(), sz));
		}  else {
			sf = s.substring(0, Math.min(sz - (s.length() - ind), ind)) + s.substring(ind);
		}
		return sf;
	}

	/**
	 * Returns pixels per data unit over the range from min(0, minimum) to max, so the axis always
	 * includes zero. For example, values 2..10 over 30..570 px give 540/10 = 54.
	 */
	public double scale(double[] values, int low, int high) {
		double max = MyMath.max(values), minimum = MyMath.min(values);
		if(minimum > 0) {
			minimum = 0;
		}
		// When all values are equal and not positive, the range would be zero, so a scale of 1
		// avoids dividing by zero.
		if(max > minimum) {
			return (high - low) / (max - minimum);
		} else {
			return 1.;
		}
	}

	/** A Canvas component depicting the graph of experimental data and
	 *the fitted curve; when printed, the results text is drawn below the graph.
	 */
	public static class GraphCanvas extends Canvas {

		/**
		 * Back-reference used for the data arrays, outlier flags, fitted model and cursor
		 * position.
		 */
		private final IC50Applet applet;
		
		public GraphCanvas(final IC50Applet applet) {
			this.applet = applet;
		}

		/**
		 * Overridden to paint straight away, without the default clearing; paint fills its own
		 * white background.
		 */
		public void update(Graphics g) {
			paint(g);
		}

		public void paint(Graphics g) {
			g.setColor(Color.white);
			g.fillRect(0, 0, appletW, appletH / 3);
			g.setColor(Color.gray);
			g.drawLine(2 * applet.margin, appletH / 3 - 2 * applet.margin, 
					appletW - 2 * applet.margin, appletH / 3 - 2 * applet.margin);
			g.drawLine(2 * applet.margin, 2 * applet.margin, 2 * applet.margin, 
					appletH / 3 - 2 * applet.margin);
			Font f0 = g.getFont();
			String fn = f0.getName();
			g.setFont(new Font(fn, 0, applet.fontSize - 3));
			g.setColor(Color.gray);
			g.drawString("BioDataFit 1.02", 5, 10);
			g.drawString("labsite.example", appletW - 120, 10);
			g.setColor(Color.gray);
			g.setFont(new Font(fn, 0, applet.fontSize));
			g.setColor(Color.blue);
			g.drawString("X", appletW / 2 - applet.margin / 2, appletH / 3 - applet.margin);
			g.drawString("Y", applet.margin, appletH / 6);
			if(applet.x != null && applet.y != null) {
				double scaleX = applet.scale(applet.x, 2 * applet.margin, appletW - 2 * applet.margin), 
						scaleY = applet.scale(applet.y, 2 * applet.margin, appletH / 3 - 2 * applet.margin);
				int count = applet.x.length;
				double minX = MyMath.min(applet.x), minY = MyMath.min(applet.y);
				if(minX > 0) {
					minX = 0;
				}
				if(minY > 0) {
					minY = 0;
				}
				int x0 = -1, y0 = -1;
				for(int i = 0; i < count; i++) {
					// Maps data to pixels with the origin at (30, 136); y is subtracted because
					// screen y grows downward.
					x0 = 2 * applet.margin + (int)(scaleX * (applet.x[i] - minX));
					y0 = appletH / 3 - 2 * applet.margin - (int)(scaleY * (applet.y[i] - minY));
					g.setColor(Color.black);
					g.fillOval(x0 - 2, y0 - 2, 4, 4);
					// Marked outliers are still plotted, with a red cross over the dot.
					if(applet.ol[i] > 0) {
						g.setColor(Color.red);
						g.drawLine(x0 - 4, y0 - 4, x0 + 2, y0 + 2);
						g.drawLine(x0 + 2, y0 - 4, x0 - 4, y0 + 2);
					}
				}
				g.setColor(Color.gray);
				if(applet.xposition > -1 && applet.yposition > -1) {
					// Inverts the pixel mapping to show the data coordinates at the pointer, drawn
					// just above and to the right of it.
					g.drawString("(" + (float)((applet.xposition - 2 * applet.margin) / scaleX 
										+ minX) + ","
										+ (float)((appletH / 3 - 2 * applet.margin - applet.yposition) 
										/ scaleY + minY) + ")", applet.xposition + 5, applet.yposition - 5);
				}
				if(applet.thisModel != null && applet.a != null) {
					double maxX = MyMath.max(applet.x);
					int i = 2 * applet.margin;
					double xValue = (i - 2 * applet.margin) / scaleX + minX;
					double step = 2.;
					// Draws the fitted curve as 2-pixel line segments, evaluating f at each
					// pixel's x value and at the next one. It starts at the y axis and runs 5 px
					// past the largest x.
					while(i < 2 * applet.margin + (int)(scaleX * (maxX - minX)) + 5) {
						g.drawLine(i, appletH / 3 - 2 * applet.margin
								- (int)(scaleY * (applet.thisModel.f(xValue, applet.a) - minY)),
								i + (int)step, appletH / 3 - 2 * applet.margin
								- (int)(scaleY * (applet.thisModel.f(xValue + step / scaleX, applet.a) - minY)));
						i = i + (int)step;
						xValue = (i - 2 * applet.margin) / scaleX + minX;
					}
				}
			}
			// Shows how to toggle outliers while the Mark Outlier box is ticked.
			if(applet.outlier.getState()) {
				g.setColor(Color.black);
				g.drawString("Click on a data point to mark as outlier. Click again to unmark.",
								 4 * applet.margin, 3 * applet.margin);
			}
		}

		/**
		 * Print version: draws the same graph and then the results text s, one line per
		 * newline-separated piece.
		 */
		public void paint(Graphics g, String s) {
			// Resizes the canvas to the full applet size so that the text below the graph strip
			// has room.
			setSize(appletW, appletH);
			g.setColor(Color.white);
			g.fillRect(0, 0, appletW, appletH / 3);
			g.setColor(Color.gray);
			g.drawLine(2 * applet.margin, appletH / 3 - 2 * applet.margin, 
					appletW - 2 * applet.margin, appletH / 3 - 2 * applet.margin);
			g.drawLine(2 * applet.margin, 2 * applet.margin, 2 * applet.margin, 
					appletH / 3 - 2 * applet.margin);
			Font f0 = g.getFont();
			String fn = f0.getName();
			g.setFont(new Font(fn, 0, applet.fontSize - 3));
			g.setColor(Color.gray);
			g.drawString("BioDataFit 1.02", 5, 10);
			g.drawString("labsite.example", appletW - 120, 10);
			g.setColor(Color.gray);
			g.setFont(new Font(fn, 0, applet.fontSize));
			g.setColor(Color.blue);
			g.drawString("X", appletW / 2 - applet.margin / 2, appletH / 3 - applet.margin);
			g.drawString("Y", applet.margin, appletH / 6);
			if(applet.x != null && applet.y != null) {
				double scaleX = applet.scale(applet.x, 2 * applet.margin, appletW - 2 * applet.margin), 
						scaleY = applet.scale(applet.y, 2 * applet.margin, appletH / 3 - 2 * applet.margin);
				int count = applet.x.length;
				double minX = MyMath.min(applet.x), minY = MyMath.min(applet.y);
				if(minX > 0) {
					minX = 0;
				}
				if(minY > 0) {
					minY = 0;
				}
				int x0 = -1, y0 = -1;
				for(int i = 0; i < count; i++) {
					x0 = 2 * applet.margin + (int)(scaleX * (applet.x[i] - minX));
					y0 = appletH / 3 - 2 * applet.margin - (int)(scaleY * (applet.y[i] - minY));
					g.setColor(Color.black);
					g.fillOval(x0 - 2, y0 - 2, 4, 4);
					if(applet.ol[i] > 0) {
						g.setColor(Color.red);
						g.drawLine(x0 - 4, y0 - 4, x0 + 2, y0 + 2);
						g.drawLine(x0 + 2, y0 - 4, x0 - 4, y0 + 2);
					}
				}
				g.setColor(Color.gray);
				if(applet.xposition > -1 && applet.yposition > -1) {
					g.drawString("(" + (float)((applet.xposition - 2 * applet.margin) / scaleX 
										+ minX) + ","
										+ (float)((appletH / 3 - 2 * applet.margin - applet.yposition) 
										/ scaleY + minY) + ")", applet.xposition + 5, applet.yposition - 5);
				}
				if(applet.thisModel != null && applet.a != null) {
					double maxX = MyMath.max(applet.x);
					int i = 2 * applet.margin;
					double xValue = (i - 2 * applet.margin) / scaleX + minX;
					double step = 2.;
					while(i < 2 * applet.margin + (int)(scaleX * (maxX - minX)) + 5) {
						g.drawLine(i, appletH / 3 - 2 * applet.margin
								- (int)(scaleY * (applet.thisModel.f(xValue, applet.a) - minY)),
								i + (int)step, appletH / 3 - 2 * applet.margin
								- (int)(scaleY * (applet.thisModel.f(xValue + step / scaleX, applet.a) - minY)));
						i = i + (int)step;
						xValue = (i - 2 * applet.margin) / scaleX + minX;
					}
				}
			}
			StringTokenizer st = new StringTokenizer(s, "\n");
			String ss;
			// Text starts 24 px below the graph strip and moves down 12 px per line, in a font 3
			// points smaller than the base size.
			int y = 24;
			g.setFont(new Font(fn, 0, applet.fontSize - 3));
			while(st.hasMoreTokens()) {
				ss = st.nextToken();
				g.drawString(ss, applet.margin + 20, 
					    applet.margin + appletH / 3 + y);
				y += 12;
			}
		}

	}

	/** A Canvas component displaying the selected model,
	 *and, in red, the general shape of the graphic representation of the model.
	 */
	public static class ModelCanvas extends Canvas {

		/**
		 * Recomputed from the Choice in every paint; the field just holds the current selection.
		 */
		private int index;
		private String[] formulae;
		private double[][] sample;
		private final IC50Applet applet;

		public ModelCanvas(final IC50Applet applet) {
			this.applet = applet;
			formulae =
				new String[] {"a + (b-a) / (1+10^((x - c)d))",
									"a + (b - a) / (1 + (x / c)^d)",
									"a + (b - a) / (1 + 10^(x - c))",
									"a + (b - a) / (1 + x / c)", 
									"a x + b", "a x", "a x^2 + b x + c",
									"a / (1 + x / b)",
									"a x / ( x + b)",
									"a exp (-b x) + c",
									"a (1 - exp (-b x))",
									"a exp (b x)"};
			// One row per models entry, in the same order, each with 21 y values that sketch the
			// curve shape. The values are in units multiplied by yStep pixels.
			sample = new double[][] { {2., 2.7, 4.5, 6.8, 9.0, 11., 12.6, 13.9, 14.9, 15.8, 16.4, 16.9, 17.3, 17.7, 18., 18.2, 18.4, 18.6, 18.7, 18.8, 18.9},
											  {2.7, 6.1, 14.3, 18.9, 19.9, 20., 20., 20., 20., 20., 20., 20., 20., 20., 20., 20., 20., 20., 20., 20., 20.},
										      {2., 5., 7.1, 8.8, 10., 11., 11.8, 12.5, 13.1, 13.6, 14., 14.4, 14.7, 15., 15.3, 15.5, 15.7, 15.9, 16.1, 16.3, 16.4},
											  {5., 8.3, 12.7, 16.4, 18.5, 19.4, 19.8, 19.9, 20., 20., 20., 20., 20., 20., 20., 20., 20., 20., 20., 20., 20.},
											  {2., 2.8, 3.5, 4.3, 5., 5.8, 6.5, 7.3, 8., 8.8, 9.5, 10.3, 11., 11.8, 12.5, 13.3, 14., 14.8, 15.5, 16.3, 17.}, 
											  {0., 0.8, 1.5, 2.3, 3., 3.8, 4.5, 5.3, 6., 6.8, 7.5, 8.3, 9., 9.8, 10.5, 11.3, 12., 12.8, 13.5, 14.3, 15.}, 
											  {2.5, 2.2, 2.1, 2., 2.1, 2.2, 2.5, 2.8, 3.3, 3.8, 4.5, 5.2, 6.1, 7.0, 8.1, 9.2, 10.5, 11.8, 13.3, 14.8, 16.5}, 
											  {20., 16.7, 14.3, 12.5, 11.1, 10., 9.1, 8.3, 7.7, 7.1, 6.7, 6.3, 5.9, 5.6, 5.3, 5.0, 4.8, 4.5, 4.3, 4.2, 4.}, 
											  {0., 1.8, 3.3, 4.6, 5.7, 6.7, 7.5, 8.2, 8.9, 9.5, 10.0, 10.5, 10.9, 11.3, 11.7, 12.0, 12.3, 12.6, 12.9, 13.1, 13.3}, 
											  {20., 16.7, 14.1, 11.9, 10.1, 8.6, 7.4, 6.4, 5.6, 5.0, 4.4, 4.0, 3.6, 3.3, 3.1, 2.9, 2.7, 2.6, 2.5, 2.4, 2.3},
											  {0., 3.6, 6.6, 9., 11., 12.6, 14., 15.1, 16., 16.7, 17.3, 17.8, 18.2, 18.5, 18.8, 19., 19.2, 19.3, 19.5, 19.6, 19.6}, 
											  {2., 2.4, 3., 3.6, 4.5, 5.4, 6.6, 8.1, 9.9, 12.1, 14.8, 18.1, 22.0, 26.9, 32.9, 40.2, 49.1, 59.9, 73.2, 89.4, 109.2}};
		}

		public void update(Graphics g) {
			paint(g);
		}

		public void paint(Graphics g) {
			g.setColor(Color.lightGray);
			// The left quarter shows the formula text; the white region to its right holds the red
			// sketch.
			g.fillRect(0, 0, appletW / 4, appletH / 6);
			g.setColor(Color.black);
			Font f0 = g.getFont();
			String fn = f0.getName();
			g.setFont(new Font(fn, 0, applet.fontSize - 2));
			g.setColor(Color.black);
			g.drawString("Model details:", 3, 20);
			index = applet.model.getSelectedIndex();
			g.drawString(formulae[index], 3, 40);
			g.setColor(Color.white);
			g.fillRect(appletW / 4, 0, appletW / 2, appletH / 6);
			g.setColor(Color.black);
			g.drawLine(appletW / 4 + applet.margin, appletH / 6 - applet.margin,
						  appletW / 2 - applet.margin, appletH / 6 - applet.margin);
			g.drawLine(appletW / 4 + applet.margin, appletH / 6 - applet.margin,
						 appletW / 4 + applet.margin, applet.margin);
			g.setColor(Color.red);
			// Integer steps: (150-30)/21 gives 5 px per sample horizontally, and (83-30)/21 gives
			// 2 px per unit vertically.
			int xStep = (appletW / 4 - 2 * applet.margin) / sample[0].length;
			int yStep = (appletH / 6 - 2 * applet.margin) / sample[0].length;
			for(int i = 0; i < sample[0].length - 1; i++) {
				g.drawLine(appletW / 4 + applet.margin + i * xStep,
							  appletH / 6 - applet.margin - (int)(sample[index][i] * yStep),
							  appletW / 4 + applet.margin + (i + 1) * xStep,
							  appletH / 6 - applet.margin - (int)(sample[index][i + 1] * yStep));
			}
		}
	}

	/**
	 * Everything fits on one page, so any page index above 0 is reported as missing.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) {
		if(pageIndex > 0) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2 = (Graphics2D)g;
		// Moves the origin to the printable area so the graph is not clipped by the page margins.
		g2.translate(pf.getImageableX(), pf.getImageableY());
		canv.paint(g2, ta2.getText());
		return PAGE_EXISTS;
	}

	public void printCanvas() {
		PrinterJob pj = PrinterJob.getPrinterJob();
		Paper p = new Paper();
		PageFormat pf = pj.defaultPage();
		p.setSize(pf.getWidth(), pf.getHeight());
		// Sets a 600 by 600 point printable area at 10,10; the page dialog can still change it.
		p.setImageableArea(10, 10, 600, 600);
		pf.setPaper(p);
		PageFormat chosen = pj.pageDialog(pf);
		// pageDialog hands back the same PageFormat when the dialog is cancelled.
		if(chosen == pf) {
			return;
		}
		// Prints with the format the user chose, so print() receives that format's imageable
		// origin.
		pj.setPrintable(this, chosen);
		try {
			pj.print();
		} catch(PrinterException pe) {
			Err err = new Err("Warning: printing failed. " + pe.getMessage());
			err.show();
			err.pack();
		}
	}

	public static void main(String[] args) {
		// Standalone launch: there is no applet container, so init must be called by hand before
		// the frame is shown.
		IC50Applet app = new IC50Applet();
		Frame frm = new Frame();
		frm.addWindowListener(new WindowAdapter() {

				  public void windowClosing(WindowEvent we) {
					 frm.dispose();
				 }
		 });
		frm.setTitle("BioDataFit");
		frm.add(app, BorderLayout.CENTER);
		app.init();
		frm.setSize(appletW, appletH);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the frame on the screen using its set size.
		frm.setLocation((d.width - frm.getSize().width) / 2, 
				(d.height - frm.getSize().height) / 2);
		frm.setVisible(true);
		frm.setIconImage(Toolkit.getDefaultToolkit().getImage("icon.gif"));
	}

}
