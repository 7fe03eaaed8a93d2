// Stand-in for Crashlytics Answers, which is not served here: a named custom event holding the attributes put in it.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

    private final String name;
    private final Map<String, String> customAttributes = new LinkedHashMap<>();

    public CustomEvent(String name) {
        this.name = name;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return this;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getCustomAttributes() {
        return customAttributes;
    }

    @Override
    public String toString() {
        return "CustomEvent " + name + " " + customAttributes;
    }
}
