/*
 * Stand-in for the Tencent COS SDK's TransferConfig: multipart upload settings. The stand-in copies
 * whole files, so they are only kept.
 */
package com.tencent.cos.xml.transfer;

/**
 * Holds the builder's upload thresholds and flag in private fields with no getters, so nothing in
 * this stub's transfers reads them.
 */
public class TransferConfig {
    private final long divisionForUpload;
    private final long sliceSizeForUpload;
    private final boolean forceSimpleUpload;

    private TransferConfig(Builder builder) {
        this.divisionForUpload = builder.divisionForUpload;
        this.sliceSizeForUpload = builder.sliceSizeForUpload;
        this.forceSimpleUpload = builder.forceSimpleUpload;
    }

    public static class Builder {
        private long divisionForUpload = 2097152;
        private long sliceSizeForUpload = 1048576;
        private boolean forceSimpleUpload;

        public Builder setDivisionForUpload(long divisionForUpload) {
            this.divisionForUpload = divisionForUpload;
            return this;
        }

        public Builder setSliceSizeForUpload(long sliceSizeForUpload) {
            this.sliceSizeForUpload = sliceSizeForUpload;
            return this;
        }

        public Builder setForceSimpleUpload(boolean forceSimpleUpload) {
            this.forceSimpleUpload = forceSimpleUpload;
            return this;
        }

        public TransferConfig build() {
            return new TransferConfig(this);
        }
    }
}
