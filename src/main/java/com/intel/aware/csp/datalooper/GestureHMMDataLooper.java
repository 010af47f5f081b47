/*
 * Decodes gesture-recognition records and reports the recognized gesture name as JSON. Each record
 * starts with a 16-bit index into gestureNames and a 16-bit count, followed by count shorts of
 * extra data that are read off the stream but not decoded. Reading-thread failures are sent as a
 * JSON object holding only the message. Streaming uses the base class's default continuous value
 * of 0.
 */
package com.intel.aware.csp.datalooper;

import android.os.ParcelFileDescriptor.AutoCloseInputStream;

import java.io.DataInputStream;

public class GestureHMMDataLooper extends DataLooper {
    /**
     * There are nineteen names, so valid gesture indexes are 0 to 18; any other index throws in
     * onData.
     */
    static String [] gestureNames = new String [] {
            "None", "EarTouch", "EarTouchBack", "NumberOne", "NumberTwo", "NumberThree", "NumberFour",
            "NumberFive", "NumberSix", "NumberSeven", "NumberEight", "NumberNine", "NumberZero",
            "LetterA", "LetterB", "LetterC", "LetterD", "LetterE", "LetterF"
    };

    public static class HMMData {
        public HMMDataValue value;
        public String error = "none";
        public static class HMMDataValue {
            public String gesture;

            public HMMDataValue(String s) {
                gesture = s;
            }
        }
    }
    @Override
    protected void onData(AutoCloseInputStream stream) throws Exception {
        try {
            byte[] b = new byte[2];
            stream.read(b);
            short[] gesture = toShorts(b);
            b = new byte[2];
            stream.read(b);
            short[] len = toShorts(b);
            // The extra data is read in full so the whole record leaves the stream; its contents
            // are discarded.
            b = new byte[2 * len[0]];
            new DataInputStream(stream).readFully(b);
            HMMData hmmData = new HMMData();
            // Example: gesture index 13 maps to "LetterA".
            String gestureName = gestureNames[gesture[0]];
            hmmData.value = new HMMData.HMMDataValue(gestureName);
            final String stateValue = gson().toJson(hmmData);
            callback().onData(stateValue);
        }
        catch (Exception exp){
            throw new Exception(exp);
        }
    }

    @Override
    protected void onError(String err) {
        try {
            HMMData hmmData = new HMMData();

            hmmData.error = "Error in Reading Thread of Gesture: " + err;
            final String stateValue = gson().toJson(hmmData);
            callback().onError(stateValue);
        }
        catch (Exception exp){
            exp.printStackTrace();
        }
    }

    @Override
    protected int getSensor() {
        return 41;
    }
}
