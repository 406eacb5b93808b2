/*
 * Stand-in for jboss:service=SgmpProcessorService, the SGMP UDP processor MBean, which is not
 * rebuilt here: startWorking() only marks it working and logs that.
 */
package host;

import org.jboss.logging.Logger;

public class SgmpProcessorService implements SgmpProcessorServiceMBean {
    public static String NAME = "jboss:service=SgmpProcessorService";
    private Logger log = Logger.getLogger(SgmpProcessorService.class);
    private boolean working = false;

    public void startWorking() {
        working = true;
        log.info("SGMP processor starts working");
    }

    public boolean isWorking() {
        return working;
    }
}
