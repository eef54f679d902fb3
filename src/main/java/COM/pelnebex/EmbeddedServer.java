/*
 * Builds and runs an embedded Tomcat servlet server from the values in ServerConfig. The
 * constructor assembles the whole chain in order: a timestamped file logger, an engine whose
 * default host is localhost, that host with a root web context, a connector bound to the license
 * address and servlet port, and an optional access-log valve. start() and stop() then drive the
 * server's lifecycle and log any LifecycleException instead of throwing it.
 */
package COM.pelnebex;

import org.apache.catalina.Host;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.core.StandardEngine;
import org.apache.catalina.logger.FileLogger;
import org.apache.catalina.startup.Embedded;
import org.apache.catalina.valves.AccessLogValve;
import org.apache.coyote.tomcat4.CoyoteConnector;

/**
  Interface to Tomcat.
*/
public final class EmbeddedServer {

  /** Tomcat server. */
  Embedded server;

  /** Tomcat engine. */
  StandardEngine engine;


  /**
    Configures the servlet engine.
  */
  EmbeddedServer(ServerConfig config) {
    FileLogger fileLogger = new FileLogger();
    fileLogger.setDirectory(config.logDirectory);
    fileLogger.setPrefix(config.servletLogPrefix);
    fileLogger.setSuffix(config.servletLogSuffix);
    fileLogger.setTimestamp(true);

    // Passing null as the second argument creates the server with no realm.
    server = new Embedded(fileLogger, null);
    engine = (StandardEngine) server.createEngine();
    engine.setName("Standard Engine");
    engine.setDefaultHost("localhost");

    // The host name matches the engine's default host, so requests naming an unknown host still go
    // here; the "webapps" app base resolves against catalina.base.
    Host host = server.createHost("localhost", "webapps");
    engine.addChild(host);

    // An empty path makes this the root context, served from the "ROOT" folder.
    org.apache.catalina.Context context = server.createContext("", "ROOT");
    host.addChild(context);

    ServerAddress license = config.license;
    // The false argument makes a plain, non-secure connector, listening on the license address
    // rather than on every interface.
    CoyoteConnector connector = (CoyoteConnector) server.createConnector(license.address, config.servletPort, false);
    connector.setMinProcessors(config.servletMinProcessors);
    connector.setMaxProcessors(config.servletMaxProcessors);
    connector.setTcpNoDelay(false);

    // An empty HTTP log prefix turns access logging off; otherwise each request is written in the
    // combined log format.
    if (config.httpLogPrefix.length() > 0) {
      AccessLogValve valve = new AccessLogValve();
      valve.setDirectory(config.logDirectory);
      valve.setPrefix(config.httpLogPrefix);
      valve.setSuffix(config.httpLogSuffix);
      valve.setPattern("combined");

      engine.addValve(valve);
    }

    // Embedded links a new connector to the most recently added engine, so the engine must be
    // added before the connector.
    server.addEngine(engine);

    server.addConnector(connector);

  }

  /**
    Starts the servlet engine; its files and logs resolve against install.root, else the working folder.
  */
  void start() {
    // The Catalina path properties must be set before start(), because the server resolves
    // "webapps", "ROOT" and the log folder against them.
    String home = System.getProperty("install.root", System.getProperty("user.dir"));
    System.setProperty("catalina.home", home);
    System.setProperty("catalina.base", home);
    try {
      server.start();
    } catch (LifecycleException e) {
      LoggerStream.logError("Unable to start the web server.", e);
    }
  }

  /**
    Stops the servlet engine.
  */
  void stop() {
    try {
      server.stop();
    } catch (LifecycleException e) {
      LoggerStream.logError("Unable to stop the web server.", e);
    }
  }

}
