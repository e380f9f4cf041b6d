/*
 * Parses a one-byte prefix and a code byte, mapping code 100 to printer 0 and code 101 to printer
 * 1.
 */
package com.galvator.boha.usbprinterlib.wireless.commands;

public class PrinterSelectCmd extends Command {
    public static final byte[] prefix = new byte[]{0x06};
    private int printerId;

    PrinterSelectCmd(int printerId) {
        this.printerId = printerId;
    }

    public static PrinterSelectCmd createWithCode(int data) {
        // Boxed so that null can mark a code outside the two known ones, which makes the method
        // return null.
        Integer printId = null;
        switch (data) {
            case 100:
                printId = 0;
                break;
            case 101:
                printId = 1;
                break;
        }
        if (printId == null) {
            return null;
        }
        return new PrinterSelectCmd(printId);
    }

    public static PrinterSelectCmd createWithData(IDataProvider dataProvider) throws Exception {
        if (!hasPrefix(dataProvider, prefix)) {
            return null;
        }

        // The signed byte widens to int before the switch; 100 and 101 are below 128, so their
        // values are unchanged, and any byte from 0x80 up is negative and yields null.
        return createWithCode(dataProvider.get());
    }

    // =============================================================================================
    //                      Public

    @Override
    public Type getType() {
        return Type.PrinterSelect;
    }

    public int getPrinterId() {
        return printerId;
    }

    /* NON-NLS */
    @Override
    public String debugDescription() {
        return "PrinterSelectCmd{" + printerId + "}";
    }

    @Override
    public int getDataSize() {
        return /* prefix */1 + /* data */1;
    }
}
