// Stand-in for the OpenInstall SDK's AppData (wake-up parameters; the stand-in never makes one).
package com.fm.openinstall.model;

public class AppData {
}
