/*
 * Simulates a flow cytometer source: a Swing table lets the user tick detector pairs and choose
 * log decades, resolution and population settings, and the ticked rows become this source's
 * parameters. extractConfigData must run after getConfigPanel has built the widgets, because it
 * reads them to size the compensation matrix and fill params. generateEvents draws each parameter
 * pair as random points around the middle of its channel range and passes them through
 * CompAlgorithm with the current matrix. It returns them as one EventBuffer block.
 * createEventBuffer and destroyEventBuffer manage the persistent buffer that EventGenerator
 * appends these blocks to.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CustomEventSource extends ConfigurableEventSource {

    private String name = "null";
    private CustomEventSource me = this;
    /**
     * Kept for the life of the source, so successive batches continue one random sequence.
     */
    private Random rng;
    /**
     * Region slots handed to each generated block; the array is reused between calls and only
     * replaced when delta changes.
     */
    private Region inRegion[] = null;

    public CustomEventSource() {
        rng = new Random();
    }

    public String getIdentifier() {
        return new StringBuffer().append("Custom-").append(name).toString();
    }

    public String getName() {
        return name;
    }

    /**
     * Any interface other than the one this class creates is ignored. There are two parameters per
     * ticked row: ticking the FSC/SSC and FL3/FL4 rows gives four parameters and a 4x4
     * compensation matrix.
     */
    public void extractConfigData(ConfigInterface configItf) {
        
        if (!(configItf instanceof MyConfigInterface))
            return;
        
        MyConfigInterface MCI = (MyConfigInterface)configItf;
        
        int count = MCI.getParameterCount();
        
        // The matrix is rebuilt before params is filled, so its size always matches the new
        // parameter count.
        initCompMatrix(count);
        
        params = new MyFcsParameter[count];
        
        MCI.getConfigData((MyFcsParameter[])params);
    }

    public ConfigInterface createConfigInterface() {
        return new MyConfigInterface(this);
    }

    /**
     * Adds a per-parameter population count and separation mode to the base parameter fields.
     */
    private class MyFcsParameter extends FcsParameter {
        public int npop;
        public String popsep;
    }

    private class MyConfigInterface implements ConfigInterface {

        /**
         * Each row is a detector pair, and getConfigData always emits both names of a ticked row.
         * Parameters therefore come in pairs, which lets generateEvents step by two.
         */
        String rowNames[][] = {
            {"FSC-H","SSC-H"},
            {"FL1-H","FL2-H"},
            {"FL3-H","FL4-H"},
            {"FL5-H","FL6-H"},
            {"FL7-H","FL8-H"}
        };

        String columnNames[] = {
            "Parameter","Log","Resolution","No. of Pop","Pop Separation"
        };
                
        /**
         * Widgets are indexed like rowNames, and the second index of the two-dimensional arrays
         * picks the first or second detector. They stay null until getConfigPanel builds them.
         */
        JCheckBox activeCheckBox[] = new JCheckBox[rowNames.length];
        JComboBox logDecComboBox[][] = new JComboBox[rowNames.length][2];
        JComboBox resComboBox[][] = new JComboBox[rowNames.length][2];
        JComboBox popnComboBox[] = new JComboBox[rowNames.length];
        JComboBox popsepComboBox[] = new JComboBox[rowNames.length];
        
        CustomEventSource owner;
        
        public MyConfigInterface(CustomEventSource _owner) {
            super();
            owner = _owner;
        }
        
        /**
         * Counts two per ticked row, matching how many entries getConfigData writes.
         */
        public int getParameterCount() {
            int count = 0;
            for (int i=0;i<rowNames.length;++i) {
                if (activeCheckBox[i].isSelected())
                    count+=2;
            }
            return count;
        }
        
        /**
         * Fills parref in row order from the widgets, and parref must hold at least
         * getParameterCount() slots. Indices run from zero without gaps: with rows 0 and 2 ticked
         * the entries are FSC-H 0, SSC-H 1, FL3-H 2 and FL4-H 3.
         */
        public void getConfigData(MyFcsParameter parref[]) {
        
            int j=0;
        
            for (int i=0;i<rowNames.length;++i) {
                if (activeCheckBox[i].isSelected()) {
                    for (int k=0;k<2;++k) {
                        parref[j] = new MyFcsParameter();
                        parref[j].index = j;
                        parref[j].Owner = owner;
                        parref[j].name = rowNames[i][k];
                        parref[j].desc = rowNames[i][k];
                        // "OFF" means a linear scale, stored as zero decades. Any other choice is
                        // parsed as an integer, so "4" becomes 4.0.
                        if ((((String)logDecComboBox[i][k].getSelectedItem()).compareTo("OFF"))==0) {
                            parref[j].logdec = 0.0f;
                        } else {
                            parref[j].logdec = Integer.parseInt((String)logDecComboBox[i][k].getSelectedItem());
                        }
                        parref[j].channels = Integer.parseInt((String)resComboBox[i][k].getSelectedItem());
                        // Population settings belong to the row, so both detectors of a pair share
                        // them.
                        parref[j].npop = Integer.parseInt((String)popnComboBox[i].getSelectedItem());
                        parref[j].popsep = (String)popsepComboBox[i].getSelectedItem();
                        j++;
                    }
                }
            }
        }
      
        /**
         * Builds a grid with one header row plus one row per detector pair, five cells wide, and
         * creates every widget the config methods read. Calling it again replaces those widgets.
         */
        public JPanel getConfigPanel() {
        
            JPanel cp = new JPanel();
            cp.setLayout(new BorderLayout());
            
            JPanel top = new JPanel();
            top.setLayout(new GridLayout(rowNames.length+1,columnNames.length));
            cp.add(top,BorderLayout.CENTER);
        
            int i;
            
            for (i=0;i<columnNames.length;i++) {
                JLabel lbl = new JLabel(columnNames[i]);
                lbl.setBorder(BorderFactory.createEtchedBorder());
                top.add(lbl);
            }

            for (i=0;i<rowNames.length;i++) {

                JPanel p = new JPanel();
                p.setBorder(BorderFactory.createEtchedBorder());
                
                GridBagLayout gridbag = new GridBagLayout();
                GridBagConstraints c = new GridBagConstraints();
                c.fill = GridBagConstraints.BOTH;
                c.weighty = 1.0;
                p.setLayout(gridbag);
                
                activeCheckBox[i] = new JCheckBox();
                // Finds the row whose checkbox fired by object identity and enables or disables
                // that row's combo boxes to match the tick state.
                activeCheckBox[i].addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        JCheckBox src = (JCheckBox)e.getSource();
                        for (int i=0;i<activeCheckBox.length;i++) {
                            if (src==activeCheckBox[i]) {
                                for (int k=0;k<2;++k) {
                                    boolean t = src.isSelected();
                                    logDecComboBox[i][k].setEnabled(t);
                                    resComboBox[i][k].setEnabled(t);
                                    popnComboBox[i].setEnabled(t);
                                    popsepComboBox[i].setEnabled(t);
                                }
                            }
                        }
                        System.out.println("ERM???");
                    }
                });
                // The checkbox takes a fifth of the name cell's width, and the two stacked
                // detector labels take the rest.
                c.weightx = 0.2;
                gridbag.setConstraints(activeCheckBox[i],c);
                p.add(activeCheckBox[i]);

                JPanel pp = new JPanel();
                pp.setLayout(new GridLayout(0,1));
                for (int k=0;k<2;k++) {
                    JLabel lbl = new JLabel(rowNames[i][k]);
                    pp.add(lbl);
                }
                c.weightx = 0.8;
                gridbag.setConstraints(pp,c);
                p.add(pp);

                top.add(p);
                
                pp = new JPanel();
                pp.setLayout(new GridLayout(0,1));
                
                for (int k=0;k<2;k++) {
                    logDecComboBox[i][k] = new JComboBox();
                    logDecComboBox[i][k].addItem("OFF");
                    logDecComboBox[i][k].addItem("2");
                    logDecComboBox[i][k].addItem("4");
                    logDecComboBox[i][k].addItem("10");
                    
                    // Settings start disabled to match the unticked checkbox, and ticking the row
                    // enables them.
                    logDecComboBox[i][k].setEnabled(false);
                    
                    pp.add(logDecComboBox[i][k]);
                }
                
                top.add(pp);
                
                pp = new JPanel();
                pp.setLayout(new GridLayout(0,1));

                for (int k=0;k<2;k++) {
                    resComboBox[i][k] = new JComboBox();
                    resComboBox[i][k].addItem("256");
                    resComboBox[i][k].addItem("1024");
                    resComboBox[i][k].addItem("4096");
                    
                    resComboBox[i][k].setEnabled(false);
                    
                    pp.add(resComboBox[i][k]);
                }
                
                top.add(pp);
                
                popnComboBox[i] = new JComboBox();
                for (int j=1;j<=5;j++) {
                    popnComboBox[i].addItem(""+j);
                }
                popnComboBox[i].addItem("1");
                
                popnComboBox[i].setEnabled(false);
                top.add(popnComboBox[i]);

                popsepComboBox[i] = new JComboBox();
                popsepComboBox[i].addItem("Discrete");
                popsepComboBox[i].addItem("Smeared");
                
                popsepComboBox[i].setEnabled(false);
                top.add(popsepComboBox[i]);
            }
            return cp;
        }
    }

    /**
     * Builds one new buffer holding delta events per parameter. len[i] ends equal to delta, and
     * max[i] holds the largest compensated value, or zero if none is positive.
     */
    public EventBuffer generateEvents(long frame, long pos, int delta) {

        double dbuf[][] = new double[params.length][delta];
        double max[] = new double[params.length];
        int len[] = new int[params.length];
        
        double fpar[] = new double[params.length];
        double cpar[] = new double[params.length];
        double logdec[] = new double[params.length];
        double range[] = new double[params.length];
        
        int blobrad[] = new int[params.length];
        for (int i=0;i<params.length;++i) {
            logdec[i] = params[i].logdec;
            range[i] = params[i].channels;

            len[i]=0;
            max[i]=0;
            // The scatter radius is a quarter of the channel count, so 256 channels give 64. Each
            // offered resolution gives rng.nextInt below a positive bound.
            blobrad[i] = (int)(range[i]/4);
        }
        
        // CompAlgorithm holds the matrix as shared static state, so it is set here before this
        // batch is compensated.
        CompAlgorithm.setMatrix(compMatrix);
        
        int ptdy=0;
        int ptdx=0;
        
        if (inRegion == null || inRegion.length!=delta)
            inRegion = new Region[delta];
        
        for (int i=0;i<delta;++i) {

            // scatter each parameter pair around the centre of its range
            for (int j=0;j<fpar.length;j+=2) {
                
                // Picks one of four quadrants, then an offset of 0 to radius-1 on each axis. With
                // 256 channels the centre is 128, so each coordinate lands in 65..191 before
                // compensation.
                switch(rng.nextInt(4)) {
                    case 0 : { 
                        ptdx = rng.nextInt(blobrad[j]); 
                        ptdy = rng.nextInt(blobrad[j+1]); 
                        break; 
                    }
                    case 1 : { 
                        ptdx = rng.nextInt(blobrad[j]); 
                        ptdy = -rng.nextInt(blobrad[j+1]); 
                        break; 
                    }
                    case 2 : { 
                        ptdx = -rng.nextInt(blobrad[j]); 
                        ptdy = rng.nextInt(blobrad[j+1]); 
                        break; 
                    }
                    case 3 : { 
                        ptdx = -rng.nextInt(blobrad[j]); 
                        ptdy = -rng.nextInt(blobrad[j+1]); 
                        break; 
                    }
                }

                fpar[j] = range[j]/2 + ptdx;
                fpar[j+1] = range[j+1]/2 + ptdy;
                
            }
            
            // The raw point for every parameter goes to CompAlgorithm.calcComp together with the
            // log decades and ranges. Its output in cpar is what gets stored.
            CompAlgorithm.calcComp(fpar,logdec,range,cpar);
            for (int j=0;j<fpar.length;j++) {
                // Every parameter gets one value per event, so all columns advance together and
                // slot n of each column belongs to the same event.
                dbuf[j][len[j]++] = cpar[j];
                if (cpar[j] > max[j])
                    max[j] = cpar[j];
            }
        }
        return new EventBuffer(this,dbuf,inRegion,len,max,frame);
    }
    
    /**
     * Allocates a zero-filled buffer of size events per parameter, with empty region slots, no
     * maxima and frame zero. params must already be set by extractConfigData.
     */
    public void createEventBuffer(int size) {
        int len[] = new int[params.length];
        for (int i=0;i<params.length;i++)
            len[i] = size;
        buffer = new EventBuffer(this,new double[params.length][size],new Region[size],len,
                                null,0L);
    }

    /**
     * getEventBuffer returns null from here until createEventBuffer runs again.
     */
    public void destroyEventBuffer() {
        buffer = null;
    }

    /**
     * Returns a fresh source that has no parameters until it is configured.
     */
    public static EventSource create() {
        return new CustomEventSource();
    }
}
