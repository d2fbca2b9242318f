/**
 * Static numeric helpers over plain double and int arrays: descriptive statistics, correlation and
 * chi-square tests, cube and cube-root transforms, matrix comparison, histograms and in-place
 * quicksort. The statistics build on dot_product and mean, so variance, std and pearson use
 * population formulas of the form E[x·y] − E[x]E[y]. The sort entry points run recursive
 * quicksorts over the inclusive range 0..length−1. The key-by variants apply every swap to
 * companion arrays as well, so parallel arrays stay aligned. Many helpers overwrite their argument
 * and return that same array instead of a copy.
 */
public class MyMath {
    public static double[][] transpose(double[][] A) {
        // The result has A[0].length rows and A.length columns, so A needs at least one row and
        // every row must be at least as long as row 0.
        double[][] R = new double[A[0].length][A.length];
        for (int i = 0; i < A[0].length; i++) {
            for (int j = 0; j < A.length; j++)
                R[i][j] = A[j][i];
        }
        return R;
    }

    public static double mean(double[] A) {
        double R = 0;
        // An empty array yields 0 instead of dividing by zero.
        if (A.length > 0) {
            for (int i = 0; i < A.length; i++)
                R += A[i];
            R /= A.length;
        }
        return R;
    }

    public static double dot_product(double[] A, double[] B) {
        double R = 0.0;
        // When the lengths differ or the arrays are empty the result is 0, so a mismatch is not
        // signalled.
        if ((A.length == B.length) && (A.length > 0)) {
            for (int i = 0; i < A.length; i++)
                R += A[i] * B[i];
        }
        return R;
    }

    public static double std(double[] A) {
        double R = 0.0;
        // Square root of the same population variance that variance computes.
        R = Math.sqrt(dot_product(A, A) / A.length - mean(A) * mean(A));
        return R;
    }

    public static double variance(double[] A) {
        double R = 0.0;
        // Population variance, the sum of squares over n minus the squared mean; for {1, 3} that
        // is 10/2 − 4 = 1.
        R = dot_product(A, A) / A.length - mean(A) * mean(A);
        return R;
    }

    public static double[] normalize(double[] A) {
        double[] R;
        // Scales A in place by its root mean square, sqrt(sum of squares / n), and returns A
        // itself; {3, 4} has RMS sqrt(12.5) ≈ 3.536 and becomes about {0.849, 1.131}.
        double nor = dot_product(A, A);
        for (int i = 0; i < A.length; i++) {
            A[i] /= Math.sqrt(nor / A.length);
        }
        R = A;
        return R;
    }

    /**
     * Pearson chi-square statistic for a 2×k table whose rows are A and B; B must be at least as
     * long as A.
     */
    public static double chiSquare(double[] A, double[] B) {
        double sumA = 0.0;
        double sumB = 0.0;
        double[] sumAll = new double[A.length];
        double R = 0.0;
        for (int i = 0; i < A.length; i++) {
            sumA += A[i];
            sumB += B[i];
            sumAll[i] = A[i] + B[i];
        }
        // a is A's share of the grand total, so the expected count in column i is the column total
        // times a (times b for B). For A={10,20}, B={30,40}: a=0.3, expected counts 12, 18 and 28,
        // 42, statistic ≈ 0.333+0.222+0.143+0.095 ≈ 0.79.
        double a = sumA / (sumA + sumB);
        double b = 1 - a;
        for (int i = 0; i < A.length; i++) {
            R += ((A[i] - sumAll[i] * a) * (A[i] - sumAll[i] * a) / (sumAll[i] * a) + (B[i] - sumAll[i] * b) * (B[i] - sumAll[i] * b) / (sumAll[i] * b));
        }
        return R;
    }

    public static boolean chiSquare(double[] A, double[] B, boolean flag) {
        // True when the chi-square statistic exceeds 3.84; flag only selects this overload.
        if (chiSquare(A, B) > 3.84) {
            return (true);
        } else return (false);
    }

