// Stand-in for AndroidAutoSize's CancelAdapt: the marker for activities that keep the system
// density (the stand-in does no adaptation at all).
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
