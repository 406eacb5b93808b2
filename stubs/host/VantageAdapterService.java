/*
 * Stand-in for jboss:service=VantageAdapterService, the Vantage adapter MBean, and the Vantage
 * server behind it, which are not rebuilt here. It logs and keeps the registration it receives
 * and accepts every registration, answering as the adapter does with
 * registerResponseFromVantage(true) on jboss:service=ComServerManager.
 */
package host;

import com.telvetor.vantage.comserver.commons.com.comdata.DynaData;

import javax.management.ObjectName;

import org.apache.commons.beanutils.DynaBean;
import org.jboss.logging.Logger;

public class VantageAdapterService implements VantageAdapterServiceMBean {
    public static String NAME = "jboss:service=VantageAdapterService";
    private Logger log = Logger.getLogger(VantageAdapterService.class);
    private DynaData received = null;

    public void registerComServerToVantage(DynaData dynaData) throws Exception {
        DynaBean bean = dynaData.getDynaBean();
        log.info("Registration from COMServer name=" + bean.get("name") + ", comserverIP="
                 + bean.get("comserverIP") + ", status=" + bean.get("status"));
        received = dynaData;
        Host.server.invoke(new ObjectName("jboss:service=ComServerManager"), "registerResponseFromVantage",
                           new Object[] {Boolean.TRUE}, new String[] {boolean.class.getName()});
    }

    public DynaData getReceived() {
        return received;
    }
}
