public  abstract class ModelAbstract implements Model{

	public double datax[];
	public double datay[];
 	public double std[];
 
	public ModelAbstract(){
 	}

	public ModelAbstract(double x[], double y[]){
		this.datax = x; this.datay = y;
		std=new double[datax.length];
		// Unit weights make the weighted sums in g, gp, gp2 and matrix match the plain
		// least-squares terms.
		for(int i=0; i<datax.length;i++) std[i]=1.0;
	}
	
	public ModelAbstract(double x[], double y[], double err[]){
		this.datax = x; this.datay = y;
		// norm changes err in place and returns the same array, so std and the caller's err share
		// storage.
		std = norm(err);
 	}
	
	private final double delta=1.0e-10; //convergence
	private final int maxIter=5000;
	
 
	//------------------------------------------------------
	public double SSE(double par[]){
		double sum=0;
		for(int i=0;i<datax.length;i++)
			sum = sum+(datay[i]-f(datax[i], par))*(datay[i]-f(datax[i], par));
		return sum;
	}
	//------------------------------------------------------
 	public double sigma(double par[]){
		// The divisor is n - p degrees of freedom; it is zero or negative when the number of
		// parameters is at least the number of points.
		return Math.sqrt(SSE(par)/(datax.length-par.length));
	}
 	
	//-----------------------------------------
	//Stats
	public double SX(){
		double sum=0;
		for(int i=0; i<datax.length;i++) sum=sum+datax[i]*datax[i];
		return sum;
	}
	
	public double SY(){
		double sum=0;
		for(int i=0; i<datax.length;i++) sum=sum+datay[i]*datay[i];
		return sum;
	}
	
	public double SSY(){
 		// The sum of squares about the mean is sum(y^2) - n*ybar^2; it is zero for constant y,
 		// which makes Rsquare divide by zero.
 		return SY()-datax.length*Ybar()*Ybar();
	}
	
	public double Ybar(){
		double sum=0;
		for(int i=0; i<datax.length;i++)sum=sum+datay[i];
		return sum/datax.length;
	}
	//------------------------------------------------------

	//------------------------------------------------------
	public double Rsquare(double par[]){
 		 return (SSY()-SSE(par))/SSY();
	}
	
	public double SY2(double par[]){
		double sum=0;
		for(int i=0; i<datax.length;i++) sum=sum+f(datax[i], par)*f(datax[i], par);
		return sum;
	}
	
	public double XY(){
		double sum=0;
		for(int i=0; i<datax.length;i++) sum=sum+datax[i]*datay[i];
		return sum;
	}
	
	//------------------------------------------------------
	public double [] g(double par[]){//gradient
		double grad[]=new double[par.length];
		for(int i=0;i<par.length;i++){
				for(int k=0;k<datax.length;k++){
					grad[i]=grad[i]+(datay[k]-f(datax[k], par))/std[k]/std[k]*fp(datax[k],par)[i];
				}				
			}
		return grad;
	}
 	//------------------------------------------------------
	public double [] gp(double par[]){ //second derivative's diagonal
		double sum[]=new double[par.length];
		for(int i=0;i<par.length;i++){
			for(int k=0;k<datax.length;k++){
				sum[i] = sum[i] + (datay[k]-f(datax[k], par))/std[k]/std[k]*fp2(datax[k],par)[i][i];
				sum[i] = sum[i] - Math.pow(fp(datax[k],par)[i],2.0)/std[k]/std[k];
				} 
			}
		return sum;
	}
	
