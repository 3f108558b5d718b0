/*
 * Holds the read-only description of a kiosk session type, including an optional Kiosk of
 * recommended settings. The copy constructor copies the plain fields and builds a new Kiosk from
 * the recommendations. That Kiosk copy in turn copies its own descriptor and applications, so the
 * nested objects are duplicated rather than shared.
 */
package com.sun.ut.service;

public class KioskDescriptor {

    // Member Variables

    private String id;
    private String label;
    private boolean launcher;
    private String icon;
    private String description;
    /**
     * Recommended settings; calling getContents on it gives their KEY=value text.
     */
    private Kiosk recommendations;


    public KioskDescriptor (String id, String label,
                            boolean launcher, String icon,
                            String description, Kiosk recommendations) {
        this.id = id;
        this.label = label;
        this.launcher = launcher;
        this.icon = icon;
        this.description = description;
        this.recommendations = recommendations;
    }


    public KioskDescriptor (KioskDescriptor kioskDescriptor) {

        // A null source leaves every reference field null and launcher false.
        if (kioskDescriptor == null) return;

        this.id = kioskDescriptor.id;
        this.label = kioskDescriptor.label;
        this.launcher = kioskDescriptor.launcher;
        this.icon = kioskDescriptor.icon;
        this.description = kioskDescriptor.description;
        // The shared reference is replaced just below by a copy whenever it is non-null.
        this.recommendations = kioskDescriptor.recommendations;

        if (kioskDescriptor.recommendations != null)
            this.recommendations = new Kiosk(kioskDescriptor.recommendations);
    }


    /**
     * Getters and Setters for data members.
     */

    public String getId() {
        return id;
    }


    public String getLabel() {
        return label;
    }


    public boolean isLauncher() {
        return launcher;
    }


    public String getIcon() {
        return icon;
    }


    public String getDescription() {
        return description;
    }


    public Kiosk getRecommendations() {
        return recommendations;
    }


    public String toString() {
        StringBuffer string = new StringBuffer();
        string.append("id=" + this.id);
        string.append(", label=" + this.label);
        string.append(", launcher=" + this.launcher);
        string.append(", icon=" + this.icon);
        string.append(", description=" + this.description);
        string.append(", recommendations={" + this.recommendations);
        string.append("}");
        return string.toString();
    }
}