    /**
     * Element-wise A[i]/B[i] sized by A; zero divisors follow double rules and give infinities or
     * NaN.
     */
    public static double[] array_divid(double[] A, double[] B) {
        double[] R = new double[A.length];
        for (int i = 0; i < A.length; i++)
            R[i] = A[i] / B[i];
        return R;
    }

    /**
     * Same as array_divid, but each quotient is made non-negative.
     */
    public static double[] array_dividABS(double[] A, double[] B) {
        double[] R = new double[A.length];
        for (int i = 0; i < A.length; i++)
            R[i] = Math.abs(A[i] / B[i]);
        return R;
    }

    /**
     * Quicksort on the inclusive range p..r with the middle element as pivot: i and j sweep inward
     * and swap out-of-place pairs, then each side is sorted recursively. The i<r and j>p guards
     * keep the scans inside the range.
     */
    public static void QuickSort(double[] A, int p, int r) {
        int i = p;
        int j = r;
        double x;
        if (r > p) {
            x = A[(p + r) / 2];
            while (i <= j) {
                while ((i < r) && (A[i] < x))
                    i++;
                while ((j > p) && (A[j] > x))
                    j--;
                if (i <= j) {
                    swap(A, i, j);
                    i++;
                    j--;
                }
            }
            if (p < j) QuickSort(A, p, j);
            if (i < r) QuickSort(A, i, r);
        }
    }

    public static void swap(double[] arr, int i, int j) {
        double tn = arr[i];
        arr[i] = arr[j];
        arr[j] = tn;
    }

    /**
     * Same algorithm as the double version, for int arrays.
     */
    public static void QuickSort(int[] A, int p, int r) {
        int i = p;
        int j = r;
        int x;
        if (r > p) {
            x = A[(p + r) / 2];
            while (i <= j) {
                while ((i < r) && (A[i] < x))
                    i++;
                while ((j > p) && (A[j] > x))
                    j--;
                if (i <= j) {
                    swap(A, i, j);
                    i++;
                    j--;
                }
            }
            if (p < j) QuickSort(A, p, j);
            if (i < r) QuickSort(A, i, r);
        }
    }

    /**
     * Sorts by the int keys in A and applies each swap to L too, so L[k] stays paired with A[k];
     * equal keys may change their relative order.
     */
    public static void QuickSortBbyA(String[] L, int[] A, int p, int r) {
        int i = p;
        int j = r;
        int x;
        if (r > p) {
            x = A[(p + r) / 2];
            while (i <= j) {
                while ((i < r) && (A[i] < x))
                    i++;
                while ((j > p) && (A[j] > x))
                    j--;
                if (i <= j) {
                    swapBbyA(L, A, i, j);
                    i++;
                    j--;
                }
            }
            if (p < j) QuickSortBbyA(L, A, p, j);
            if (i < r) QuickSortBbyA(L, A, i, r);
        }
    }

    /**
     * Same pairing scheme as the String version, with a double companion array.
     */
    public static void QuickSortBbyA(double[] L, int[] A, int p, int r) {// sort L by A
        int i = p;
        int j = r;
        int x;
        if (r > p) {
            x = A[(p + r) / 2];
            while (i <= j) {
                while ((i < r) && (A[i] < x))
                    i++;
                while ((j > p) && (A[j] > x))
                    j--;
                if (i <= j) {
                    swapBbyA(L, A, i, j);
                    i++;
                    j--;
                }
            }
            if (p < j) QuickSortBbyA(L, A, p, j);
            if (i < r) QuickSortBbyA(L, A, i, r);
        }
    }

