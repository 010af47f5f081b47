/*
 * Reads device-orientation records and reports face direction and screen orientation as JSON. Each
 * record is two little-endian shorts: the first indexes xyNames and the second indexes zNames.
 * Reading-thread failures arrive as JSON that holds only the error text.
 */
package com.intel.aware.csp.datalooper;

import android.os.ParcelFileDescriptor.AutoCloseInputStream;

public class TerminalDataLooper extends DataLooper {
    static String [] xyNames = new String [] {
            "orient_unknown", "landscape_up", "landscape_down", "portrait_up", "portrait_down"
    };

    static String [] zNames = new String [] {
            "face_unknown", "face_up", "face_down"
    };

    public static class TermData {
        public TermDataValue value;
        public String error = "none";

        public static class TermDataValue {
            public String face;
            public String orient;

            public TermDataValue(String f, String o) {
                face = f;
                orient = o;
            }
        }
    }

    @Override
    protected void onData(AutoCloseInputStream stream) throws Exception {
        try {
            byte[] b = new byte[4];
            stream.read(b);
            short []s = toShorts(b);
            // Valid codes are 0 to 4 for orientation and 0 to 2 for face; any other code throws
            // and stops the reading thread. Example: bytes 3, 0, 1, 0 give s = {3, 1}, which maps
            // to "portrait_up" and "face_up".
            String xyName = xyNames[s[0]];
            String zName = zNames[s[1]];
            TermData termData = new TermData();
            // The constructor takes face first, so the z name goes in before the xy name even
            // though it was read second.
            termData.value = new TermData.TermDataValue(zName, xyName);
            final String stateValue = gson().toJson(termData);
            callback().onData(stateValue);
        }
        catch (Exception exp){
            throw new Exception(exp);
        }
    }


    @Override
    protected void onError(String err) {
        try {
            TermData termData = new TermData();
            termData.error = "Error in Reading Thread of Terminal: " + err;
            final String stateValue = gson().toJson(termData);
            callback().onError(stateValue);
        }
        catch (Exception exp){
            exp.printStackTrace();
        }
    }

    @Override
    protected int getSensor() {
        return 6;
    }

}
