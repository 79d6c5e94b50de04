// Stand-in for the TakePhoto library (camera and gallery; not served): crop settings (not applied by the stand-in).
package org.devio.takephoto.model;

public class CropOptions {
    public static class Builder {
        public Builder setAspectX(int x) {
            return this;
        }

        public Builder setAspectY(int y) {
            return this;
        }

        public Builder setOutputX(int x) {
            return this;
        }

        public Builder setOutputY(int y) {
            return this;
        }

        public Builder setWithOwnCrop(boolean own) {
            return this;
        }

        public CropOptions create() {
            return new CropOptions();
        }
    }
}
