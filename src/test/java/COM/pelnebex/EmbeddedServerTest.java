/*
 * Checks that Server's embedded web server returns a file placed under webapps/ROOT, with
 * conf/web.xml copied from the working directory, and writes exactly one http- log holding the
 * request line with status 200.
 */
package COM.pelnebex;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;

/** The web server that Server starts serves webapps/ROOT by file name and logs each request. */
public class EmbeddedServerTest {

  @Test
  public void servesFileByNameAndLogsRequest() throws Exception {
    File props = TestSupport.config();
    File root = props.getParentFile();
    new File(root, "conf").mkdir();
    // The web server reads its configuration from conf under the same directory as the properties
    // file, so the project's web.xml is copied there.
    Files.copy(new File("conf/web.xml").toPath(), new File(root, "conf/web.xml").toPath());
    File page = new File(root, "webapps/ROOT/x.html");
    page.getParentFile().mkdirs();
    Files.write(page.toPath(), "<p>hello</p>".getBytes());
    Server server = TestSupport.start(props);
    InputStream in = new URL("http://127.0.0.1:" + server.config.servletPort + "/x.html").openStream();
    assertEquals("<p>hello</p>", new String(in.readAllBytes()));
    in.close();
    // The log file is read only after the web server has stopped.
    server.web.stop();
    File[] logs = root.listFiles((dir, name) -> name.startsWith("http-"));
    assertEquals(1, logs.length);
    assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("GET /x.html HTTP/1.1\" 200"));
  }
}
