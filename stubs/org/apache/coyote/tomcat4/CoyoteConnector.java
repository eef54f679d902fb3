// Stand-in for Tomcat 4.1's Coyote HTTP connector (org.apache.coyote.tomcat4.CoyoteConnector),
// which no reachable repository serves. It hands each call on to Catalina's own HTTP connector.
package org.apache.coyote.tomcat4;

import org.apache.catalina.Connector;
import org.apache.catalina.Container;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.Request;
import org.apache.catalina.Response;
import org.apache.catalina.Service;
import org.apache.catalina.connector.http.HttpConnector;
import org.apache.catalina.net.ServerSocketFactory;

public final class CoyoteConnector implements Connector, Lifecycle {

  private HttpConnector connector = new HttpConnector();

  /** Embedded hands the address as "" + InetAddress ("localhost/127.0.0.1"): binds the IP. */
  public void setAddress(String address) {
    connector.setAddress(address.substring(address.indexOf('/') + 1));
  }

  public void setPort(int port) { connector.setPort(port); }
  public void setMinProcessors(int n) { connector.setMinProcessors(n); }
  public void setMaxProcessors(int n) { connector.setMaxProcessors(n); }
  public void setTcpNoDelay(boolean b) { connector.setTcpNoDelay(b); }

  public Container getContainer() { return connector.getContainer(); }
  public void setContainer(Container container) { connector.setContainer(container); }
  public boolean getEnableLookups() { return connector.getEnableLookups(); }
  public void setEnableLookups(boolean b) { connector.setEnableLookups(b); }
  public ServerSocketFactory getFactory() { return connector.getFactory(); }
  public void setFactory(ServerSocketFactory factory) { connector.setFactory(factory); }
  public String getInfo() { return connector.getInfo(); }
  public int getRedirectPort() { return connector.getRedirectPort(); }
  public void setRedirectPort(int port) { connector.setRedirectPort(port); }
  public String getScheme() { return connector.getScheme(); }
  public void setScheme(String scheme) { connector.setScheme(scheme); }
  public boolean getSecure() { return connector.getSecure(); }
  public void setSecure(boolean b) { connector.setSecure(b); }
  public Service getService() { return connector.getService(); }
  public void setService(Service service) { connector.setService(service); }
  public Request createRequest() { return connector.createRequest(); }
  public Response createResponse() { return connector.createResponse(); }
  public void initialize() throws LifecycleException { connector.initialize(); }

  public void addLifecycleListener(LifecycleListener l) { connector.addLifecycleListener(l); }
  public LifecycleListener[] findLifecycleListeners() { return connector.findLifecycleListeners(); }
  public void removeLifecycleListener(LifecycleListener l) { connector.removeLifecycleListener(l); }
  public void start() throws LifecycleException { connector.start(); }
  public void stop() throws LifecycleException { connector.stop(); }

}