	public double [][] gp2(double par[]){// second derivatives of gradient
		double sum[][]=new double[par.length][par.length];
		for(int i=0;i<par.length;i++)
			for(int j=0;j<i+1;j++)
			{
				for(int k=0;k<datax.length;k++){
					sum[i][j] = sum[i][j] + (datay[k]-f(datax[k], par))/std[k]/std[k]*fp2(datax[k],par)[i][j];
					sum[i][j] = sum[i][j] - fp(datax[k],par)[i]*fp(datax[k],par)[j]/std[k]/std[k];
				}
				// Only the lower triangle is computed, and each entry is mirrored, because the
				// second-derivative matrix is symmetric.
				sum[j][i]=sum[i][j];
			}
		return sum;
	}
	//------------------------------------------------------
	public double[] iteration5(double par[]){ 
		int len = datax.length;
		int par_len = par.length;
				
	//initialize variables

		double residual[][] = new double[len][1];
		
		Matrix jacobian = new Matrix(len,par_len); 

	//		calculating residuals
		for(int i=0;i<len;i++){
			residual[i][0]=datay[i]-f(datax[i],par);
		}
	//	
	//building the jacobian
		
		for(int i=0;i<len;i++)
			for(int j=0;j<par_len;j++){
				jacobian.element[i][j] = fp(datax[i],par)[j];
			}

		//solving for parameters using normal equation
		
		Matrix jacobian_T = jacobian.transpose();		
		Matrix jacobjacob_T = Matrix.multiply(jacobian_T,jacobian);
					
		Matrix ans_M	= new Matrix(len,1,residual);
		ans_M = Matrix.multiply(jacobian_T, ans_M);
		// This solves (J^T J) * step = J^T * residual for the parameter step, so J^T J must be
		// nonsingular, with at least as many data points as parameters.
		Matrix ans = Matrix.divide(ans_M,jacobjacob_T);
		
		for(int i=0; i< par_len;i++)
		par[i]=par[i]+ans.element[i][0];
				
	return par;	
	}

	
	public double[] iteration6(double par[]){
		
		double arfit[] =new double[par.length];
		double v_min=par[0];
		double v_max=par[1];
		for(int i=0;i<par.length;i++) arfit[i]=par[i];
		int N=1000;
		for(int i=0;i<N;i++){
			// The trial value of par[2] sweeps from par[0] up toward par[1] in 1000 equal steps;
			// par keeps the trial with the lowest SSE.
			arfit[2]=v_min+1.0*i*(v_max-v_min)/N;
			if(SSE(arfit)<SSE(par)) for(int g=0; g<par.length;g++)par[g]=arfit[g];
		}
		double wt[]=new double[datax.length];
		for(int i=0;i<wt.length;i++){
			wt[i]= 1/(1+datax[i]/par[2]);
		}
		double a;
		// This is the least-squares slope of datay against the weights wt, covariance over
		// variance; it is undefined when all weights are equal.
		a=(MyMath.dot_product(wt,datay)/wt.length-MyMath.mean(wt)*MyMath.mean(datay))/MyMath.variance(wt);
			par[0]=MyMath.mean(datay)-( MyMath.dot_product(wt,datay)/wt.length-MyMath.mean(wt)*MyMath.mean(datay))/MyMath.variance(wt)*MyMath.mean(wt);
			par[1]=a+par[0];
			
				return par;
	}
	
	
	
	public double[] iteration7(double par[]){
		
		double arfit[] =new double[par.length];
		
		double v_min=par[0];
		double v_max=par[1];
		double r=par[2];
		double g=par[3];
		int N1=1000;
		
		for(int i=0;i<par.length;i++) arfit[i]=par[i];
		
		int N=1000;
		for(int i=0;i<N;i++){
			// The sweep covers r ±5% in steps of r/10000; par[3] below is swept the same way
			// around g.
			arfit[2]=r+1.0*(i-N/2.0)*r/N/10.0;
			if(SSE(arfit)<SSE(par)) for(int k=0; k<par.length;k++)par[k]=arfit[k];
		}
		// each sweep starts from the best values found so far
		arfit[2]=par[2];
		
		for(int i=0;i<N1;i++){
			arfit[3]=g+g*(i-N1/2.0)/N1/10.0;
			if(SSE(arfit)<SSE(par)) for(int k=0; k<par.length;k++)par[k]=arfit[k];
		}
		arfit[3]=par[3];
		
		for(int i=0;i<N;i++){
			arfit[0]=v_min+(r-v_min)/N*i;
			if(SSE(arfit)<SSE(par)) for(int k=0; k<par.length;k++)par[k]=arfit[k];
		}
		arfit[0]=par[0];
				
		for(int i=0;i<N;i++){
			arfit[1]=v_max+(r-v_max)/N*i;
			if(SSE(arfit)<SSE(par)) for(int k=0; k<par.length;k++)par[k]=arfit[k];
		}
				
		return par;
	}
	//------------------------------------------------------
	//Newton step per parameter; a vanishing diagonal term falls back to a full linear solve
	public double[] iteration4(double par[]){
		
		double M[][];
		double ans[][]=new double[par.length][1];
		
		for(int i=0;i<par.length;i++){				
				M=gp2(par);
				if(M[i][i]!=0.0) par[i]=par[i]-g(par)[i]/M[i][i];
				else{
					for(int j=0;j<par.length;j++)ans[j][0]=g(par)[j];
					Matrix M_m = new Matrix(par.length,par.length,M);
					Matrix ans_m = new Matrix(par.length,1,ans);
					Matrix geminv=Matrix.divide(ans_m,M_m);
					par[i]=par[i]-geminv.element[i][0];
				}
		}
		return par;
	}
		
