/*
 * Reads one gesture-flick record per data event, a single little-endian 16-bit index into
 * classNames, and reports the matching name as JSON through the callback. Failures of the base
 * class's reading thread are reported as a JSON object that carries only the error text.
 * getContinuous takes the streaming mode from the "continuous" field of the JSON option string.
 */
package com.intel.aware.csp.datalooper;

import android.os.ParcelFileDescriptor.AutoCloseInputStream;

import org.json.JSONObject;

public class GestureFlickDataLooper extends DataLooper {
    /**
     * Indexed by the code the sensor sends; valid codes are 0 to 6.
     */
    static String [] classNames = new String [] {
            "NoFlick",             // 0
            "LeftFlick",            // 1
            "RightFlick",           // 2
            "UpFlick",              // 3
            "DownFlick",            // 4
            "LeftFlickTwice",       // 5
            "RightFlickTwice"       // 6
    };

    /**
     * Serialized by Gson: value stays null in error reports, and error stays "none" in data
     * reports.
     */
    public static class GestureFlickData {
        public String value;
        public String error = "none";
    }

    @Override
    protected void onData(AutoCloseInputStream stream) throws Exception {
        try {
            byte[] b = new byte[2];
            stream.read(b);
            short []inx = toShorts(b);
            GestureFlickData data = new GestureFlickData();
            // A code outside 0 to 6 throws here; the exception is wrapped below and ends the
            // reading thread.
            data.value = classNames[inx[0]];
            final String stateValue = gson().toJson(data);
            callback().onData(stateValue);
        }
        catch (Exception exp){
            throw new Exception(exp);
        }
    }

    @Override
    protected void onError(String err) {
        try {
            GestureFlickData data = new GestureFlickData();
            data.error = "Error in Reading Thread of GestureFlick: " + err;
            final String stateValue = gson().toJson(data);
            callback().onError(stateValue);
        }
        catch (Exception exp){
            exp.printStackTrace();
        }
    }

    @Override
    protected int getSensor() {
        return 16;
    }

    @Override
    protected int getContinuous(String option){
        int cont = 0;
        try{
            JSONObject joption = new JSONObject(option);
            // An absent key gives 0; an unparsable option is printed, and 0 is returned.
            cont = joption.optInt("continuous", 0);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return cont;
    }
}
