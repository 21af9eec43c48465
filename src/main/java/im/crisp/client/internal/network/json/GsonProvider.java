/*
 * Provides two shared Gson instances with the same adapters: one leaves out null fields and the
 * other writes them. Dates map to epoch milliseconds and text content maps to a bare JSON string.
 * Messages, including their received and sent event forms, decode in two passes: first the body
 * without its content, then the content as the class that the message type selects.
 */
package im.crisp.client.internal.network.json;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import im.crisp.client.internal.message.Message;
import im.crisp.client.internal.model.content.MessageContent;
import im.crisp.client.internal.model.content.TextContent;
import im.crisp.client.internal.payload.event.MessageReceived;
import im.crisp.client.internal.payload.event.MessageSent;

import java.io.IOException;
import java.util.Date;

/**
 * The one Gson setup of the payloads.
 */
public final class GsonProvider {

    /**
     * Built once when the class loads; a Gson instance is thread-safe once created, so both
     * instances are shared freely.
     */
    private static final Gson gson = createBuilder().create();

    /**
     * Same setup, but null fields are written too.
     */
    private static final Gson alternateGson = createBuilder().serializeNulls().create();

    private GsonProvider() {
    }

    @NonNull
    public static Gson getGson() {
        return gson;
    }

    @NonNull
    public static Gson getAlternateGson() {
        return alternateGson;
    }

    /**
     * Returns a fresh builder on each call, so the serializeNulls setting of one instance does not
     * carry over to the other.
     */
    private static GsonBuilder createBuilder() {
        // nullSafe wraps the date and text adapters, so a JSON null reads as null and a null value
        // is written as null without ever reaching the read and write bodies below.
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateAdapter().nullSafe())
                .registerTypeAdapter(TextContent.class, new TextContentAdapter().nullSafe())
                .registerTypeAdapterFactory(new MessageAdapterFactory());
    }

    /**
     * Dates travel as epoch milliseconds.
     */
    private static final class DateAdapter extends TypeAdapter<Date> {
        @Override
        public void write(final JsonWriter out, final Date date) throws IOException {
            // For example, a date one second after the epoch is written as 1000.
            out.value(date.getTime());
        }

        @Override
        public Date read(final JsonReader in) throws IOException {
            // Any token that nextLong cannot read as a long makes it throw, and that fails the
            // whole decode.
            return new Date(in.nextLong());
        }
    }

    /**
     * Text content travels as a plain JSON string.
     */
    private static final class TextContentAdapter extends TypeAdapter<TextContent> {
        @Override
        public void write(final JsonWriter out, final TextContent content) throws IOException {
            // Only the text is written, so in the payload the content is a bare string such as
            // "Hello" and not an object.
            out.value(content.getText());
        }

        @Override
        public TextContent read(final JsonReader in) throws IOException {
            // An object or array where the string should be makes nextString throw.
            return new TextContent(in.nextString());
        }
    }

    /**
     * Decodes the content of a message as the class that its type names, and builds the message
     * through its constructor. A message of an unknown type decodes to null.
     */
    private static final class MessageAdapterFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> typeToken) {
            final Class<? super T> rawType = typeToken.getRawType();
            // Only these three exact classes get this adapter; returning null lets Gson use its
            // normal adapter for every other type.
            if (rawType != Message.class && rawType != MessageReceived.class && rawType != MessageSent.class) {
                return null;
            }
            // The delegate is the adapter Gson would use without this factory, so decoding the
            // body through it does not come back into this factory.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, typeToken);
            final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
            return new TypeAdapter<T>() {
                @Override
                public void write(final JsonWriter out, final T value) throws IOException {
                    // Writing is not customized; only decoding needs the type lookup.
                    delegate.write(out, value);
                }

                @Override
                @SuppressWarnings("unchecked")
                public T read(final JsonReader in) throws IOException {
                    final JsonElement element = elementAdapter.read(in);
                    // A JSON null, or any other value that is not an object, reads as null instead
                    // of failing.
                    if (!element.isJsonObject()) {
                        return null;
                    }
                    final JsonObject object = element.getAsJsonObject();
                    // The content is taken out of the tree, because its class is not known until
                    // the type is read; remove returns null when the key is missing.
                    final JsonElement contentJson = object.remove(Message.CONTENT_KEY);
                    final T decoded = delegate.fromJsonTree(object);
                    final Message message;
                    // Each of the three shapes is turned into a plain Message so the content can
                    // be set in one place. A plain Message is rebuilt through its constructor from
                    // its own getters, with null passed as the first argument.
                    if (decoded instanceof MessageReceived) {
                        message = ((MessageReceived) decoded).toMessage();
                    } else if (decoded instanceof MessageSent) {
                        message = ((MessageSent) decoded).toMessage();
                    } else {
                        final Message m = (Message) decoded;
                        message = new Message(null, m.getFingerprint(), m.getSender(), m.isFromMe(),
                                m.getOrigin(), m.getPreview(), m.getTimestamp(), m.getType(), m.isRead(),
                                m.getUser());
                    }
                    final Class<?> contentClass = Message.MessageType.TYPE_TO_CLASS.get(message.getType());
                    if (contentClass == null) {
                        // Returning here leaves the removed content undecoded, and the caller gets
                        // null in place of the message, even when it arrived as a received or sent
                        // event.
                        return null;
                    }
                    // The content is decoded with the same Gson, so TextContent goes through the
                    // bare-string adapter; a missing content key passes null, and the content
                    // stays null.
                    message.setContent((MessageContent) gson.fromJson(contentJson, contentClass));
                    // The result goes back to the shape that was asked for, so a caller decoding
                    // MessageReceived gets a MessageReceived that carries the decoded content.
                    if (decoded instanceof MessageReceived) {
                        return (T) MessageReceived.fromMessage(message);
                    } else if (decoded instanceof MessageSent) {
                        return (T) MessageSent.fromMessage(message);
                    }
                    return (T) message;
                }
            };
        }
    }
}
