package com.hp.mx.portal.applet.baseapplet;

import com.hp.mx.core.nodemanager.DeviceStatusType;

import java.awt.Color;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Class that holds color scheme information.
 */
public class ColorScheme {

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // Repository information - basic color scheme. Default color scheme fields
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    private static ColorScheme scheme;

    /** Image icon - Critical device status */
    private ImageIcon imgCritical;

    /** Image icon - Informational device status */
    private ImageIcon imgInfo;

    /** Image icon - Major device status */
    private ImageIcon imgMajor;

    /** Image icon - Minor device status */
    private ImageIcon imgMinor;

    /** Image icon - Normal device status */
    private ImageIcon imgNormal;

    /** Image icon - Unknown device status */
    private ImageIcon imgUnknown;

    /** Image icon - Critical device status, selected */
    private ImageIcon imgCriticalSelected;

    /** Image icon - Informational device status, selected */
    private ImageIcon imgInfoSelected;

    /** Image icon - Major device status, selected */
    private ImageIcon imgMajorSelected;

    /** Image icon - Minor device status, selected */
    private ImageIcon imgMinorSelected;

    /** Image icon - Normal device status, selected */
    private ImageIcon imgNormalSelected;

    /** Image icon - Unknown device status, selected */
    private ImageIcon imgUnknownSelected;

    /** Image icon - Critical device status, unselected */
    private ImageIcon imgCriticalUnSelected;

    /** Image icon - Informational device status, unselected */
    private ImageIcon imgInfoUnSelected;

    /** Image icon - Major device status, unselected */
    private ImageIcon imgMajorUnSelected;

    /** Image icon - Minor device status, unselected */
    private ImageIcon imgMinorUnSelected;

    /** Image icon - Normal device status, unselected */
    private ImageIcon imgNormalUnSelected;

    /** Image icon - Unknown device status, unselected */
    private ImageIcon imgUnknownUnSelected;

    /** Unselected image icon - Represents un-selected device. */
    private ImageIcon imgUnSelected;