    /**
     * Here the keys are doubles and L follows their order.
     */
    public static void QuickSortBbyA(String[] L, double[] A, int p, int r) {// sort L by A
        int i = p;
        int j = r;
        double x;
        if (r > p) {
            x = A[(p + r) / 2];
            while (i <= j) {
                while ((i < r) && (A[i] < x))
                    i++;
                while ((j > p) && (A[j] > x))
                    j--;
                if (i <= j) {
                    swapBbyA(L, A, i, j);
                    i++;
                    j--;
                }
            }
            if (p < j) QuickSortBbyA(L, A, p, j);
            if (i < r) QuickSortBbyA(L, A, i, r);
        }
    }

    public static void QuickSortBCbyA(String[] a, double[] b, int[] A, int p, int r) {
        int i = p;
        int j = r;
        int x;
        if (r > p) {
            // A is the key here. The a and b arrays are permuted the same way as A.
            x = A[(p + r) / 2];
            while (i <= j) {
                while ((i < r) && (A[i] < x))
                    i++;
                while ((j > p) && (A[j] > x))
                    j--;
                if (i <= j) {
                    swapBCbyA(a, b, A, i, j);
                    i++;
                    j--;
                }
            }
            if (p < j) QuickSortBCbyA(a, b, A, p, j);
            if (i < r) QuickSortBCbyA(a, b, A, i, r);
        }
    }

    public static void swap(int[] arr, int i, int j) {
        int tn = arr[i];
        arr[i] = arr[j];
        arr[j] = tn;
    }

    /**
     * Swaps positions i and j in both arrays so the pair at each index stays together.
     */
    public static void swapBbyA(String[] a, int[] b, int i, int j) {
        int tn = b[i];
        b[i] = b[j];
        b[j] = tn;
        String to = a[i];
        a[i] = a[j];
        a[j] = to;
    }

    public static void swapBbyA(double[] a, int[] b, int i, int j) {
        int tn = b[i];
        b[i] = b[j];
        b[j] = tn;
        double to = a[i];
        a[i] = a[j];
        a[j] = to;
    }

    public static void swapBbyA(String[] a, double[] b, int i, int j) {
        double to = b[i];
        b[i] = b[j];
        b[j] = to;
        String t = a[i];
        a[i] = a[j];
        a[j] = t;
    }

    public static void swapBCbyA(String[] a, double[] b, int[] c, int i, int j) {
        int tn = c[i];
        c[i] = c[j];
        c[j] = tn;
        String t = a[i];
        a[i] = a[j];
        a[j] = t;
        double to = b[i];
        b[i] = b[j];
        b[j] = to;
    }

    public static void sort(double[] A) {
        // An empty array gives r = −1, so the r > p test makes the call a no-op.
        QuickSort(A, 0, A.length - 1);
    }

    public static void sort(int[] A) {
        QuickSort(A, 0, A.length - 1);
    }

    public static void sortBbyA(String[] L, int[] A) {
        QuickSortBbyA(L, A, 0, A.length - 1);
    }

    public static void sortBbyA(String[] L, double[] A) {
        QuickSortBbyA(L, A, 0, A.length - 1);
    }

    public static void sortBbyA(double[] L, int[] A) {
        QuickSortBbyA(L, A, 0, A.length - 1);
    }

    /**
     * c is the key; a and b are reordered to follow it.
     */
    public static void sortBCbyA(String[] a, double[] b, int[] c) {
        QuickSortBCbyA(a, b, c, 0, c.length - 1);
    }

    /**
     * Sorts A in place, splits it into P consecutive chunks whose bounds come from integer
     * division, and returns each chunk's mean. For length 10 and P=3 the chunks are indices 0–2,
     * 3–5 and 6–9. Chunks are filled only for 1 < P < length; P=1 gives the overall mean, and any
     * other P leaves zeros.
     */
    public static double[] array_percentile(double[] A, int P) {
        double[] R = new double[P];
        double[] p;
        sort(A);
        if ((P > 1) && (P < A.length)) {
            for (int i = 0; i < P; i++) {
                p = sub_array(A, i * A.length / P, (i + 1) * A.length / P - 1);
                R[i] = mean(p);
            }
        }
        if (P == 1) {
            R[0] = mean(A);
        }
        return R;
    }

