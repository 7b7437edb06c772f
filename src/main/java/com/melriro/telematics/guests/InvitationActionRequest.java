package com.melriro.telematics.guests;

import android.content.Context;
import android.util.Pair;

import com.melriro.telematics.data.HttpRequest;

/**
 * Invitation actions reported by status code. The builder fixes the URL, params and method for
 * each action type.
 */
public class InvitationActionRequest extends HttpRequest {

        public enum InvitationRequestType {
                GET,
                SEND,
                ACCEPT,
                DECLINE,
                CANCEL,
                ACCEPT_VIEWED,
                DECLINE_VIEWED
        }

        public enum InvitationSource {
            ACCOUNT,
            VEHICLE;

            @Override
            public String toString() {
                return name();
            }
        }

        private Pair<String, String>[] params;
        /**
         * Defaults to GET; each builder path except buildGet overwrites it.
         */
        public InvitationRequestType method = InvitationRequestType.GET;

        /**
         * executeWithParams, retryWithParams and submitWithParams all post the same params to the
         * current URL.
         */
        public void executeWithParams(Context context) {
            postForStatusCode(context, getCurrentUrl(), params);
        }

        public void retryWithParams(Context context) {
            postForStatusCode(context, getCurrentUrl(), params);
        }

        /**
         * Sends no params, even if the builder set some.
         */
        public void executeWithoutParams(Context context) {
            getStatusCode(context, getCurrentUrl());
        }

        public void submitWithParams(Context context) {
            postForStatusCode(context, getCurrentUrl(), params);
        }

        public static class InvitationActionBuilder extends HttpRequest.Builder {

            private String firstName;
            private String lastName;
            private String phoneNumber;
            private String email;
            private String invitationId;
            private String invitationType;
            private String fromUserId;
            private InvitationRequestType method = InvitationRequestType.GET;
            private String vehicleId;

            /**
             * All six fields must be non-null. vehicleId is not checked for emptiness, and
             * invitationType is not checked at all.
             */
            private boolean hasRequiredFields() {
                return this.fromUserId != null
                        && this.firstName != null
                        && this.lastName != null
                        && this.phoneNumber != null
                        && this.email != null
                        && this.vehicleId != null
                        && !this.fromUserId.isEmpty()
                        && !this.firstName.isEmpty()
                        && !this.lastName.isEmpty()
                        && !this.phoneNumber.isEmpty()
                        && !this.email.isEmpty();
            }

            /**
             * SEND posts to base/invitations without the user path and throws
             * IllegalArgumentException when a required field is missing. Keys, including the
             * capitalised "InvitationType", are sent exactly as written.
             */
            private InvitationActionRequest buildSend(InvitationActionRequest request, StringBuilder url) {
                if (hasRequiredFields()) {
                    Pair<String, String>[] params = new Pair[] {
                            new Pair<>("toUserFirstName", this.firstName),
                            new Pair<>("toUserLastName", this.lastName),
                            new Pair<>("toUserPhoneNumber", this.phoneNumber),
                            new Pair<>("toUserEmail", this.email),
                            new Pair<>("vehicleId", this.vehicleId),
                            new Pair<>("fromUserId", this.fromUserId),
                            new Pair<>("InvitationType", this.invitationType)
                    };
                    request.setCurrentUrl(url.toString());
                    request.params = params;
                    request.method = InvitationRequestType.SEND;
                } else {
                    throw new IllegalArgumentException("The invite request is missing arguments\n" +
                            "Ensure to send all the information required");
                }
                return request;
            }

            /**
             * Requires a non-empty invitationId, which is appended as a path segment. For example,
             * id 42 gives .../invitations/42 with action=accept_acknowledged. Any method other
             * than ACCEPT_VIEWED throws.
             */
            private InvitationActionRequest buildAcceptViewed(InvitationActionRequest request, StringBuilder url) {
                if(this.invitationId == null || this.invitationId.length() <= 0)
                    throw new IllegalArgumentException("The request is missing an invitation ID argument.");
                url.append("/" + this.invitationId);

                String actionType = null;
                switch (this.method) {
                    case ACCEPT_VIEWED:
                        actionType = "accept_acknowledged";
                        break;
                    default:
                        throw new IllegalArgumentException("Invite request type must be accepted.");
                }

                Pair<String, String>[] params = new Pair[] {
                        new Pair<>("action", actionType),
                        new Pair<>("InvitationType", this.invitationType)
                };
                request.setCurrentUrl(url.toString());
                request.params = params;
                request.method = this.method;

                return request;
            }

