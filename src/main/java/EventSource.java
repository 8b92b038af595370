/*
 * An event source is an abstract object representing a generic source of
 * event data.  It could be a real or simulated list mode file, map mode
 * file, or even a histogram.
 */
abstract class EventSource {

    /**
     * Null until a subclass configures parameters, so getParamCount throws before that.
     */
    protected FcsParameter params[];
    protected EventBuffer buffer; 
    protected boolean ready = false;
    
    public double compMatrix[][];
    
    public EventSource() {
        params = null;
    }

    /**
     * Square npar-by-npar matrix, all zeros.
     */
    protected void initCompMatrix(int npar) {
        compMatrix = new double[npar][npar];

        for (int i=0;i<npar;++i)
            for (int j=0;j<npar;++j)
                compMatrix[i][j] = 0.0;
    }
    
    public int getParamCount() {
        return params.length;
    }
    
    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public FcsParameter getParam(int n) {
        if (n<params.length && n>=0)
            return params[n];
        else
            return null;
    }
    
    public abstract String getIdentifier();
    public abstract String getName();
    
    abstract void createEventBuffer(int size);
    
    abstract void destroyEventBuffer();
    
    public abstract EventBuffer generateEvents(long frame, long pos, int delta);

    public EventBuffer getEventBuffer() {
        return buffer;
    }

    /**
     * Requires the buffer to have been created.
     */
    public void reset() {
        buffer.reset();
    }

    public Region getRegionForEvent(int n) {
        return null;
    }

    public void calcRegionMapping() {
    }  

    public boolean isReadyForSimulation() {
        return ready;
    }
}
