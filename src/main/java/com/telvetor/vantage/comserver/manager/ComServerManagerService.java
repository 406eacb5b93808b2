/*
 * JBoss service exposed as a hand-built DynamicMBean that creates and starts a ComServerManager,
 * keeps it in a static field and publishes it in JNDI. startService() starts the manager, then
 * binds a Reference naming this class as its factory, so a JNDI lookup calls getObjectInstance()
 * and receives that same static manager. preRegister() assembles the operation metadata that
 * getMBeanInfo() reports, and invoke() dispatches by operation name either to the registration
 * callback or to the inherited create/start/stop/destroy lifecycle. The single attribute,
 * JndiName, is read-only, and every set request is refused.
 */
package com.telvetor.vantage.comserver.manager;

import com.telvetor.vantage.comserver.commons.sim.TestLogger;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.JMRuntimeException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import org.jboss.system.ServiceMBeanSupport;

public class ComServerManagerService extends ServiceMBeanSupport implements DynamicMBean, ObjectFactory {
    /**
     * Static because JNDI builds its own factory instance through the no-arg constructor to call
     * getObjectInstance(); only a static field lets that instance reach the running manager. It is
     * null before startService() and after stopService(), and lookups in those windows return
     * null.
     */
    private static ComServerManager comServerManager = null;
    /**
     * Used by both the bind in startService() and the unbind in stopService(), so it must not
     * change while the service runs.
     */
    public static String JNDI_NAME = "/ComServerManager";
    private TestLogger testLog = TestLogger.getLogger("TestDriver." + ComServerManagerService.class.getName());

    //===========================MBEAN Attributes and opertations implementations

    // MBean metadata fields

    private MBeanAttributeInfo[] attributes = new MBeanAttributeInfo[] {
        // jndiName
        new MBeanAttributeInfo("JndiName",
                               "java.lang.String",
                               "The JNDI name for this MBean",
                               true,
                               false,
                               false),
    };

    /**
     * Stays null until preRegister() fills it, so getMBeanInfo() called before registration
     * reports no operations.
     */
    private MBeanOperationInfo[] operations;

    /**
     * Declares a boolean parameter, but invoke() casts params[0] to Boolean, so callers must pass
     * a Boolean wrapper.
     */
    MBeanOperationInfo opRegisterResponseFromVantage = new MBeanOperationInfo
        ("registerResponseFromVantage",
         "receive register response from vantage",
         new MBeanParameterInfo[]{new MBeanParameterInfo("isRegistered",
                                                         boolean.class.getName(), 
                                                         "flag for success.") },
         Void.TYPE.getName(), MBeanOperationInfo.ACTION);

    /**
     * super.preRegister runs first so ServiceMBeanSupport records the server and name. The array
     * size of five must match the entries filled below, and getMethod throws NoSuchMethodException
     * if a lifecycle method is missing, which aborts registration.
     */
    public ObjectName preRegister(MBeanServer server, ObjectName objectName) throws Exception {
        log.info("preRegister notification seen in ******* comserver manager Service");
        super.preRegister(server, objectName);

        Class[] paramTypes;
        Method method;

        //
        // Use STATIC declarations for the exported operations
        //

        operations = new MBeanOperationInfo[5];

        Class thisClass = getClass();

        // MBeanOperationInfo opRegisterResponseFromVantage - statically declared above
        operations[0] = opRegisterResponseFromVantage;

        //ServiceMBeanSupport lifecycle methods

        paramTypes = new Class[0];

        //Dynamically generate the create method metadata
        method = thisClass.getMethod("create", paramTypes);
        // This constructor takes the operation name and signature from the reflected Method, so
        // the name is "create", matching the string invoke() dispatches on; the same holds for
        // start, stop and destroy.
        operations[1] = new MBeanOperationInfo("The JBoss Service.create", method);

        //Dynamically generate the start method metadata
        method = thisClass.getMethod("start", paramTypes);
        operations[2] = new MBeanOperationInfo("The JBoss Service.start", method);

        //Dynamically generate the stop method metadata
        method = thisClass.getMethod("stop", paramTypes);
        operations[3] = new MBeanOperationInfo("The JBoss Service.stop", method);

        method = thisClass.getMethod("destroy", paramTypes);
        operations[4] = new MBeanOperationInfo("The JBoss Service.destroy", method);

        return(objectName);
    }

    // MBean attributes

    public String getJndiName() {
        return "ComServerManager";
    }

    /**
     * Exceptions from the manager are logged here and not rethrown, so invoke() reports success
     * even when startWorking fails. A null manager shows up as a caught NullPointerException.
     */
    public void registerResponseFromVantage(boolean result) {
        try {
            comServerManager.registerResponse(result);
        }
        catch (Exception e) {
            log.error("Error when invoke registerResponseFromVantage operation: ", e);
            if (testLog.isTestOutEnabled()) testLog.testout("Error when invoke registerResponseFromVantage operation: ", e);            
        }
    }

    //===========================MBEAN Attributes and opertations implementations END     
    protected void startService() throws Exception {
        try {
            log.info("===== new comservermanager");
            if (testLog.isTestOutEnabled()) testLog.testout("===== new comservermanager");
            // Each startService() builds a new manager and replaces whatever the static field held
            // before.
            comServerManager = new ComServerManager();
            comServerManager.start();

            log.info("===== comservermanager started");
            if (testLog.isTestOutEnabled()) testLog.testout("===== comservermanager started");           
      
            // Binds a Reference that names the manager class and gives this service class as
            // factory, with no factory location. A lookup answers with the running manager
            // through getObjectInstance().
            bindRef(JNDI_NAME, ComServerManager.class.getName());
        }
        catch (Exception e) {
            log.error("Error when start the COMServer manager MBean: ", e);
            if (testLog.isTestOutEnabled()) testLog.testout("Error when start the COMServer manager MBean: ", e);
        }
    }

