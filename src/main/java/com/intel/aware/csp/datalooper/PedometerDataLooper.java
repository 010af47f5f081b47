/*
 * Reads one step-count record per data event and reports it as JSON with a single steps field.
 * Each record is six bytes: the first four form a little-endian 32-bit step count, and the last
 * two are consumed without being used. Reading-thread failures go through the callback's onError
 * as JSON that carries only the message.
 */
package com.intel.aware.csp.datalooper;

import android.os.ParcelFileDescriptor.AutoCloseInputStream;

public class PedometerDataLooper extends DataLooper {
    public static class PedoData {
        public PedoDataValue value;
        public String error = "none";

        public static class PedoDataValue {
            public int steps;

            public PedoDataValue(int s) {
                steps = s;
            }
        }
    }

    @Override
    protected void onData(AutoCloseInputStream stream) throws Exception {
        try {
            byte[] b = new byte[6];
            stream.read(b);
            // Six bytes give one int, since 6 >> 2 = 1. Example: bytes 0x0A, 0, 0, 0 followed by
            // any two bytes yield 10 steps.
            int []ints = toInts(b);
            PedoData pedoData = new PedoData();
            pedoData.value = new PedoData.PedoDataValue(ints[0]);
            final String stateValue = gson().toJson(pedoData);
            callback().onData(stateValue);
        }
        catch (Exception exp){
            throw new Exception(exp);
        }
    }

    @Override
    protected void onError(String err) {
        try {
            PedoData pedoData = new PedoData();
            pedoData.error = "Error in Reading Thread of Pedometer: " + err;
            final String stateValue = gson().toJson(pedoData);
            callback().onError(stateValue);
        }
        catch (Exception exp){
            exp.printStackTrace();
        }
    }

    @Override
    protected int getSensor() {
        return 24;
    }
}
