package weltaVio;

/**
 * One chat message as MessageAdapter binds it: its text and the name of its sender.
 */
public class Message {
    /**
     * Both fields are set only by the constructor, so a Message never changes.
     */
    private String message;
    private String senderName;

    public Message(String message, String senderName) {
        this.message = message;
        this.senderName = senderName;
    }

    public String getMessage() {
        return message;
    }

    public String getSenderName() {
        return senderName;
    }
}