    /**
     * Stops and clears the manager before unbinding, so a lookup that arrives in between returns
     * null rather than a stopped manager.
     */
    protected void stopService() {
        log.info("===== stop COMServerManager");
        if (testLog.isTestOutEnabled()) testLog.testout("===== stio COMServerManager");        
        comServerManager.stop();
        comServerManager = null;
        try {
            new InitialContext().unbind(JNDI_NAME);
        }
        catch (Exception e) {
            log.error("Error when stop the COMServer manager MBean: ", e);
            if (testLog.isTestOutEnabled()) testLog.testout("Error when stop the COMServer manager MBean: ", e);
        }
    }

    /**
     * Built fresh on each call from the two arrays, declaring no constructors and no
     * notifications.
     */
    public MBeanInfo getMBeanInfo() {
        String dName = getClass().getName();
	String description = "Dynamic MBean to manage comserver.";

        MBeanInfo mbeanInfo =
            new MBeanInfo(dName, description, attributes, null, operations, null);
        return mbeanInfo;
    }

    public Object getAttribute(String attrName) throws AttributeNotFoundException,
                                                       MBeanException, ReflectionException {
        Object value = null;

        // Attribute names are matched exactly and case-sensitively.
        if (attrName.equals("JndiName")) {
            value = getJndiName();
        }
        else {
            throw new AttributeNotFoundException("Unknown attribute(" + attrName + ") requested");
        }
        return value;
    }

    /**
     * Obtain the values of several attributes of the Dynamic MBean.
     * @param attributeNames - A String array containing the names of the attributes to be retrieved.
     * @return The list of attributes retrieved. 
     */
    public AttributeList getAttributes(java.lang.String[] attributeNames) {
        // Unknown names are logged and skipped, so the returned list can be shorter than the
        // request; an empty request gives an empty list.
        AttributeList list = new AttributeList();
        for (int a = 0; a < attributeNames.length; a++) {
            String attrName = attributeNames[a];
            try {
                Object value = getAttribute(attrName);
                Attribute attr = new Attribute(attrName, value);
                list.add(attr);
            }
            catch (Exception e) {
                log.error("Failed to find attribute: " + attrName, e);
                if (testLog.isTestOutEnabled()) testLog.testout("Failed to find attribute: " + attrName, e);                
            }
        }
        return list;
    }

    public void setAttribute(Attribute attr) throws AttributeNotFoundException,
                                                    InvalidAttributeValueException,
                                                    MBeanException, ReflectionException {
        String attrName = attr.getName();

        // Each set request fails, so setAttributes() swallows every failure and always returns an
        // empty list.
        throw new AttributeNotFoundException("Cannot set attribute(" + attrName + ") requested");
    }
    
    /**
     * Allows the values of several attributes of the Dynamic MBean to be set.
     * @param attributes specifies a list of attributes and their new values. 
     * @return The list of attributes that were set and their new values. 
     */
    public AttributeList setAttributes(AttributeList attributes)   {
        AttributeList list = new AttributeList();
        for (int a = 0; a < attributes.size(); a++) {
            Attribute attr = (Attribute) attributes.get(a);
            try {
                setAttribute(attr);
                list.add(attr);
            }
            catch (Exception e) {
            }
        }
        return list;
    }

    // invoke operation

    public Object invoke(String actionName, Object params[], String signature[]) throws MBeanException,
                                                                                    ReflectionException {
        // Stays null because each supported operation returns void.
        Object result = null;

        log.info("++++++=======> Begin invoke, actionName=" + actionName);
        if (testLog.isTestOutEnabled()) testLog.info("++++++=======> Begin invoke, actionName=" + actionName);
        try {
            if (actionName.equals("registerResponseFromVantage")) {
                // A missing or non-Boolean first parameter throws ClassCastException or
                // NullPointerException here, which the catch below wraps as ReflectionException.
                registerResponseFromVantage(((Boolean) params[0]).booleanValue());
            }
            // ServiceMBeanSupport lifecycle methods
            else if (actionName.equals("create")) {
                // The inherited lifecycle methods are the ones that in turn drive startService()
                // and stopService().
                super.create();
            }
            else if (actionName.equals("start")) {
                super.start();
            }
            else if (actionName.equals("stop")) {
                super.stop();
            }
            else if (actionName.equals("destroy")) {
                super.destroy();
            }
            else {
                // JMRuntimeException is a RuntimeException, so the catch below also takes it, and
                // callers see an unknown operation as a ReflectionException.
                throw new JMRuntimeException("Invalid state, don't know about op=" + actionName);
            }
        }
        catch (Exception e) {
            throw new ReflectionException(e, "Invoke method on SgmpUdpService MBean failed");
        }
        log.info("End invoke, actionName=" + actionName);
        if (testLog.isTestOutEnabled()) testLog.testout("End invoke, actionName=" + actionName);
        return result;
    } 
    
    /**
     * JNDI factory for the bound Reference: returns the manager that startService started.
     */
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) {
        // Ignores all of its arguments and returns whatever manager the static field holds at the
        // moment of the lookup.
        return comServerManager;
    }

    private void bindRef(String jndi, String type) throws Exception {
       Reference ref = new Reference(type, getClass().getName(), null);         
       InitialContext iniCtx = new InitialContext();
       iniCtx.bind(jndi, ref);
    }
}
