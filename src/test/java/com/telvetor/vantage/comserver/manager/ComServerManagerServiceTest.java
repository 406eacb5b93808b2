package com.telvetor.vantage.comserver.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telvetor.vantage.comserver.commons.com.comdata.DynaData;

import host.Host;
import host.SgmpProcessorService;
import host.VantageAdapterService;

import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.apache.commons.beanutils.DynaBean;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the service as JBoss does, through the host and stand-ins in stubs/, and calls it as a
 * JMX client would.
 */
public class ComServerManagerServiceTest {
    private MBeanServer server = Host.server;
    private ObjectName service;
    private ObjectName adapter;
    private ObjectName sgmp;
    /**
     * Names returned by Host.deploy; null means there is nothing to undeploy, and a test that
     * undeploys by itself resets it so the After hook does not undeploy twice.
     */
    private List deployed = null;

    @Before
    public void boot() throws Exception {
        Host.boot();
        service = new ObjectName("jboss:service=ComServerManager");
        adapter = new ObjectName(VantageAdapterService.NAME);
        sgmp = new ObjectName(SgmpProcessorService.NAME);
    }

    @After
    public void undeploy() throws Exception {
        if (deployed != null) Host.undeploy(deployed);
    }

    private boolean sgmpWorking() throws Exception {
        return ((Boolean) server.getAttribute(sgmp, "Working")).booleanValue();
    }

    /**
     * Deploys and waits, bounded, for the register, answer and startWorking chain to finish, so
     * that no register thread outlives its test.
     */
    private void deployAndWaitForSgmp() throws Exception {
        deployed = Host.deploy();
        // Polls at most 200 times at 50 ms, about 10 seconds, and stops as soon as the flag is
        // true.
        for (int i = 0; i < 200 && !sgmpWorking(); i++) Thread.sleep(50);
        assertTrue("SGMP processor was not told to start working", sgmpWorking());
    }

    @Test
    public void startRegistersWithVantageAndStartsSgmp() throws Exception {
        deployAndWaitForSgmp();
        DynaBean bean = ((DynaData) server.getAttribute(adapter, "Received")).getDynaBean();
        assertEquals("Master", bean.get("name"));
        assertEquals("active", bean.get("status").toString());
        NetworkInterface eth0 = NetworkInterface.getByName("eth0");
        Enumeration addresses = eth0 == null ? null : eth0.getInetAddresses();
        // The IP is checked only on Linux when eth0 exists and has an address, and only against
        // its first address; elsewhere just name and status are checked.
        if (System.getProperty("os.name").equals("Linux") && addresses != null && addresses.hasMoreElements()) {
            assertEquals(addresses.nextElement(), bean.get("comserverIP"));
        }
    }

    @Test
    public void onlyAnAcceptedRegistrationStartsSgmp() throws Exception {
        // With no adapter to answer, start still completes and binds the JNDI name.
        server.unregisterMBean(adapter);
        deployed = Host.deploy();
        assertTrue(new InitialContext().lookup(ComServerManagerService.JNDI_NAME) instanceof ComServerManager);

        // A refused registration must leave SGMP idle, and the accepted one after it must start
        // it; the signature "boolean" selects the primitive parameter.
        server.invoke(service, "registerResponseFromVantage", new Object[] {Boolean.FALSE}, new String[] {"boolean"});
        assertFalse(sgmpWorking());
        server.invoke(service, "registerResponseFromVantage", new Object[] {Boolean.TRUE}, new String[] {"boolean"});
        assertTrue(sgmpWorking());
    }

    @Test
    public void jndiNameIsBoundWhileDeployed() throws Exception {
        deployAndWaitForSgmp();
        Object manager = new InitialContext().lookup(ComServerManagerService.JNDI_NAME);
        assertNotNull(((ComServerManager) manager).comServerRegister);

        Host.undeploy(deployed);
        // Cleared so the After hook does not stop and unregister the service a second time.
        deployed = null;
        try {
            new InitialContext().lookup(ComServerManagerService.JNDI_NAME);
            fail("still bound after undeploy");
        }
        catch (NameNotFoundException e) {
        }
    }

    @Test
    public void managementViewListsJndiNameAndOperations() throws Exception {
        deployAndWaitForSgmp();
        MBeanInfo info = server.getMBeanInfo(service);
        // Exactly one attribute is exposed, and the operations are the registration answer plus
        // the four lifecycle calls Host invokes.
        assertEquals(1, info.getAttributes().length);
        assertEquals("JndiName", info.getAttributes()[0].getName());
        Set names = new HashSet();
        MBeanOperationInfo[] operations = info.getOperations();
        for (int i = 0; i < operations.length; i++) names.add(operations[i].getName());
        assertEquals(Set.of("registerResponseFromVantage", "create", "start", "stop", "destroy"), names);
        assertEquals("ComServerManager", server.getAttribute(service, "JndiName"));
    }

    @Test
    public void attributesAreReadOnlyAndKnownByName() throws Exception {
        deployAndWaitForSgmp();
        try {
            server.getAttribute(service, "Unknown");
            fail("unknown attribute read");
        }
        catch (AttributeNotFoundException e) {
        }
        // getAttributes leaves out names it cannot read instead of failing, so of the two
        // requested only JndiName comes back.
        AttributeList found = server.getAttributes(service, new String[] {"JndiName", "Unknown"});
        assertEquals(1, found.size());

        try {
            // JndiName has no setter, so a single set fails while the bulk setAttributes just
            // returns an empty list.
            server.setAttribute(service, new Attribute("JndiName", "Other"));
            fail("attribute set");
        }
        catch (AttributeNotFoundException e) {
        }
        AttributeList list = new AttributeList();
        list.add(new Attribute("JndiName", "Other"));
        assertTrue(server.setAttributes(service, list).isEmpty());
    }

    @Test
    public void malformedOperationsAreRefused() throws Exception {
        deployAndWaitForSgmp();
        try {
            server.invoke(service, "restart", new Object[0], new String[0]);
            fail("unknown operation invoked");
        }
        catch (ReflectionException e) {
        }
        try {
            // Null arrays mean a call with no arguments, which matches no
            // registerResponseFromVantage signature and is refused.
            server.invoke(service, "registerResponseFromVantage", null, null);
            fail("registration answer with no argument invoked");
        }
        catch (ReflectionException e) {
        }
    }
}
