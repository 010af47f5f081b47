/*
 * Decodes activity-recognition records from the sensor stream into a JSON list of activity names
 * with sequence numbers, and hands that list to the callback. Each record is a 16-bit count
 * followed by that many 16-bit values. Each value packs an index into actNames in its low four
 * bits and a sequence number in the bits above. The base class calls onData from its reading
 * thread and calls onError when that thread fails. getContinuous reads the streaming mode from the
 * start option.
 */
package com.intel.aware.csp.datalooper;

import android.os.ParcelFileDescriptor.AutoCloseInputStream;

import java.io.DataInputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityDataLooper extends DataLooper {
    /**
     * Array position is the code carried in a value's low four bits; codes 8 to 15 have no entry,
     * and those values are dropped.
     */
    static String[] actNames = new String[]{
            "none",       // 0
            "biking",     // 1
            "walking",    // 2
            "running",    // 3
            "incar",      // 4
            "reserved",   // 5
            "random",     // 6
            "sedentary"   // 7
    };

    public static class ActData {
        public ArrayList<ActDataValue> value;
        public String error = "none";

        public static class ActDataValue {
            public String activity;
            public int seq;

            public ActDataValue(String a, int s) {
                activity = a;
                seq = s;
            }
        }

        public ActData() {
            value = new ArrayList<ActDataValue>();
        }
    }

    @Override
    protected void onData(AutoCloseInputStream str) throws Exception {
        try {
        byte[] b = new byte[2];
        str.read(b);
        short []len = toShorts(b);
        // The payload is len[0] shorts, so twice that many bytes; readFully blocks until all of
        // them arrive.
        b = new byte[2 * len[0]];
        new DataInputStream(str).readFully(b);
        short vals[] = toShorts(b);
        ActData actData = new ActData();
            // low 4 bits: activity index, remaining bits: sequence number
            for (short v : vals) {
                int nameInx = v & 0x0F;
                // Example: v = 0x0032 gives nameInx 2 ("walking") and seq 3. The shift is signed,
                // so a value with its top bit set yields a negative seq.
                int seq = (v >> 4);
                if ((nameInx >= 0) && (nameInx < actNames.length)) {
                    String actName = actNames[nameInx];
                    actData.value.add(new ActData.ActDataValue(actName, seq));
                }
            }
            final String stateValue = gson().toJson(actData);
            callback().onData(stateValue);
        }
        catch (Exception exp){
            // Rethrowing ends the base class's reading loop, which then reports the failure
            // through onError.
            throw new Exception(exp);
        }
    }

    @Override
    protected void onError(String err) {
        try {
            ActData actData = new ActData();
            actData.error = "Error in Reading Thread of Activity: " + err;
            final String stateValue = gson().toJson(actData);
            callback().onError(stateValue);
        }
        catch (Exception exp){
            exp.printStackTrace();
        }
    }

    @Override
    protected int getSensor() {
        return 14;
    }

    @Override
    protected int getContinuous(String option){
        int cont = 0;
        try{
            JSONObject joption = new JSONObject(option);
            // A missing key gives 0; invalid JSON is printed and also leaves 0.
            cont = joption.optInt("continuous", 0);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return cont;
    }

}
