package com.telvetor.vantage.comserver.commons.com.info;

import com.telvetor.vantage.com.ComServerStatus;

import java.net.InetAddress;
import java.rmi.Remote;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

/**
 * The registration record type a COMServer sends to Vantage: a DynaBean with the fields name,
 * comserverInt, comserverIP and status.
 */
public class ComServerRegister {
    private static BasicDynaClass dynaClass = new BasicDynaClass("ComServerRegister", null,
        new DynaProperty[] {
            new DynaProperty("name", String.class),
            new DynaProperty("comserverInt", Remote.class),
            new DynaProperty("comserverIP", InetAddress.class),
            new DynaProperty("status", ComServerStatus.class)
        });

    /**
     * Returns a new, empty registration record.
     */
    public DynaBean getInstance() {
        return new BasicDynaBean(dynaClass);
    }
}
