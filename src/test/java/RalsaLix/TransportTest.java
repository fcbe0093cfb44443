/*
 * Drives the Controller's transports and the SnowflakeProxy against loopback servers that record
 * what they receive. Transport callbacks, broker requests and the proxy's NAT and stats events all
 * become strings in one queue, which next() reads in arrival order. Before each test an echo
 * server starts. socks() opens a SOCKS5 connection towards it through a transport's local port,
 * and echoed() reads the reply code and, on success, checks the echo.
 */
package RalsaLix;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;

/** The transports and the Snowflake proxy against peers on 127.0.0.1 that record what they see. */
public class TransportTest {
  /**
   * Filled from callback and server threads while the test thread waits in next().
   */
  final BlockingQueue<String> seen = new LinkedBlockingQueue<>();
  final OnTransportEvents events = new OnTransportEvents() {
    public void connected(String name) { seen.add("connected " + name); }
    public void error(String name, Exception err) { seen.add("error " + name + " " + err.getMessage()); }
    public void stopped(String name, Exception err) { seen.add("stopped " + name + " " + err); }
  };

  Controller controller(String proxyUrl) {
    return new Controller("target/pt_state", false, false, proxyUrl, events);
  }

  /**
   * Logs each request's path and body to seen and answers 200 with reply; reply.length() serves as
   * the byte count because the replies are ASCII.
   */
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

  interface Handler { void on(Socket s) throws Exception; }

  /** A server on 127.0.0.1 that runs handler on each connection, one at a time; returns its port. */
  static int serve(Handler handler) throws IOException {
    ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    Thread t = new Thread(() -> {
      while (true) {
        // Connections are served one after another, and exceptions are dropped so the loop keeps
        // accepting; daemon status lets the JVM exit.
        try (Socket s = server.accept()) {
          handler.on(s);
        } catch (Exception e) {}
      }
    });
    t.setDaemon(true);
    t.start();
    return server.getLocalPort();
  }

  /**
   * JUnit makes a new instance per test, so each test gets its own echo server.
   */
  int echo;

  @Before public void echoServer() throws IOException {
    // Echoes exactly five bytes, the length of what echoed() sends.
    echo = serve(s -> s.getOutputStream().write(s.getInputStream().readNBytes(5)));
  }

  /** Sends a SOCKS5 request to the echo server through port, with args as the username. */
  Socket socks(long port, String args) throws IOException {
    Socket s = new Socket("127.0.0.1", (int) port);
    OutputStream out = s.getOutputStream();
    // SOCKS5 greeting with one method: 0 for no authentication, or 2 for username and password
    // when args must be carried.
    out.write(new byte[] {5, 1, (byte) (args.isEmpty() ? 0 : 2)});
    s.getInputStream().readNBytes(2);
    if (!args.isEmpty()) {
      // Subnegotiation version 1, with args as the username and a one-byte zero password.
      out.write(new byte[] {1, (byte) args.length()});
      out.write(args.getBytes());
      out.write(new byte[] {1, 0});
      s.getInputStream().readNBytes(2);
    }
    out.write(new byte[] {5, 1, 0, 1, 127, 0, 0, 1, (byte) (echo >> 8), (byte) echo});
    return s;
  }

  /** The SOCKS reply code; on success, checks the echo. */
  static int echoed(Socket s) throws IOException {
    try (s) {
      // An IPv4 SOCKS5 reply is 10 bytes, with the status in byte 1; the tests expect 1 when the
      // transport could not connect.
      int code = s.getInputStream().readNBytes(10)[1];
      if (code == 0) {
        s.getOutputStream().write("hello".getBytes());
        assertEquals("hello", new String(s.getInputStream().readNBytes(5)));
      }
      return code;
    }
  }

  String next() throws InterruptedException {
    String s = seen.poll(30, TimeUnit.SECONDS);
    assertNotNull("nothing arrived", s);
    return s;
  }

  @Test public void clientSendsItsOfferToTheBroker() throws Exception {
    Controller c = controller("");
    c.setSnowflakeBrokerUrl(broker("{}"));
    // An unknown name must throw and leave no port open, so port() reports 0.
    try {
      c.start("no-such-transport", "");
      fail("started an unknown transport");
    } catch (Exception expected) {
      assertEquals(0, c.port("no-such-transport"));
    }
    c.start(RalsaLix_2.Snowflake, "");
    assertEquals("connected snowflake", next());
    assertEquals("127.0.0.1:" + c.port("snowflake"), c.localAddress("snowflake"));
    // Opening the connection makes the client send the broker a /client request whose body holds
    // an offer.
    try (Socket socks = socks(c.port("snowflake"), "")) {
      String offer = next();
      assertTrue(offer, offer.startsWith("/client ") && offer.contains("offer"));
    }
    c.stop("snowflake");
    // A clean stop reports a null error, after which the port and the address reset.
    assertEquals("stopped snowflake null", next());
    assertEquals(0, c.port("snowflake"));
    assertEquals("", c.localAddress("snowflake"));
  }

