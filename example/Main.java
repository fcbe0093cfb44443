import RalsaLix.Controller;
import RalsaLix.OnTransportEvents;

/** Starts the transport named by args[0] (args[1]: default bridge arguments) until stdin closes. */
public class Main {
  public static void main(String[] args) throws Exception {
    Controller c = new Controller(System.getProperty("stateDir", "pt_state"), true, false, "", new OnTransportEvents() {
      public void connected(String name) { System.out.println("connected " + name); }
      public void error(String name, Exception err) { System.out.println("error " + name + ": " + err); }
      public void stopped(String name, Exception err) { System.out.println("stopped " + name + ": " + err); }
    });
    c.setSnowflakeBrokerUrl(System.getProperty("broker", ""));
    c.start(args[0], args.length > 1 ? args[1] : "");
    System.out.println(c.localAddress(args[0]));
    while (System.in.read() >= 0) {}
    c.stop(args[0]);
    Thread.sleep(500); // lets the stopped event arrive
    System.exit(0);
  }
}
