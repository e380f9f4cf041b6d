package com.galvator.boha.usbprinterlib.wireless.commands;

import android.util.Log;

import java.util.ArrayList;

public final class CommandDecoder {
    static final int MaxSize = 1024;
    private final CommandCallback commandCallback;
    private final RDataBuffer _dataBuffer;

    public CommandDecoder(CommandCallback commandCallback) {
        this.commandCallback = commandCallback;
        _dataBuffer = new RDataBuffer(MaxSize);
    }

    /**
     * Appends the new bytes to a fixed 1024-byte buffer after the bytes not decoded yet; the bytes
     * decoded are dropped after each call, so the capacity bounds only what is still undecoded.
     */
    public ArrayList<Command> parseBytes(byte[] bytes) throws Exception {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // Rejects the whole chunk instead of storing part of it, so no partial input ever lands in
        // the buffer.
        if (_dataBuffer.remaining() < bytes.length) {
            throw new Exception("CommandDecoder: buffer overflow");
        }
        _dataBuffer.append(bytes);
        _dataBuffer.flip(); // reads start at the oldest byte not decoded yet
        ArrayList<Command> result = new ArrayList<>(4);

        // An exception here ends parsing quietly; commands already decoded in this call are still
        // returned.
        try {
            Command c;
            while ((c = parseBuffer()) != null) result.add(c);
        } catch (Exception ignored) {
        }
        _dataBuffer.compact(); // keeps the undecoded bytes at the start, ready for the next append
        return result.size() > 0 ? result : null;
    }

    /**
     * Tries each parser in turn from the same start position, and rewinds when a parser throws or
     * returns null, so the next parser and the next call start at the same byte.
     */
    private Command parseBuffer() {

        // Every parser's prefix begins with 0x06, so this saved start is what each later attempt
        // rewinds to.
        int pos0 = _dataBuffer.position();
        Command decoded = null;
        try {
            decoded = FirmwareVerCmd.createWithData(_dataBuffer);
            if (decoded != null) {
                if (commandCallback != null)
                    commandCallback.onFirmwareID(((FirmwareVerCmd) decoded).getStringValue());
                return decoded;
            }
            _dataBuffer.position(pos0);
        } catch (Exception e) {
            _dataBuffer.position(pos0);
        }
        try {
            decoded = PrintEnergy1stCmd.createWithData(_dataBuffer);
            if (decoded != null) {
                if (commandCallback != null)
                    commandCallback.onEnergyRegion1st(((PrintEnergy1stCmd) decoded).getValue());
                return decoded;
            }
            _dataBuffer.position(pos0);
        } catch (Exception e) {
            _dataBuffer.position(pos0);
        }
        try {
            decoded = PrinterSelectCmd.createWithData(_dataBuffer);
            if (decoded != null) {
                if (commandCallback != null)
                    commandCallback.onPrinterSelect(((PrinterSelectCmd) decoded).getPrinterId());
                return decoded;
            }
            _dataBuffer.position(pos0);
        } catch (Exception e) {
            _dataBuffer.position(pos0);
        }
        try {
            decoded = PrinterStatusCmd.createWithData(_dataBuffer);
            if (decoded != null) {
                if (commandCallback != null) commandCallback.onPrinterStatus((PrinterStatusCmd) decoded);
                return decoded;
            }
            _dataBuffer.position(pos0);
        } catch (Exception e) {
            _dataBuffer.position(pos0);
        }
        return null;
    }

    public void setExpectedResponseTypes(Command.Type[] expectedResponseTypes) {
        log("setExpectedResponseTypes:(" + expectedResponseTypes + ") not implemented yet");
    }

    private static void log(String message) {
        Log.d("CommandDecoder", message);
    }
}
