/*
 * Open base for events, holding an integer type that subclasses pass in.
 */
package cn.kf.newsclient.entity

open class BaseEvent(var eventType: Int)
