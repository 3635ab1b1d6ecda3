/*
 * Declares an empty class with no members, state or behavior.
 */
package cn.kf.newsclient.widget.pop.vm

class PartVM
