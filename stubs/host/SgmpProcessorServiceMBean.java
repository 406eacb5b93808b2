/*
 * Management interface of the stand-in for the SGMP processor MBean (see SgmpProcessorService).
 */
package host;

public interface SgmpProcessorServiceMBean {
    void startWorking();

    boolean isWorking();
}