            /**
             * Same shape as buildAcceptViewed, but only DECLINE_VIEWED is allowed and it maps to
             * decline_acknowledged.
             */
            private InvitationActionRequest buildDeclineViewed(InvitationActionRequest request, StringBuilder url) {
                if(this.invitationId == null || this.invitationId.length() <= 0)
                    throw new IllegalArgumentException("The request is missing an invitation ID argument.");
                url.append("/" + this.invitationId);

                String actionType = null;
                switch (this.method) {
                    case DECLINE_VIEWED:
                        actionType = "decline_acknowledged";
                        break;
                    default:
                        throw new IllegalArgumentException("Invite request type must be declined.");
                }

                Pair<String, String>[] params = new Pair[] {
                        new Pair<>("action", actionType),
                        new Pair<>("InvitationType", this.invitationType)
                };
                request.setCurrentUrl(url.toString());
                request.params = params;
                request.method = this.method;

                return request;
            }

            /**
             * ACCEPT maps to action "accept" and DECLINE to "decline"; any other method throws
             * after the id has already been appended to url.
             */
            private InvitationActionRequest buildRespond(InvitationActionRequest request, StringBuilder url) {
                if(this.invitationId == null || this.invitationId.length() <= 0)
                    throw new IllegalArgumentException("The request is missing an invitation ID argument.");
                url.append("/" + this.invitationId);
                
                String actionType = null;
                switch (this.method) {
                    case ACCEPT:
                        actionType = "accept";
                        break;
                    case DECLINE:
                        actionType = "decline";
                        break;
                    default:
                        throw new IllegalArgumentException("Invite request type must be accept, or decline.");
                }

                Pair<String, String>[] params = new Pair[] {
                        new Pair<>("action", actionType),
                        new Pair<>("InvitationType", this.invitationType)
                };
                request.setCurrentUrl(url.toString());
                request.params = params;
                request.method = this.method;

                return request;
            }

            /**
             * Cancel sets no params, so params stays null on the returned request.
             */
            private InvitationActionRequest buildCancel(InvitationActionRequest request, StringBuilder url) {
                if(this.invitationId == null || this.invitationId.length() <= 0)
                    throw new IllegalArgumentException("The request is missing an invitation ID argument.");
                url.append("/" + this.invitationId);

                request.setCurrentUrl(url.toString());
                request.method = this.method;
                
                return request;
            }

            /**
             * Leaves method at its GET default and params null.
             */
            private InvitationActionRequest buildGet(InvitationActionRequest request, StringBuilder url) {
                request.setCurrentUrl(url.toString());
                return request;
            }

            /**
             * SEND is checked first because it needs no user ID. Every other method requires
             * user.id and nests under userPath()/invitations. Methods without their own branch,
             * such as GET, fall through to buildGet.
             */
            @Override
            public InvitationActionRequest build(Context context) {
                InvitationActionRequest request = new InvitationActionRequest();
                StringBuilder url = buildBaseUrl(context);

                if(this.method == InvitationRequestType.SEND) {
                    url.append("/invitations");
                    return buildSend(request, url);
                }

                if (params.userId == null)
                    throw new IllegalArgumentException("User ID missing from InvitationRequest");
                url.append(userPath());
                url.append("/invitations");

                if(this.method == InvitationRequestType.ACCEPT ||
                        this.method == InvitationRequestType.DECLINE) {
                    return buildRespond(request, url);
                } else if (this.method == InvitationRequestType.CANCEL) {
                    return buildCancel(request, url);
                } else if (this.method == InvitationRequestType.ACCEPT_VIEWED) {
                    return buildAcceptViewed(request, url);
                } else if (this.method == InvitationRequestType.DECLINE_VIEWED) {
                    return buildDeclineViewed(request, url);
                }

                return buildGet(request, url);
            }

            public InvitationActionBuilder setInvitationId(String invitationId) {
                this.invitationId = invitationId;
                return this;
            }

            public InvitationActionBuilder setInvitationType(String type) {
                this.invitationType = type;
                return this;
            }

            public InvitationActionBuilder setMethod(InvitationRequestType method) {
                this.method = method;
                return this;
            }

            public InvitationActionBuilder setVehicleId(String vehicleId) {
                this.vehicleId = vehicleId;
                return this;
            }

            /**
             * Routes the base builder's withVehicleId into this builder's field, so both setters
             * store the same value.
             */
            @Override
            public Builder withVehicleId(String vehicleId) {
                setVehicleId(vehicleId);
                return this;
            }
        }
    }
