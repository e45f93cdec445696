/*
 * Holds the outcome of a click action. A Builder is made with whether the action was performed,
 * success is added with a chained setter, and build copies the fields into a new result.
 */
package san.bg;

public class ActionResult {

    public boolean performed;
    public boolean success;
    public boolean needRecord;

    /**
     * The builder has no setter for needRecord, so it stays true.
     */
    public ActionResult(Builder builder) {
        this.performed = builder.performed;
        this.success = builder.success;
        this.needRecord = builder.needRecord;
    }

    public static class Builder {
        private final boolean performed;
        /**
         * False unless setSuccess is called.
         */
        private boolean success;
        private boolean needRecord = true;

        public Builder(boolean performed) {
            this.performed = performed;
        }

        public ActionResult build() {
            return new ActionResult(this);
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }
    }

}
