/*
 * An empty class with no members or behavior.
 */
package net

class NetworkMonitor