	//------------------------------------------------------
	//iteration scheme 1 (divide grad by 2nd derivative, result in a new array).
	public double[] iteration3(double par[]){
		double bfit[]=new double[par.length];
		double M=0;
	
 		// Each parameter's update reads the already updated later parameters, because g and gp are
 		// evaluated again against par on every pass.
 		for(int i=par.length-1;i>=0;i--){
				M=gp(par)[i];
				// A parameter whose second derivative is zero is left at 0 in bfit, not copied
				// from par.
				if(M!=0.0)bfit[i]=par[i]-g(par)[i]/M;
		}
		return bfit;
	}
	//------------------------------------------------------
	//iteration scheme 0 (divide grad by 2nd derivative).
	public double[] iteration(double par[]){
 		double M=0;
 	 	for(int i=par.length-1;i>=0;i--){
			M=gp(par)[i];
			if(M!=0.0)par[i]=par[i]-g(par)[i]/M;
   		}
 		return par;
	}
	//------------------------------------------------------
	//coordinate search: step each parameter up, then down, keeping any SSE improvement
	public double[] iteration2(double par[], double s){
		double delta=0.01;
		// newpar is a copy of par for the trial steps; a parameter whose steps both fail to lower
		// SSE keeps its value.
		double newpar[]=par.clone();
		for(int i=0; i<par.length; i++){
			newpar[i]=newpar[i]+par[i]*delta;
			if(SSE(newpar)<s){par[i]=newpar[i];s=SSE(newpar);}
			else{
				newpar[i]=par[i]-par[i]*delta;
				if(SSE(newpar)<s) {
					par[i]=newpar[i];
						s=SSE(newpar);
				}
				newpar[i]=par[i];
		}
	}
		return par;
	}
	//------------------------------------------------------
 	public double max(double v[]){
		double max=0.0;
		for(int i=0; i<v.length;i++) if(max<Math.abs(v[i]))max=Math.abs(v[i]);
		return max;
	}
	//------------------------------------------------------
	public double[] findModel(double[] inPar){// main fitter
		int count=0;
 		
 		// The loop stops when every gradient component has magnitude at or below delta (1e-10), or
 		// after maxIter (5000) Gauss-Newton steps, whichever comes first.
 		while(max(g(inPar))>delta&&count<maxIter){//convergence to "delta" with limit on iterations
			count++;
 			inPar=iteration5(inPar);
		}
		return inPar;
	}
 	//------------------------------------------------------
	public double[] norm(double s[]){//normalise weights
		double sum=0;
		int count=0;
		for (int i=0; i<s.length;i++){
			// A zero error is replaced by 1 and left out of the scale; the scaling test below then
			// sees 1, so that entry is also multiplied by the scale.
			if(s[i]==0) s[i]=1;
			else {
				sum=sum+1.0/s[i]/s[i];
				count++;
			}
		}
		
		if (sum>0){
			// The scale is the root mean of the inverse squared errors, e.g. errors {1,2} give
			// sqrt((1+0.25)/2) ≈ 0.79; multiplying by it makes the mean of 1/std^2 over those
			// entries equal 1.
			sum=Math.sqrt(sum/count);
			for (int i=0; i<s.length; i++)
				if(s[i]!=0)s[i]=s[i]*sum;
		}
		return s;
	}

 	public double [][] matrix(double par[]){// Hessian of the weighted sum of squares
		double sum[][]=new double[par.length][par.length];
		for(int i=0;i<par.length;i++)// for each parameter
			for(int j=0;j<par.length;j++)// for each parameter
			{
				for(int k=0;k<datax.length;k++){//for each value in data
					// The factor 2 makes this the Hessian of SSE itself, twice the negated gp2
					// matrix.
					sum[i][j] = sum[i][j] + (2.0/std[k]/std[k]*fp(datax[k],par)[i]*fp(datax[k],par)[j]
							- 2.0*(datay[k]-f(datax[k], par))/std[k]/std[k]*fp2(datax[k],par)[i][j]);
				}
			}
  		return sum;
	}
 	//-------------------------------------
 	public double [][] inverseM(double par[]){
 		return inverse(matrix(par));
 	}
	//-------------------------------------
	
