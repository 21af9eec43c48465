/*
 * Builds the identity picker that offers contact methods to the user. create maps an identity
 * requirement to a set of contact methods and turns each method into a choice: its value is the
 * method name in lower case and its label comes from the method. Gson then writes the fixed id and
 * the choices list under their JSON keys. Instances are made only through create and the private
 * constructor.
 */
package im.crisp.client.internal.model.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.message.ChatSettings.ContactMethod;
import im.crisp.client.internal.message.ChatState.Intent.Identity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Picker content: choices offered to the user.
 */
public final class PickerContent extends MessageContent {

    private static final String IDENTITY_PICKER_ID = "identity";

    @SerializedName("id")
    private String id;

    @SerializedName("choices")
    private List<Choice> choices;

    private PickerContent(@NonNull final String id, @NonNull final List<Choice> choices) {
        this.id = id;
        this.choices = choices;
    }

    /**
     * Creates the picker of the contact methods that the identity leaves open.
     *
     * @return the picker, or {@code null} when the identity is provided or not required.
     */
    @Nullable
    public static PickerContent create(@NonNull final Identity identity) {
        final EnumSet<ContactMethod> methods;
        // UNDECIDED offers every contact method, and EMAIL and PHONE offer just that one method;
        // any other identity returns null, so no picker is built.
        switch (identity) {
            case UNDECIDED:
                methods = EnumSet.allOf(ContactMethod.class);
                break;
            case EMAIL:
                methods = EnumSet.of(ContactMethod.EMAIL);
                break;
            case PHONE:
                methods = EnumSet.of(ContactMethod.PHONE);
                break;
            default:
                return null;
        }
        final List<Choice> choices = new ArrayList<>(methods.size());
        // EnumSet iterates in the enum's declaration order, so the choices keep that order.
        for (final ContactMethod method : methods) {
            choices.add(new Choice(method.name().toLowerCase(Locale.ROOT), method.getLabel()));
        }
        return new PickerContent(IDENTITY_PICKER_ID, choices);
    }

    private static final class Choice {

        @SerializedName("value")
        private String value;

        @SerializedName("label")
        private String label;

        /**
         * This class never sets it, so every choice it creates starts unselected.
         */
        @SerializedName("selected")
        private boolean selected;

        private Choice(@NonNull final String value, @NonNull final String label) {
            this.value = value;
            this.label = label;
        }
    }
}
