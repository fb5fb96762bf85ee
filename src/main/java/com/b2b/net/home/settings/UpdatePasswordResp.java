/*
 * Wraps a result whose data holds a single message string.
 */
package com.b2b.net.home.settings;

import com.b2b.net.base.BaseResponse;

public class UpdatePasswordResp extends BaseResponse<UpdatePasswordResp.UpdatePassword>{

    public static class UpdatePassword{
        private String message;

        /**
         * Returns the message text, which is null if never set.
         */
        public String getMessgae() {
            return message;
        }

        public void setMessgae(String message) {
            this.message = message;
        }
    }
}
