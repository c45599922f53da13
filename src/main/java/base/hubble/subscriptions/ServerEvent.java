/*
 * Carries an integer event code from the server; UNAUTHORIZED_REQUEST matches the HTTP 401 status.
 */
package base.hubble.subscriptions;

public class ServerEvent {
  public static final int UNAUTHORIZED_REQUEST = 401;
  private final int eventCode;

  public ServerEvent(int eventCode) {
    this.eventCode = eventCode;
  }

  public int getEventCode() {
    return eventCode;
  }
}
