package com.telvetor.vantage.com;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The status a COMServer reports to Vantage. There is one shared instance per status name.
 */
public class ComServerStatus implements Serializable {
    private static Map instances = new HashMap();
    private String name;

    private ComServerStatus(String name) {
        this.name = name;
    }

    public static synchronized ComServerStatus getInstance(String name) {
        ComServerStatus status = (ComServerStatus) instances.get(name);
        if (status == null) {
            status = new ComServerStatus(name);
            instances.put(name, status);
        }
        return status;
    }

    public String toString() {
        return name;
    }
}
