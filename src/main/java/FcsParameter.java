///////////////////////////////////////////////////////////////////////
// Class FCS Parameter
//
///////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////

class FcsParameter {
	public int index;			// the index of this param in the params array
	public double revents[] = null;			// raw events
	public double mevents[] = null;			// events used for display and gating
    public EventSource Owner;	// associated parent object
    public String name;			// short parameter name
    public String desc;			// extended parameter name
    public int voltage;			// voltage level
    public float logdec;		// log decades
    public float logoffset;		// log offset from 0
    public int bpw = 0;			// bits per word
    public int padbits = 0;		// bit pad offset
    public int padmask = 0;		// bit mask
    public int channels;		// data channels
    public long threshold = 0;
    public boolean isWeirdLog = false;
}