    public static double[] sub_array(double[] A, int i, int j) {
        double[] R;
        // Copies the inclusive range i..j; j = i−1 gives an empty array.
        R = new double[j - i + 1];
        for (int k = 0; k < R.length; k++)
            R[k] = A[k + i];
        return R;
    }

    public static double cube(double a) {
        return (a * a * a);
    }

    public static double[] cube(double[] a) {
        // Cubes each element in place and returns the same array.
        for (int i = 0; i < a.length; i++)
            a[i] = cube(a[i]);
        return (a);
    }

    public static double[][] cube(double[][] a) {
        for (int i = 0; i < a.length; i++) {
            // Every row is walked to a[0].length, so rows must be at least that long.
            for (int j = 0; j < a[0].length; j++)
                a[i][j] = cube(a[i][j]);
        }
        return a;
    }

    public static double cube_root(double a) {
        double r = 0;
        // The starting guess is the fourth root for positive a and −sqrt(|a|) otherwise, so its
        // sign already matches a.
        if (a > 0) {
            r = Math.sqrt(Math.sqrt(a));
        } else {
            r = -Math.sqrt(Math.abs(a));
        }
        // Zero returns at once because the Newton step divides by r squared.
        if (r == 0) return (r);
        // Newton iteration on r^3 - a
        while (Math.abs((cube(r) - a) / 3 / r / r) > 0.000001) {
            r -= (cube(r) - a) / 3 / r / r;
        }
        return (r);
    }

    public static double[] cube_root(double[] a) {
        for (int i = 0; i < a.length; i++)
            a[i] = cube_root(a[i]);
        return (a);
    }

    public static double[][] cube_root(double[][] a) {
        // Column by column, in place.
        for (int j = 0; j < a[0].length; j++) {
            for (int i = 0; i < a.length; i++) {
                a[i][j] = cube_root(a[i][j]);
            }
        }
        return a;
    }

    public static double pearson(double[] a, double[] b) {
        double na = a.length;
        // Population covariance over the product of the population standard deviations; a constant
        // input makes the denominator 0.
        return ((dot_product(a, b) / na - mean(a) * mean(b)) / (Math.sqrt(variance(a) * variance(b))));
    }

    public static double pearson_a(double[] a, double[] b) {
        return (Math.abs(pearson(a, b)));
    }

    /**
     * Confidence interval for a correlation r from n samples, with Z multiplying the standard
     * error 1/sqrt(n−3).
     */
    public static double[] pearson_civ(double r, int n, double Z) {
        double[] CI = new double[2];
        double[] re = new double[2];
        // n < 3 or r outside 0..1 returns the interval [0, 1]; r = 1 would divide by zero in the
        // transform, so it returns [1, 1].
        if (n < 3 | r > 1 | r < 0) {
            re[0] = 0;
            re[1] = 1;
            return (re);
        }
        if (r == 1) {
            re[0] = 1;
            re[1] = 1;
            return (re);
        }
        // Fisher z-transform, interval, then back-transform
        CI[0] = 0.5 * Math.log((1 + r) / (1 - r)) - Z / Math.sqrt(n - 3.0);
        CI[1] = 0.5 * Math.log((1 + r) / (1 - r)) + Z / Math.sqrt(n - 3.0);
        // The back-transform is tanh. For r=0.5, n=28, Z=1.96: z≈0.549, ±0.392 gives 0.157..0.941,
        // which maps back to about 0.156..0.736.
        re[0] = (Math.exp(2 * CI[0]) - 1) / (Math.exp(2 * CI[0]) + 1);
        re[1] = (Math.exp(2 * CI[1]) - 1) / (Math.exp(2 * CI[1]) + 1);

        return (re);
    }

