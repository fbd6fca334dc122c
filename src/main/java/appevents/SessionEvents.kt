/*
 * A plain list of one session's events with no behavior of its own.
 */
package appevents

class SessionEvents : ArrayList<AppEvent>()
