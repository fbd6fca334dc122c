/*
 * Holds any target object, possibly null, with no behavior.
 */
package web

class TaskHandle(val target: Any?)
