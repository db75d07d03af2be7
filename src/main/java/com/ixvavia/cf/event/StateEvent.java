/*
 * Two immutable event types for EventBus: getPhoneState carries a ringing number from
 * PhoneStateReceiver, and getAppState carries App's background flag.
 */
package com.ixvavia.cf.event;

public class StateEvent {
    //来电号码
    public static class getPhoneState {
        private final String phone;

        public getPhoneState(String phone) {
            this.phone = phone;
        }

        public String getPhone() {
            return phone;
        }
    }

    //应用切到后台/回到前台
    public static class getAppState {
        /**
         * True when the last started activity has stopped, and false when the first one starts
         * again.
         */
        private final boolean runInBackground;

        public getAppState(boolean runInBackground) {
            this.runInBackground = runInBackground;
        }

        public boolean isRunInBackground() {
            return runInBackground;
        }
    }
}
