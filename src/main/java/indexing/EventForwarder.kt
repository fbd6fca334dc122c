/*
 * An empty class with no members or behavior.
 */
package indexing

class EventForwarder
