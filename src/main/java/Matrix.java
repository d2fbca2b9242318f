/**
 * A rows by cols matrix of doubles, with the product, the transpose and the solution of a linear
 * system that ModelAbstract's iteration steps use.
 */
public class Matrix {

	public double element[][];

	public Matrix(int rows, int cols) {
		element = new double[rows][cols];
	}

	public Matrix(int rows, int cols, double values[][]) {
		// The array is kept as given, not copied, and rows and cols are not checked against it.
		element = values;
	}

	public Matrix transpose() {
		return new Matrix(element[0].length, element.length, MyMath.transpose(element));
	}

	public static Matrix multiply(Matrix A, Matrix B) {
		Matrix R = new Matrix(A.element.length, B.element[0].length);
		for(int i=0;i<A.element.length;i++)
			for(int j=0;j<B.element[0].length;j++)
				for(int k=0;k<B.element.length;k++)
					R.element[i][j] += A.element[i][k]*B.element[k][j];
		return R;
	}

	/**
	 * Returns the x that solves A x = b, by Gaussian elimination with partial pivoting on copies
	 * of A and b.
	 */
	public static Matrix divide(Matrix b, Matrix A) {
		int n = A.element.length, m = b.element[0].length;
		double a[][] = new double[n][];
		double x[][] = new double[n][];
		for(int i=0;i<n;i++){
			a[i] = A.element[i].clone();
			x[i] = b.element[i].clone();
		}
		for(int d=0;d<n;d++){
			int p = d;
			// With {{0,2},{3,1}} the pivot search picks row 1, since a zero a[0][0] would divide
			// by zero below.
			for(int i=d+1;i<n;i++) if(Math.abs(a[i][d])>Math.abs(a[p][d])) p=i;
			double t[] = a[d]; a[d] = a[p]; a[p] = t;
			// Each swap of a is matched in x, so every row of x stays paired with its equation.
			t = x[d]; x[d] = x[p]; x[p] = t;
			for(int i=d+1;i<n;i++){
				double factor = a[i][d]/a[d][d];
				for(int j=d;j<n;j++) a[i][j] -= factor*a[d][j];
				for(int j=0;j<m;j++) x[i][j] -= factor*x[d][j];
			}
		}
		for(int d=n-1;d>=0;d--)
			for(int j=0;j<m;j++){
				for(int k=d+1;k<n;k++) x[d][j] -= a[d][k]*x[k][j];
				// No check for a zero pivot: a singular A gives infinite or NaN entries, not an
				// exception.
				x[d][j] /= a[d][d];
			}
		return new Matrix(n, m, x);
	}
}
