package ai.norlafen.android.model;

/**
 * Result type for a keys GET. It declares no fields, so parsing keeps nothing from the body.
 */
public class UserKeysModal extends JsonBase {
}