    /** Selected image icon - Represents selected device. */
    private ImageIcon imgSelected;

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // Methods - Internal
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Constructor - create an object with default color scheme.
     * @param codeBase  Base location when loading default images
     */
    private ColorScheme(URL codeBase) {
        /////////////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////////////////
        // Default Color Scheme //
        try {
            /////////////////////////////////////////////////////////////////////////////////////
            // Setup default  images
            /////////////////////////////////////////////////////////////////////////////////////
            imgCritical = new ImageIcon(new URL(codeBase, "/mxportal/images/critical_11.gif"));
            // All icons share one try block. A bad URL stops the loading at that point, so this
            // icon and every later one stay null, while the icons already loaded are kept.
            imgInfo = new ImageIcon(new URL(codeBase, "/mxportal/images/info_11.gif"));
            imgMajor = new ImageIcon(new URL(codeBase, "/mxportal/images/major_11.gif"));
            imgMinor = new ImageIcon(new URL(codeBase, "/mxportal/images/minor_11.gif"));
            imgNormal = new ImageIcon(new URL(codeBase, "/mxportal/images/normal_11.gif"));
            imgUnknown = new ImageIcon(new URL(codeBase, "/mxportal/images/unknown_11.gif"));

            imgCriticalSelected = new ImageIcon(new URL(codeBase, "/mxportal/images/critical_selected_11.gif"));
            imgInfoSelected = new ImageIcon(new URL(codeBase, "/mxportal/images/info_selected_11.gif"));
            imgMajorSelected = new ImageIcon(new URL(codeBase, "/mxportal/images/major_selected_11.gif"));
            imgMinorSelected = new ImageIcon(new URL(codeBase, "/mxportal/images/minor_selected_11.gif"));
            imgNormalSelected = new ImageIcon(new URL(codeBase, "/mxportal/images/normal_selected_11.gif"));
            imgUnknownSelected = new ImageIcon(new URL(codeBase, "/mxportal/images/unknown_selected_11.gif"));

            imgCriticalUnSelected = new ImageIcon(new URL(codeBase, "/mxportal/images/critical_unselected_11.gif"));
            imgInfoUnSelected = new ImageIcon(new URL(codeBase, "/mxportal/images/info_unselected_11.gif"));
            imgMajorUnSelected = new ImageIcon(new URL(codeBase, "/mxportal/images/major_unselected_11.gif"));
            imgMinorUnSelected = new ImageIcon(new URL(codeBase, "/mxportal/images/minor_unselected_11.gif"));
            imgNormalUnSelected = new ImageIcon(new URL(codeBase, "/mxportal/images/normal_unselected_11.gif"));
            imgUnknownUnSelected = new ImageIcon(new URL(codeBase, "/mxportal/images/unknown_unselected_11.gif"));

            imgSelected = new ImageIcon(new URL(codeBase, "/mxportal/images/selected_checkbox_11.gif"));
            imgUnSelected = new ImageIcon(new URL(codeBase, "/mxportal/images/unselected_checkbox_11.gif"));

        } catch (Exception e) {
            // Images that could not be set up are left null.
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // Methods -  Method for setup and shutdown
    //////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Initialize the Color Scheme manager.
     * @param codeBase Location of the HTML base.
     * @param schemeName Name of a specific color scheme set of images.
     */
    public static void initialize(URL codeBase, String schemeName) {
        // Create the scheme if one is needed.
        if (scheme == null) {
            // Only the first call builds the scheme. A later codeBase is ignored until destroy()
            // clears the field. The schemeName argument is not used.
            scheme = new ColorScheme(codeBase);
        }
    }

    /**
     * Cleaner for color scheme manager.
     */
    public static void destroy() {
        // Release the color scheme.
        scheme = null;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // Methods -  Methods to get images
    //////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the icon associated with the specified severity status type.
     * @param type Status type of icon required
     * @param small Requested icon size; currently ignored
     */
    public static Icon getStatusIcon(DeviceStatusType type, boolean small) {
        // Every getter dereferences the static scheme. Calling any of them before initialize() or
        // after destroy() throws NullPointerException.
        if (type.equals(DeviceStatusType.NOSTATUS) || type.equals(DeviceStatusType.UNKNOWN)) {
            return scheme.imgUnknown;
        } else if (type.equals(DeviceStatusType.NORMAL)) {
            return scheme.imgNormal;
        } else if (type.equals(DeviceStatusType.MINOR)) {
            return scheme.imgMinor;
        } else if (type.equals(DeviceStatusType.MAJOR)) {
            return scheme.imgMajor;
        } else if (type.equals(DeviceStatusType.CRITICAL)) {
            return scheme.imgCritical;
        } else if (type.equals(DeviceStatusType.SW_NOVCA) || type.equals(DeviceStatusType.SW_NOTRUST)
                || type.equals(DeviceStatusType.SW_NOPOLLDATA) || type.equals(DeviceStatusType.SW_SWITCH)) {
            return scheme.imgInfo;
        } else if (type.getStatusValue() == 100) {
             return scheme.imgInfo;
        } else {
            // Types that match no case get an icon built from the type's own color, so this path
            // always returns a non-null icon, even if the images failed to load.
            return new StatusIcon(type.getColor());
        }
    }

    /**
     * Returns the icon for the specified status value, in its selected or unselected form.
     * @param status Status value of icon required
     * @param isSelected Indicates if the selected form is wanted
     */
    public static Icon getStatusAndSelectionIcon(int status, boolean isSelected) {
        if (isSelected) {
            // Follows the same status-to-icon order as getStatusIcon(int). The mappings here, in
            // the unselected branch, and in getStatusIcon must change together.
            if ((DeviceStatusType.UNKNOWN.getStatusValue() == status) 
                ||  (DeviceStatusType.NOSTATUS.getStatusValue() == status)) {
                return scheme.imgUnknownSelected;
            } else if (DeviceStatusType.NORMAL.getStatusValue() == status) {
                return scheme.imgNormalSelected;
            } else if (DeviceStatusType.MINOR.getStatusValue() == status) {
                return scheme.imgMinorSelected;
            } else if (DeviceStatusType.MAJOR.getStatusValue() == status) {
                return scheme.imgMajorSelected;
            } else if (DeviceStatusType.CRITICAL.getStatusValue() == status) {
                return scheme.imgCriticalSelected;
            } else if ( (DeviceStatusType.SW_NOVCA.getStatusValue() == status ) 
                || (DeviceStatusType.SW_NOTRUST.getStatusValue() == status) 
                || (DeviceStatusType.SW_NOPOLLDATA.getStatusValue() == status) 
                || (DeviceStatusType.SW_SWITCH.getStatusValue() == status) 
                || (100 == status)   ) {
                    return scheme.imgInfoSelected;
            } else {
                // Statuses that match no case get the plain selected checkbox and no severity
                // image.
                return scheme.imgSelected;
            }
        } else {
            if ((DeviceStatusType.UNKNOWN.getStatusValue() == status) 
                ||  (DeviceStatusType.NOSTATUS.getStatusValue() == status)) {
                return scheme.imgUnknownUnSelected;
            } else if (DeviceStatusType.NORMAL.getStatusValue() == status) {
                return scheme.imgNormalUnSelected;
            } else if (DeviceStatusType.MINOR.getStatusValue() == status) {
                return scheme.imgMinorUnSelected;
            } else if (DeviceStatusType.MAJOR.getStatusValue() == status) {
                return scheme.imgMajorUnSelected;
            } else if (DeviceStatusType.CRITICAL.getStatusValue() == status) {
                return scheme.imgCriticalUnSelected;
            } else if ( (DeviceStatusType.SW_NOVCA.getStatusValue() == status ) 
                || (DeviceStatusType.SW_NOTRUST.getStatusValue() == status) 
                || (DeviceStatusType.SW_NOPOLLDATA.getStatusValue() == status) 
                || (DeviceStatusType.SW_SWITCH.getStatusValue() == status) 
                || (100 == status)   ) {
                    return scheme.imgInfoUnSelected;
            } else {
                // Statuses that match no case get the plain unselected checkbox.
                return scheme.imgUnSelected;
            }
        }
    }

    /**
     * Returns the icon associated with the specified severity status value.
     * @param status Status value of icon required
     * @param small Requested icon size; currently ignored
     */
    public static Icon getStatusIcon(int status, boolean small) {
        if ((DeviceStatusType.UNKNOWN.getStatusValue() == status) 
                    || (DeviceStatusType.NOSTATUS.getStatusValue() == status)) {
            return scheme.imgUnknown;
        } else if (DeviceStatusType.NORMAL.getStatusValue() == status) {
            return scheme.imgNormal;
        } else if (DeviceStatusType.MINOR.getStatusValue() == status) {
            return scheme.imgMinor;
        } else if (DeviceStatusType.MAJOR.getStatusValue() == status) {
            return scheme.imgMajor;
        } else if (DeviceStatusType.CRITICAL.getStatusValue() == status) {
            return scheme.imgCritical;
        } else if ( (DeviceStatusType.SW_NOVCA.getStatusValue() == status ) 
                || (DeviceStatusType.SW_NOTRUST.getStatusValue() == status) 
                || (DeviceStatusType.SW_NOPOLLDATA.getStatusValue() == status) 
                || (DeviceStatusType.SW_SWITCH.getStatusValue() == status)) {
                    return scheme.imgInfo;
        } else if (100 == status) {
             return scheme.imgInfo;
        } else {
            // Unlike the DeviceStatusType overload, an unmatched int status always uses one fixed
            // color, because there is no type object to take a color from.
            return new StatusIcon(new Color(0x99, 0x0, 0x33));
        }
    }

    /**
     * Returns the icon associated with the <b>Unknown</b> severity status.
     * @param small Requested icon size; currently ignored
     */
    public static ImageIcon getUnknownIcon(boolean small) {
        return scheme.imgUnknown;
    }

    /**
     * Returns the icon associated with the <b>Ok</b> severity status.
     * @param small Requested icon size; currently ignored
     */
    public static ImageIcon getOkIcon(boolean small) {
        return scheme.imgNormal;
    }

    /**
     * Returns the icon associated with the <b>Minor</b> severity status.
     * @param small Requested icon size; currently ignored
     */
    public static ImageIcon getMinorIcon(boolean small) {
        return scheme.imgMinor;
    }

    /**
     * Returns the icon associated with the <b>Major</b> severity status.
     * @param small Requested icon size; currently ignored
     */
    public static ImageIcon getMajorIcon(boolean small) {
        return scheme.imgMajor;
    }
    /**
     * Returns the icon associated with the <b>Critical</b> severity status.
     * @param small Requested icon size; currently ignored
     */
    public static ImageIcon getCriticalIcon(boolean small) {
        return scheme.imgCritical;
    }

}
