/*
 * Stand-in for the JBoss application server, which is not rebuilt here. It does the host's part
 * for this service and no more: log4j, JBoss's JNDI naming server (jnpserver) in this JVM, the
 * platform MBean server with the stand-ins for the Vantage adapter and the SGMP processor, and
 * the deployment of META-INF/jboss-service.xml (create and register each mbean, then create and
 * start it; undeploy stops, destroys and unregisters them in reverse order).
 */
package host;

import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.BasicConfigurator;
import org.jnp.server.NamingBeanImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Host {
    public static MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    private static NamingBeanImpl naming = null;

    /**
     * Starts logging and naming once, and registers fresh stand-in MBeans.
     */
    public static synchronized void boot() throws Exception {
        if (naming == null) {
            BasicConfigurator.configure();
            System.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
            System.setProperty("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
            naming = new NamingBeanImpl();
            naming.start();
        }
        register(new VantageAdapterService(), VantageAdapterService.NAME);
        register(new SgmpProcessorService(), SgmpProcessorService.NAME);
    }

    private static void register(Object mbean, String mbeanName) throws Exception {
        ObjectName name = new ObjectName(mbeanName);
        if (server.isRegistered(name)) server.unregisterMBean(name);
        server.registerMBean(mbean, name);
    }

    /**
     * Deploys the mbeans of META-INF/jboss-service.xml and returns their names.
     */
    public static List deploy() throws Exception {
        List names = new ArrayList();
        InputStream in = Host.class.getClassLoader().getResourceAsStream("META-INF/jboss-service.xml");
        NodeList mbeans = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
            .getElementsByTagName("mbean");
        in.close();
        for (int i = 0; i < mbeans.getLength(); i++) {
            Element mbean = (Element) mbeans.item(i);
            ObjectName name = new ObjectName(mbean.getAttribute("name"));
            Object service = Class.forName(mbean.getAttribute("code")).getDeclaredConstructor().newInstance();
            server.registerMBean(service, name);
            names.add(name);
            server.invoke(name, "create", new Object[0], new String[0]);
            server.invoke(name, "start", new Object[0], new String[0]);
        }
        return names;
    }

    public static void undeploy(List names) throws Exception {
        for (int i = names.size() - 1; i >= 0; i--) {
            ObjectName name = (ObjectName) names.get(i);
            server.invoke(name, "stop", new Object[0], new String[0]);
            server.invoke(name, "destroy", new Object[0], new String[0]);
            server.unregisterMBean(name);
        }
    }

    public static void main(String[] args) throws Exception {
        boot();
        List names = deploy();
        System.out.println("Deployed " + names + "; press Enter to undeploy");
        System.in.read();
        undeploy(names);
        System.out.println("Undeployed " + names);
    }
}
