/**
 * Produces synthetic five-parameter events whose raw values don't vary, and runs each event
 * through the compensation algorithm with this source's compensation matrix. Parameter j gets the
 * raw amplitude channels*j/5, so with 1024 channels the inputs for every event are 0, 204.8,
 * 409.6, 614.4 and 819.2. generateEvents returns a new EventBuffer of delta events, while
 * createEventBuffer and destroyEventBuffer set and clear the inherited buffer field.
 */
public class ConstantEventSource extends EventSource
{
	private final int NUMPARAMS = 5;
	private String name;
	
	public String getIdentifier()
	{
		return(new StringBuffer().append("CONST-").append(name).toString());
	}
	
	public String getName()
	{
		return(name);
	}
	
	public ConstantEventSource()
	{
		params = new FcsParameter[NUMPARAMS];

		// initialize parameters
		for(int i=0; i<NUMPARAMS; i++)
		{
			params[i] = new FcsParameter();
			params[i].index = i;	// Index 0-based
			params[i].Owner = this;
			// Names run from FL1-H to FL5-H, one-based, while index stays zero-based.
			params[i].desc = params[i].name = genParamName(i);
			params[i].logdec = 0f;
			params[i].logoffset = 0f;
			params[i].bpw = 32;
			params[i].channels = 1024;
		}
		
		initCompMatrix(NUMPARAMS);
	}

	private String genParamName(int index)
	{
		return(new StringBuffer().append("FL").append(index+1).append("-H").toString());
	}

	public EventBuffer generateEvents(long frame, long pos, int delta)
	{
		double[][] dbuf = new double[params.length][delta];
		
		double[] max = new double[params.length];
		int[] len = new int[params.length];
		
		double[] fpar = new double[params.length];
		double[] cpar = new double[params.length];
		double[] logdec = new double[params.length];
		double[] range = new double[params.length];
		

		int i;


		for(i=0;i<params.length;i++)
		{
			logdec[i] = params[i].logdec;
			range[i] = params[i].channels;
			len[i] = 0;
			max[i] = 0;
		}

		// set the compensation matrix
		CompAlgorithm.setMatrix(compMatrix);

		for(i=0;i<delta;i++)
		{
			// determine events
			int j;

			for(j=0; j<fpar.length; j++)	// convert raw data to linear amplitude
			{
				fpar[j] = range[j]
								* ((double)j/(double)params.length);
			}


			// calculate_compensation(fpar)...
			CompAlgorithm.calcComp(	fpar,	// input raw data (flin)
											logdec,	// the logdecades
								range,	// the region's range for each parameter
											cpar);	// return the comp

			for(j=0;j<fpar.length; j++)	// convert amp to CoFL
			{
				// len[j] counts the values stored so far and ends at delta for every parameter;
				// max[j] starts at 0, so it stays 0 if every compensated value is negative.
				dbuf[j][len[j]++] = cpar[j];
				
				if(cpar[j] > max[j])
				max[j] = cpar[j];
			}
		}


	// The region array has one empty slot per event.
	return(new EventBuffer(this, dbuf, new Region[delta], len, max, frame));

	}


	public void createEventBuffer(int size)
	{
		int[] len = new int[params.length];
		
		for(int i=0;i<params.length;i++)
		{
			len[i] = size;
		}
		
		// Every parameter gets size zeroed slots, with len already at size, a null maxima array
		// and frame 0.
		buffer = new EventBuffer(this, 
										new double[NUMPARAMS][size],
										new Region[size],
										len,
										null,
										0);
	}
	
	public void destroyEventBuffer()
	{
		buffer = null;
	}
	
	public static EventSource create()
	{
		return(new ConstantEventSource());
	}
}
