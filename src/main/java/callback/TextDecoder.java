package callback;

/** Decodes one text that an asset or a server reply holds (handed to PermissionManager). */
public interface TextDecoder {
    String decode(String input);
}
