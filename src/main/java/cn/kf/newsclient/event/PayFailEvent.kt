/*
 * Marker event with no data that signals a failed payment by its type alone.
 */
package cn.kf.newsclient.event

class PayFailEvent