	public double[][] inverse(double[][] m){// inverse the matrix
 		double[][] inverse_M = new double[m.length][m.length];	
		double[][] A = adjoint(m);
		double determinant = determinant(m);
		double inverse_factor=0.0;
 				
		// When the determinant is exactly 0, inverse_factor stays 0, so every entry of the
		// returned matrix is 0.
		if(determinant!=0.0){
 		inverse_factor = 1/determinant;
 		}
 		for(int i=0;i<m.length;i++){
 			for(int j=0;j<m.length;j++){
 				inverse_M[i][j] = inverse_factor*A[i][j];
 			}
 		}
 		return inverse_M;
 	}
	//-------------------------------------
	
	public double[][] adjoint(double[][] m){// adjoint of the matrix
 		int dim = m.length;
 		double[][] factor = new double[dim][dim];
 		
 		double sign;
 		for(int i=0;i<dim;i++){
 			for(int j=0;j<dim;j++){
 	 	 		double det;
 	 	 		int ii=0,jj=0;
 	 	 		// A 1x1 input gives a 0x0 minor, and its determinant is the empty product, 1.
 	 	 		double[][] minor = new double[dim-1][dim-1];
 	 			sign = Math.pow(-1.0,(i+j));
 	 			   
 	 				for(int ip=0;ip<dim;ip++){
 	 					int jp;
 	 					for(jp=0;jp<dim;jp++){
 	 						if((ip!=i)&&(jp!=j)){
 	 							minor[ii][jj]=m[ip][jp];
 	 							jj++;
 	 					}
 	 				}
					if((ip!=i)&&(jp!=j)) ii++;
 	 				jj=0;
 	 				}
 	 				det = determinant(minor);
 	 			factor[i][j]=sign*det;
 			}
 			
 		}
 		// The adjugate is the transpose of the cofactor matrix, e.g. for [[a,b],[c,d]] it is
 		// [[d,-b],[-c,a]].
 		factor = transpose(factor);
  
  		return factor;
 	}

	private int sign;
	public double[][] upperTriangle(double[][] m){// triangulate the matrix via repeated linear subtraction
 		double factor=0;
 		double multiple=0;
		
 		int d;
 		// The field sign is reset on every call and read afterwards by determinant, so the
 		// triangulation must run right before the determinant's result is used.
 		sign=1;
 		int dim=m.length;
 		for(d=0;d<dim-1;d++){
 			// go over all rows after the diagonal
			for(int i=d+1;i<dim;i++){
				int n=1;
				
				// while the diagonal element is zero
 				while(m[d][d]==0){ 					
 					if(d+n>=dim){
  						// A zero column below the diagonal makes the matrix singular; setting sign
  						// to 0 forces determinant to return 0 even if a later diagonal product is
  						// nonzero.
  						sign=0;
  						break;
  					} 					
 					for(int j=0;j<dim;j++){
 						factor=m[d][j];
 						m[d][j]=m[d+n][j];
 						m[d+n][j]=factor;
 					}
 					
 					n++;
 					// Each row swap flips the sign of the determinant.
 					sign=(-1)*sign;
				}
 				if(m[d][d]!=0){
  					multiple=-1*m[i][d]/m[d][d];
  					for(int j=d;j<dim;j++){
  						m[i][j]=multiple*m[d][j]+m[i][j];
  					}
  				}
  			}
  		}
  		return m;
 	}
 
	//-------------------------------------
 	public double determinant(double[][] m){// determinant of the matrix
  		double det=1;
  		// upperTriangle works on m in place, so the caller's matrix is overwritten by its
  		// triangular form.
  		double[][] ut=upperTriangle(m);
  		for(int i=0;i<ut.length;i++){
  			det=det*ut[i][i];
  		}
  		return det*sign;
 	}
 	//-------------------------------------
 	public double[][] transpose(double[][] m){// transpose of the matrix
 		double[][] t = new double[m.length][m.length];
 		for(int i=0;i<m.length;i++){
 			for(int j=0;j<m.length;j++){
 				t[i][j] = m[j][i];
 			}
 		}
 		return t;
 	}
 	//-------------------------------------
 	public double[] stdError(double par[]){// standard deviation of parameters
 		double err[]=new double[par.length];
 		double M2inv[][]=inverseM(par);
 		double sigma=sigma(par);
 
 		for(int i=0;i<err.length;i++){
 			// Here sigma comes from the unweighted SSE, while the Hessian uses the std weights.
 			// matrix() is the Hessian of SSE, about 2 J^T J, so the covariance is 2 sigma^2 M2inv.
 			err[i]=sigma*Math.sqrt(M2inv[i][i]*2);
 		}
  		return err;
 	}
 	
 	//------------------------------------------------------
 
}
