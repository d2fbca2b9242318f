/**
 * A curve model: its value at x, and its first and second derivatives with respect to the
 * parameters.
 */
public interface Model {
	public double f(double x, double[] params);

	public double[] fp(double x, double[] params);

	/**
	 * fp2[i][j] is the derivative of fp[j] with respect to parameter i.
	 */
	public double[][] fp2(double x, double[] params);
}
