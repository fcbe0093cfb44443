package RalsaLix;

// OnTransportEvents is an interface that can be implemented to receive
// notification of events from PTs managed by a Controller.

public interface OnTransportEvents {
  
  // Connected is called when a transport's listener has been started and is ready
  // to accept incoming connections.
  public void connected(String name);
  
  // Error is called when a transport encounters an error.
  public void error(String name, Exception err);
  
  // Stopped is called when a transport has stopped, with the error it
  // encountered, if any.
  public void stopped(String name, Exception err);
  
}