    /**
     * Row i of the copy is input row idex[i]; with Full the columns are reordered by idex too,
     * which needs a square matrix and an idex that covers every column.
     */
    public static double[][] sort_matrix(int[] idex, double[][] in, boolean Full) {
        double[][] R = new double[in.length][in[0].length];
        for (int i = 0; i < in.length; i++) {
            for (int j = 0; j < in[0].length; j++) {
                if (Full) {
                    R[i][j] = in[idex[i]][idex[j]];
                } else {
                    R[i][j] = in[idex[i]][j];
                }
            }
        }
        return (R);
    }

    public static double cmp_matrix(double[][] a, double[][] b, double cutoff) {
        double re = 0.0;
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a[0].length; j++) {
                // Counts entries that differ by less than cutoff; dividing by a.length squared
                // makes this the fraction of entries only when the matrices are square.
                if (Math.abs(a[i][j] - b[i][j]) < cutoff) {
                    re++;
                }
            }
        }
        re = re / a.length / a.length;
        return (re);
    }

    public static double cmp_matrixP(double[][] a, double[][] b) {
        double re = 0.0;
        double[] i1 = new double[a[0].length];
        double[] i2 = new double[b[0].length];
        double[] ere = new double[a.length];
        // Mean of the row-by-row Pearson correlations between a and b.
        for (int i = 0; i < ere.length; i++) {
            i1 = a[i];
            i2 = b[i];
            ere[i] = pearson(i1, i2);
        }
        re = mean(ere);
        return (re);
    }

    public static double cmp_matrixD(double[][] a, double[][] b) {
        double up = 0.0;
        double sum = 0.0;
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a[0].length; j++) {
                up += Math.abs(a[i][j] - b[i][j]);
                sum += Math.abs(a[i][j]) + Math.abs(b[i][j]);
            }
        }
        // Equal to 1 − Σ|a−b| / Σ(|a|+|b|): identical matrices give 1, a=1 against b=−1 gives 0,
        // and all-zero inputs give 0/0 = NaN.
        return (1 - up / sum);
    }

    public static double normal_dis(double x, double u, double v) {
        double re = 0.0;
        // Normal density at x with mean u and standard deviation v.
        re = 1.0 / Math.sqrt(2 * Math.PI) / v * Math.exp(-(x - u) * (x - u) / 2 / v / v);
        return (re);
    }

    public static double min(double[] array) {
        // array[0] seeds the scan, so an empty array throws.
        double re = array[0];
        for (int i = 1; i < array.length; i++) {
            re = Math.min(re, array[i]);
        }
        return (re);
    }

    public static double max(double[] array) {
        double re = array[0];
        for (int i = 1; i < array.length; i++) {
            re = Math.max(re, array[i]);
        }
        return (re);
    }

    public static double[][] histogram(double[] array, double Bin) {
        double[][] re;
        // Bins start at multiples of Bin from round(min/Bin), and n covers the rounded span. For
        // {0.3, 1.2, 2.9} with Bin 1: n = round(2.6)+1 = 4 and ori = 0, giving bins [0,1), [1,2),
        // [2,3) and [3,4) with counts 1, 1, 1, 0.
        int n = (int) Math.abs(Math.round((max(array) - min(array)) / Bin)) + 1;
        int ori = (int) Math.round(min(array) / Bin);
        re = histogram(array, ori, ori + n - 1, Bin);
        return (re);
    }

    public static double[][] histogram(double[] array, int ori, int end, double Bin) {
        // Each row holds [bin start, count] for bins ori..end. Bins are half-open, so a value
        // equal to a bin's upper edge is counted in the next bin.
        double[][] re = new double[end - ori + 1][2];
        for (int i = 0; i < end - ori + 1; i++) {
            re[i][0] = (ori + i) * Bin;
            for (int j = 0; j < array.length; j++) {
                if (array[j] >= re[i][0] & array[j] < re[i][0] + Bin) re[i][1]++;
            }
        }
        return (re);
    }
}
