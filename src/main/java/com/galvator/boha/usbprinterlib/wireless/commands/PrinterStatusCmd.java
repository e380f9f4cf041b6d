/*
 * Decodes and encodes a printer status response: a three-byte prefix, an 8-byte host id, two
 * status bytes, a counted list of mechanism status bytes and a counted list of 13-byte job
 * entries, with all multi-byte fields big-endian. createWithData reads this layout from an
 * IDataProvider, and toBytes writes the same layout back, using getDataSize to size its buffer.
 * getMechCount and getJobCount treat a null array as zero entries, so both directions agree on
 * empty lists.
 */
package com.galvator.boha.usbprinterlib.wireless.commands;

import com.galvator.boha.usbprinterlib.common.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PrinterStatusCmd extends Command {
    public static final byte[] prefix = new byte[]{0x06, 0x53, 0x64,};
    final long hostId;
    final int status;
    final int[] mechStatuses;
    final int hostStatus;
    final JobStatus[] jobStatuses;

    public PrinterStatusCmd(long hostId, int status, int hostStatus, int[] mechStatuses, JobStatus[] jobStatuses) {
        this.hostId = hostId;
        this.status = status;
        this.hostStatus = hostStatus;
        this.mechStatuses = mechStatuses;
        this.jobStatuses = jobStatuses;
    }


    static PrinterStatusCmd createWithBytes(byte[] data) throws Exception {
        if (data != null) {
            // 15 is the smallest full message: 3 prefix bytes plus 12 fixed bytes with both counts
            // zero; shorter input returns null before parsing.
            if (data.length < 15) {
                return null;
            }
            RDataBuffer rdb = new RDataBuffer(data);
            return createWithData(rdb);
        }
        return null;
    }

    public static PrinterStatusCmd createWithData(IDataProvider dataProvider) throws Exception {
        if (!hasPrefix(dataProvider, prefix)) {
            return null;
        }

        long hostId = dataProvider.getLong();
        // The first status byte becomes the status field and the second becomes hostStatus,
        // matching the order toBytes writes them.
        int hostStatus = dataProvider.get() & 0xff;
        int hostStatus2 = dataProvider.get() & 0xff;
        int mechanismCount = dataProvider.get() & 0xff;
        int[] mechStatuses = null;
        // A count of zero leaves the array null rather than empty, and the loop below then runs no
        // times.
        if (mechanismCount > 0) {
            mechStatuses = new int[mechanismCount];
        }
        for (int i = 0; i < mechanismCount; ++i) {
            mechStatuses[i] = dataProvider.get() & 0xff;
        }

        int jobCount = dataProvider.get() & 0xff;
        JobStatus[] jobStatuses = null;
        if (jobCount > 0) {
            jobStatuses = new JobStatus[jobCount];
        }
        for (int i = 0; i < jobCount; ++i) {
            // Each job entry is 2+8+2+1 = 13 bytes, read in the same order toBytes writes them,
            // with the shorts masked to 0–65535.
            int jobId = dataProvider.getShort() & 0xffff;
            long deviceId = dataProvider.getLong();
            int batchId = dataProvider.getShort() & 0xffff;
            int status = dataProvider.get() & 0xff;
            JobStatus js = new JobStatus(jobId, deviceId, batchId, status);
            jobStatuses[i] = js;
        }

        return new PrinterStatusCmd(hostId, hostStatus, hostStatus2, mechStatuses, jobStatuses);
    }

    public byte[] toBytes() {
        // Sized exactly by getDataSize, so the puts below must fill that count; 2 mechanisms and 1
        // job give 3 + 12 + 2 + 13 = 30 bytes.
        ByteBuffer bb = ByteBuffer.allocate(getDataSize());
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put(prefix);
        bb.putLong(hostId);
        bb.put((byte) status);
        bb.put((byte) hostStatus);
        bb.put((byte) getMechCount());
        for (int i = 0; i < getMechCount(); ++i) {
            bb.put((byte) mechStatuses[i]);
        }
        bb.put((byte) getJobCount());
        for (int i = 0; i < getJobCount(); ++i) {
            JobStatus js = jobStatuses[i];
            bb.putShort((short) js.jobId);
            bb.putLong(js.deviceId);
            bb.putShort((short) js.batchId);
            bb.put((byte) (js.status & 0xff));
        }
        return bb.array();
    }

    @Override
    public int getDataSize() {
        // 12 covers the 8-byte host id, the two status bytes and the two count bytes; 13 per job
        // matches JobStatus.dataSize.
        return /* prefix */prefix.length + /* data */12 + /* mech statuses */getMechCount() + /* job statuses */getJobCount() * 13;
    }

    public int getMechCount() {
        return mechStatuses == null ? 0 : mechStatuses.length;
    }

    public int getJobCount() {
        return jobStatuses == null ? 0 : jobStatuses.length;
    }


    // =============================================================================================
    //                      Public

    @Override
    public Type getType() {
        return Type.PrinterStatus;
    }

    /* NON-NLS */
    @Override
    public String debugDescription() {
        String mechStr = "[" + getMechCount() + "]";
        if (getMechCount() > 0) {
            mechStr += "{ ";
            for (int i = 0; i < getMechCount(); ++i) {
                mechStr += String.format("%02X ", mechStatuses[i]);
            }
            mechStr += "}";
        }
        String jobStr = "[" + getJobCount() + "]";
        if (getJobCount() > 0) {
            jobStr += "{ ";
            for (int i = 0; i < getJobCount(); ++i) {
                jobStr += jobStatuses[i].debugDescription() + "\n";
            }
            jobStr += "}";
        }
        // Shows the host id as text built from the bytes Utils.longToBytes returns, decoded with
        // the platform default charset.
        String hostId = new String(Utils.longToBytes(this.hostId));
        return "PrinterStatusCmd{" +
                "\n\thostId:" + hostId +
                "\n\tstatus:" + status +
                "\n\thostStatus:" + hostStatus +
                "\n\tmechStatuses" + mechStr +
                "\n\tjobStatuses:" + jobStr + "}";
    }

    public static class JobStatus {
        int jobId;
        long deviceId;
        int batchId;
        int status;

        JobStatus(int jobId, long deviceId, int batchId, int status) {
            this.jobId = jobId;
            this.deviceId = deviceId;
            this.batchId = batchId;
            this.status = status;
        }

        /**
         * Equals the literal 13 that getDataSize multiplies by per job.
         */
        static final int dataSize = 2 + /* devId */8 + /* batchId */2 + /* status */1;

        /* NON-NLS */
        public String debugDescription() {
            // Like hostId, the device id is shown as text made from its long's bytes.
            String devId = new String(Utils.longToBytes(deviceId));
            return String.format("JobStatus{jobId:%04X; devId:%s; batchId:%04X; status:%02X}",
                    jobId, devId, batchId, status);
        }
    }
}
