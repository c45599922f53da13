package base.hubble;

/**
 * A camera command sent through the server (as the JSON body of send_command) or over P2P.
 */
public class ServerDeviceCommand {
    private String command;
    private String value;
    private String setup;

    public ServerDeviceCommand(String command, String value, String setup) {
        this.command = command;
        this.value = value;
        this.setup = setup;
    }

    /**
     * The command with its value and setup as URL parameters, the form a camera reads.
     */
    public String getCommand() {
        String result = command;
        if (value != null) {
            result += "&value=" + value;
        }
        if (setup != null) {
            result += "&setup=" + setup;
        }
        return result;
    }
}
