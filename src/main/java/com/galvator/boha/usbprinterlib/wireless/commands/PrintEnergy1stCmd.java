/*
 * Parses a three-byte prefix followed by one energy value byte.
 */
package com.galvator.boha.usbprinterlib.wireless.commands;

public class PrintEnergy1stCmd extends Command {
    public static final byte[] prefix = new byte[]{0x06, 0x4D, 0x29,};
    int value;
    public PrintEnergy1stCmd(int value) {

        this.value = value;
    }

    /**
     * Consumes exactly four bytes on success; with RDataBuffer, too few bytes make get throw a
     * BufferUnderflowException from the wrapped ByteBuffer instead of returning null.
     */
    public static PrintEnergy1stCmd createWithData(IDataProvider dataProvider) throws Exception {
        if (!hasPrefix(dataProvider, prefix)) {
            return null;
        }
        // Read without masking, so the byte is sign-extended: 0x7F gives 127 but 0xFF gives -1.
        int value = dataProvider.get();
        return new PrintEnergy1stCmd(value);
    }

    // =============================================================================================
    //                      Public

    @Override
    public Type getType() {
        return Type.PrintEnergy1st;
    }

    public int getValue() {
        return value;
    }

    /* NON-NLS */
    @Override
    public String debugDescription() {
        return "PrintEnergy1stCmd{" + value + "}";
    }

    @Override
    public int getDataSize() {
        return /* prefix */3 + /* data */1;
    }
}
