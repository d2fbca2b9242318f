/**
 * Evaluates one of several curve models picked by an integer id, along with what a fitting routine
 * needs from it: f gives the value, fp the gradient with respect to the parameters, fp2 the
 * second-derivative matrix, and init starting guesses from the data. Every method switches on the
 * same id and keeps one parameter order per model, so params[k] means the same thing in all of
 * them. For each listed id, fp and init return getDf(id)+1 values and fp2 returns a square matrix
 * of that size. ic50 and ic50std turn fitted parameters into a characteristic x value and its
 * standard error. An id with no case yields y = 0, empty arrays and a df of -2.
 */
public class AllModels extends ModelAbstract {
    /**
     * Selects the model in every switch of this class and is set only by the constructors, so an
     * instance always describes one curve family.
     */
    private int id;
    /**
     * Parameter count minus one for this model, computed once from id in the constructors and
     * returned by getDf().
     */
    private int df;

    /**
     * Stores references to the caller's arrays, so later changes to them are seen here, and passes
     * std through the parent's norm before keeping it.
     */
    public AllModels(int id, double[] datax, double[] datay, double[] std) {
        this.id = id;
        this.datax = datax;
        this.datay = datay;
        // id must already be assigned here because getDf reads it; an id with no case leaves df at
        // -2.
        df = getDf(this.id);
        this.std = norm(std);
    }
    /**
     * Unit weights, as ModelAbstract(double[], double[]) gives.
     */
    public AllModels(int id, double[] datax, double[] datay) {
        this.id = id;
        this.datax = datax;
        this.datay = datay;
        df = getDf(this.id);
        // One weight per x value, all 1.0, so every point counts equally; the array is sized from
        // datax.
        std = new double[datax.length];
        for (int i = 0; i < datax.length; i++) {
            std[i] = 1.0;
        }
    }
    /**
     * Evaluates the selected model at x; params must hold at least getDf()+1 values, in the order
     * of the formula comments (for id 4: A, B, C, D). Example for id 5 with A=0, B=100, C=10: at
     * x=10 the denominator is 2, so y = 0 + 100/2 = 50, and the midpoint sits at x = C.
     */
    public double f(double x, double[] params) {
        // Stays 0.0 when id matches no case.
        double y = 0.0;  
        switch (id) {
            // y=ax+b
            case 0:
                y = params[0]*x + params[1];
                break;
            // y=ax
            case 1:
                y = params[0]*x;
                break;
            // y = ax^2 + bx + c
            case 2:
                y = params[0]*x*x + params[1]*x + params[2];
                break;
            // y= a/(1+kx)
            case 3:
                // Where 1+kx is 0 (x = -1/k) the double division gives an infinity or NaN, not an
                // exception.
                y = params[0]/(1+params[1]*x);
                break;
            // A + (B-A)*[1 + x/C]^(-D)
            case 4:
                // Math.pow gives NaN for a negative base with a non-integer D, so the base 1+x/C
                // has to stay positive for a finite result.
                y = params[0] + (params[1]-params[0])*Math.pow((1+x/params[2]),-params[3]);
                break;
            // A + (B - A)/(1 + x / C )
            case 5: 
                y = params[0] + (params[1]-params[0])/(1+x/params[2]);
                break;
            // U/(1+IC/C)
            case 6:
                y = params[0]/(1+x/params[1]);
                break;
            // A + (B - A)/(1 + [x/C]^D )
            case 7:
                // x/C below zero with a non-integer D also makes Math.pow return NaN.
                y = params[0] + (params[1]-params[0])/(1+Math.pow(x/params[2],params[3]));
                break;
            // A + (B - A)/{1 + 10^[x - C]}
            case 8:
                // At x = C the power is 1, so y is exactly the mean of A and B.
                y = params[0] + (params[1]-params[0])/(1+Math.pow(10,(x-params[2])));
                break;
            // A + (B - A)/{1 + 10^[(x - C)*D]}
            case 9:
                y = params[0] + (params[1]-params[0])/(1+Math.pow(10,((x-params[2])*params[3])));
                break;
            // Y = M*exp(-kx)+ B
            case 10:
                y = params[0]*Math.exp(-params[1]*x)+params[2];
                break;
            // Y = Sm*(1-exp(-Kkos*t))
            case 11:
                y = params[0]*(1-Math.exp(-params[1]*x));
                break;
            // Y = B * exp(k * x) 
            case 12:
                y = params[0]*Math.exp(params[1]*x);
                break;
            // Y = V * x / (k + x )
            case 14:
                // At x = k the value is V/2; x = -k divides by zero.
                y = params[0]*x/(params[1]+x);
                break;
        }
        return y;
    }
    /**
     * Returns the partial derivatives of f with respect to each parameter, in the same order as
     * params, evaluated at x. For ids 0 to 2 the entries do not depend on params. Worked example
     * for id 1: y = ax gives {x}, so at x = 3 the gradient is {3}.
     */
    public double[] fp(double x, double[] params) {
        VectorDouble keep = new VectorDouble(10);
        double term = 0.0, dterm = 0.0; 
        switch (id) {
            // y=ax+b
            case 0: 
                keep.addElement(x);
                keep.addElement(1.0);
                break;
            // y=ax
            case 1:
                keep.addElement(x);
                break;
            // y = ax^2 + bx + c
            case 2:
                keep.addElement(x*x);
                keep.addElement(x);
                keep.addElement(1.0);
                break;
            // y= a/(1+kx)
            case 3:
                keep.addElement(1.0/(1+params[1]*x));
                // Derivative with respect to k: -a*x/(1+kx)^2, written as two divisions by (1+kx).
                keep.addElement(-params[0]*x/(1+params[1]*x)/(1+params[1]*x));
                break;
            // A + (B-A)*[1 + x/C]^(-D)
            case 4: 
                // term is u^(-D) with u = 1+x/C and dterm holds u itself. Then 1-1/dterm equals
                // (x/C)/u, which turns the C derivative (B-A)*D*x/C^2*u^(-D-1) into the product
                // below.
                term = Math.pow(1+x/params[2],-params[3]);
                dterm = 1 + x/params[2];
                keep.addElement(1.0 - term);
                keep.addElement(term);
                keep.addElement((params[1]-params[0])*params[3]/params[2]*(1-1/dterm)*term);
                // D derivative: d(u^-D)/dD = -ln(u)*u^-D.
                keep.addElement(-(params[1]-params[0])*term*Math.log(dterm));
                break;
            // A + (B - A)/(1 + x / C )
            case 5: 
                // term*(1-term) equals (x/C)/(1+x/C)^2, so the C derivative needs only term and
                // one more division by C.
                term = 1/(1+x/params[2]);
                keep.addElement(1.0-term);
                keep.addElement(term); 
                 keep.addElement((params[1]-params[0])/params[2]*term*(1-term));
                break;
            // U/(1+IC/C)
            case 6:
                // Same shape as id 5 with A fixed at 0; here C is params[1].
                term = 1/(1+x/params[1]);
                keep.addElement(term);
                keep.addElement(params[0]/params[1]*term*(1-term));
                break;
            // A + (B - A)/(1 + [x/C]^D )
            case 7:
                // The D entry takes Math.log(x/C), so it is finite only while x/C > 0. At x = 0 an
                // infinite log meets a zero factor and gives NaN.
                term = 1/(1+Math.pow(x/params[2],params[3]));
                keep.addElement(1.0-term);
                keep.addElement(term);
                keep.addElement((params[1]-params[0])*params[3]/params[2]*term*(1-term));
                keep.addElement(-(params[1]-params[0])*Math.log(x/params[2])*term*(1-term));
                break;
            // A + (B - A)/{1 + 10^[x - C]}
            case 8:
                // dterm is d(term)/dx = -ln(10)*term*(1-term). Because term depends on x - C, its
                // C derivative is the negative of this, hence the minus sign on the C entry.
                term = 1/(1+Math.pow(10,x-params[2]));
                dterm = -Math.log(10)*term*(1-term);
                keep.addElement(1.0-term);
                keep.addElement(term); 
                keep.addElement(-(params[1]-params[0])*dterm);
                break;
            // A + ((B - A)/{1 + 10^[(x - C)D]}
            case 9:
                // Here dterm has the opposite sign to id 8. ln(10)*term*(1-term) is d(term)/dC
                // divided by D, so the C entry multiplies it by D and the D entry by -(x-C).
                term = 1/(1+Math.pow(10,params[3]*(x-params[2])));
                dterm = Math.log(10)*term*(1-term);
                keep.addElement(1.0-term);
                keep.addElement(term);
                keep.addElement((params[1]-params[0])*dterm*params[3]); 
                keep.addElement(-(params[1]-params[0])*(x-params[2])*dterm); 
                break;
            // Y = M*exp(-bx)+ B
            case 10:
                term = Math.exp(-params[1]*x);
                keep.addElement(term); 
                keep.addElement(-params[0]*x*term); 
                // Derivative with respect to the constant offset B is 1 at every x.
                keep.addElement(1); 
                break;
            // Y = Sm*(1-exp(-Kkos*t))
            case 11:
                term = Math.exp(-params[1]*x);
                keep.addElement(1-term); 
                // Rate derivative Sm*x*exp(-k*x); it is positive when Sm and x are positive.
                keep.addElement(params[0]*x*term); 
                break;
            // Y = B * exp(ax) 
            case 12:
                term = Math.exp(params[1]*x);
                keep.addElement(term); 
                keep.addElement(params[0]*x*term); 
                break;
            // Y = V * x / (k + x )
            case 14:
                // dterm = 1/(x+k), giving the V entry x/(x+k) and the k entry -V*x/(x+k)^2.
                dterm = 1/(x + params[1]);
                keep.addElement(x*dterm);
                keep.addElement(-params[0]*x*dterm*dterm);
                break;
        }
        // Copies the collected values into a plain array whose length is the parameter count.
        double[] key = new double[keep.size()];
        for (int i=0; i<key.length; i++) 
            key[i] = keep.get(i);
        return key;
    }
    /**
     * Returns the symmetric matrix of second partial derivatives of f with respect to params at x,
     * where [i][j] is d2f/dparam_i dparam_j. Each case appends n*n values row by row, n being the
     * parameter count, including the all-zero matrices of the linear models.
     */
    public double[][] fp2(double x, double[] params) {
        VectorDouble keep = new VectorDouble(10);
        double term = 0.0, dterm = 0.0; 
        switch (id) {
            // y=ax+b
            case 0: 
                // y is linear in both a and b, so all four second derivatives are zero.
                keep.addElement(0.0);keep.addElement(0.0);
                keep.addElement(0.0);keep.addElement(0.0);
                break;
            // y=ax
            case 1:
                keep.addElement(0.0);
                break;
            // y = ax^2 + bx + c
            case 2:
                // The quadratic is linear in a, b and c, giving a 3 by 3 zero matrix.
                for (int i=0;i<9;i++) keep.addElement(0.0);
                break;
            // y= a/(1+kx)
            case 3:
                // Row order (a,a), (a,k), (k,a), (k,k). a enters linearly, so (a,a) is 0, and the
                // two mixed entries are equal.
                keep.addElement(0.0);
                keep.addElement(-x/(1+params[1]*x)/(1+params[1]*x));
                keep.addElement(-x/(1+params[1]*x)/(1+params[1]*x));
                keep.addElement(2*params[0]*x*x/(1+params[1]*x)/(1+params[1]*x)/(1+params[1]*x));
                break;
            // A + (B-A)*[1 + x/C]^(-D)
            case 4:
                {
                    // Rows run over A, B, C, D. A and B enter linearly, so their own and mutual
                    // entries are 0. y depends on them only through B - A, so their C and D
                    // entries are each other's negatives.
                    term = Math.pow(1+x/params[2],-params[3]);
                    dterm = 1 + x/params[2];
                    keep.addElement(0.0);
                    keep.addElement(0.0);
                    keep.addElement(-params[3]/params[2]*(1-1/dterm)*term);
                    keep.addElement(term*Math.log(dterm));
                    keep.addElement(0.0);
                    keep.addElement(0.0);
                    keep.addElement(params[3]/params[2]*(1-1/dterm)*term);
                    keep.addElement(-term*Math.log(dterm));
                    keep.addElement(-params[3]/params[2]*(1-1/dterm)*term);
                    keep.addElement(params[3]/params[2]*(1-1/dterm)*term);
                    // (C,C) and (C,D) reuse fp's C entry (index 2), and the last entry reuses fp's
                    // D entry (index 3), so these lines depend on fp keeping that order. Each call
                    // recomputes the full gradient.
                    keep.addElement(fp(x, params)[2]/params[2]*((params[3]+1)*(1-1/dterm)-2));
                    keep.addElement((1/params[3]-Math.log(dterm))*fp(x, params)[2]);
                    keep.addElement(term*Math.log(dterm));
                    keep.addElement(-term*Math.log(dterm));
                    keep.addElement((1/params[3]-Math.log(dterm))*fp(x, params)[2]);
                    keep.addElement(-Math.log(dterm)*fp(x, params)[3]);
                }
                break;
            // A + (B - A)/(1 + x / C )
            case 5:
                {
                    // Order A, B, C. term*(term-1)/C is d/dA of fp's C entry, and the B row
                    // carries its negative.
                    term = 1/(1+x/params[2]);
                    keep.addElement(0.0);
                    keep.addElement(0.0);
                    keep.addElement(term*(term-1)/params[2]);
                    keep.addElement(0.0);
                    keep.addElement(0.0);
                    keep.addElement(-term*(term-1)/params[2]);
                    keep.addElement(term*(term-1)/params[2]);
                    keep.addElement(-term*(term-1)/params[2]);
                    // (C,C) entry: d/dC of fp's C entry equals -2/(C+x) times that entry, and
                    // term/C is exactly 1/(C+x).
                    keep.addElement(-2/params[2]*fp(x, params)[2]*term);
                    break;    
                }
            // U/(1+IC/C)
            case 6:
                {
                    // Order U, C. The mixed entry is d/dU of fp's C entry, and the last line
                    // follows the same -2/(C+x) rule as id 5.
                    term = 1/(1+x/params[1]);
                    keep.addElement(0.0);
                    keep.addElement(-term*(term-1)/params[1]);
                    keep.addElement(-term*(term-1)/params[1]);
                    keep.addElement(-2/params[1]*fp(x, params)[1]*term);
                    break;
                }
            // A + (B - A)/(1 + (x / C )D )
            case 7:
                {
                    // Order A, B, C, D as in fp, with the same zero and sign-pair layout as id 4.
                    // Math.log(x/C) again needs x/C > 0.
                    term = 1/(1+Math.pow(x/params[2],params[3]));
                    keep.addElement(0.0);
                    keep.addElement(0.0);
                    keep.addElement(-params[3]/params[2]*term*(1-term));
                    keep.addElement(Math.log(x/params[2])*term*(1-term));
                    keep.addElement(0.0);
                    keep.addElement(0.0); 
                    keep.addElement(params[3]/params[2]*term*(1-term));
                    keep.addElement(-Math.log(x/params[2])*term*(1-term));
                    keep.addElement(-params[3]/params[2]*term*(1-term));
                    keep.addElement(params[3]/params[2]*term*(1-term));
                    // (C,C) reuses fp's C entry. The (C,D) and (D,C) lines below repeat one
                    // expression so the matrix stays symmetric.
                    keep.addElement(fp(x, params)[2]/params[2]*(-1+params[3]*(1-2*term)));
                    keep.addElement((params[1]-params[0])/params[2]*term*(1-term)*(1-params[3]*(1-2*term)*Math.log(x/params[2])));
                    keep.addElement(Math.log(x/params[2])*term*(1-term));
                    keep.addElement(-Math.log(x/params[2])*term*(1-term));
                    keep.addElement((params[1]-params[0])/params[2]*term*(1-term)*(1-params[3]*(1-2*term)*Math.log(x/params[2])));
                    keep.addElement((params[1]-params[0])*term*(1-term)*(1-2*term)*Math.pow(Math.log(x/params[2]),2.0));
                    break;
                }
            // A + (B - A)/{1 + 10^[x - C]}
            case 8:
                {
                    // dterm is again d(term)/dx. The (C,C) entry carries the factor (1-2*term)*ln
                    // 10, which comes from differentiating term*(1-term) once more with respect to
                    // C.
                    term = 1/(1+Math.pow(10,x-params[2]));
                    dterm = -Math.log(10)*term*(1-term);
                    keep.addElement(0.0);
                    keep.addElement(0.0);
                    keep.addElement(dterm);
                    keep.addElement(0.0);
                    keep.addElement(0.0);
                    keep.addElement(-dterm);
                    keep.addElement(dterm);
                    keep.addElement(-dterm);
                    keep.addElement(-(params[1]-params[0])*dterm*(1-2*term)*Math.log(10));
                    break;
                }
            case 9:
                {
                    // Same dterm as id 9 in fp. The C and D block carries extra (x - C) and D
                    // factors from the exponent D*(x - C).
                    term = 1/(1+Math.pow(10,params[3]*(x-params[2])));
                    dterm = Math.log(10)*term*(1-term);
                    keep.addElement(0.0);
                    keep.addElement(0.0);
                    keep.addElement(-params[3]*dterm);
                    keep.addElement((x-params[2])*dterm);
                    keep.addElement(0.0);
                    keep.addElement(0.0);
                    keep.addElement(params[3]*dterm);
                    keep.addElement(-(x-params[2])*dterm);
                    keep.addElement(-params[3]*dterm);
                    keep.addElement(params[3]*dterm);
                    keep.addElement((params[1]-params[0])*params[3]*params[3]*Math.log(10)*(1-2*term)*dterm);
                    keep.addElement((params[1]-params[0])*dterm*(1-(x-params[2])*params[3]*Math.log(10)*(1-2*term)));
                    keep.addElement((x-params[2])*dterm);
                    keep.addElement(-(x-params[2])*dterm);
                    keep.addElement((params[1]-params[0])*dterm*(1-(x-params[2])*params[3]*Math.log(10)*(1-2*term)));
                    keep.addElement((params[1]-params[0])*dterm*(x-params[2])*(x-params[2])*Math.log(10)*(1-2*term));
                    break;
                }
            // Y = M*exp(-bx)+ B
            case 10:
                {
                    // Order M, k, B. B is a pure offset, so its row and column are all zero; only
                    // (M,k), (k,M) and (k,k) are non-zero.
                    term = Math.exp(-params[1]*x);
                    keep.addElement(0.0);
                    keep.addElement(-x*term); 
                    keep.addElement(0.0);
                    keep.addElement(-x*term); 
                    keep.addElement(params[0]*x*x*term); 
                    keep.addElement(0.0); 
                    keep.addElement(0.0); 
                    keep.addElement(0.0); 
                    keep.addElement(0.0); 
                    break;
                }
            // Y = Sm*(1-exp(-Kkos*t))
            case 11:
                {
                    // Order Sm, k. Sm enters linearly, so (Sm,Sm) is 0 and the mixed entries are
                    // equal.
                    term = Math.exp(-params[1]*x);
                    keep.addElement(0.0);
                    keep.addElement(x*term); 
                    keep.addElement(x*term); 
                    keep.addElement(-params[0]*x*x*term); 
                    break;
                }
            // Y = B * exp(ax) 
            case 12:
                {
                    // Order B, a, laid out the same way as id 11 but with the growing exponential.
                    term = Math.exp(params[1]*x);
                    keep.addElement(0.0); 
                    keep.addElement(x*term); 
                    keep.addElement(x*term); 
                    keep.addElement(params[0]*x*x*term); 
                    break;
                }
            // Y = V * x / (k + x )
            case 14:
                { 
                    // Order V, k. dterm = 1/(x+k) and (k,k) = 2*V*x/(x+k)^3.
                    dterm = 1/(x + params[1]);
                    keep.addElement(0.0); 
                    keep.addElement(-x*dterm*dterm);
                    keep.addElement(-x*dterm*dterm);
                    keep.addElement(2*params[0]*x*dterm*dterm*dterm); 
                    break;
                }
        }
        // entries were added row by row into an n x n matrix
        double[][] key = new double[(int)Math.sqrt(keep.size())][(int) Math.sqrt(keep.size())];
        for (int i=0; i<key.length; i++) 
            for (int j=0; j<key.length; j++) 
                key[i][j] = keep.get(i*key.length + j);
        return key;
    }
    /**
     * Builds starting parameters in the same order as f from the arrays passed in, not the stored
     * fields. Line-like models start from the straight-line fit: slope = (dot_product(x,y)/n -
     * mean x * mean y)/variance(x) and intercept = mean y - slope * mean x. The sigmoid models
     * start with A at min y, B at max y, C at mean x and D at 1.
     */
    public double[] init(double[] datax, double[] datay) {
        VectorDouble keep = new VectorDouble(10);
        switch (id) {
            case 0: // 'y=ax+b'
                keep.addElement( ((MyMath.dot_product(datax,datay)/datax.length-MyMath.mean(datax)*MyMath.mean(datay))/
                            MyMath.variance(datax)));
                keep.addElement(MyMath.mean(datay)-((MyMath.dot_product(datax,datay)/datax.length-MyMath.mean(datax)*
                            MyMath.mean(datay))/MyMath.variance(datax))*MyMath.mean(datax));
                break;
            case 1: // 'y=ax'
                keep.addElement(MyMath.dot_product(datax,datay)/MyMath.dot_product(datax,datax));
                break;
            case 2: // 'y=ax^2+bx+c'
                // a starts at 0, so the quadratic begins as the straight-line fit.
                keep.addElement(0.0); // a
                keep.addElement( ((MyMath.dot_product(datax,datay)/datax.length-MyMath.mean(datax)*MyMath.mean(datay))/
                            MyMath.variance(datax))); //b
                keep.addElement(MyMath.mean(datay)-((MyMath.dot_product(datax,datay)/datax.length-
                            MyMath.mean(datax)*MyMath.mean(datay))/MyMath.variance(datax))*MyMath.mean(datax)); //c
                break;
            case 3: // y= a/(1+kx)
                // a at mean y and k at 0 make the starting curve flat at mean y.
                keep.addElement(MyMath.mean(datay)); // a
                keep.addElement(0.0); //b
                break;
            case 4: // 'A + (B-A)*[1 + x/C]^(-D)'
                // A and B start at the two ends of the y range and C at the mean x; which end
                // becomes the upper plateau is left to the fit.
                keep.addElement(MyMath.min(datay));
                keep.addElement(MyMath.max(datay));
                keep.addElement(MyMath.mean(datax));
                keep.addElement(1.0);
                break;
            case 5: // A + (B - A)/(1 + x / C )
                keep.addElement(MyMath.min(datay));
                keep.addElement(MyMath.max(datay));
                keep.addElement(MyMath.mean(datax));
                break;
            case 6: // U/(1+IC/C)
                keep.addElement(MyMath.max(datay));
                keep.addElement(MyMath.mean(datax));
                break;
            case 7: // A + (B - A)/(1 + (x / C )D )
                keep.addElement(MyMath.min(datay));
                keep.addElement(MyMath.max(datay));
                keep.addElement(MyMath.mean(datax));
                keep.addElement(1.0);
                break;
            case 8: // A + (B - A)/{1 + 10^[x - C]}
                keep.addElement(MyMath.min(datay));
                keep.addElement(MyMath.max(datay));
                keep.addElement(MyMath.mean(datax));
                break;
            case 9: // A + (B - A)/{1 + 10^[(x - C)*D]}
                keep.addElement(MyMath.min(datay));
                keep.addElement(MyMath.max(datay));
                keep.addElement(MyMath.mean(datax));
                keep.addElement(1.0);
                break;
            case 10: // M*exp(-k*x)+ B
                // M starts at the negative of the term dot_product(x,y)/n - mean x * mean y and k
                // at 1. B is the straight-line intercept minus that same term, so B equals
                // intercept plus M.
                keep.addElement(-(MyMath.dot_product(datax,datay)/datax.length-MyMath.mean(datax)*MyMath.mean(datay)));
                keep.addElement(1.0);
                keep.addElement(MyMath.mean(datay)-((MyMath.dot_product(datax,datay)/datax.length-
                            MyMath.mean(datax)*MyMath.mean(datay))/MyMath.variance(datax))*MyMath.mean(datax)
                       -(MyMath.dot_product(datax,datay)/datax.length-MyMath.mean(datax)*MyMath.mean(datay))); 
                break;
            case 11: // Y = Sm * (1-exp(-Kkos*t))
                keep.addElement(MyMath.max(datay)); // Sm
                // Solves Sm*(1 - exp(-k*x)) = min y at x = min x for k. The guard sets k to 0
                // where that would divide by zero.
                if (MyMath.max(datay)== 0 || MyMath.min(datax) == 0)  keep.addElement(0.0);
                else  keep.addElement(-Math.log(1 - MyMath.min(datay)/MyMath.max(datay))/MyMath.min(datax));
                break;
            case 12: // Y = B * exp(ax)
                // B starts at the straight-line intercept and a at slope/intercept, so B*exp(a*x)
                // matches the line's value and slope at x = 0.
                keep.addElement(MyMath.mean(datay)-((MyMath.dot_product(datax,datay)/datax.length-
                            MyMath.mean(datax)*MyMath.mean(datay))/MyMath.variance(datax))*MyMath.mean(datax)); 
                keep.addElement((MyMath.dot_product(datax,datay)/datax.length-MyMath.mean(datax)*MyMath.mean(datay))/
                        MyMath.variance(datax)/(MyMath.mean(datay)-((MyMath.dot_product(datax,datay)/datax.length-
                                MyMath.mean(datax)*MyMath.mean(datay))/MyMath.variance(datax))*MyMath.mean(datax))); 
                break;
            case 14: // V * x / (k + x)
                // V is the plateau of V*x/(k+x), so max y is taken for it; k is the x where the
                // curve reaches V/2.
                keep.addElement(MyMath.max(datay));   //find better guesses for these numbers!
                keep.addElement(MyMath.max(datax)*0.3);
                break;
        }
        double[] key = new double[keep.size()];
        for (int i=0; i<key.length; i++)
            key[i] = keep.get(i);
        return key;      
    }
    /**
     * Maps a model id to its parameter count minus one. For example, id 9 has four parameters (A,
     * B, C, D), so it returns 4 - 1 = 3. An id with no case keeps col at -1 and returns -2.
     */
    public int getDf(int id) {
        int col = -1;
        switch (id) {
            case 0: col = 2; break;
            case 1: col = 1; break;
            case 2: col = 3; break;
            case 3: col = 2; break;
            case 4: col = 4; break;
            case 5: col = 3; break;
            case 6: col = 2; break;
            case 7: col = 4; break;
            case 8: col = 3; break;
            case 9: col = 4; break;
            case 10: col = 3; break;
            case 11: col = 2; break;
            case 12: col = 2; break;
            case 14: col = 2; break;
        }
        return col-1;
    }
    /**
     * Standard error of the value ic50 returns, taken from the matching entry of stdError(params).
     * Where ic50 is a function of a parameter, that parameter's error is scaled by the size of the
     * function's derivative. The -88888888 sentinel marks the same cases as in ic50, and an
     * unknown id gives 0.0.
     */
    public double ic50std(double[] datax, double[] params) {
        double ic50std = 0.0;
        switch (id) {
            case 0: ic50std = -88888888; break;
            case 1: ic50std = -88888888; break;
            case 2: ic50std = -88888888; break;
            // ic50 is 1/k here and |d(1/k)/dk| = 1/k^2, hence the division by k twice.
            case 3: ic50std = stdError(params)[1]/params[1]/params[1]; break;
            case 4: ic50std = stdError(params)[2]; break;
            case 5: ic50std = stdError(params)[2]; break;
            case 6: ic50std = stdError(params)[1]; break;
            case 7: ic50std = stdError(params)[2]; break;
            case 8: ic50std = stdError(params)[2]; break;
            case 9: ic50std = stdError(params)[2]; break;
            // The half-life ln2/k has derivative -ln2/k^2. With k = 0.5 and an error of 0.1 this
            // gives 0.693/0.25*0.1, about 0.277.
            case 10: if (params[1] > 0) ic50std = Math.log(2.0)/params[1]/params[1]*stdError(params)[1]; 
                     else ic50std = -88888888; break;
            case 11: if (params[1] > 0) ic50std = Math.log(2.0)/params[1]/params[1]*stdError(params)[1];
                     else ic50std = -88888888; break;
            // For id 12 the rate is negative; squaring it keeps the result's sign equal to that of
            // the stdError entry.
            case 12: if (params[1] < 0) ic50std = Math.log(2.0)/params[1]/params[1]*stdError(params)[1];
                     else ic50std = -88888888; break;
            case 14: ic50std = stdError(params)[1]; break;
        }
        return ic50std;
    }
    /**
     * Returns the x at which the model reaches its midpoint or half value, read from the
     * parameters. -88888888 marks models with no such point (ids 0 to 2) and rate signs that give
     * no decay or half rise.
     */
    public double ic50(double[] datax, double[] params) {
        double ic50 = 0.0;
        switch (id) {
            case 0: ic50 = -88888888; break;
            case 1: ic50 = -88888888; break;
            case 2: ic50 = -88888888; break;
            // a/(1+kx) falls to a/2 when kx = 1, i.e. x = 1/k; k = 0 gives an infinity.
            case 3: ic50 = 1.0/params[1]; break;
            // At x = C the base 1 + x/C is 2, so C is the half point only when D = 1.
            case 4: ic50 = params[2]; break;
            // For ids 5, 7, 8 and 9 the x-dependent factor equals 1 at x = C, so y there is
            // (A+B)/2.
            case 5: ic50 = params[2]; break;
            case 6: ic50 = params[1]; break;
            case 7: ic50 = params[2]; break;
            case 8: ic50 = params[2]; break;
            case 9: ic50 = params[2]; break;
            // The exponential term halves at x = ln2/k; for example, k = 0.5 gives about 1.386.
            case 10: if (params[1] > 0) ic50 = Math.log(2.0)/params[1]; else ic50 = -88888888; break;
            // Sm*(1-exp(-k*x)) reaches Sm/2 at the same x = ln2/k.
            case 11: if (params[1] > 0) ic50 = Math.log(2.0)/params[1];  else ic50 = -88888888; break;
            // Decay needs a < 0, which makes -ln2/a positive; for example, a = -0.5 gives about
            // 1.386.
            case 12: if (params[1] < 0) ic50 = -Math.log(2)/params[1]; else ic50 = -88888888; break;
            // V*x/(k+x) equals V/2 exactly at x = k.
            case 14: ic50 = params[1]; break;
        }
        return ic50;
    }
    /**
     * Returns the value cached at construction, so it always matches the instance's id.
     */
    public int getDf() {
        return df;
    }
    public int getId() {
        return id;
    }
}
