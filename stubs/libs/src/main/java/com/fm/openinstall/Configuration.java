// Stand-in for the OpenInstall SDK's Configuration: the device values are accepted and not kept,
// since the stand-in reports nothing.
package com.fm.openinstall;

public class Configuration {
    public static class Builder {
        public Builder adEnabled(boolean enabled) {
            return this;
        }

        public Builder androidId(String value) {
            return this;
        }

        public Builder serialNumber(String value) {
            return this;
        }

        public Builder imei(String value) {
            return this;
        }

        public Builder oaid(String value) {
            return this;
        }

        public Builder gaid(String value) {
            return this;
        }

        public Builder macAddress(String value) {
            return this;
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
