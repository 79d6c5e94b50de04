// Stand-in for the TakePhoto library (camera and gallery; not served): compression limits (not applied by the stand-in).
package org.devio.takephoto.compress;

public class CompressConfig {
    public static class Builder {
        public Builder setMaxSize(int bytes) {
            return this;
        }

        public Builder setMaxPixel(int pixels) {
            return this;
        }

        public CompressConfig create() {
            return new CompressConfig();
        }
    }
}
