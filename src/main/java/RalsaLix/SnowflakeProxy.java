/*
 * Holds the settings and lifecycle of a native Snowflake proxy object, reached through one integer
 * reference. The public constructor creates a new native object, and the package-private
 * constructor adopts an existing one. Callers set properties through the native setters, attach a
 * SnowflakeClientEvents listener, then drive the proxy with start, stop and isRunning. equals,
 * hashCode and toString read all thirteen properties live, so their results change as setters run.
 */
package RalsaLix;

import go.Seq;

import java.util.Arrays;

public final class SnowflakeProxy implements Seq.Proxy {
  static { RalsaLix_2.touch(); }
  
  /**
   * Counts one more Seq reference to the native object and returns its number.
   */
  @Override public final int incRefnum() {
    Seq.incGoRef(refnum, this);
    return refnum;
  }
  
  /**
   * Adopts an existing native reference instead of creating a new proxy.
   */
  SnowflakeProxy(int refnum) {
    this.refnum = refnum;
    Seq.trackGoRef(refnum, this);
  }
  
  public SnowflakeProxy() {
    // Assigned before trackGoRef, which registers this wrapper under that number.
    this.refnum = __New();
    Seq.trackGoRef(refnum, this);
  }
  
  private static native int __New();
  
  /**
   * The only field, so nothing is cached in Java and each getter call goes into native code.
   */
  private final int refnum;
  
  public final native long getCapacity();
  public final native void setCapacity(long v);
  
  public final native String getBrokerUrl();
  public final native void setBrokerUrl(String v);
  
  public final native String getRelayUrl();
  public final native void setRelayUrl(String v);
  
  public final native long getEphemeralMinPort();
  public final native void setEphemeralMinPort(long v);
  
  public final native long getEphemeralMaxPort();
  public final native void setEphemeralMaxPort(long v);
  
  public final native String getStunServer();
  public final native void setStunServer(String v);
  
  public final native String getNatProbeUrl();
  public final native void setNatProbeUrl(String v);
  
  public final native long getNATTypeMeasurementInterval();
  public final native void setNATTypeMeasurementInterval(long v);
  
  public final native long getPollInterval();
  public final native void setPollInterval(long v);
  
  public final native SnowflakeClientEvents getClientEvents();
  /**
   * equals compares listeners with their own equals, so two different listener objects make the
   * proxies unequal unless the listener class overrides equals.
   */
  public final native void setClientEvents(SnowflakeClientEvents v);
  
  public final native String getProxyTypeIdentifier();
  public final native void setProxyTypeIdentifier(String v);
  
  public final native long getSummaryInterval();
  public final native void setSummaryInterval(long v);
  
  /**
   * RalsaLix_2 defines the strings mimic, none, randomize and randomizemimic under constant names
   * that begin with CovertDTLSConfig.
   */
  public final native String getCovertDTLSConfig();
  public final native void setCovertDTLSConfig(String v);
  
  public native boolean isRunning();
  
  /**
   * Unlike Controller.start, this declares no checked exception.
   */
  public native void start();
  
  public native void stop();
  
  @Override public boolean equals(Object o) {
    // Null or any other type never matches. After the cast, each property pair is compared in
    // declaration order, and the method returns at the first difference.
    if (o == null || !(o instanceof SnowflakeProxy)) {
      return false;
    }
    SnowflakeProxy that = (SnowflakeProxy)o;
    if (getCapacity() != that.getCapacity()) { return false; }
    String s1 = getBrokerUrl();
    String s2 = that.getBrokerUrl();
    // Null-aware test: two nulls match, and a single null does not.
    if (s1 == null ? s2 != null : !s1.equals(s2)) { return false; }
    s1 = getRelayUrl();
    s2 = that.getRelayUrl();
    if (s1 == null ? s2 != null : !s1.equals(s2)) { return false; }
    if (getEphemeralMinPort() != that.getEphemeralMinPort()) { return false; }
    if (getEphemeralMaxPort() != that.getEphemeralMaxPort()) { return false; }
    s1 = getStunServer();
    s2 = that.getStunServer();
    if (s1 == null ? s2 != null : !s1.equals(s2)) { return false; }
    s1 = getNatProbeUrl();
    s2 = that.getNatProbeUrl();
    if (s1 == null ? s2 != null : !s1.equals(s2)) { return false; }
    if (getNATTypeMeasurementInterval() != that.getNATTypeMeasurementInterval()) { return false; }
    if (getPollInterval() != that.getPollInterval()) { return false; }
    SnowflakeClientEvents v1 = getClientEvents();
    SnowflakeClientEvents v2 = that.getClientEvents();
    if (v1 == null ? v2 != null : !v1.equals(v2)) { return false; }
    s1 = getProxyTypeIdentifier();
    s2 = that.getProxyTypeIdentifier();
    if (s1 == null ? s2 != null : !s1.equals(s2)) { return false; }
    if (getSummaryInterval() != that.getSummaryInterval()) { return false; }
    s1 = getCovertDTLSConfig();
    s2 = that.getCovertDTLSConfig();
    if (s1 == null ? s2 != null : !s1.equals(s2)) { return false; }
    return true;
  }
  
  @Override public int hashCode() {
    // Uses the same thirteen values as equals, with longs boxed and the listener's own hashCode
    // included, so equal proxies hash alike.
    return Arrays.hashCode(new Object[] {getCapacity(), getBrokerUrl(), getRelayUrl(), getEphemeralMinPort(), getEphemeralMaxPort(), getStunServer(), getNatProbeUrl(), getNATTypeMeasurementInterval(), getPollInterval(), getClientEvents(), getProxyTypeIdentifier(), getSummaryInterval(), getCovertDTLSConfig()});
  }
  
  @Override public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("SnowflakeProxy").append("{");
    b.append("Capacity:").append(getCapacity()).append(",");
    b.append("BrokerUrl:").append(getBrokerUrl()).append(",");
    b.append("RelayUrl:").append(getRelayUrl()).append(",");
    b.append("EphemeralMinPort:").append(getEphemeralMinPort()).append(",");
    b.append("EphemeralMaxPort:").append(getEphemeralMaxPort()).append(",");
    b.append("StunServer:").append(getStunServer()).append(",");
    b.append("NatProbeUrl:").append(getNatProbeUrl()).append(",");
    b.append("NATTypeMeasurementInterval:").append(getNATTypeMeasurementInterval()).append(",");
    b.append("PollInterval:").append(getPollInterval()).append(",");
    b.append("ClientEvents:").append(getClientEvents()).append(",");
    b.append("ProxyTypeIdentifier:").append(getProxyTypeIdentifier()).append(",");
    b.append("SummaryInterval:").append(getSummaryInterval()).append(",");
    // Leaves a trailing comma before the closing brace, and the listener is printed through its
    // toString.
    b.append("CovertDTLSConfig:").append(getCovertDTLSConfig()).append(",");
    return b.append("}").toString();
  }
}
