/* Stand-in for Google app indexing, which can't be had here; the app's uses of it are dead code. */
package com.google.android.gms.appindexing;

public class Action {

    public String type;
    public Thing object;
    public String status;

    public static class Builder {
        private final Action action = new Action();

        public Builder(String type) {
            action.type = type;
        }

        public Builder setObject(Thing object) {
            action.object = object;
            return this;
        }

        public Builder setActionStatus(String status) {
            action.status = status;
            return this;
        }

        public Action build() {
            return action;
        }
    }
}
