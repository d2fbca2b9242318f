/*
 * Checks AllModels' analytic first and second parameter derivatives against central differences
 * for each listed model plus id 4. It also checks the fitted standard errors against the closed
 * forms of ordinary least squares.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ModelStatisticsTest {

	// AllModels ids of the model list, in its order, each with parameters where its derivatives
	// are defined and where Build Model's fit converges (WindowJobsTest)
	static final int[] IDS = {9, 7, 8, 5, 0, 1, 2, 6, 14, 10, 11, 12};
	static final double[][] PARAMS = {{2, 18, 0.7, 1.2}, {2, 18, 3, 1.5}, {2, 18, 0.7}, {2, 18, 3},
		{1.94, 0.15}, {3}, {0.5, -2, 3}, {10, 5}, {15, 2}, {18, 0.5, 2}, {20, 0.3}, {2, 0.2}};

	private static void near(String what, double expected, double actual) {
		// The tolerance is relative above 1 and absolute below it, e.g. 1e-4 for an expected 0.5
		// and 0.02 for 200.
		assertEquals(what, expected, actual, 1e-4 * Math.max(1, Math.abs(expected)));
	}

	@Test
	public void derivativesAgreeWithCentralDifferences() {
		// the last case is id 4, A + (B-A)*[1 + x/C]^(-D), which the list does not offer
		for(int m = 0; m <= IDS.length; m++) {
			int id = m < IDS.length ? IDS[m] : 4;
			AllModels model = new AllModels(id, new double[1], new double[1]);
			double[] p = m < IDS.length ? PARAMS[m] : new double[] {2, 18, 3, 1.5};
			for(double x : new double[] {0.5, 1.3, 2.7}) {
				double[] fp = model.fp(x, p);
				double[][] fp2 = model.fp2(x, p);
				assertEquals(p.length, fp.length);
				assertEquals(p.length, fp2.length);
				for(int i = 0; i < p.length; i++) {
					// The step grows with the parameter, and the central difference (f(p+h) −
					// f(p−h))/2h has an error of order h².
					double h = 1e-6 * Math.max(1, Math.abs(p[i]));
					double[] up = p.clone(), down = p.clone();
					up[i] += h;
					down[i] -= h;
					String where = "id " + id + " x " + x + " param " + i;
					near(where, (model.f(x, up) - model.f(x, down)) / 2 / h, fp[i]);
					for(int j = 0; j < p.length; j++) {
						// Row i of fp2 is compared with the change of the whole gradient along
						// parameter i, so fp2[i][j] must equal ∂²f/∂p_i∂p_j.
						near(where + "," + j, (model.fp(x, up)[j] - model.fp(x, down)[j]) / 2 / h, fp2[i][j]);
					}
				}
			}
		}
	}

	@Test
	public void standardErrorsAgreeWithLeastSquares() {
		double[] x = {1, 2, 3, 4, 5, 6, 7, 8};
		double[] y = {3.1, 5.8, 9.2, 11.9, 15.1, 17.8, 21.2, 24.1};
		double sxx = 0, sx2 = 0;
		for(double v : x) {
			// With a mean of 4.5, sxx = 2(12.25 + 6.25 + 2.25 + 0.25) = 42 and sx2 = 204.
			sxx += (v - 4.5) * (v - 4.5);
			sx2 += v * v;
		}

		AllModels through0 = new AllModels(1, x, y);
		double[] a = through0.findModel(through0.init(x, y));
		// Through the origin the slope is Σxy/Σx², with standard error σ/√Σx².
		near("a x", MyMath.dot_product(x, y) / sx2, a[0]);
		near("se a x", through0.sigma(a) / Math.sqrt(sx2), through0.stdError(a)[0]);

		AllModels line = new AllModels(0, x, y, new double[8]);
		a = line.findModel(line.init(x, y));
		double[] se = line.stdError(a);
		double sigma = line.sigma(a);
		near("se a", sigma / Math.sqrt(sxx), se[0]);
		// The slope has error σ/√sxx and the intercept σ·√(Σx²/(n·sxx)).
		near("se b", sigma * Math.sqrt(sx2 / x.length / sxx), se[1]);
	}
}
