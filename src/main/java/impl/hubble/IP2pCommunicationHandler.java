package impl.hubble;

/**
 * Transport used by P2pCommunicationManager; its calls run while the manager holds its read lock.
 */
public interface IP2pCommunicationHandler {
    /**
     * Send command via P2P
     * @param command
     * The command
     * @return
     * The command response
     */
    public String sendCommand(String command);

    /**
     * Send talkback data
     * @param data
     * The audio buffer
     * @param offset
     * Start position in the buffer
     * @param length
     * Number of bytes to send
     */
    public void sendTalkbackData(byte[] data, int offset, int length);
}
