// STAND-IN for Kii Cloud's KiiTopic; not Kii's code.
package com.kii.cloud.storage;

/** A push topic, known by its name. */
public class KiiTopic {
    private final String name;

    KiiTopic(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
