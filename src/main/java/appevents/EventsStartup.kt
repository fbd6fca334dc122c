/*
 * Has no members; MainActivity passes an instance to task type 14.
 */
package appevents

class EventsStartup
