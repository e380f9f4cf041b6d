package com.galvator.boha.usbprinterlib.status;

import com.galvator.boha.usbprinterlib.common.PRN;

import java.util.List;

/**
 * Helper container to do statuses sorted by printer function
 * mechs are grouped by PRID with the 2 low bits cleared
 */
public class PrinterStatus {
    /**
     * the field contains xxx00 part for group of mech statuses
     * for example, .PRID = 0x20.. corresponds to mech status .PRID == 0x21
     */
    final public int PRID;

    final public PrinterMechStatus leftMechStatus;   // PRID = 1..
    final public PrinterMechStatus rightMechStatus;  // PRID = 0...
    final public PrinterMechStatus singleMechStatus; // PRID = 2...
    final public PrinterMechStatus singleMechStatus2; // PRID = 3...
    final private List<PrinterMechStatus> statusList;
    public int getMechCount() { return statusList.size(); };
    public List<PrinterMechStatus> getAllMechStatus() { return statusList; }

    /**
     * Build the helper package from a list of statuses, assuming
     * PRIDs have common upper part and different 2 low bits
     *
     * @param defStatusList
     */
    public PrinterStatus(List<PrinterMechStatus> defStatusList) {
        // The list is kept by reference; later changes to it show in getAllMechStatus.
        statusList = defStatusList;

        PrinterMechStatus[] statsFor3Bits = new PrinterMechStatus[4];
        for (int i=0; i<4; i++)
            statsFor3Bits[i] = null;    // fill with nulls

        // distribute mech statuses by 2 low bits of PRID (sliced for combi device)
        for (PrinterMechStatus ms : defStatusList) {
            // A null list throws here before the null check below is reached; with duplicate low
            // bits the later mech wins.
            statsFor3Bits[ms.PRID & 3] = ms;
        }

        // The group PRID comes from the first element with the low 2 bits and sign bit cleared,
        // for example 0x23 gives 0x20.
        if (defStatusList == null || defStatusList.size()==0)
            PRID = -1;
        else
            PRID = defStatusList.get(0).PRID  & PRN.MASK;

        // Slot index equals PRID low bits: 0 right, 1 left, 2 and 3 single mechs.
        this.rightMechStatus = statsFor3Bits[0];     // PRID = 0..
        this.leftMechStatus = statsFor3Bits[1];      // // PRID = 1...
        this.singleMechStatus = statsFor3Bits[2];     // PRID = 2...
        this.singleMechStatus2 = statsFor3Bits[3];     // PRID = 3...
    }

    /**
     * Effectively debug methods
     * @return string for side by side status information
     */
    public String debugDescription() {
        StringBuilder sb = new StringBuilder();

        String dgtHex = "#" + String.format("%04x", PRID);
        if (leftMechStatus != null)
            sb.append(dgtHex + "\tL:\t" + leftMechStatus.shortDescription() + "\n");
        if (rightMechStatus != null)
            sb.append(dgtHex + "\tR:\t" + rightMechStatus.shortDescription() + "\n");
        if (singleMechStatus != null)
            sb.append(dgtHex + "\tX1:" + singleMechStatus.shortDescription() + "\n");
        if (singleMechStatus2 != null)
            sb.append(dgtHex + "\tX2:" + singleMechStatus2.shortDescription() + "\n");
        return sb.toString();
    }
}
