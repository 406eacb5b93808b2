/*
 * Works out this host's IP address, builds a registration record for the COM server and sends it
 * from a separate thread to the Vantage adapter MBean, using the first MBean server found in the
 * JVM. start() first runs init(), which fills dynaDataRegister, and then launches RegisterThread,
 * which reads that field and passes it to sendRegisterToVantage(). registerResponse() takes the
 * registration result and, when it is true, invokes startWorking on the SGMP processor MBean.
 * Failures in address lookup, sending and thread start are logged to both loggers rather than
 * thrown.
 */
package com.telvetor.vantage.comserver.manager;

import com.telvetor.vantage.com.ComServerStatus;
import com.telvetor.vantage.comserver.commons.com.comdata.DynaData;
import com.telvetor.vantage.comserver.commons.com.info.ComServerRegister;
import com.telvetor.vantage.comserver.commons.sim.TestLogger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.rmi.Remote;
import java.util.Enumeration;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.apache.commons.beanutils.DynaBean;
import org.jboss.logging.Logger;

public class ComServerManager {
    /**
     * Created by the first start() only; the null check there keeps repeated start() calls from
     * launching a second sender thread.
     */
    private RegisterThread _registerThread = null;
    /**
     * init() treats a non-null value as already initialised and skips building the record, so
     * assigning this before init() leaves dynaDataRegister null.
     */
    public ComServerRegister comServerRegister = null;
    private InetAddress comServerIp = null;
    private ComServerStatus comServerStatus = null;
    private DynaData dynaDataRegister = null;
    private DynaBean dynaBean = null;
    private Remote comServerInt = null;
    private Logger log = Logger.getLogger(ComServerManager.class);
    /**
     * Each message written to log is repeated here, but only while test output is enabled.
     */
    private TestLogger testLog = TestLogger.getLogger("TestDriver." + ComServerManager.class.getName());
    public void init() {
        String osName;
        // Get all network interfaces
        listHostIpAddress();

        osName = System.getProperty("os.name");
        log.info("OS System: " + osName);
        if (testLog.isTestOutEnabled()) testLog.testout("OS System: " + osName);
        // This guard makes init() run its body once: a second call keeps the existing register,
        // bean and message.
        if (comServerRegister == null) {
            // Get this host's IP address       
            try {
                // Use the first IP address of eth0 on Linux
                if(osName.equals("Linux")) {
                    // NetworkInterface.getByName returns null when the host has no eth0, so this
                    // line then throws a NullPointerException; an eth0 with no addresses makes
                    // nextElement() throw NoSuchElementException. Both go to the catch below and
                    // leave comServerIp null.
                    Enumeration ifEnum = NetworkInterface.getByName("eth0").getInetAddresses();
                    if (ifEnum != null) {
                        comServerIp = (InetAddress) ifEnum.nextElement();
                    }
                }                
                else {
                    comServerIp = InetAddress.getLocalHost();
                }
                if (comServerIp != null) {
                    String ipName = comServerIp.getHostAddress();
                    log.info("COMServer IP = " + ipName);                
                    if (testLog.isTestOutEnabled()) testLog.testout("COMServer IP = " + ipName);                    
                }
            }
            catch (Exception e) {
                log.error("Error: unknown COMServer host IP address, ", e);
                if (testLog.isTestOutEnabled()) testLog.testout("Error: unknown COMServer host IP address, ", e);
            }

            // This runs outside the try, so the record is still built after a failed lookup, with
            // comserverIP set to null.
            comServerStatus = ComServerStatus.getInstance("active");
            comServerRegister = new ComServerRegister();

            // The property names set below must be ones the register's bean defines, because
            // DynaBean.set rejects unknown names with an IllegalArgumentException.
            dynaBean = comServerRegister.getInstance();
            dynaBean.set("name", "Master");
            dynaBean.set("comserverInt", comServerInt);
            dynaBean.set("comserverIP", comServerIp);
            dynaBean.set("status", comServerStatus);
            // Wraps the bean as the message that RegisterThread later sends; the other constructor
            // arguments are fixed values.
            dynaDataRegister = new DynaData(0L, null, 0, true, 133, dynaBean, 0);
        }
    }

