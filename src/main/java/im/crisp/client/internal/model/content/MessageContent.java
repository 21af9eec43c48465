package im.crisp.client.internal.model.content;

/**
 * Content of a message; its class is given by the message type.
 */
public abstract class MessageContent {
}
