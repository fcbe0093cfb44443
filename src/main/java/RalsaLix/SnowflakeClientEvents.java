package RalsaLix;

//   SnowflakeClientEvents is an interface that can be implemented to receive
//   real-time proxy stats, such as the number of client connections in a given
//   stats period, when the proxy begins listening to receive incoming client
//   connections, and when those connections successfully establish. It may be
//   consumed by SnowflakeProxy.

public interface SnowflakeClientEvents {
  
  // Connected is called when the proxy connects to the facilitator to retrieve
  // matching with an arbitrary client.
  public void connected();
  
  // ConnectionFailed is called if the attempted connection to the client peer
  // failed to be established.
  public void connectionFailed();
  
  // Disconnected is called when either the client or relay disconnected the peer
  // connection.
  public void disconnected(String addr);
  
  // NatTypeUpdated is called with the type of the proxy's nat once the probetest
  // has been completed for the first time or updated a previous status
  public void natTypeUpdated(String nat);
  
  // In a period of interest, the following fields illustrate...
  //   clients           - total number of clients served
  //   successes         - connections established with client and remote
  //   failures          - connection attempts from arbitrary client failed
  //   dropped           - clients denied for lack of capacity
  //   addr              - address of the remote relay peer
  //   nat               - NAT type.
  //   nanosSinceLastConnected - How long has it been since a snowflake last
  //     successfully connected.
  public void stats(long clients, long successes, long failures, long dropped, String addr, String nat, long nanosSinceLastConnected);
  
}
