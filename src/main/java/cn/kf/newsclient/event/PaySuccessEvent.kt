/*
 * Marker event with no data that signals a successful payment by its type alone.
 */
package cn.kf.newsclient.event

class PaySuccessEvent
