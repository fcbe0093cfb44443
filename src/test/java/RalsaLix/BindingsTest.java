/*
 * Checks that the Snowflake and lyrebird versions reported by RalsaLix_2 equal the versions
 * required in go.mod, which is read from the working directory.
 */
package RalsaLix;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

public class BindingsTest {
  /** The version go.mod requires for a module, or "" when it requires none. */
  static String goModVersion(String module) throws Exception {
    for (String line : Files.readAllLines(Paths.get("go.mod"))) {
      String[] words = line.trim().split("\\s+");
      // Matches lines whose first word is the module path, as inside a require block, and takes
      // the next word as the version.
      if (words.length > 1 && words[0].equals(module)) return words[1];
    }
    return "";
  }

  @Test public void versionsAreTheLinkedModules() throws Exception {
    String pts = "gitlab.torproject.org/tpo/anti-censorship/pluggable-transports/";
    assertTrue(RalsaLix_2.snowflakeVersion().startsWith("v2."));
    assertEquals(goModVersion(pts + "snowflake/v2"), RalsaLix_2.snowflakeVersion());
    assertEquals(goModVersion(pts + "lyrebird"), RalsaLix_2.lyrebirdVersion());
  }
}
