/*
 * An empty class with no members or behavior.
 */
package bridge

class StatusBarEvent
