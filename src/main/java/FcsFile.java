/*
 * Loads an FCS data file from a local path or a URL and serves its events to the display as an
 * event source. run() reads the fixed header (a 10-byte version string, then six 8-byte offset
 * fields), parses the delimited text section into the Text keyword table, and then decodes the
 * data section one event at a time into one FcsParameter per parameter. Each reader advances the
 * one-element bytecount array, so the current stream position is shared across all of them. open()
 * drives run() with a progress bar and closes the stream afterwards. After a load,
 * generateEvents() walks the per-parameter positions in eventpos, compensates each event and tags
 * it with a matching region, while calcRegionMapping() assigns a region to every stored event
 * ahead of time.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

///////////////////////////////////////////////////////////////////////
// Class FCS Data File
//
///////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////

class FcsFile extends EventSource implements Runnable {

    /**
     * Supplies the region list that generateEvents and calcRegionMapping read, so it must be set
     * before either runs; open() sets it.
     */
    FacSimile Owner=null;	// associated FacSimile App instance

    /**
     * run() calls this without a null check, so it must be set before run(); open() does so.
     */
    private FileProgressBar progressBar=null;	// used to display load progress

    /**
     * Becomes true only after the data section has been read in full; every earlier return in
     * run() leaves it false.
     */
    boolean Open=false;				// file open status
    boolean BeingOpened=false;		// if TRUE, file is currently being openeded
    /**
     * Decides whether run() and getName() use sourceURL or sourceFile.
     */
    boolean isURL=false;			// set if we're loading from a URL
    /**
     * Event count taken from $TOT; it sizes staticRegionMap and bounds the loop in
     * calcRegionMapping.
     */
    private int totalEvents=0;

    public void setOwner(FacSimile sim) {
        Owner=sim;
    }

    public void setProgressBar(FileProgressBar pbar) {
        progressBar=pbar;
    }

    public void setBeingOpened(boolean t) {
        BeingOpened=t;
    }

    public boolean isBeingOpened() {
        return BeingOpened;
    }

    public boolean isOpen() {
        return Open;
    }

    /**
     * Returns the live entry set of the keyword table; Text is null until readTextSection runs, so
     * calling this before a load throws NullPointerException.
     */
    public Set getTableEntrySet() {
        return Text.entrySet();
    }

    /**
     * Holds the trimmed first 10 header bytes; it is null until run() has read them.
     */
    public String getVersion() {
        return stdVer;
    }


    /**
     * One stream is shared by ReadString, readTextSection and readDataSection, which wraps it in a
     * DataInputStream; each read continues from where the previous one stopped, and open() closes
     * the stream.
     */
    private BufferedInputStream is;		// input stream

    /**
     * The constructors only record the source; nothing is read until run() or open() is called.
     */
    public FcsFile(File file) {
        sourceFile=file;
        isURL=false;
    }

    public FcsFile(URL u) {
        sourceURL=u;
        isURL=true;
    }

    /*******************************************************
     * Constant values read from the file header, held for
     * later use in locating the data portion of the file
     *******************************************************/
    private Hashtable Text;			// hash table for text section params

    private FcsFile me=this;   		// reference to this file
    private File sourceFile=null;	// source file
    private URL sourceURL=null;		// source URL from which file was downloaded
    private String FcsVersion;
    /**
     * Byte offsets counted from the start of the file, as given in the header.
     */
    private Integer text_offset,
        text_end_offset;
    private Integer data_offset,
        data_end_offset;
    private Integer analysis_offset,
        analysis_end_offset;
    /**
     * Indexed by event number and filled by calcRegionMapping; an entry is null when no region
     * contains that event.
     */
    private Region[] staticRegionMap=null;
    /**
     * Advanced and wrapped by generateEvents and zeroed by reset; all entries stay equal, so they
     * act as one shared cursor.
     */
    private int[] eventpos;			// current event position per parameter
    private String stdVer;			// FCS standard version from the header


    /**
     * Loads the whole source synchronously. Each failure prints a message and returns, leaving
     * Open false.
     */
    public void run() {
        FileAcquisitor acq;			// used to acquire file

        // A File goes through its path string, so FileAcquisitor's static mode decides between
        // local and remote reading.
        if (isURL)
            acq=new FileAcquisitor(sourceURL);
        else
            acq=new FileAcquisitor(sourceFile.getPath());

        // On failure no stream exists, so is stays null; open() checks this before closing.
        if (acq.isOpen()==false) {
            System.out.println("File open failed: "+acq.getError());
            return;
        }

        is=new BufferedInputStream(acq.getInputStream(),4096);
        // The length sets the progress bar's range in bytes; only a length of exactly zero stops
        // the load here.
        double len=acq.getLength();
        if (len==0) {
            System.out.println("File is 0 bytes, aborting...");
            return;
        }

        progressBar.setMin(0);
        progressBar.setMax((int)len);


        /***************************
         * Cumulative byte countter
         **************************/
        int bytecount[]=new int[1];

        /*********************************************************
         * Take a moment worry about the standard version, we'll
         * take care of it later (if we care)
         *********************************************************/
        stdVer=ReadString(10,bytecount).trim();

        /*********************************************************
         * Make sure that it's one of the accepted versions
         *********************************************************/
        if (!stdVer.startsWith("FCS3.0") &&
                !stdVer.startsWith("FCS2.0") &&
                !stdVer.startsWith("FCS1.0")) {
            // Reached when the trimmed first 10 bytes start with none of the three accepted
            // version tags; the load stops with Open still false.
            System.out.println("FcsFile.run() failed: Incompatible file format");
            return;
        }
        System.out.println("file_format='"+stdVer+"'");
        /*************************
         * Now read in addt. info
         *************************/
        try {
            // Six 8-byte ASCII fields follow the version and give the begin and end offsets of the
            // text, data and analysis sections. Each ReadString call adds the bytes it read to
            // bytecount[0], a one-element array so that helpers can update the count in place;
            // when every read is full, the count after this block is 10 + 6*8 = 58.
            text_offset=Integer.valueOf(ReadString(8,bytecount).trim());
            text_end_offset=Integer.valueOf(ReadString(8,bytecount).trim());
            System.out.println("text_offset="+text_offset.toString()+", text_end_offset="+text_end_offset.toString());
            data_offset=Integer.valueOf(ReadString(8,bytecount).trim());
            data_end_offset=Integer.valueOf(ReadString(8,bytecount).trim());
            System.out.println("data_offset="+data_offset.toString()+", data_end_offset="+data_end_offset.toString());
            analysis_offset=Integer.valueOf(ReadString(8,bytecount).trim());
            analysis_end_offset=Integer.valueOf(ReadString(8,bytecount).trim());
            System.out.println("analysis_offset="+analysis_offset.toString()+", analysis_end_offset='"+analysis_end_offset.toString());
        } catch (NumberFormatException e) {
            // A field that does not parse as a decimal integer stops the load before any section
            // is read.
            System.out.println("FcsFile.run() failed: Invalid header offsets");
            return;
        }

        /*******************************************
         * Read in the files text section
         *******************************************/
        readTextSection(is,text_offset.intValue(),text_end_offset.intValue(),bytecount);

        /*******************************************
         * Read in the files data section
         *******************************************/
        if (!readDataSection(is,data_offset.intValue(),data_end_offset.intValue(),bytecount))
            return;

        // Reached only when readDataSection returned true, that is, when every event was decoded
        // or the data end offset was reached.
        System.out.println("File download complete");
        progressBar.Done();

        // Open is set before the region mapping runs, so an exception thrown while mapping still
        // leaves the file marked as open.
        Open=true;

// experimental coordinate system support

        calcRegionMapping();
    }


    /*******************************************************
     * Read in the files data section
     *
     * Return value: false if the data could not be read whole
     * *****************************************************/
    private boolean readDataSection(BufferedInputStream input, int start, int end, int bytecount[]) {
        // 0 means not yet known; it is set below to 4321 for big-endian or 1234 for little-endian
        // storage.
        int byteOrder=0;
        try {
            // readTextSection leaves bytecount[0] at the offset of the last byte it read, which is
            // one behind the stream position, so the skip needs one byte fewer to land exactly on
            // the data offset. Afterwards the count is reset to start. If the stream ends first,
            // skipNBytes throws EOFException, which reaches the IOException handler and returns
            // false.
            input.skipNBytes(start-bytecount[0]-1);
            bytecount[0]=start;

            // $PAR and $TOT must be present as decimal integers; otherwise Integer.parseInt throws
            // NumberFormatException, which this method does not catch.
            int nparams=Integer.parseInt((String)Text.get("$PAR"));
            int total=Integer.parseInt((String)Text.get("$TOT"));
            System.out.println("$TOT = "+total);
            // The parameter count must lie between 0 and the number of keywords in the text table.
            if (nparams<0 || nparams>Text.size()) {
                System.out.println("Invalid parameter count in simulation data file");
                return false;
            }

            /*******************************
             * Calculate the read chunk len
             *******************************/
            long chunklen=0;
            // chunklen is the byte size of one event, the sum of $PnB/8 over all parameters; for
            // example, $P1B=16, $P2B=16 and $P3B=32 give 2+2+4 = 8 bytes per event. The division
            // truncates, so a 12-bit word counts as 1 byte.
            for (int i=1;i<=nparams;i++) {
                int bytewordlen=Integer.parseInt((String)Text.get("$P"+i+"B"))/8;
                if (bytewordlen<0) {
                    System.out.println("Invalid word length for P"+i+" in simulation data file");
                    return false;
                }
                chunklen+=bytewordlen;
            }
            // Rejects a negative count, an event size that does not fit in an int, zero-byte
            // events when events exist, and data that would overrun the section. The product is
            // computed as a long. For example, 1000 events of 8 bytes need 8000 bytes, so offsets
            // 100..8099 pass and 100..8098 fail.
            if (total<0 || chunklen>Integer.MAX_VALUE ||
                    (total>0 && (chunklen==0 || total*chunklen>(long)end-start+1))) {
                System.out.println("Event count exceeds data section in simulation data file");
                return false;
            }
            // The narrowing cast is lossless because chunklen was checked against
            // Integer.MAX_VALUE above.
            int readchunklen=(int)chunklen;
            totalEvents=total;
            // One region slot per event, filled later by calcRegionMapping.
            staticRegionMap=new Region[totalEvents];

            // processChunk decodes only "I" (integer) and "F" (float); with any other value,
            // revents keeps its zero defaults.
            String datatype=(String)Text.get("$DATATYPE");
            System.out.println("Data type = "+datatype);

            /**************************************************************
             * $BYTEORD tells how the data is stored and perhaps byteswapped
             *
             * "1,2,3,4", "1,2", "3,4"   Little Endian
             * "4,3,2,1", "4,3", "2,1"   Big Endian
             **************************************************************/
            String byteord=(String)Text.get("$BYTEORD");
            System.out.println("byte order = "+byteord);
            // Only these six exact strings are accepted. The 4-byte and 2-byte forms map to the
            // same order code because the word length comes from $PnB, not from this keyword.
            if (byteord.equals("4,3,2,1"))
                byteOrder=4321;
            else if (byteord.equals("4,3"))
                byteOrder=4321;
            else if (byteord.equals("2,1"))
                byteOrder=4321;
            else if (byteord.equals("1,2,3,4"))
                byteOrder=1234;
            else if (byteord.equals("1,2"))
                byteOrder=1234;
            else if (byteord.equals("3,4"))
                byteOrder=1234;
            else {
                // Any other string, including a different spacing or a partial list, stops the
                // load.
                System.out.println("Unknown byte order in simulation data file");
                return false;
            }

            System.out.println(nparams+" parameters ("+total+" data points)");

            // One FcsParameter per parameter, indexed from 0, while the keywords number parameters
            // from 1.
            params=new FcsParameter[nparams];

            eventpos=new int[nparams];      // spot in event buffer that we're at for param i
            for (int i=0;i<nparams;i++)
                eventpos[i]=0;

            // Counts loop passes so that the progress bar is refreshed on every sixth pass: passes
            // 0 to 4 increment the counter, and the sixth pass sees 5, updates and resets it.
            int kpupd=0;
            /****************************************
             * Set up each parameter from its keywords
             '****************************************/
            for (int i=1;i<=nparams;i++) {
                // $PnB is the word length in bits and $PnR the channel range for parameter i.
                int bitwordlen=Integer.parseInt((String)Text.get("$P"+i+"B"));  // bits per word
                int bytewordlen=bitwordlen/8;

                int channels=Integer.parseInt((String)Text.get("$P"+i+"R"));

                params[i-1]=new FcsParameter();
                params[i-1].index=i-1;
                params[i-1].Owner=this;
                // $PnN and $PnS may be absent, in which case name and desc are null.
                params[i-1].name=(String)Text.get("$P" + i + "N");
                params[i-1].desc=(String)Text.get("$P" + i + "S");
                params[i-1].bpw=bitwordlen;                             // bits per word
                // padbits is the word length minus the truncated base-2 log of channels; it is
                // positive when the word has more bits than the channel range needs, and then
                // processChunk masks the value.
                params[i-1].padbits=bitwordlen-(int)(Math.log(channels)/Math.log(2.0));
                // For a power-of-two range this is a low-bit mask; for example, 1024 channels give
                // 0x3FF, which keeps the low 10 bits of an integer value.
                params[i-1].padmask=channels-1;
                params[i-1].channels=channels;
                params[i-1].threshold=0;


                // Holds one decoded value per event. mevents starts as the same array, so display
                // and gating see the raw values.
                params[i-1].revents=new double[total];
                params[i-1].mevents=params[i-1].revents;


                /*******************************************************
                 * parse log/decades/offset
                 *******************************************************/
                String logbit=(String)Text.get("$P"+i+"E");
                // $PnE is read as "decades,offset"; for example, "4,1" gives logdec 4 and
                // logoffset 1.0. Without a comma, or when the keyword is absent, both keep their
                // defaults of 0.
                if (logbit != null) {
                    int cpos=logbit.indexOf(',');
                    if (cpos != -1) {
                        params[i - 1].logdec = (int) Double.parseDouble(logbit.substring(0, cpos));
                        params[i - 1].logoffset = Float.parseFloat(logbit.substring(cpos + 1));

                    }
                }


                if (kpupd==5) {
                    progressBar.Update(bytecount[0]);
                    kpupd=0;
                }else
                    kpupd++;




                System.out.println("Param P" + i +" -> wordlen="+bitwordlen+
                        " channels="+channels+" padbits="+params[i-1].padbits+" padmask="+params[i-1].padmask);
            }
            initCompMatrix(nparams);

            System.out.println("data section len = "+(end-start+1)+" bytes");
            System.out.println("read chunk len = "+readchunklen+" bytes");

            // Wraps the same buffered stream, so readFully continues from the data offset reached
            // by the skip above.
            DataInputStream dis=new DataInputStream(is);

            kpupd=0;

            // z[i] is the next write index into parameter i's revents. processChunk increments
            // each entry once per event, so all entries equal the number of events stored so far.
            int z[]=new int[params.length];
            for(int i=0;i<z.length;i++)
                z[i]=0;
            /****************************************
             * Read each event into param[i] buffer
             ****************************************/
            for (int i=0;i<total;i++) {
                // Reads exactly one event of readchunklen bytes; if the stream ends early, the
                // method returns null and the load fails.
                byte data[]=readParamData(dis,readchunklen,bytecount);
                if (data==null) {
                    System.out.println("Houston, we have a problem -- End Of File!");
                    return false;
                }
                processChunk(data,datatype,byteOrder,z);
                // Stops as soon as the byte count moves past the data end offset; any events not
                // yet read keep their zero values.
                if (bytecount[0]>=end+1) {
                    System.out.println("hit end");
                    break;
                }
                if (kpupd==5) {
                    progressBar.Update(bytecount[0]);
                    kpupd=0;
                } else
                    kpupd++;
            }
            System.out.println("bytecount = "+bytecount[0]);

        }
        catch (IOException e) {
            // Any IOException, including an EOFException during the skip, makes the load fail.
            System.out.println("ReadString: IO Exception Caught");
            return false;
        }
        return true;
    }

    /************************************************************
     * Convert the raw bytes of one event into parameter values
     * *********************************************************/
    private void processChunk(byte[] data,String datatype,int byteOrder,int z[]) {
        // Integer data: each parameter uses bpw/8 bytes, and k walks through the chunk across all
        // parameters, so byte order within the chunk follows the order of params.
        if (datatype.equals("I")) {
            for(int i=0,k=0;i<params.length;i++) {
                int bytewl=params[i].bpw/8;
                int d=0;
                // Big-endian: the accumulator is shifted left before each later byte is added, so
                // bytes 0x01,0x02 give 0x0102 = 258.
                if (byteOrder==4321) {
                    for(int j=0;j<bytewl;j++) {
                        d|=0xff&data[k++];
                        if (j<bytewl-1)
                            d<<=8;
                    }
                }
                else if (byteOrder==1234) {
                    // Little-endian: byte j is shifted left by 8*j, so the same bytes 0x01,0x02
                    // give 0x0201 = 513.
                    for(int j=0;j<bytewl;j++) {
                        d|=(0xff&data[k++])<<j*8;
                    }
                }
                // Drops bits above the channel range; for example, with padmask 0x3FF the value
                // 0x0C05 becomes 5.
                if (params[i].padbits>0)
                    d&=params[i].padmask;
                // A value above channels is clamped rather than dropped; for example, 1030 with
                // 1024 channels is stored as 1024. A value equal to channels passes unchanged.
                if (d>params[i].channels) {
                    System.out.println("error: Wordlen="+bytewl+" P"+(i+1)+" channel: "+d+" > "+params[i].channels);
                    d=params[i].channels;	// keep the event, at the top channel
                }
                params[i].revents[z[i]++]=d;
            }
        } else if (datatype.equals("F")) {
            // Float data: the bytes are assembled into an int in the same way and then
            // reinterpreted as IEEE 754 bits. For example, big-endian bytes 0x3F,0x80,0x00,0x00
            // give 0x3F800000, which is 1.0f.
            for(int i=0,k=0;i<params.length;i++) {
                int bytewl=params[i].bpw/8;
                float d=0.0f;
                int tmpd=0;
                for(int j=0;j<bytewl;j++) {
                    // 1234 selects little-endian order; the only other code that can reach here is
                    // 4321, which is handled as big-endian.
                    if (byteOrder==1234)
                        tmpd|=(0xff&data[k++])<<j*8;
                    else {
                        tmpd|=(0xff&data[k++]);
                        if (j<bytewl-1)
                            tmpd<<=8;
                    }
                }
                d=Float.intBitsToFloat(tmpd);
                // Floats get the same clamping to channels but no pad masking.
                if (d>params[i].channels) {
                    System.out.println("error: P"+(i+1)+" channel: "+d+" > "+params[i].channels);
                    d=params[i].channels;	// keep the event, at the top channel
                }
                params[i].revents[z[i]++]=d;
            }
        }
    }

    /*************************************************************
     * Read in the files text section and store each key-value
     * pair in the text table
     *************************************************************/
    private void readTextSection(BufferedInputStream input, int start, int end, int bytecount[]) {
        int d;
        try {
            boolean firstword=true;
            // Placeholder only; the first byte of the text section replaces it.
            char sep='\\';
            String key=new String();
            String val=new String();

            // Each call builds a new table, replacing any keywords from an earlier read.
            Text=new Hashtable();

            // After this skip the stream sits at the text offset. The delimiter read below is not
            // counted, so after the byte at offset start+m is read, bytecount[0] equals start+m,
            // the offset of the last byte read.
            input.skipNBytes(start-bytecount[0]);
            bytecount[0]=start;
            // A stream that ends here leaves Text empty, so every later keyword lookup returns
            // null.
            if ((d=input.read()) == -1) {
                System.out.println("Error, no seperator char in text section");
                return;
            }
            sep=(char)d;				// seperator char
            // Keys and values alternate between delimiters: firstword collects key characters, the
            // delimiter after a key switches to the value, and the delimiter after a value stores
            // the pair. With '/', the input "/$PAR/3/$TOT/500/" yields $PAR=3 and $TOT=500. Values
            // are trimmed; keys are not.
            while ((d=input.read()) != -1) {
                bytecount[0]++;
                if (d == sep) {
                    if (firstword)
                        firstword=false;
                    else {
                        // A duplicate key keeps its last value, because Hashtable.put replaces the
                        // earlier one.
                        Text.put(key,val.trim());
                        val="";
                        key="";
                        firstword=true;
                    }
                } else {
                    // Each byte becomes one char by a direct cast, so only single-byte characters
                    // come through unchanged.
                    if (firstword)
                        key=key+String.valueOf((char)d);
                    else
                        val=val+String.valueOf((char)d);
                }
                // Stops after reading the byte at the end offset; a pair that no delimiter has
                // closed by then is not stored.
                if (bytecount[0]==end)
                    break;
            }
        }
        catch (IOException e) {
            // Text keeps whatever was parsed before the error, and run() carries on with it.
            System.out.println("IO Exception Caught");
        }
        System.out.println("Cur bytecount = "+bytecount[0]+" and end = "+end);
    }



    /*******************************************************
     * Read a fixed-length header field of the given number
     * of bytes and return it as a string
     ******************************************************/
    private String ReadString(int bytes,int cumulative_bytes[]) {
        int bytesread=0;
        byte b[]=new byte[bytes];

        try {
            // readNBytes blocks until the requested count is read or the stream ends; after a
            // short read, the rest of b stays zero.
            bytesread=is.readNBytes(b,0,bytes);
        }
        catch (IOException e) {
            System.out.println("ReadString: IO Exception Caught");
        }
        // Only bytes actually read are added to the running count.
        if (bytesread>0)
            cumulative_bytes[0]+=bytesread;
        // Decoded with the platform default charset; trailing zero bytes become characters that
        // trim() removes, because trim strips every char at or below the space character.
        return(new String(b));
    }



    /******************************************************************
     * Read the given number of bytes from the input stream and
     * return them in a bytearray.
     *
     * Return value: The bytearray containing the raw bytes, or null
     * at end of stream or on error
     *******************************************************************/
    private byte[] readParamData(DataInputStream dis, int bytes, int cumulative_bytes[]) {
        byte b[]=new byte[bytes];
        try
        {
            // readFully blocks until b is full and throws EOFException if the stream ends first.
            dis.readFully(b);
        } catch (EOFException eof) {
            System.out.println("readParamData: EOFException");
            return null;
        } catch (IOException e) {
            System.out.println("readShort: IO Exception Caught");
            return null;
        }

        // The count grows only after a complete read.
        cumulative_bytes[0]+=bytes;
        return b;
    }



    //////////////////////////////////////////////////////////////////////
    // EventSource Support
    //////////////////////////////////////////////////////////////////////

    /**************************************************************
     * Check whether any parameter value of the given event is
     * below its threshold.
     *
     * Return value: True if the event should be skipped
     **************************************************************/
    private boolean below_threshold(int evid) {
        // Tests every parameter at the same event index; the event is skipped if any value falls
        // below its parameter's threshold. With the default threshold of 0, only negative values
        // cause a skip.
        for (int i=0;i<params.length;i++)
            if (params[i].mevents[evid]<params[i].threshold)
                return(true);
        return(false);
    }


    // Generates up to delta events starting from the current position of each
    // parameter, compensates them and maps each event to a region.
    // Returns null if no events were available.

    public EventBuffer generateEvents(long frame,long pos, int delta) {
        boolean hadData=false;                  // set once any event has been read
        // dbuf[k] receives up to delta compensated values for parameter k, and len[k] counts how
        // many were stored; rmap[j] holds the region of the j-th event or null.
        double dbuf[][]=new double[params.length][delta];     // allocate event buffer
        Region rmap[]=new Region[delta];
        double fpar[]=new double[params.length];
        double cpar[]=new double[params.length];
        double logdec[]=new double[params.length];
        double range[]=new double[params.length];
        double max[]=new double[params.length];
        int len[]=new int[params.length];

        // Owner must already be set; open() sets it before loading.
        Vector regionList=Owner.getRegionList();

// fill per-event meta info once
        CompAlgorithm.setMatrix(compMatrix);   // use this file's compensation matrix
        // logdec and range are copied into plain arrays once per call so the compensation step can
        // read them for every event.
        for(int i=0;i<params.length;i++) {  // set array for fast access
            logdec[i]=params[i].logdec;
            range[i]=params[i].channels;
            len[i]=0;
            // max is not calculated here
        }
        // Each pass yields one event: every parameter's position skips forward past indices that
        // fail the threshold test, wrapping at the end, and the value found is taken before the
        // position advances, so repeated calls cycle through the data.
        for(int j=0;j<delta;j++) {
            int h=0;

// check if there's data in every one of the current positions for all params
            for(int k=0;k<params.length;k++) {
                // If the search returns to its starting index, no event passes the thresholds, and
                // the method returns null, discarding any events already gathered in this call.
                int startpos=eventpos[k];
                while (below_threshold(eventpos[k]) ==true) {
                    if (eventpos[k]+1==params[k].mevents.length)
                        eventpos[k]=0;
                    else
                        eventpos[k]++;
                    if (eventpos[k]==startpos)
                        return(null);
                }
                // All positions start equal, and below_threshold tests every parameter at one
                // index, so each parameter stops at the same index and fpar holds a single event.
                fpar[k]=params[k].mevents[eventpos[k]];
                h++;

                // Advances with wraparound; with 500 events, position 499 moves to 0.
                if (eventpos[k]+1==params[k].mevents.length)
                    eventpos[k]=0;
                else
                    eventpos[k]++;
            }
            CompAlgorithm.calcComp(fpar,logdec,range,cpar);
            // Only parameters whose raw value is nonnegative store an entry, so len[k] can differ
            // between parameters.
            for(int k=0;k<fpar.length;k++)
                if (fpar[k]>=0)
                    dbuf[k][len[k]++]=cpar[k];	// store comped values
            // h counts the parameters read for this event, so hadData becomes true as soon as one
            // event with at least one parameter has been produced.
            hadData=hadData || h>0;


// now check for inclusion into regions
            rmap[j]=null;
            // Regions are tested in list order, and a later match overwrites an earlier one, so
            // the last containing region wins.
            for (int i=0;i<regionList.size();i++) {
                Region r=(Region)regionList.get(i);
                int parIds[]=r.getParIndexes();
                double parEvents[]=new double[parIds.length];
                FcsParameter coordParams[]=new FcsParameter[parIds.length];

                for (int k=0;k<parIds.length;k++) {
                    coordParams[k]=params[parIds[k]];
                    // isWeirdLog parameters are mapped onto the channel scale as
                    // channels*|log10(max(value,1))|/logdec; for example, 1024 channels, 4 decades
                    // and a value of 1000 give 1024*3/4 = 768.
                    if (coordParams[k].isWeirdLog)
                        parEvents[k]=(coordParams[k].channels*(Math.abs(FSMath.log10(Math.max(cpar[parIds[k]],1))) / coordParams[k].logdec) );

                    else
                        parEvents[k]=cpar[parIds[k]];
                }

                r.setCoordinateSystem(coordParams);
                if (r.contains(parEvents))
                    rmap[j]=r;
            }
        }	// end of event loop

        // The buffer carries the frame number it was generated for; null means no event was
        // produced.
        return((hadData==true)? (new EventBuffer(this,dbuf,rmap,len,max,frame)) : null);
    }


    /**
     * Returns the $FIL keyword, or null when the file has none.
     */
    public String getIdentifier() {
        return((String)Text.get("$FIL"));    // return file name
    }

    /**
     * For a URL this is URL.getFile(), the path together with any query string.
     */
    public String getName() {
        if (isURL)
            return(sourceURL.getFile());	// return file name
        else
            return(sourceFile.getName());
    }


    /****************************************************************
     * Reset the event positions of all parameters to the start
     ****************************************************************/
    public void reset() {
        // eventpos exists only after a data section has been read, so reset assumes a loaded file.
        super.reset();
        for (int i=0;i<eventpos.length;i++)
            eventpos[i]=0;
    }

    /**
     * Allocates an empty buffer of size slots per parameter, with every length set to size.
     */
    public void createEventBuffer(int size) {
        int len[]=new int[params.length];

        for (int i=0;i<params.length;i++)
            len[i]=size;
        buffer=new EventBuffer(this,new double[params.length][size],new Region[size],len,null,0);	// allocate empty buffer
    }

    public void destroyEventBuffer() {
        buffer=null;
    }


    /**
     * Assigns a region to each stored event from mevents, unlike generateEvents, which uses
     * compensated values. isWeirdLog values are log-mapped from max(value,0), negative mapped
     * values are clamped to 0, and when several regions match, the last one wins.
     */
    public void calcRegionMapping() {
        // params is null until a data section has been parsed, so there is nothing to map before
        // then.
        if (params==null)
            return;

        Vector regionList=Owner.getRegionList();
        for (int i=0;i<totalEvents;i++) {
            staticRegionMap[i]=null;
            for (int j=0;j<regionList.size();j++) {
                Region r=(Region)regionList.get(j);
                int parIds[]=r.getParIndexes();
                double parEvents[]=new double[parIds.length];
                FcsParameter coordParams[]=new FcsParameter[parIds.length];

                for (int k=0;k<parIds.length;k++) {
                    coordParams[k]=params[parIds[k]];
                    if (params[parIds[k]].isWeirdLog)
                        parEvents[k]=(params[parIds[k]].channels*(FSMath.log10(Math.max(params[parIds[k]].mevents[i],0))/params[parIds[k]].logdec));
                    else
                        parEvents[k]=params[parIds[k]].mevents[i];

                    if (parEvents[k]<0)		// clamp negative values
                        parEvents[k]=0.0;
                }
                r.setCoordinateSystem(coordParams);
                if (r.contains(parEvents)) {
                    staticRegionMap[i]=r;
                }
            }
        }

    }

    /**
     * n must lie in 0..totalEvents-1; the result is null for an event that no region contains.
     */
    public Region getRegionForEvent(int n) {
        return(staticRegionMap[n]);
    }


    /**
     * Loads synchronously on the calling thread, because run() is called directly. Order: mark as
     * being opened, set the owner, show the progress bar, load, close the stream, clear the flag,
     * and finally show the log conversion dialog.
     */
    public void open() {
        setBeingOpened(true);
        setOwner(FacSimile.getSharedInstance());
        FileProgressBar pbar=new FileProgressBar(FacSimile.getSharedInstance());
        pbar.show();
        pbar.toFront();
        setProgressBar(pbar);

        run();
        pbar.Done();		// also when the file could not be read
        // is stays null when acquisition failed before a stream was created.
        if (is!=null) {
            try {
                is.close();
            } catch (IOException e) {
                System.out.println("FcsFile.open(): IO Exception on close");
            }
        }

        setBeingOpened(false);
        // Shown only for a loaded file whose trimmed version string is exactly "FCS3.0".
        if(Open && "FCS3.0".equals(stdVer)) {
            LogConvDialog lcDlg=new LogConvDialog(this);
            lcDlg.setModal(true);
            lcDlg.show();
        }
    }
}	// end of class FCS File
