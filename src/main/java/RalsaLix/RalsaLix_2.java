/*
 * Loads the native library once when the class is loaded and exposes package-level functions and
 * string constants. Other bound classes call touch() from their static blocks, and that call only
 * forces this class's static initializer to run. newController and the two version queries are
 * native. The constants name transports, covert DTLS modes and NAT types. The two nested classes
 * let native implementations of the listener interfaces reach Java as ordinary interface objects,
 * tracked by refnum in the same way as Controller.
 */
package RalsaLix;

import go.Seq;

public abstract class RalsaLix_2 {
  static {
    // Must come before _init, since _init is native and needs the library loaded.
    Seq.touch(); // for loading the native library
    _init();
  }
  
  // touch is called from other bound packages to initialize this package
  public static void touch() {}
  
  private static native void _init();
  
  private RalsaLix_2() {} // uninstantiable
  
  /**
   * Returns a Controller from native code.
   */
  public static native Controller newController(String stateDir, boolean enableLogging, boolean unsafeLogging, String proxyURL, OnTransportEvents eventsListener);
  
  public static final String CovertDTLSConfigMimic = "mimic";
  
  public static final String CovertDTLSConfigNone = "none";
  
  public static final String CovertDTLSConfigRandomize = "randomize";
  
  public static final String CovertDTLSConfigRandomizeMimic = "randomizemimic";
  
  public static final String Dnstt = "dnstt";
  
  // Name of the log file written by RalsaLix.
  public static final String LogFileName = "ipt.log";
  
  public static final String MeekLite = "meek_lite";
  
  // NAT type, as determined by Snowflake's NAT probe test.
  public static final String NATRestricted = "restricted";
  
  public static final String NATUnknown = "unknown";
  
  public static final String NATUnrestricted = "unrestricted";
  
  public static native String lyrebirdVersion();
  
  public static final String Obfs2 = "obfs2";
  
  public static final String Obfs3 = "obfs3";
  
  public static final String Obfs4 = "obfs4";
  
  public static final String ScrambleSuit = "scramblesuit";
  
  // Pluggable transport names.
  public static final String Snowflake = "snowflake";
  
  public static final String Webtunnel = "webtunnel";
  
  public static native String snowflakeVersion();
  
  /**
   * Adapter for a native OnTransportEvents implementation, where each callback is a native call on
   * the object named by refnum.
   */
  private static final class proxyOnTransportEvents implements Seq.Proxy, OnTransportEvents {
    @Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
    }
    
    proxyOnTransportEvents(int refnum) {
      this.refnum = refnum;
      Seq.trackGoRef(refnum, this);
    }
    
    private final int refnum;
    
    @Override public native void connected(String name);
    @Override public native void error(String name, Exception err);
    @Override public native void stopped(String name, Exception err);
  }
  
  private static final class proxySnowflakeClientEvents implements Seq.Proxy, SnowflakeClientEvents {
    @Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
    }
    
    proxySnowflakeClientEvents(int refnum) {
      this.refnum = refnum;
      Seq.trackGoRef(refnum, this);
    }
    
    private final int refnum;
    
    @Override public native void connected();
    @Override public native void connectionFailed();
    @Override public native void disconnected(String addr);
    @Override public native void natTypeUpdated(String nat);
    @Override public native void stats(long clients, long successes, long failures, long dropped, String addr, String nat, long nanosSinceLastConnected);
  }
}
