/*
 * Has no fields, so a parsed create response carries nothing beyond being non-null.
 */
package ai.norlafen.android.model;

public class UserCredentialCreate extends JsonBase {
}
