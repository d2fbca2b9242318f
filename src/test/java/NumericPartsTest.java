/*
 * Unit checks for Matrix, AllModels' linear algebra, weight normalising and iteration schemes,
 * VectorDouble, Numeric formatting, and MyMath's statistics, sorts and matrix comparisons. Each
 * expected value is worked by hand from small inputs, many of them on the exact line held in line.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumericPartsTest {

	private static final double E = 1e-9;
	/**
	 * The points lie exactly on y = 2x + 1, so the least-squares parameters are {2, 1}.
	 */
	private final AllModels line = new AllModels(0, new double[] {1, 2, 3, 4, 5}, new double[] {3, 5, 7, 9, 11});

	@Test
	public void matrixSolvesMultipliesAndTransposes() {
		Matrix a = new Matrix(2, 2, new double[][] {{0, 2}, {3, 1}});
		// The zero at a[0][0] forces a row swap: 3x + y = 5 and 2y = 4 give y = 2 and x = 1.
		Matrix x = Matrix.divide(new Matrix(2, 1, new double[][] {{4}, {5}}), a);
		assertArrayEquals(new double[] {1}, x.element[0], E);
		assertArrayEquals(new double[] {2}, x.element[1], E);
		Matrix b = new Matrix(2, 3, new double[][] {{1, 2, 3}, {4, 5, 6}});
		Matrix p = Matrix.multiply(b, b.transpose());
		// Entries of b·bᵀ are row dot products: 1+4+9 = 14, 4+10+18 = 32, 16+25+36 = 77.
		assertArrayEquals(new double[] {14, 32}, p.element[0], E);
		assertArrayEquals(new double[] {32, 77}, p.element[1], E);
		assertArrayEquals(new double[] {3, 6}, b.transpose().element[2], E);
	}

	@Test
	public void inverseAndDeterminant() {
		double[][] m = {{0, 2, 1}, {1, 1, 0}, {2, 0, 3}};
		// Expanding along the first row gives 0·3 − 2·3 + 1·(0 − 2) = −8. Fresh literals go to
		// each call, so m stays as written for the product check.
		assertEquals(-8, line.determinant(new double[][] {{0, 2, 1}, {1, 1, 0}, {2, 0, 3}}), E);
		double[][] inv = line.inverse(new double[][] {{0, 2, 1}, {1, 1, 0}, {2, 0, 3}});
		for(int i = 0; i < 3; i++) {
			for(int j = 0; j < 3; j++) {
				double sum = 0;
				for(int k = 0; k < 3; k++) {
					sum += m[i][k] * inv[k][j];
				}
				assertEquals(i == j ? 1 : 0, sum, E);
			}
		}
		double[][] singular = {{1, 2}, {2, 4}};
		assertEquals(0, line.determinant(new double[][] {{1, 2}, {2, 4}}), 0);
		assertEquals(0, line.determinant(new double[][] {{0, 1}, {0, 2}}), 0);
		// The inverse of a singular matrix is expected to be all zeros.
		for(double[] row : line.inverse(singular)) {
			assertArrayEquals(new double[2], row, 0);
		}
	}

	@Test
	public void normScalesTheWeightsToAMeanInverseSquareOfOne() {
		double[] s = line.norm(new double[] {1, 2});
		// For {1, 2} the scale c solves (1 + 1/4)/(2c²) = 1, so c² = 0.625 and s ≈ {0.791, 1.581}.
		// All-zero weights give ones.
		assertEquals(1, (1 / s[0] / s[0] + 1 / s[1] / s[1]) / 2, E);
		assertEquals(2, s[1] / s[0], E);
		assertArrayEquals(new double[] {1, 1}, line.norm(new double[2]), 0);
	}

	@Test
	public void otherIterationSchemesReachTheLeastSquaresLine() {
		double[] fit = {2, 1};
		double[][] p = {{1, 0}, {1, 0}, {1, 0}};
		// After 200 steps from {1, 0}, all three schemes must lie within 1e-6 of {2, 1}.
		for(int k = 0; k < 200; k++) {
			p[0] = line.iteration4(p[0]);
			p[1] = line.iteration(p[1]);
			p[2] = line.iteration3(p[2]);
		}
		for(double[] q : p) {
			assertArrayEquals(fit, q, 1e-6);
		}
		double[] start = {1.5, 0.5};
		double sse = line.SSE(start);
		assertTrue(line.SSE(line.iteration2(start, sse)) < sse);
		start = new double[] {2.5, 1};
		// From {2.5, 1} the expected step scales both parameters by 0.99.
		assertArrayEquals(new double[] {2.475, 0.99}, line.iteration2(start, line.SSE(start)), E);
	}

	@Test
	public void iteration7KeepsTheBestOfEachSweep() {
		double[] x = {0.5, 1, 1.5, 2, 2.5, 3, 4, 5, 6, 8}, y = new double[x.length];
		AllModels four = new AllModels(7, x, y);
		for(int i = 0; i < x.length; i++) {
			// The data are noise-free with c = 3.1, and the start is off in a and c.
			y[i] = four.f(x[i], new double[] {2, 18, 3.1, 1.5});
		}
		double[] p = four.iteration7(new double[] {2.2, 18, 3, 1.5});
		// These values are pinned to 1e-9, so a change in the factors iteration7 tries fails here.
		assertEquals(3 * 1.0132, p[2], E);
		assertEquals(1.5 * 1.0146, p[3], E);
	}

	@Test
	public void vectorDoubleGrowsAndGuardsItsCount() {
		VectorDouble v = new VectorDouble(2);
		for(int i = 0; i < 5; i++) {
			v.addElement(i * 1.5);
		}
		assertEquals(5, v.size());
		assertEquals(6, v.capacity());
		assertEquals(6, v.get(4), 0);
		try {
			// Index 5 is within the capacity of 6 but past the count of 5, and must still throw.
			v.elementAt(5);
			throw new AssertionError("index 5 of 5 elements");
		} catch(ArrayIndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void numericWritesTheSignColumnAndTruncates() {
		// 3.14159 to three places gives 3.141, so digits are cut rather than rounded. A positive
		// value gets a space where the sign would go.
		assertEquals("-3.141", new Numeric(-3.14159).toString(3));
		assertEquals(" 2.50", new Numeric(2.5).toString(2));
	}

	@Test
	public void statisticsAndCorrelation() {
		double[] a = {1, 2, 3, 4};
		assertEquals(2.5, MyMath.mean(a), E);
		// Population variance: squared deviations 2.25 + 0.25 + 0.25 + 2.25 = 5, divided by n = 4.
		assertEquals(1.25, MyMath.variance(a), E);
		assertEquals(Math.sqrt(1.25), MyMath.std(a), E);
		assertEquals(1, MyMath.pearson(a, new double[] {3, 5, 7, 9}), E);
		assertEquals(-1, MyMath.pearson(a, new double[] {4, 3, 2, 1}), E);
		double[] ci = MyMath.pearson_civ(0.5, 28, 1.96);
		// Fisher z interval: atanh(0.5) = ½ln3 and standard error 1/√(28 − 3) = 1/5, mapped back
		// with tanh.
		assertEquals(Math.tanh(0.5 * Math.log(3) - 1.96 / 5), ci[0], E);
		assertEquals(Math.tanh(0.5 * Math.log(3) + 1.96 / 5), ci[1], E);
		assertArrayEquals(new double[] {0, 1}, MyMath.pearson_civ(-0.2, 28, 1.96), 0);
		assertArrayEquals(new double[] {0, 1}, MyMath.pearson_civ(0.5, 2, 1.96), 0);
		assertArrayEquals(new double[] {1, 1}, MyMath.pearson_civ(1, 28, 1.96), 0);
	}

	@Test
	public void chiSquareAndItsTest() {
		double[] a = {10, 20}, b = {20, 10};
		// Read as a 2×2 table, every total is 30 and every expected cell 15, so the four cells of
		// 25/15 sum to 20/3.
		assertEquals(20.0 / 3, MyMath.chiSquare(a, b), E);
		assertTrue(MyMath.chiSquare(a, b, true));
		assertFalse(MyMath.chiSquare(new double[] {10, 11}, new double[] {11, 10}, true));
	}

	@Test
	public void sortsAndSortsByKey() {
		double[] d = {3, 1, 2, 5, 4, 1};
		MyMath.sort(d);
		assertArrayEquals(new double[] {1, 1, 2, 3, 4, 5}, d, 0);
		int[] key = {3, 1, 2};
		String[] names = {"c", "a", "b"};
		MyMath.sortBbyA(names, key);
		assertArrayEquals(new String[] {"a", "b", "c"}, names);
		assertArrayEquals(new int[] {1, 2, 3}, key);
		double[] values = {30, 10, 20};
		MyMath.sortBbyA(values, new int[] {3, 1, 2});
		assertArrayEquals(new double[] {10, 20, 30}, values, 0);
		names = new String[] {"c", "a", "b"};
		MyMath.sortBbyA(names, new double[] {0.3, 0.1, 0.2});
		assertArrayEquals(new String[] {"a", "b", "c"}, names);
		names = new String[] {"c", "a", "b"};
		MyMath.sortBCbyA(names, values = new double[] {30, 10, 20}, new int[] {3, 1, 2});
		assertArrayEquals(new String[] {"a", "b", "c"}, names);
		assertArrayEquals(new double[] {10, 20, 30}, values, 0);
	}

	@Test
	public void percentilesCubeRootsAndHistogram() {
		double[] d = {10, 9, 8, 7, 6, 5, 4, 3, 2, 1};
		assertArrayEquals(new double[] {2, 5, 8.5}, MyMath.array_percentile(d, 3), E);
		assertArrayEquals(new double[] {5.5}, MyMath.array_percentile(d, 1), E);
		assertEquals(-3, MyMath.cube_root(-27), 1e-5);
		assertEquals(2, MyMath.cube_root(8), 1e-5);
		// Each row is {bin start, count}: 0.1 and 0.4 fall in [0,1), 1.2 and 1.7 in [1,2), and 2.1
		// in [2,3).
		double[][] h = MyMath.histogram(new double[] {0.1, 0.4, 1.2, 1.7, 2.1}, 1);
		assertEquals(3, h.length);
		assertArrayEquals(new double[] {0, 2}, h[0], E);
		assertArrayEquals(new double[] {1, 2}, h[1], E);
		assertArrayEquals(new double[] {2, 1}, h[2], E);
	}

	@Test
	public void matrixComparisons() {
		double[][] a = {{1, 2}, {3, 4}}, b = {{1, 2.5}, {3, 4}};
		assertEquals(0.75, MyMath.cmp_matrix(a, b, 0.1), E);
		// 0.5 is the summed absolute difference, and 20.5 is the sum of all eight entries of a and
		// b.
		assertEquals(1 - 0.5 / 20.5, MyMath.cmp_matrixD(a, b), E);
		assertEquals(1, MyMath.cmp_matrixP(a, b), E);
	}
}
