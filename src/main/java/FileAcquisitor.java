/*
 * Opens an input stream for a data source and records its length, error text and open status for
 * the caller. The URL constructor always fetches remotely. The path constructor follows the static
 * Mode set through setMode: local mode opens a file under BasePath, remote mode appends the path
 * to BaseURL, and None leaves the source unopened with an error message. Errors are stored rather
 * than thrown, so callers check isOpen() before using getInputStream(), which returns null after a
 * failure.
 */
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**********************************************************************
 * Class that implements file acquisition based on the type of
 * file acquisition mode selected: Local | Remote | None
 *
 * This routine provides an InputStream source that is opened
 * and ready for access.
 **********************************************************************/

class FileAcquisitor {
    private String sourceFile=null;
    private URL sourceURL=null;

    /**************************************
     * File Source Modes of Operation
     **************************************/
    public static final int Local=1;
    public static final int Remote=2;
    public static final int None=0;
    /**
     * Static, so one setMode call applies to every later path-based acquisition.
     */
    private static int Mode=None;

    private static String BaseURL="";
    private static String BasePath="";


    private boolean open=false;            // true if open, false otherwise
    private String errorMsg;
    private InputStream is=null;
    private double length=0.0;

    /**
     * A null url keeps the previous BaseURL.
     */
    public static void setMode(int mode,String url) {
        Mode=mode;
        if (url!=null)
            BaseURL=url;
    }

    public static void setMode(int mode) {
        setMode(mode,null);
    }

    public FileAcquisitor(URL u){
        sourceURL=u;

        remoteAcquire();
    }

    public FileAcquisitor(String fn) {
        sourceFile=fn;

        if (Mode==None)
            errorMsg="FileAcquisitor Exception: acquisition mode not set";
        else if (Mode==Local) {
            localAcquire();
        }
        else {
            remoteAcquire();
        }
    }

    /*************************************************
     * Acquire the source file from a local source
     *************************************************/
    private void localAcquire() {

        // The exists and canRead checks give specific messages; FileNotFoundException is still
        // caught in case opening fails after the checks.
        File f=new File(BasePath+sourceFile);
        if (!f.exists()) {
            errorMsg="File "+f.getName()+" does not exist!";
            return;
        }
        if (!f.canRead()) {
            errorMsg="Can't read from sourceFile "+f.getName();
            return;
        }

        length=f.length();

        try {
            is=new FileInputStream(f);
        }
        catch (FileNotFoundException e) {
            errorMsg="File "+f.getName()+" not found";
            return;
        }
        open=true;
    }

    /*************************************************
     * Acquire the source file from a remote source
     *************************************************/
    private void remoteAcquire() {
        URL u;

        if (sourceURL!=null)
            u=sourceURL;
        else {
            try {
                // The path is joined to BaseURL by plain string concatenation, so BaseURL must
                // already end with any separator the URL needs.
                u=new URL(BaseURL+sourceFile);
            }
            catch (MalformedURLException e) {
                errorMsg="Invalid URL: "+BaseURL+sourceFile;
                return;
            }
        }

        try {
            URLConnection uc = u.openConnection();

            uc.connect();
            // getContentLength returns -1 when the server reports no length, so length can be -1
            // here.
            length=(double)uc.getContentLength();

            is=new BufferedInputStream(uc.getInputStream());
        }
        catch (IOException e) {
            errorMsg="Connection to server failed\nURL = "+u.toString();
            return;
        }
        open=true;
    }

    public double getLength() {
        return (length);
    }

    public InputStream getInputStream() {
        return (is);
    }

    /**
     * Builds a new reader over the same stream on each call, using the platform default charset.
     */
    public LineNumberReader getLineNumberReader() {
        return (new LineNumberReader(new InputStreamReader(is)));
    }

    public boolean isOpen() {
        return (open);
    }

    public String getError() {
        return (errorMsg);
    }

}	// end of Class FileAcquisitor
