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

  static void configure(Controller c) {
    c.setSnowflakeIceServers("stun:127.0.0.1:3478");
    c.setSnowflakeBrokerUrl("http://127.0.0.1:1/");
    c.setSnowflakeFrontDomains("a.example,b.example");
    c.setSnowflakeAmpCacheUrl("http://127.0.0.1:2/");
    c.setSnowflakeSqsUrl("http://127.0.0.1:3/");
    c.setSnowflakeSqsCreds("creds");
    c.setSnowflakeMaxPeers(3);
  }

  @Test public void controllersCompareBySettings() {
    Controller a = new Controller("/tmp/a", false, false, "", null);
    Controller b = RalsaLix_2.newController("/tmp/b", false, false, "", null);
    assertEquals("/tmp/b", b.stateDir());
    configure(a);
    configure(b);
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
    assertEquals("Controller{SnowflakeIceServers:stun:127.0.0.1:3478,SnowflakeBrokerUrl:http://127.0.0.1:1/,"
        + "SnowflakeFrontDomains:a.example,b.example,SnowflakeAmpCacheUrl:http://127.0.0.1:2/,"
        + "SnowflakeSqsUrl:http://127.0.0.1:3/,SnowflakeSqsCreds:creds,SnowflakeMaxPeers:3,}", a.toString());
    b.setSnowflakeMaxPeers(4);
    assertNotEquals(a, b);
  }

  static final SnowflakeClientEvents LISTENER = new SnowflakeClientEvents() {
    public void connected() {}
    public void connectionFailed() {}
    public void disconnected(String addr) {}
    public void natTypeUpdated(String nat) {}
    public void stats(long clients, long successes, long failures, long dropped, String addr, String nat, long onWhat) {}
  };

  static SnowflakeProxy proxy() {
    SnowflakeProxy p = new SnowflakeProxy();
    p.setCapacity(5);
    p.setBrokerUrl("http://127.0.0.1:1/");
    p.setRelayUrl("ws://127.0.0.1:2/");
    p.setEphemeralMinPort(40000);
    p.setEphemeralMaxPort(40100);
    p.setStunServer("stun:127.0.0.1:3478");
    p.setNatProbeUrl("http://127.0.0.1:3/probe");
    p.setNATTypeMeasurementInterval(60_000_000_000L);
    p.setPollInterval(1_000_000_000L);
    p.setClientEvents(LISTENER);
    p.setProxyTypeIdentifier("test");
    p.setSummaryInterval(2_000_000_000L);
    p.setCovertDTLSConfig(RalsaLix_2.CovertDTLSConfigMimic);
    return p;
  }

  @Test public void proxiesCompareByProperties() {
    SnowflakeProxy a = proxy(), b = proxy();
    assertSame(LISTENER, a.getClientEvents());
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
    assertEquals("SnowflakeProxy{Capacity:5,BrokerUrl:http://127.0.0.1:1/,RelayUrl:ws://127.0.0.1:2/,"
        + "EphemeralMinPort:40000,EphemeralMaxPort:40100,StunServer:stun:127.0.0.1:3478,"
        + "NatProbeUrl:http://127.0.0.1:3/probe,NATTypeMeasurementInterval:60000000000,PollInterval:1000000000,"
        + "ClientEvents:" + LISTENER + ",ProxyTypeIdentifier:test,SummaryInterval:2000000000,CovertDTLSConfig:mimic,}",
        a.toString());
    b.setCovertDTLSConfig(RalsaLix_2.CovertDTLSConfigNone);
    assertNotEquals(a, b);
  }
}
