import java.util.Collections;
import java.util.Vector;

public class FSMath {
    
    /**
     * Natural logs cached for change of base.
     */
    public final static double LOG10 = Math.log(10);
    public final static double LOG2 = Math.log(2);
    
    public final static double PI = 3.14159265358979323846;
    
    /**
     * Calculate Log2 for specified value
     *
     * @param   value   number to be converted to log2 value.
     * @return          log2 of value passed in.
     */
    
    public static double log2(double value) {
        // For example, log2(8) = ln 8 / ln 2 = 3; zero gives negative infinity and negatives give
        // NaN, as with Math.log.
        return ((Math.log(value)) / LOG2);
    }
    
    /**
     * Calculate Log10 for specified value
     *
     * @param   value   number to be converted to log10 value.
     * @return          log10 of value passed in.
     */
    
    public static double log10(double value) {
        return ((Math.log(value)) / LOG10);
    }
    
    /*****************************************************************************
     *
     *	PLOGIS - logistic distribution function, as plogis() in R-language.
     *	Returns -1.0 if scale is zero.
     *
     ****************************************************************************/
    
    public static double plogis(double x, double location, double scale) {
        // Valid results lie strictly between 0 and 1, so -1 cannot be mistaken for one; x equal to
        // location gives 0.5.
        double result=-1.0;
        if (scale!=0.0)
            result = (1.0/(1.0+Math.exp(-1.0*(x-location)/scale)) );
        return result;
    }
    
    /**
     * Sorts the caller's Vector in place; every element must be a Double. An empty set gives 0.0.
     */
    public static double calculateMedian(Vector dataset) {
        if (dataset.size()==0)
            return 0.0;
        
        Collections.sort(dataset);
        
        // Even size averages the two middle values; for example, size 4 uses indices 1 and 2.
        if (dataset.size()%2 == 0) {
            double lower = ((Double)dataset.elementAt(dataset.size()/2 - 1)).doubleValue();
            double upper = ((Double)dataset.elementAt(dataset.size()/2)).doubleValue();
            return (lower+upper)/2.0;
        } else {
            // Integer division already floors, so size 5 gives index 2.
            Double median = (Double)dataset.elementAt(dataset.size()/2);
            return median.doubleValue();
        }
    }
}
