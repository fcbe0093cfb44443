package RalsaLix;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** Snowflake's client and proxy against a broker stand-in on 127.0.0.1 that records each request. */
public class SnowflakeTest {
  final BlockingQueue<String> seen = new LinkedBlockingQueue<>();

  String broker(String reply) throws Exception {
    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    s.createContext("/", x -> {
      seen.add(x.getRequestURI().getPath() + " " + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      x.sendResponseHeaders(200, reply.length());
      x.getResponseBody().write(reply.getBytes());
      x.close();
    });
    s.start();
    return "http://127.0.0.1:" + s.getAddress().getPort() + "/";
  }

  String next() throws InterruptedException {
    String s = seen.poll(30, TimeUnit.SECONDS);
    assertNotNull("nothing arrived", s);
    return s;
  }

  @Test public void clientSendsItsOfferToTheBroker() throws Exception {
    Controller c = new Controller("target/pt_state", false, false, "", new OnTransportEvents() {
      public void connected(String name) { seen.add("connected " + name); }
      public void error(String name, Exception err) { seen.add("error " + name); }
      public void stopped(String name, Exception err) { seen.add("stopped " + name + " " + err); }
    });
    c.setSnowflakeBrokerUrl(broker("{}"));
    try {
      c.start("no-such-transport", "");
      fail("started an unknown transport");
    } catch (Exception expected) {
      assertEquals(0, c.port("no-such-transport"));
    }
    c.start(RalsaLix_2.Snowflake, "");
    assertEquals("connected snowflake", next());
    assertEquals("127.0.0.1:" + c.port("snowflake"), c.localAddress("snowflake"));
    try (Socket socks = new Socket("127.0.0.1", (int) c.port("snowflake"))) {
      OutputStream out = socks.getOutputStream();
      out.write(new byte[] {5, 1, 0});
      assertEquals(0, socks.getInputStream().readNBytes(2)[1]);
      out.write(new byte[] {5, 1, 0, 1, 127, 0, 0, 1, 0, 80});
      String offer = next();
      assertTrue(offer, offer.startsWith("/client ") && offer.contains("offer"));
    }
    c.stop("snowflake");
    assertEquals("stopped snowflake null", next());
    assertEquals(0, c.port("snowflake"));
    assertEquals("", c.localAddress("snowflake"));
  }

  @Test public void proxyPollsTheBrokerAndReports() throws Exception {
    SnowflakeProxy p = new SnowflakeProxy();
    p.setBrokerUrl(broker("{\"Status\":\"no match\"}"));
    p.setNatProbeUrl(p.getBrokerUrl() + "probe");
    p.setRelayUrl("ws://127.0.0.1:9/");
    p.setStunServer("stun:127.0.0.1:9");
    p.setProxyTypeIdentifier("ralsalix-test");
    p.setPollInterval(1_000_000_000L);
    p.setSummaryInterval(1_000_000_000L);
    p.setClientEvents(new SnowflakeClientEvents() {
      public void connected() {}
      public void connectionFailed() {}
      public void disconnected(String addr) {}
      public void natTypeUpdated(String nat) { seen.add("nat " + nat); }
      public void stats(long clients, long successes, long failures, long dropped, String addr, String nat, long onWhat) {
        seen.add("stats " + clients + " " + nat);
      }
    });
    p.start();
    assertTrue(p.isRunning());
    boolean polled = false, nat = false, stats = false;
    while (!(polled && nat && stats)) {
      String s = next();
      polled |= s.startsWith("/proxy ") && s.contains("ralsalix-test");
      nat |= s.equals("nat " + RalsaLix_2.NATUnknown);
      stats |= s.equals("stats 0 " + RalsaLix_2.NATUnknown);
    }
    p.stop();
    assertFalse(p.isRunning());
  }
}
