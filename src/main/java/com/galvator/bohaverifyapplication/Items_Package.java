/*
 * Holds one package row's five text fields: application name, package name, installed version,
 * latest version and status. It is a mutable value object with a getter and a setter for each
 * field.
 */
package com.galvator.bohaverifyapplication;

public class Items_Package {

    public String itemApplicationName;
    public String itemPackageName;
    public String itemInstalledVersion;
    public String itemLatestVersion;
    public String itemPackageStatus;

    /**
     * Arguments are stored exactly as given with no checks, so any field may be null or empty. The
     * fields are also public, so code can change them directly without the setters.
     */
    public Items_Package(String itemApplicationName, String itemPackageName, String itemInstalledVersion, String itemLatestVersion, String itemPackageStatus) {
        this.itemApplicationName = itemApplicationName;
        this.itemPackageName = itemPackageName;
        this.itemInstalledVersion = itemInstalledVersion;
        this.itemLatestVersion = itemLatestVersion;
        this.itemPackageStatus = itemPackageStatus;
    }

    public String getItemApplicationName() {
        return itemApplicationName;
    }

    public void setItemApplicationName(String itemApplicationName) {
        this.itemApplicationName = itemApplicationName;
    }

    public String getItemPackageName() {
        return itemPackageName;
    }

    public void setItemPackageName(String itemPackageName) {
        this.itemPackageName = itemPackageName;
    }

    public String getItemInstalledVersion() {
        return itemInstalledVersion;
    }

    public void setItemInstalledVersion(String itemInstalledVersion) {
        this.itemInstalledVersion = itemInstalledVersion;
    }

    public String getItemLatestVersion() {
        return itemLatestVersion;
    }

    public void setItemLatestVersion(String itemLatestVersion) {
        this.itemLatestVersion = itemLatestVersion;
    }

    public String getItemPackageStatus() {
        return itemPackageStatus;
    }

    public void setItemPackageStatus(String itemPackageStatus) {
        this.itemPackageStatus = itemPackageStatus;
    }
}
