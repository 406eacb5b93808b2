/*
 * Management interface of the stand-in for the Vantage adapter MBean (see VantageAdapterService).
 */
package host;

import com.telvetor.vantage.comserver.commons.com.comdata.DynaData;

public interface VantageAdapterServiceMBean {
    void registerComServerToVantage(DynaData dynaData) throws Exception;

    DynaData getReceived();
}
