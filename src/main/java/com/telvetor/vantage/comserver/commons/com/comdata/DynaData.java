package com.telvetor.vantage.comserver.commons.com.comdata;

import java.io.Serializable;

import org.apache.commons.beanutils.DynaBean;

/**
 * A message between the COMServer and Vantage that carries a DynaBean.
 */
public class DynaData implements Serializable {
    private long messageId;
    private Object sender;
    private int sequence;
    private boolean request;
    private int messageType;
    /**
     * Default serialization writes this bean and the sender too, so both must be serializable for
     * a DynaData to be sent.
     */
    private DynaBean dynaBean;
    private int resultCode;

    public DynaData(long messageId, Object sender, int sequence, boolean request,
                    int messageType, DynaBean dynaBean, int resultCode) {
        this.messageId = messageId;
        this.sender = sender;
        this.sequence = sequence;
        this.request = request;
        this.messageType = messageType;
        this.dynaBean = dynaBean;
        this.resultCode = resultCode;
    }

    public DynaBean getDynaBean() {
        return dynaBean;
    }
}