  @Test public void startRefusesAProxyItCannotUse() {
    Controller c = controller("http://127.0.0.1:3128");
    for (String name : new String[] {RalsaLix_2.Snowflake, RalsaLix_2.Obfs4}) {
      assertThrows(Exception.class, () -> c.start(name, ""));
      assertEquals(0, c.port(name));
    }
  }

  @Test public void obfs4TakesBridgeArgumentsFromTheRequestAndArg() throws Exception {
    Controller c = controller("");
    c.start(RalsaLix_2.Obfs4, "iat-mode=0");
    assertEquals("connected obfs4", next());
    // cert comes from the SOCKS username and joins iat-mode from arg, so the connection succeeds;
    // without cert it fails with 1, and an error names the missing argument.
    assertEquals(0, echoed(socks(c.port("obfs4"), "cert=AAAA")));
    assertEquals(1, echoed(socks(c.port("obfs4"), "")));
    assertEquals("error obfs4 missing argument 'cert'", next());
    c.stop("obfs4");
  }

  @Test public void transportDialsThroughTheProxyUrl() throws Exception {
    Controller first = controller("");
    first.start(RalsaLix_2.Obfs3, "");
    // The second controller dials through the first one's obfs3 SOCKS port, so once obfs3 stops,
    // obfs2 connections fail with 1.
    Controller c = controller("socks5://" + first.localAddress("obfs3"));
    c.start(RalsaLix_2.Obfs2, "");
    assertEquals(0, echoed(socks(c.port("obfs2"), "")));
    first.stop("obfs3");
    assertEquals(1, echoed(socks(c.port("obfs2"), "")));
    c.stop("obfs2");
  }

  @Test public void dnsttTakesItsSettingsFromArg() throws Exception {
    Controller c = controller("");
    // Settings are semicolon-separated key=value pairs in arg; without pubkey the connection fails
    // and the error names that argument.
    c.start(RalsaLix_2.Dnstt, "domain=t.example;udp=127.0.0.1:53");
    assertEquals("connected dnstt", next());
    assertEquals(1, echoed(socks(c.port("dnstt"), "")));
    assertEquals("error dnstt missing argument 'pubkey'", next());
    c.stop("dnstt");
    c.start(RalsaLix_2.Dnstt, "pubkey=0a0b;domain=t.example;udp=127.0.0.1:53");
    assertEquals(0, echoed(socks(c.port("dnstt"), "")));
    c.stop("dnstt");
  }

  @Test public void proxyPollsTheBrokerAndReports() throws Exception {
    SnowflakeProxy p = new SnowflakeProxy();
    p.setBrokerUrl(broker("{\"Status\":\"no match\"}"));
    p.setNatProbeUrl(p.getBrokerUrl() + "probe");
    p.setRelayUrl("ws://127.0.0.1:" + serve(s -> { // accepts the WebSocket handshake
      String key = "";
      BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
      for (String l; !(l = in.readLine()).isEmpty(); ) {
        // 19 is the length of the prefix "Sec-WebSocket-Key: "; the headers end at the blank line.
        if (l.startsWith("Sec-WebSocket-Key: ")) key = l.substring(19);
      }
      // The accept value is the Base64 SHA-1 of the key joined with the GUID that the WebSocket
      // handshake defines.
      byte[] sha = MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes());
      s.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
          + "Sec-WebSocket-Accept: " + Base64.getEncoder().encodeToString(sha) + "\r\n\r\n").getBytes());
    }) + "/");
    p.setStunServer("stun:127.0.0.1:9");
    p.setProxyTypeIdentifier("ralsalix-test");
    p.setPollInterval(1_000_000_000L);
    p.setSummaryInterval(1_000_000_000L);
    p.setCovertDTLSConfig(RalsaLix_2.CovertDTLSConfigMimic);
    p.setClientEvents(new SnowflakeClientEvents() {
      public void connected() {}
      public void connectionFailed() {}
      public void disconnected(String addr) {}
      public void natTypeUpdated(String nat) { seen.add("nat " + nat); }
      public void stats(long clients, long successes, long failures, long dropped, String addr, String nat, long nanosSinceLastConnected) {
        seen.add("stats " + clients + " " + nat);
      }
    });
    p.start();
    assertTrue(p.isRunning());
    boolean polled = false, nat = false, stats = false;
    // The poll, the NAT event and the stats may arrive in any order, so flags collect them; the
    // poll must carry the proxy type identifier, and the stats must show zero clients.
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
