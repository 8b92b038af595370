/**
 * class <code>CompAlgorithm</code> provides static methods to compute
 * another set of events using FCS compensation data and a set of
 * raw events from an EventSource.
 *
 * calcComp is called from within Compensate.
 * EventSource.compMatrix must be set prior to calling Compensate, and
 * its off-diagonal entries should be left as zero if no compensation
 * is to be applied.
 */

class CompAlgorithm {
    /** logarithm of <it>e</it> to the base 10 **/
    private final static double LOG10e = 0.434294482;

    /**
     * Shared by all callers. Compensate replaces what setMatrix stored, and calcComp uses
     * whichever matrix was set last.
     */
    private static double[][] compMatrix = null; // another reference to the EventSource's compensation matrix to use in calcComp

    /**
     * Specify a compensation matrix to use for multiple calls to calcComp.
     */
    public static void setMatrix(double[][] cm) {
	compMatrix = cm;
    }

    /**
     * Compensates the raw events contained within the provided parameter
     * set and writes the results to the FcsParameter.mevents field.
     * Compensation is performed for all events from the zero index up
     * to the number of events in the shortest parameter.
     *
     * @param source the EventSource from which the parameters are drawn
     * @param params the FcsParameters to compensate, which must be from the same
     * source as the specified <code>source</code>.
     */
    public static void Compensate(EventSource source, FcsParameter[] params) {
	// The diagonal stays zero because calcComp already starts from each parameter's own value. A
	// nonzero diagonal would add to it.
	compMatrix = new double[params.length][params.length];

	// create a new compensation matrix, which is the base-reduced submatrix
	// of the current matrix consisting of only the parameters that were passed
	for (int i = 0; i < params.length; ++i) {
	    for (int j = 0; j < params.length; ++j) {
		if (i != j) {
		    // params[i].index must be a valid row and column of source.compMatrix.
		    compMatrix[i][j] = source.compMatrix[params[i].index][params[j].index];
		}
	    }
	}

	// only compensate as many events as the shortest parameter holds
	long min = Long.MAX_VALUE;
	// Each mevents array gets its full revents length. Entries beyond the shortest length stay
	// 0.0.
	for (int i = 0; i < params.length; ++i) {
	    // A composed source records no raw events, so there is nothing to compensate.
	    if (params[i].revents == null) {
		return;
	    }
	    if (params[i].revents.length < min) {
		min = params[i].revents.length;
	    }
	    // allocate the compensated events
	    params[i].mevents = new double[params[i].revents.length];
	}
	double[] raw = new double[params.length];
	double[] comp = new double[params.length];
	double[] logDecades = new double[params.length];
	double[] ranges = new double[params.length];
	// load all the logarithm decades at once
	for (int i = 0; i < params.length; ++i) {
	    // $PnE means the logarithm decades
	    logDecades[i] = params[i].logdec;
	    // $PnR means the number of channel units in the parameter
	    ranges[i] = params[i].channels;
	}
	
	for (int i = 0; i < min; ++i) {
	    // load up the arrays
	    for (int k = 0; k < params.length; ++k) {
		raw[k] = params[k].revents[i];
	    }
	    // raw and comp are reused for every event, and calcComp overwrites every entry of comp.
	    calcComp(raw, logDecades, ranges, comp);
	    // save the compensated value
	    for (int k = 0; k < params.length; ++k) {
		params[k].mevents[i] = comp[k];
	    }
	}
    }

    /**
     * Calculates an array of compensated events to a preallocated array.
     *
     * @param raw The vector of raw channel events to be compensated.
     * @param logDecades The logarithm decades of each parameter.
     * @param ranges The number of channels of each parameter.
     * @param comp The vector to return all compensated events in.
     * Raw events should not be turned to channel values prior to compensation.
     * @see Compensate
     */
    public static void calcComp(double[] raw, double[] logDecades, double[] ranges, double[] comp) {
	double[] dithered = new double[raw.length];

	// convert n-d array of raw (integer) values into n-d array of floating point values between decades
	for (int i = 0; i < raw.length; ++i) {
	    dithered[i] = realDitheredValue(raw[i], logDecades[i], ranges[i]);
	}

	// convert to channels, and perform the compensation
	for (int i = 0; i < raw.length; ++i) {
	    // calculate the compensated channel value
	    double flComp = dithered[i];
	    for (int j = 0; j < raw.length; ++j) {
		// The i == j term is zero when set by Compensate. CompMatrixPanel stores negative entries,
		// e.g. -0.1 subtracts a tenth of parameter j.
		flComp += compMatrix[i][j] * dithered[j];
	    }
	    // set the compensated value
	    comp[i] = channelValue(flComp, logDecades[i], ranges[i]);
	}
    }

    /**
     * Adds dithering noise to one parameter
     */
    public static double realDitheredValue(double chan, double logdec, double range) {
	// calculate a floating point equivalent of the channel event, dithered by random 1-0 (0 inclusive)
	double dithchan = chan + Math.random();
	if (logdec > 0.0) {
	    // The [0,1) dither spreads an integer channel across its bin. On a log scale, e.g. channel
	    // 512 with 4 decades over 1024 channels gives about 10^2 = 100.
	    return Math.pow(10, (dithchan * logdec/range));
	}
	// A logdec of 0 or less means a linear scale.
	return dithchan;
    }

    /**
     * Converts one parameter of channel units into real world units
     */
    public static double realValue(double chan, double logdec, double range) {
	if (logdec > 0.0) {
	    return Math.pow(10, (chan * logdec/range));
	}
	return chan;
    }

    /**
     * Calculates the channel value for a real value
     * if the logarithm decades logdec are > 0, they are used as the range
     * for the log scale minimum and maximum values:
     *     10^0.0 to 10^logdec
     */
    public static double channelValue(double val, double logdec, double range) {
	double result;
	if (logdec > 0.0) {
	    // This inverts realValue, e.g. 100 with 4 decades over 1024 channels gives 512. Zero gives
	    // -Infinity and a negative val gives NaN; both are clamped to 0 below.
	    result = (log10(val) * range / (logdec));
	}
	// if this is a non-logarithmic scale
	else {
	    result = val;
	}
	
	// normalize a negative (or undefined) value to 0
	if (result < 0.0 || Double.isNaN(result)) {
	    return 0;
	}

	return result;
    }

    public static double log10(double x) {
	// Natural log times log10(e), e.g. ln 100 = 4.605 times 0.4343 is 2.0.
	return LOG10e * Math.log(x);
    }

}
