/*
 * Builds and runs an HTTP DELETE against /users/{userId}/accounts/{accountId} under the base URL.
 * The nested builder takes both ids. build starts from buildBaseUrl, and configure appends the
 * path, stores the full URL on the request and marks it DELETE. execute then reads that URL back
 * through getCurrentUrl and returns the call's status code. Both ids must be set before build,
 * since an unset id is concatenated as the text "null".
 */
package com.melriro.telematics.guests;

import android.content.Context;

import com.melriro.telematics.data.HttpRequest;

public class DeleteAccountRequest extends HttpRequest {

        public enum DeleteAccountMethod {
                DELETE
        }

        public DeleteAccountMethod method;

        /**
         * Returns the status code of the DELETE for the URL set by the builder.
         */
        public int execute(Context context) {
            // Any method value other than DELETE, including an unset null, falls back to
            // getStatusCode on the same URL.
            return method == DeleteAccountMethod.DELETE ? deleteForStatusCode(context, getCurrentUrl())
                    : getStatusCode(context, getCurrentUrl());
        }

        public static class DeleteAccountBuilder extends HttpRequest.Builder {

            private String userId;
            private String accountId;

            public DeleteAccountBuilder setUserId(String id) {
                this.userId = id;
                return this;
            }

            public DeleteAccountBuilder setAccountId(String id) {
                this.accountId = id;
                return this;
            }

            public DeleteAccountRequest configure(DeleteAccountRequest request, StringBuilder url) {
                url.append("/users/" + userId + "/accounts/" + accountId);
                request.setCurrentUrl(url.toString());
                request.method = DeleteAccountMethod.DELETE;
                return request;
            }

            @Override
            public DeleteAccountRequest build(Context context) {
                DeleteAccountRequest request = new DeleteAccountRequest();
                StringBuilder url = buildBaseUrl(context);
                return configure(request, url);
            }
        }
    }