    /**
     * Diagnostic only: logs each interface and every address bound to it, and init() does not use
     * what it finds. Any exception stops the listing but is caught here, so init() carries on.
     */
    private void listHostIpAddress() {        
        Enumeration nifEnum;
        Enumeration ifEnum;
        String ipName;
        String nifName;
        NetworkInterface nif;
        InetAddress ip;

        try {            
            log.info("Finding network interfaces and IP addresses bound to each network interface .....");
            if (testLog.isTestOutEnabled()) testLog.testout("Finding network interfaces and IP addresses bound to each network interface .....");

            nifEnum = NetworkInterface.getNetworkInterfaces();
            while (nifEnum.hasMoreElements()) {
                nif = (NetworkInterface) nifEnum.nextElement();
                nifName = nif.getName();

                log.info("========================= Network Interface: " + nifName);                                
                if (testLog.isTestOutEnabled()) testLog.testout("========================= Network Interface: " + nifName);

                ifEnum = nif.getInetAddresses();
                while (ifEnum.hasMoreElements()) {
                    ip = (InetAddress) ifEnum.nextElement();
                    ipName = ip.getHostAddress();
                    log.info("     >>>>>>>>>> NIF " + nifName + ", IP = " + ipName);
                    if (testLog.isTestOutEnabled()) testLog.testout("     >>>>>>>>>> NIF " + nifName + ", IP = " + ipName);
                }
            }
                       
            log.info("Found all network interfaces and IP addresses for this host ...........");
            if (testLog.isTestOutEnabled()) testLog.testout("Found all network interfaces and IP addresses for this host ...........");
        }
        catch (Exception e) {
            log.error("Error when list network interfaces and IP addresses in listHostIpAddress of ComServerManager, ", e);
            if (testLog.isTestOutEnabled()) testLog.testout("Error when list network interfaces and IP addresses in listHostIpAddress of ComServerManager, ", e);
        }
    }

    // send registerComServerToVantage operation to Vantage Interface MBean

    public void sendRegisterToVantage(DynaData dynaDataRegister) {
        MBeanServer server = null;
        ObjectName name = null;

        try {
            // Takes the first MBean server in the JVM; if none exists, get(0) throws, the catch
            // logs it, and the record is not sent.
            server = MBeanServerFactory.findMBeanServer(null).get(0);
            name = new ObjectName("jboss:service=VantageAdapterService");
            // The signature array must name the DynaData class for the server to match the
            // adapter's operation.
            server.invoke(name, "registerComServerToVantage",  
                                new Object[] {dynaDataRegister}, 
                                new String[] {DynaData.class.getName()});                                                                                  
        }
        catch (Exception e) {
            log.error("Error when invoke registerComServerToVantage in ComServerManager, ", e);
            if (testLog.isTestOutEnabled()) testLog.testout("Error when invoke registerComServerToVantage in ComServerManager, ", e);            
        }
    }

    // receive response from Vantage interface MBean to indicate registration success or failure in COMServer,
    // if success, then start working.

    public void registerResponse(boolean result) throws Exception {

        MBeanServer server = null;
        ObjectName udpMBeanName = null;

        log.info("Received COMServer registration response from Vantage interface MBean, result = " + Boolean.toString(result));
        if (testLog.isTestOutEnabled()) testLog.testout("Received COMServer registration response from Vantage interface MBean, result = " + Boolean.toString(result));        
        if (result == true) {
            log.info("Instruct UDP layer MBean to start working .................");
            if (testLog.isTestOutEnabled()) testLog.testout("Instruct UDP layer MBean to start working .................");
            server = MBeanServerFactory.findMBeanServer(null).get(0);
            // startWorking takes no arguments, so the invoke below passes null for both params and
            // signature.
            udpMBeanName = new ObjectName("jboss:service=SgmpProcessorService");
            // start working
            server.invoke(udpMBeanName, "startWorking", null, null);
        }
    }

    /**
     * init() runs on the calling thread before the register thread starts, and Thread.start()
     * makes the filled dynaDataRegister visible to that thread.
     */
    public void start() throws InterruptedException {

        init();

        try {
            if (_registerThread == null) {
                _registerThread = new RegisterThread(this);
                _registerThread.start();
                log.info("ComServer register thread starts ....");
                if (testLog.isTestOutEnabled()) testLog.testout("ComServer register thread starts ....");                
             }                
        }
        catch (Exception e) {
            log.error("Error when start the COMServer register thread in ComServerManager, ", e);
            if (testLog.isTestOutEnabled()) testLog.testout("Error when start the COMServer register thread in ComServerManager, ", e);                         
        }
    }

    public void stop() {
    }

    /**
     * Sends the registration once and then ends; there is no retry. As a nested class it reads the
     * manager's private fields directly.
     */
    private static class RegisterThread extends Thread {

        private final ComServerManager comServerManager;

        private RegisterThread(ComServerManager comServerManager) {
            this.comServerManager = comServerManager;
        }

        public void run() {
            try {

                comServerManager.log.info("********ComServerMgr sending Reg DynaBean to VantageIF now!");
                if (comServerManager.testLog.isTestOutEnabled()) comServerManager.testLog.testout("********ComServerMgr sending Reg DynaBean to VantageIF now!");                

                comServerManager.sendRegisterToVantage(comServerManager.dynaDataRegister);
            } catch (Exception e) {
                if (comServerManager.testLog.isTestOutEnabled()) comServerManager.testLog.testout("Error in COMServer register to vantage server");                                
            
                comServerManager.log.error("RegisterThread.run() error: " + e);
            }
        }
    }

}
