package san.bg;

public class ReportOptions {

    public boolean enabled;
    public boolean clickable;
    public boolean visible;

    /**
     * visible is copied from the builder's enabled flag. The builder has no setter for that flag,
     * so it stays true.
     */
    public ReportOptions(Builder builder) {
        this.enabled = builder.initial;
        this.clickable = builder.ready;
        this.visible = builder.enabled;
    }

    public static class Builder {
        private final boolean initial;
        private boolean ready;
        private boolean enabled = true;

        public Builder(boolean initial) {
            this.initial = initial;
        }

        public ReportOptions build() {
            return new ReportOptions(this);
        }

        public Builder setReady(boolean ready) {
            this.ready = ready;
            return this;
        }
    }

}
