/*
 * Empty common supertype that the network runner returns for each parsed response.
 */
package ai.norlafen.android.model;

public abstract class JsonBase {
}
