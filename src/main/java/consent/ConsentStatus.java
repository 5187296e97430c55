package consent;

/**
 * The ads consent worked out from the consent form and the stored TCF strings (names as the code
 * uses them): a unknown, b not required, c required (form not answered), d nothing accepted,
 * e partly accepted, f everything accepted.
 */
public enum ConsentStatus {
    a, b, c, d, e, f
}
