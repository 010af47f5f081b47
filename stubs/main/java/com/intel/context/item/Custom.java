// Stand-in for the context framework (the host program that loads providers): a state of a custom type URI.
package com.intel.context.item;

import org.json.JSONObject;

public class Custom {
    private final String mType;
    private JSONObject mValue;

    public Custom(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public JSONObject getCustomValue() {
        return mValue;
    }

    public void setCustomValue(JSONObject value) {
        mValue = value;
    }
}
