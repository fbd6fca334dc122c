/*
 * AUTO allows the flush at the event threshold; EXPLICIT_ONLY does not.
 */
package appevents

enum class FlushBehavior { AUTO, EXPLICIT_ONLY }
