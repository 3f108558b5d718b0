/*
 * Holds one storage area's used, available and total amounts and turns them into display strings:
 * whole-number percentages followed by the raw amount in parentheses, and an HTML bar chart. The
 * percentages are computed once in the constructor, and every getter formats from those stored
 * values.
 */
package com.sun.ut.console.server;

import com.sun.ut.console.I18N;

/**
 * Disk space information class that provides a formated string interface
 * to all the disk space information.
 */
public class DiskSpaceInfo {
    private String description;
    private long available = 0;
    private long used = 0;
    private long total = 0;
    private long usedPercent = 0;
    private long availablePercent = 0;
     
    public static final String USED_COLOR = "#5382A1";
    public static final String CRITICAL_COLOR = "#E76F00";
    public static final String AVAILABLE_COLOR = "#BDBEC0";
    
    private static final int HUNDRED_PERCENT = 100;
    /**
     * Usage strictly above this percentage draws the used segment in CRITICAL_COLOR, so 91% is
     * critical and 90% is not.
     */
    private static final int CRITICAL_DISK_USAGE = 90;
    /**
     * A used share below this percentage gets no segment in the chart at all.
     */
    private static final int MIN_PERCENT = 3;

    public DiskSpaceInfo(String description, long used, long available, long total) {
        this.description = description;
	this.available = available;
	this.used = used;
	this.total = total;

	// Integer division truncates: used 45 of total 200 gives 4500/200 = 22, so availablePercent
	// becomes 78. With total 0, usedPercent stays 0 and the bar shows 100% available.
	if (total != 0) {
	  usedPercent = used * HUNDRED_PERCENT/total;
	} 

        // Derived from the truncated usedPercent rather than from available, so the two
        // percentages always add up to 100.
        availablePercent = HUNDRED_PERCENT - usedPercent;
    }

    public String getDescription() {
       return description;
    }
       
    public String getTotal() {
	return Long.toString(total);
    }
    
    /**
     * Formats as percentage then raw amount, for example "78% (156)".
     */
    public String getAvailable() {
	StringBuffer buffer = new StringBuffer();
	buffer.append(availablePercent);	
	buffer.append("% (");
	buffer.append(available);	
	buffer.append(")");	
	return buffer.toString();
    }

    public String getUsed() {
	StringBuffer buffer = new StringBuffer();
	buffer.append(usedPercent);	
	buffer.append("% (");
	buffer.append(used);	
	buffer.append(")");	
	return buffer.toString();
    }
    
    /** Renders the usage as an HTML bar chart table. */
    public String getChart() {
        Object[] params = {usedPercent + "%"};
        String msg = I18N.getResource("serverDetails_graph_tooltip", params);

        StringBuffer buffer = new StringBuffer();
	buffer.append("<table width=\"100%\" title=\"");
	buffer.append(msg);
	buffer.append("\" style=\"border: 0px solid; border-spacing: 0px; padding: 0px !important; height: 10px;\">");
	buffer.append("<tr width=\"100%\">");

	// At 0 to 2% used, the used cell is skipped and only the available cell is written, with a
	// width of 98% or more.
	if (usedPercent >= MIN_PERCENT) {
	    buffer.append("<td width=\"");
	    buffer.append(usedPercent);
	    buffer.append("%\" style=\"border: 0px !important; background: ");
	    if (usedPercent > CRITICAL_DISK_USAGE) {
		buffer.append(CRITICAL_COLOR);
	    } else {
		buffer.append(USED_COLOR);
	    }
	    buffer.append("; height: 10px;\">");
	    buffer.append("<div style=\"height: 5px;\">&nbsp;</div>");
	    buffer.append("</td>");
	}

	buffer.append("<td width=\"");
	buffer.append(availablePercent);
	buffer.append("%\" style=\"border: 0px !important; background: ");
	buffer.append(AVAILABLE_COLOR);
	buffer.append("; height: 10px;\">");
	buffer.append("<div style=\"height: 5px;\">&nbsp;</div>");
	buffer.append("</td>");
	buffer.append("</tr>");
	buffer.append("</table>");

	return buffer.toString();
    }    
 }
