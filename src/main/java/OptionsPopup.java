/*
 * Builds a right-click options popup for plot views. The constructor adds only a disabled
 * "Options" heading and a separator, and callers then call whichever enable methods fit their plot
 * type to append submenus. Each item's listener closes over the plot it was built for and acts on
 * that plot, on the shared FacSimile instance, or on Config. Region and gate items edit the region
 * and gate lists reached through the plot and the shared instance, then remap, flush or repaint.
 * The rbMenuItem array is state shared between the slider-scale builder and its single listener.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

class OptionsPopup extends JPopupMenu {
    private JMenu plotMenu;
    private JMenu dotplotMenu;
    private JMenu histplotMenu;
    private JMenu fileMenu;
    private JMenu hopMenu;
    private JMenu compMenu;
    private JMenu regionMenu;
    private JMenu gateMenu;
    /**
     * Holds the six slider-scale radio items, indexed 0 to 5 to match the scale value passed to
     * setCompSliderScale; filled in enableCompensationMenu and read by its shared listener.
     */
    private JRadioButtonMenuItem rbMenuItem[];

    public OptionsPopup() {
        super();
        setup();
    }

    /**
     * Puts a disabled item first so it reads as a heading that cannot be clicked, followed by a
     * separator; every enable method appends its submenu after these.
     */
    private void setup() {
        JMenuItem mi;

        mi = new JMenuItem("Options");
        mi.setEnabled(false);
        add(mi);

        addSeparator();
    }

    /**
     * Adds a Region submenu with "Create new" and "Statistics", then one submenu for each region
     * already on this plot, built by createRegionSubmenu.
     */
    public void enableRegionMenu(final DotPlot dp) {
        final DotPlot dotplot = dp;
        JMenuItem mi;

        regionMenu = new JMenu("Region");
        add(regionMenu);

        mi = new JMenuItem("Create new");
        mi.addActionListener (new ActionListener ( ) {
            public void actionPerformed (ActionEvent e) {

                // The first two parameter indexes become the axes of the new polygon region, so
                // the plot must report at least two.
                int par[] = dotplot.getParIndexes();
                Vector grl = dotplot.owner.owner.owner.getRegionList();
                // Post-increment: rn is the count before this click, and the counter advances on
                // every click. Seeding Random with rn makes the random colour sequence the same
                // whenever the count is the same.
                int rn = dotplot.owner.owner.owner.regionCount++;
                Random rng = new Random(rn);
                Color c = null, theColor=null;

                // With five or fewer regions, try color.region.1 to color.region.5 in order and
                // take the first one no existing region uses; for example, if the regions use
                // colours 1 and 2, colour 3 is chosen. With an empty list the fallback below
                // supplies color.region.1.
                if (grl.size()<=5) {
                    // try to assign predefined colors first until we
                    // find one we are not already using...
                    for (int i=0; i<5; i++) {
                        System.out.println("Try defined color "+i);
                        boolean matched = false;
                        for (int j=0; j<grl.size(); j++) {
                            Region r = (Region)grl.elementAt(j);
                            c = Config.getColor("color.region."+(i+1));
                            if (c.equals(r.getColor())) {
                                matched=true;
                                break;
                            }
                        }
                        if (!matched) {
                            theColor=c;
                            break;
                        }
                    }
                    // When all five predefined colours are already taken, which can only happen
                    // with exactly five regions, colour 1 is reused.
                    if (theColor==null) {
                        theColor=Config.getColor("color.region.1");
                    }
                }
                else {
                    if (theColor==null) {
                        // With more than five regions, draw random RGB triples until one matches
                        // no existing region colour exactly. Each component comes from
                        // nextInt(255), so it lies in 0 to 254, and the loop ends at the first
                        // unmatched triple.
                        while (true) {
                            int r = rng.nextInt(255);
                            int g = rng.nextInt(255);
                            int b = rng.nextInt(255);
                            System.out.println("Try random RGB "+r+","+g+","+b);
                            boolean matched = false;
                            for (int j=0; j<grl.size(); j++) {
                                Region reg = (Region)grl.elementAt(j);
                                c = reg.getColor();
                                if (c.getRed()==r && c.getGreen()==g &&
                                    c.getBlue()==b) {
                                    matched=true;
                                    break;
                                }
                            }
                            if (!matched) {
                                theColor = new Color(r,g,b);
                            }
                            if (theColor!=null) break;
                        }
                    }
                }

                // Names are checked against the shared instance's region list, while colours were
                // checked against the list reached through the plot's owner chain.
                Vector regionList = FacSimile.getSharedInstance().getRegionList();

                // Find a region name that doesn't currently exist.
                // Loop with i until we hit a value that is not yet a region
                boolean usableName = false;
                int i;
                // Example: with regions R0 and R2, i=0 is taken and i=1 is free, so the name is
                // R1. The R-plus-rn fallback below applies only if the search runs through every
                // int up to Integer.MAX_VALUE without finding a free name.
                for (i=0; i<Integer.MAX_VALUE; i++){
                    usableName = true;
                    for (int j=0; j<regionList.size(); j++){
                        Region r = (Region)regionList.get(j);
                        if (r.getName().equals("R"+i)) {
                            usableName = false;
                            break;
                        }
                    }
                    if (usableName){
                        break;
                    }
                }

                String name;
                if (usableName){
                    name = "R"+i;
                } else {
                    name = "R"+rn;
                }

                // The region is handed to the plot to be drawn interactively; this method adds it
                // to no list itself.
                Region r = new PolygonRegion(name, theColor, par[0], par[1]);
                dotplot.startDrawRegion(r);
            }
        });
        regionMenu.add(mi);

        mi = new JMenuItem("Statistics");
        mi.addActionListener (new ActionListener ( ) {
            public void actionPerformed (ActionEvent e) {
                // A new statistics window is built from the plot's current event source each time
                // the item is chosen.
                RegionStatsFrame rsf = new RegionStatsFrame(dotplot.getEventSource());
                rsf.show();
            }
        });
        regionMenu.add(mi);

        regionMenu.addSeparator();
        // dp is the same object as dotplot, so this lists the plot's own regions, not the global
        // list.
        Vector regionList = dp.getRegionList();
        for (int i=0; i<regionList.size(); i++) {
            Region r = (Region)regionList.elementAt(i);
            createRegionSubmenu(dotplot, r);
        }
    }

    /**
     * Builds a submenu named after the region and adds it to regionMenu, so enableRegionMenu must
     * have set that field first. The region is stored as each item's user object, and listeners
     * read it back from the event source.
     */
    void createRegionSubmenu(final DotPlot dotplot, final Region r) {
        JMenu mnu = new JMenu(r.getName());
        UJMenuItem umi = new UJMenuItem("Change color");
        umi.setUserObject(r);
        umi.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
            }
        });
        mnu.add(umi);

        UJMenuItem cmi = new UJMenuItem("Remove");
        cmi.setUserObject(r);
        cmi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The region is taken from the clicked item rather than the captured r; both refer
                // to the same object.
                UJMenuItem umi = (UJMenuItem)e.getSource();
                Region subr = (Region)umi.getUserObject();

                // The region is removed from both the plot's list and the global list, then
                // mappings are recalculated and every plot is redrawn so all views reflect the
                // removal.
                Vector plotRegionList = dotplot.getRegionList();
                plotRegionList.remove(subr);

                Vector globalRegionList = dotplot.owner.owner.owner.getRegionList();
                globalRegionList.remove(subr);

                FacSimile.getSharedInstance().calcAllRegionMappings();
                FacSimile.getSharedInstance().getPlotList().redrawAll();
            }
        });
        mnu.add(cmi);
        regionMenu.add(mnu);
    }


    /**
     * Adds a Gate submenu. "Statistics" and "Remove" appear only when the plot returns a non-null
     * gate array, while "Add" is always built, with OR and AND submenus that each list every
     * region of the shared instance.
     */
    public void enableGateMenu(final Plot plot) {
        JMenuItem mi;
        UJMenuItem umi;

        gateMenu = new JMenu("Gate");
        add(gateMenu);
        if (plot.getGates() != null) {

            mi = new JMenuItem("Statistics");
            mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    GateStatsFrame gsf = new GateStatsFrame(plot.getEventSource(), plot.getParIndexes());
                    gsf.show();
                }
            });
            gateMenu.add(mi);

            gateMenu.addSeparator();
            mi = new JMenuItem("Remove");
            mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Gates are re-read at click time, so this removes whatever gates the plot
                    // holds when the item is chosen, one by one.
                    Gate[] gates = plot.getGates();
                    if (gates.length > 0) {
                        for (int i=0; i<gates.length; i++) {
                            plot.removeGate(gates[i]);
                        }
                    }
                }
            });
            gateMenu.add(mi);
        }

        JMenu gateAddMenu = new JMenu("Add");
        gateMenu.add(gateAddMenu);
        Vector regionList = FacSimile.getSharedInstance().getRegionList();

        JMenu gateAddORMenu = new JMenu("OR");
        gateAddMenu.add(gateAddORMenu);

        JMenu gateAddANDMenu = new JMenu("AND");
        gateAddMenu.add(gateAddANDMenu);
        // Each region gets two items, one under OR and one under AND; their listeners differ only
        // in the logic constant passed to Gate.add.
        for (int i=0; i<regionList.size(); i++) {
            final Region r = (Region)regionList.elementAt(i);
            umi = new UJMenuItem(r.getName());
            umi.setUserObject(r);
            gateAddORMenu.add(umi);

            umi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Gate[] gates = plot.getGates();
                    Gate theGate;
                    // Only the first gate is extended. Extending an existing gate requires flushing
                    // the axis and repainting. A new gate joins the shared gate list, and addGate
                    // refreshes the plot.
                    if (gates != null && gates.length != 0) {
                        theGate = gates[0];
                        theGate.add((Region)((UJMenuItem)e.getSource()).getUserObject(), Gate.LOGIC_OR);
                        plot.flushAxis();
                        plot.repaint();
                    }
                    else {
                        theGate = new Gate();
                        theGate.add((Region)((UJMenuItem)e.getSource()).getUserObject(), Gate.LOGIC_OR);
                        FacSimile.getSharedInstance().getGateList().add(theGate);
                        plot.addGate(theGate);
                    }
                }
            });

            umi = new UJMenuItem(r.getName());
            umi.setUserObject(r);
            gateAddANDMenu.add(umi);

            // Mirrors the OR listener above with LOGIC_AND: extend the plot's first gate if it has
            // one, otherwise create a gate, register it globally and attach it.
            umi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Gate[] gates = plot.getGates();
                    Gate theGate;
                    if (gates != null && gates.length != 0) {
                        theGate = gates[0];
                        theGate.add((Region)((UJMenuItem)e.getSource()).getUserObject(), Gate.LOGIC_AND);
                        plot.flushAxis();
                        plot.repaint();
                    }
                    else {
                        theGate = new Gate();
                        theGate.add((Region)((UJMenuItem)e.getSource()).getUserObject(), Gate.LOGIC_AND);
                        FacSimile.getSharedInstance().getGateList().add(theGate);
                        plot.addGate(theGate);
                    }
                }
            });

        }
    }


    /**
     * Adds a Compensation submenu with an auto-update toggle, a six-step slider scale and a
     * compensation-matrix toggle. Called only from enableDotPlotMenu, and only while compensation
     * is active.
     */
    private void enableCompensationMenu(final DotPlot dotplot, final DotPlotFrame dpf) {
        compMenu = new JMenu("Compensation");
        add(compMenu);

        JCheckBoxMenuItem cbmi = new JCheckBoxMenuItem("Auto update");
        // The checkbox starts from the Config value and writes it back on every toggle, so the
        // setting lives in Config rather than in the plot.
        cbmi.setSelected(Config.getBoolean("comp.sliders.update.auto"));
        compMenu.add(cbmi);

        cbmi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBoxMenuItem src = (JCheckBoxMenuItem)e.getSource();
                Config.set("comp.sliders.update.auto", new Boolean(src.isSelected()));
            }
        });

        JMenu scaleMenu = new JMenu("Slider Scale");
        compMenu.add(scaleMenu);

        ButtonGroup grp = new ButtonGroup();
        // One listener serves all six radio items: it finds the source's position in rbMenuItem
        // and passes that index as the scale, so choosing "25%" sends 3. The value is a position,
        // not a percentage.
        ActionListener a = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JRadioButtonMenuItem cbMISrc = (JRadioButtonMenuItem)e.getSource();
                for (int i=0; i<=5; i++) {
                    if (cbMISrc == rbMenuItem[i]) {
                        dotplot.setCompSliderScale(i);
                        break;
                    }
                }
            }
        };

        String label="";
        boolean selected=false;
        rbMenuItem = new JRadioButtonMenuItem[6];
        // Labels map index to percentage: 0 is 100%, 1 is 75%, 2 is 50%, 3 is 25%, 4 is 10% and 5
        // is 5%. The ButtonGroup allows only one selection, and the item whose index equals the
        // plot's current scale starts selected; if the scale lies outside 0 to 5, none is.
        for (int i=0; i<=5; i++) {
            switch(i) {
            case 0:
               label="100%"; break;
            case 1:
               label="75%"; break;
            case 2:
               label="50%"; break;
            case 3:
               label="25%"; break;
            case 4:
               label="10%"; break;
            case 5:
               label="5%"; break;
            }
            rbMenuItem[i] = new JRadioButtonMenuItem(label);
            grp.add(rbMenuItem[i]);
            scaleMenu.add(rbMenuItem[i]);
            if (dotplot.getCompSliderScale()==i) {
                rbMenuItem[i].setSelected(true);
            }
            rbMenuItem[i].addActionListener(a);
        }

        cbmi = new JCheckBoxMenuItem("Compensation Matrix");
        // Starts from the frame's current matrix state, and each toggle sets the frame directly.
        cbmi.setSelected(dpf.isCompMatrixEnabled());
        compMenu.add(cbmi);

        cbmi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBoxMenuItem src = (JCheckBoxMenuItem)e.getSource();
                dpf.setCompMatrixEnabled(src.isSelected());
            }
        });
    }

    /**
     * Adds Plot, then Format, with "Log" and "Linear" as plain items that set the scale on the
     * plot; unlike checkboxes, they do not show which scale is current.
     */
    public void enablePlotMenu(Plot p) {
        final Plot plot = p;
        JMenuItem mi;

        plotMenu = new JMenu("Plot");
        add(plotMenu);

        JMenu formatMenu = new JMenu("Format");
        plotMenu.add(formatMenu);

        mi = new JMenuItem("Log");
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                plot.setLogScale(true);
            }
        });
        formatMenu.add(mi);

        mi = new JMenuItem("Linear");
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                plot.setLogScale(false);
            }
        });
        formatMenu.add(mi);
    }

    /**
     * Adds a File submenu whose "Next" and "Previous" items step the plot through its files.
     */
    public void enableFileMenu(final Plot plot) {
        JMenuItem mi;

        fileMenu = new JMenu("File");
        add(fileMenu);

        mi = new JMenuItem("Next");
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                plot.nextFile();
            }
        });
        fileMenu.add(mi);

        mi = new JMenuItem("Previous");
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                plot.prevFile();
            }
        });
        fileMenu.add(mi);
    }

    /**
     * Adds a Histogram submenu with a contour-lines checkbox that starts from the plot's current
     * setting; each toggle updates the plot and repaints it at once.
     */
    public void enableHistogramMenu(final HistPlot hp) {
        final HistPlot histplot = hp;

        histplotMenu = new JMenu("Histogram");
        add(histplotMenu);

        JCheckBoxMenuItem cbmi = new JCheckBoxMenuItem("Contour lines");
        cbmi.setSelected(histplot.getDrawContourLines());
        histplotMenu.add(cbmi);

        cbmi.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
                JCheckBoxMenuItem src = (JCheckBoxMenuItem)e.getSource();
                histplot.setDrawContourLines(src.isSelected());
                histplot.repaint();
            }
        });
    }

    /**
     * Same pattern as the histogram menu, applied to an overlay plot under "Hist Overlay".
     */
    public void enableHistogramOverlayMenu(final HistOverlayPlot hop) {
        final HistOverlayPlot histoverplot = hop;

        hopMenu = new JMenu("Hist Overlay");
        add(hopMenu);

        JCheckBoxMenuItem cbmi = new JCheckBoxMenuItem("Contour lines");
        cbmi.setSelected(hop.getDrawContourLines());
        hopMenu.add(cbmi);

        cbmi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBoxMenuItem src = (JCheckBoxMenuItem)e.getSource();
                histoverplot.setDrawContourLines(src.isSelected());
                histoverplot.repaint();
            }
        });
    }

    /**
     * Adds a Dotplot submenu with an "Enhance Dots" checkbox. The plot's frame must be a
     * DotPlotFrame, or the cast throws ClassCastException.
     */
    public void enableDotPlotMenu(final DotPlot dp) {
        final DotPlot dotplot = dp;
        final DotPlotFrame dpf = (DotPlotFrame)dp.getFrame();

        dotplotMenu = new JMenu("Dotplot");
        add(dotplotMenu);

        // The compensation menu is added only while compensation is active. Because it is added
        // just after "Dotplot", it appears directly below it in the popup.
        if (FacSimile.stateActive(FacSimile.DOING_COMPENSATION)) {
            enableCompensationMenu(dp, dpf);
        }

        JCheckBoxMenuItem cbmi = new JCheckBoxMenuItem("Enhance Dots");
        // The checkbox starts from the plot's current OPT_ENH_DOTS flag, and each toggle writes
        // the new state back.
        cbmi.setSelected(dotplot.isOptionEnabled(DotPlot.OPT_ENH_DOTS));
        dotplotMenu.add(cbmi);

        cbmi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBoxMenuItem src = (JCheckBoxMenuItem)e.getSource();
                dotplot.setOptionEnabled(DotPlot.OPT_ENH_DOTS, src.isSelected());
                // Repaints so the changed setting is shown straight away.
                dotplot.repaint();
            }
        });
    }

};
