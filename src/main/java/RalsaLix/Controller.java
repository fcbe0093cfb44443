/*
 * Wraps a native controller object, reached through one integer reference, that runs pluggable
 * transports by name and holds Snowflake client settings. The public constructor creates the
 * native object and registers this wrapper with Seq. The package-private constructor adopts a
 * reference that already exists. Every getter, setter and lifecycle call is native and acts on
 * that shared object. equals, hashCode and toString read the seven Snowflake settings live through
 * those getters, so two wrappers with equal settings compare equal, and any setter call can change
 * the hash.
 */
package RalsaLix;

import go.Seq;

import java.util.Arrays;

public final class Controller implements Seq.Proxy {
  static { RalsaLix_2.touch(); }
  
  /**
   * Adds one Seq reference for the native object and returns its number.
   */
  @Override public final int incRefnum() {
    Seq.incGoRef(refnum, this);
    return refnum;
  }

  public Controller(String stateDir, boolean enableLogging, boolean unsafeLogging, String proxyURL, OnTransportEvents eventsListener) {
    // The native object must exist first, because trackGoRef needs the refnum that __NewController
    // returns.
    this.refnum = __NewController(stateDir, enableLogging, unsafeLogging, proxyURL, eventsListener);
    Seq.trackGoRef(refnum, this);
  }
  
  private static native int __NewController(String stateDir, boolean enableLogging, boolean unsafeLogging, String proxyURL, OnTransportEvents eventsListener);
  
  /**
   * Wraps an existing native reference without creating a new object.
   */
  Controller(int refnum) {
    this.refnum = refnum;
    Seq.trackGoRef(refnum, this);
  }

  private final int refnum;
  
  public final native String getSnowflakeIceServers();
  public final native void setSnowflakeIceServers(String v);
  
  public final native String getSnowflakeBrokerUrl();
  public final native void setSnowflakeBrokerUrl(String v);
  
  public final native String getSnowflakeFrontDomains();
  public final native void setSnowflakeFrontDomains(String v);
  
  public final native String getSnowflakeAmpCacheUrl();
  public final native void setSnowflakeAmpCacheUrl(String v);
  
  public final native String getSnowflakeSqsUrl();
  public final native void setSnowflakeSqsUrl(String v);
  
  public final native String getSnowflakeSqsCreds();
  public final native void setSnowflakeSqsCreds(String v);
  
  public final native long getSnowflakeMaxPeers();
  public final native void setSnowflakeMaxPeers(long v);
  
  public native String localAddress(String name);
  
  public native long port(String name);
  
  /**
   * A failure in the native start reaches the caller here as a checked Exception.
   */
  public native void start(String name, String arg) throws Exception;
  
  public native String stateDir();
  
  public native void stop(String name);
  
  @Override public boolean equals(Object o) {
    if (o == null || !(o instanceof Controller)) {
      return false;
    }
    Controller that = (Controller)o;
    String s1 = getSnowflakeIceServers();
    String s2 = that.getSnowflakeIceServers();
    // Null-aware test: two nulls match, a single null is a mismatch, and otherwise String.equals
    // decides.
    if (s1 == null ? s2 != null : !s1.equals(s2)) { return false; }
    s1 = getSnowflakeBrokerUrl();
    s2 = that.getSnowflakeBrokerUrl();
    if (s1 == null ? s2 != null : !s1.equals(s2)) { return false; }
    s1 = getSnowflakeFrontDomains();
    s2 = that.getSnowflakeFrontDomains();
    if (s1 == null ? s2 != null : !s1.equals(s2)) { return false; }
    s1 = getSnowflakeAmpCacheUrl();
    s2 = that.getSnowflakeAmpCacheUrl();
    if (s1 == null ? s2 != null : !s1.equals(s2)) { return false; }
    s1 = getSnowflakeSqsUrl();
    s2 = that.getSnowflakeSqsUrl();
    if (s1 == null ? s2 != null : !s1.equals(s2)) { return false; }
    s1 = getSnowflakeSqsCreds();
    s2 = that.getSnowflakeSqsCreds();
    if (s1 == null ? s2 != null : !s1.equals(s2)) { return false; }
    if (getSnowflakeMaxPeers() != that.getSnowflakeMaxPeers()) { return false; }
    return true;
  }
  
  @Override public int hashCode() {
    // Hashes the same seven values that equals compares, in the same order, with max peers boxed
    // to Long, so equal controllers get equal hashes. Null entries hash as zero.
    return Arrays.hashCode(new Object[] {getSnowflakeIceServers(), getSnowflakeBrokerUrl(), getSnowflakeFrontDomains(), getSnowflakeAmpCacheUrl(), getSnowflakeSqsUrl(), getSnowflakeSqsCreds(), getSnowflakeMaxPeers()});
  }
  
  @Override public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("Controller").append("{");
    b.append("SnowflakeIceServers:").append(getSnowflakeIceServers()).append(",");
    b.append("SnowflakeBrokerUrl:").append(getSnowflakeBrokerUrl()).append(",");
    b.append("SnowflakeFrontDomains:").append(getSnowflakeFrontDomains()).append(",");
    b.append("SnowflakeAmpCacheUrl:").append(getSnowflakeAmpCacheUrl()).append(",");
    b.append("SnowflakeSqsUrl:").append(getSnowflakeSqsUrl()).append(",");
    b.append("SnowflakeSqsCreds:").append(getSnowflakeSqsCreds()).append(",");
    b.append("SnowflakeMaxPeers:").append(getSnowflakeMaxPeers()).append(",");
    // The result keeps a comma after the last field, for example ending in
    // "SnowflakeMaxPeers:0,}", and null settings print as "null".
    return b.append("}").toString();
  }
}
