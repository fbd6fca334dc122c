/*
 * Why a flush ran; the timer runnable passes TIMER.
 */
package appevents

enum class FlushReason { EVENT_THRESHOLD, TIMER }
