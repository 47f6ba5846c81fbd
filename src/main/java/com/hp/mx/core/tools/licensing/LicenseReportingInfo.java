/*
 * A plain holder of one licence, with a getter and setter per field. deviceKey starts at 0 and
 * every other field starts as "", except licSRC, which is a public field with no accessor and
 * starts at "0". Setters store what they are given, null included, which is why GatherLicenseData
 * passes each value through s() before inserting it.
 */
package com.hp.mx.core.tools.licensing;

/**
 * One licence of a managed system as a licence reporting algorithm found it; licSRC tells where
 * it came from ("1" the system's management processor, "2" the licence manager).
 */
public class LicenseReportingInfo {
    /**
     * Stays 0 until setDeviceKey is called.
     */
    private int deviceKey;
    private String productName = "";
    private String productVersion = "";
    private String licenseKey = "";
    private String keyVersion = "";
    private String licenseType = "";
    private String firstActivationDate = "";
    /**
     * Dates, counts and status are kept as text; nothing here parses or checks them.
     */
    private String expirationDate = "";
    private String numberOfLicensesPurchased = "";
    private String numberOfLicensesUsed = "";
    private String licenseStatus = "";
    /**
     * The default "0" is neither of the two sources named above; only code that assigns the field
     * changes it.
     */
    public String licSRC = "0";

    public int getDeviceKey() { return deviceKey; }
    public void setDeviceKey(int k) { deviceKey = k; }
    public String getProductName() { return productName; }
    public void setProductName(String s) { productName = s; }
    public String getProductVersion() { return productVersion; }
    public void setProductVersion(String s) { productVersion = s; }
    public String getLicenseKey() { return licenseKey; }
    public void setLicenseKey(String s) { licenseKey = s; }
    public String getKeyVersion() { return keyVersion; }
    public void setKeyVersion(String s) { keyVersion = s; }
    public String getLicenseType() { return licenseType; }
    public void setLicenseType(String s) { licenseType = s; }
    public String getFirstActivationDate() { return firstActivationDate; }
    public void setFirstActivationDate(String s) { firstActivationDate = s; }
    public String getExpirationDate() { return expirationDate; }
    public void setExpirationDate(String s) { expirationDate = s; }
    public String getNumberOfLicensesPurchased() { return numberOfLicensesPurchased; }
    public void setNumberOfLicensesPurchased(String s) { numberOfLicensesPurchased = s; }
    public String getNumberOfLicensesUsed() { return numberOfLicensesUsed; }
    public void setNumberOfLicensesUsed(String s) { numberOfLicensesUsed = s; }
    public String getLicenseStatus() { return licenseStatus; }
    public void setLicenseStatus(String s) { licenseStatus = s; }

    /**
     * Only the device key, product name, licence key and status appear in this debug text.
     */
    public String toString() {
        return "LicenseReportingInfo[" + deviceKey + " " + productName + " " + licenseKey + " " + licenseStatus + "]";
    }
}
