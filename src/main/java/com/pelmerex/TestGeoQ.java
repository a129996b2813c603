/*
 * Drives a remote service SDK through its GeoQSDK singleton: initialization with an app id and
 * key, three login modes, and create, read, update, delete, search and nearby operations on users,
 * user groups and places. Every operation follows one pattern: get a service's request builder
 * from NewInstance.getInputData(), chain setters on it, then call execute with the auth held in
 * GeoQSDK.getInstance().getConfig() and a CallbackListener. List, count and subscription services
 * instead use NewInstance.getInstance() and pass null as their input. A reply reaches onSuccess as
 * an untyped Object, which is cast to that service's ParametersOut and unwrapped through
 * getMessage().getData(). Failures reach onError, which prints the error's code and message.
 */
package com.pelmerex;

import soa.api.common.services.Count;
import soa.api.group.UserGroup_CreateService;
import soa.api.group.UserGroup_DeleteService;
import soa.api.group.UserGroup_FindGroupnameService;
import soa.api.group.UserGroup_JoinService;
import soa.api.group.UserGroup_LeaveService;
import soa.api.group.UserGroup_ListService;
import soa.api.group.UserGroup_SubscriptionService;
import soa.api.place.Place_CountService;
import soa.api.place.Place_CreateService;
import soa.api.place.Place_FindPlacenameService;
import soa.api.place.Place_InfoService;
import soa.api.place.Place_ListService;
import soa.api.place.Place_NearbyService;
import soa.api.place.Place_UpdateService;
import soa.api.user.Account;
import soa.api.user.Data;
import soa.api.user.User_CreateAnonymousService;
import soa.api.user.User_CreateService;
import soa.api.user.User_DeleteService;
import soa.api.user.User_FindUsernameService;
import soa.api.user.User_InfoService;
import soa.api.user.User_ListService;
import soa.api.user.User_NearbyService;
import soa.api.user.User_UpdateService;

/**
 * Holds one private method per SDK operation; the methods share no fields, only the GeoQSDK
 * singleton and the auth read from its config at the moment each request is executed.
 */
public class TestGeoQ {

    /**
     * Entry point; it only constructs a TestGeoQ, and the class declares no constructor of its
     * own.
     */
    public static void main(String[] args) {
        new TestGeoQ();
    }

    /**
     * Registers the app id and API key with the SDK singleton; success is ignored, and an error
     * with code C and message M prints as "C - M".
     */
    private void initialize() throws Exception {
        GeoQSDK.getInstance().initialize("my-assigned-appid", "my-assigned-apikey",new CallbackListener(){
            @Override
            public void onSuccess(Object res) {

            }

            @Override
            public void onError(Error error) {
                System.out.println(error.getCode() + " - " + error.getMessage());

            }
        });
    }

    /**
     * Chains initialization and application login: loginAsApplication is issued only from inside
     * the initialize success callback, so it starts after initialization has reported success, and
     * if initialization fails the login is never attempted and only the initialization error is
     * printed.
     */
    private void loginAsApplication() throws Exception {
        GeoQSDK.getInstance().initialize("my-assigned-appid", "my-assigned-apikey",new CallbackListener(){
            @Override
            public void onSuccess(Object res) {
                // A separate listener is needed so a failed secret-key login is reported by its
                // own onError, apart from the initialization failure handled by the outer
                // listener.
                GeoQSDK.getInstance().loginAsApplication("my-assigned-secretkey",new CallbackListener(){
                    @Override
                    public void onSuccess(Object res) {

                    }

                    @Override
                    public void onError(Error error) {
                        System.out.println(error.getCode() + " - " + error.getMessage());
                    }
                });
            }

            @Override
            public void onError(Error error) {
                System.out.println(error.getCode() + " - " + error.getMessage());

            }
        });
    }

    /**
     * Logs in with a refresh token; unlike loginAsApplication it does not run initialize first, so
     * it works on the singleton in whatever state it has when called.
     */
    private void loginAsDevice() throws Exception {

        GeoQSDK.getInstance().loginAsDevice("my-assigned-refreshToken", new CallbackListener() {
            @Override
            public void onSuccess(Object res) {

            }

            @Override
            public void onError(Error error) {
                System.out.println(error.getCode() + " - " + error.getMessage());
            }
        });

    }

    /**
     * Logs in with a username and password pair; success is ignored and failure is printed in the
     * same "code - message" form as the other calls.
     */
    private void loginAsUser() throws Exception {

        // Final locals only feed the single loginAsUser call below; no listener reads them.
        final String USERNAME = "username";
        final String PASSWORD = "password";

        GeoQSDK.getInstance().loginAsUser(USERNAME, PASSWORD, new CallbackListener() {
            @Override
            public void onSuccess(Object res) {

            }

            @Override
            public void onError(Error error) {
                System.out.println(error.getCode() + " - " + error.getMessage());
            }
        });
    }

    /**
     * Registers a user with device fields only and no username, password or email, and handles
     * three outcomes: success yields the new resource id and refresh token, a warning yields a
     * ticket that is used at once for a device login, and an error is printed.
     */
    private void soaApiUserAnonymousUserCreation() throws Exception {
        // Each setter returns the builder, so the chain can end in execute, which sends the four
        // device fields with the current auth and reports through the listener.
        User_CreateAnonymousService.NewInstance.getInputData()
                            .setDeviceId("deviceID value")
                            .setDevice("Samsung S4")
                            .setPlatform("android")
                            .setVersion("4.1.2")
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {

                            // The result arrives as Object and must be cast to this service's
                            // ParametersOut before its message can be read; a reply of any other
                            // type would throw ClassCastException here.
                            Data mobileData = ((User_CreateAnonymousService.ParametersOut) res)
                                                    .getMessage()
                                                    .getData();

                            // Printed resource id first and refresh token second, so the two
                            // values can be told apart by line order in the output.
                            System.out.println(mobileData.getResourceId());
                            System.out.println(mobileData.getRefreshToken());
                        }

                        // Only this listener overrides onWarning; here the reply carries a ticket
                        // instead of data, and the ticket is handed to loginAsDevice so a device
                        // session is opened with it.
                        @Override
                        public void onWarning(Object res) {

                            // The warning payload is the same ParametersOut type as the success
                            // payload, but is read through getTicket rather than getData.
                            String ticket = ((User_CreateAnonymousService.ParametersOut) res)
                                                    .getMessage()
                                                    .getTicket();

                            // The nested login reports its own errors separately; its success is
                            // ignored.
                            GeoQSDK.getInstance().loginAsDevice(ticket, new CallbackListener() {
                                @Override
                                public void onSuccess(Object res) {

                                }

                                @Override
                                public void onError(Error error) {
                                    System.out.println(error.getCode() + " - " + error.getMessage());
                                }
                            });
                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());

                        }
                    });
    }

    /**
     * Registers a full user account: the same four device fields as the anonymous variant plus
     * username, password and email; it overrides no onWarning, so only success and error are
     * handled here.
     */
    private void soaApiUserCreation() throws Exception {

        User_CreateService.NewInstance.getInputData()
                            .setDeviceId("deviceID value")
                            .setDevice("Samsung S4")
                            .setPlatform("android")
                            .setVersion("4.1.2")
                            .setUsername("username")
                            .setPassword("password")
                            .setEmail("email-account@domain.com")
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(),new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {
                            // Same unwrapping as the anonymous variant, but only the resource id
                            // is taken from the Data; no refresh token is read.
                            Data mobileData = ((User_CreateService.ParametersOut) res)
                                                    .getMessage()
                                                    .getData();

                            String resourceId = mobileData.getResourceId();

                            System.out.println(resourceId);
                        }

                        @Override
                        public void onError(Error error) {

                            System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                    });
    }

    /**
     * Looks up one user by resource id and prints the account's email.
     */
    private void soaApiUserInfo() throws Exception {

        final String RESOURCE_ID = "saved-resourceId";

        User_InfoService.NewInstance.getInputData()
                            .setResourceId(RESOURCE_ID)
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {
                             // For this service getData yields an Account rather than the Data
                             // returned by creation, so which type getData returns depends on the
                             // ParametersOut the result is cast to.
                             Account account = ((User_InfoService.ParametersOut) res)
                                                    .getMessage()
                                                    .getData();

                            System.out.println(account.getEmail());

                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());

                        }
                    });

    }

    /**
     * Deletes the user with the given resource id; success carries nothing read here, and only
     * errors produce output.
     */
    private void soaApiUserDelete() throws Exception {

        final String RESOURCE_ID = "resourceId";

        User_DeleteService.NewInstance.getInputData()
                            .setResourceId(RESOURCE_ID)
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {

                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());

                        }
                    });
    }

    /**
     * Sets the notifications token on the user with the given resource id.
     */
    private void soaApiUserUpdate() throws Exception {

        final String RESOURCE_ID = "resourceId";

        // Only these two fields are set on the request; nothing else about the user is sent by
        // this call.
        User_UpdateService.NewInstance.getInputData()
                            .setResourceId(RESOURCE_ID)
                            .setNotificationsToken("g3hj21ghj12g3g234h24g4")
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {

                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                    });
    }

    /**
     * Searches for users around a point given as latitude, longitude and distance, all passed as
     * strings rather than numbers.
     */
    private void soaApiUserNearby() throws Exception {

        // Latitude "40.5" and longitude "-3.6" are decimal values in string form; this search uses
        // a distance of "1000", one fifth of the "5000" used by the place search.
        User_NearbyService.NewInstance.getInputData()
                            .setLatitude("40.5")
                            .setLongitude("-3.6")
                            .setDistance("1000")
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), new CallbackListener() {
                        // The result is cast and unwrapped, but the returned data is not stored or
                        // printed.
                        @Override
                        public void onSuccess(Object res) {
                            ((User_NearbyService.ParametersOut) res)
                                                            .getMessage()
                                                            .getData();

                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                    });
    }

    /**
     * Searches users by a name string; the matches come back through getData and are not kept.
     */
    private void soaApiUserFindUsersByName() throws Exception {
        User_FindUsernameService.NewInstance.getInputData()
                            .setName("nameToSearchFor")
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {
                            ((User_FindUsernameService.ParametersOut) res)
                                                            .getMessage()
                                                            .getData();

                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());

                        }
                    });
    }

    /**
     * Lists users without a request builder: getInstance() is used in place of getInputData(), so
     * no fields are set.
     */
    private void soaApiUserList() throws Exception {

        // This execute overload takes three arguments, the auth, a null input and the listener,
        // since the service needs no input fields.
        User_ListService.NewInstance.getInstance()
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), null, new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {
                            ((User_ListService.ParametersOut)res)
                                                            .getMessage()
                                                            .getData();

                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                    });
    }

    /**
     * Creates a user group from a name and description; the new group's resource id is read from
     * the reply.
     */
    private void soaApiUserGroupCreation() throws Exception {
        UserGroup_CreateService.NewInstance.getInputData()
                            .setName("groupName")
                            .setDescription("Description")
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {
                            // The resource id is one level deeper than in the user services:
                            // getData returns an object whose getResourceId is then read.
                            String resourceID = ((UserGroup_CreateService.ParametersOut)res)
                                                            .getMessage()
                                                            .getData()
                                                            .getResourceId();

                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                    });
    }

    /**
     * Deletes the group with the given resource id; only errors produce output.
     */
    private void soaApiUserGroupDeletion() throws Exception {

        final String RESOURCE_ID = "groupResourceId";

        UserGroup_DeleteService.NewInstance.getInputData()
                                            .setResourceId(RESOURCE_ID)
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {

                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                    });
    }

    /**
     * Adds a user to a group; the group's id goes in the resource id field and the user's id in
     * the id field.
     */
    private void soaApiUserGroupJoin() throws Exception {

        final String GROUP_RESOURCE_ID = "groupResourceId";
        final String USER_RESOURCE_ID = "resourceId";

        // Order of the two setters does not matter, but the roles do: swapping the values would
        // name the user as the group and the group as the user.
        UserGroup_JoinService.NewInstance.getInputData()
                            .setResourceId(GROUP_RESOURCE_ID)
                            .setId(USER_RESOURCE_ID)
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {

                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                    });

    }

    /**
     * Removes a user from a group, with the same field roles as the join call: group id as
     * resource id, user id as id.
     */
    private void soaApiUserGroupLeave() throws Exception {

        final String GROUP_RESOURCE_ID = "groupResourceId";
        final String USER_RESOURCE_ID = "resourceId";

        UserGroup_LeaveService.NewInstance.getInputData()
                            .setResourceId(GROUP_RESOURCE_ID)
                            .setId(USER_RESOURCE_ID)
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {

                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                    });
    }

    /**
     * Lists user groups with no input, passing null in the same way as the user list.
     */
    private void soaApiUserGroupList() throws Exception {

        UserGroup_ListService.NewInstance.getInstance()
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), null, new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {
                            ((UserGroup_ListService.ParametersOut) res)
                                                                            .getMessage()
                                                                            .getData();
                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                    });
    }

    /**
     * Searches groups by a name string; the matches are unwrapped and not kept.
     */
    private void soaApiUserGroupFindGroupsByName() throws Exception {
        UserGroup_FindGroupnameService.NewInstance.getInputData()
                            .setName("groupName")
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {
                            ((UserGroup_FindGroupnameService.ParametersOut) res)
                                                                            .getMessage()
                                                                            .getData();
                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                    });
    }

    /**
     * Fetches the group subscriptions tied to the current auth; no user id is sent, so the only
     * thing that selects whose subscriptions are returned is the auth passed to execute.
     */
    private void soaApiUserGroupSubscriptions() throws Exception {
        UserGroup_SubscriptionService.NewInstance.getInstance()
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), null, new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {
                            ((UserGroup_SubscriptionService.ParametersOut) res)
                                                                            .getMessage()
                                                                            .getData();
                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                    });
    }

    /**
     * Creates a place from a name and description only; no coordinates are set by this call.
     */
    private void soaApiPlaceCreation() throws Exception {

        Place_CreateService.NewInstance.getInputData()
                            .setName("placeName")
                            .setDescription("placeDescription")
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {
                            // As with group creation, the resource id is read from the object that
                            // getData returns.
                            String resourceId = ((Place_CreateService.ParametersOut) res)
                                                    .getMessage()
                                                    .getData()
                                                    .getResourceId();
                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                    });

    }

    /**
     * Looks up one place by resource id; the returned data is unwrapped and not kept.
     */
    private void soaApiPlaceInfo() throws Exception {
        final String PLACE_RESOURCE_ID = "resourceId";

        Place_InfoService.NewInstance.getInputData()
                            .setResourceId(PLACE_RESOURCE_ID)
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {
                             ((Place_InfoService.ParametersOut) res)
                                                .getMessage()
                                                .getData();
                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                    });    }

    /**
     * Changes only the description of the place with the given resource id.
     */
    private void soaApiPlaceUpdate() throws Exception {
        final String PLACE_RESOURCE_ID = "resourceId";

        Place_UpdateService.NewInstance.getInputData()
                            .setResourceId(PLACE_RESOURCE_ID)
                            .setDescription("new description")
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {

                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                    });
    }

    /**
     * Lists places with no input, using the same getInstance and null-input pattern as the other
     * list calls.
     */
    private void soaApiPlaceList() throws Exception {

        Place_ListService.NewInstance.getInstance()
                .execute(GeoQSDK.getInstance().getConfig().getAuth(), null, new CallbackListener() {
                    @Override
                    public void onSuccess(Object res) {
                        ((Place_ListService.ParametersOut) res)
                                                .getMessage()
                                                .getData();

                    }

                    @Override
                    public void onError(Error error) {
                        System.out.println(error.getCode() + " - " + error.getMessage());
                    }
                });
    }

    /**
     * Searches for places around the same point as the user search, but with a distance of "5000"
     * instead of "1000".
     */
    private void soaApiPlaceNearBy() throws Exception {
        Place_NearbyService.NewInstance.getInputData()
                            .setLatitude("40.5")
                            .setLongitude("-3.6")
                            .setDistance("5000")
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {
                            ((Place_NearbyService.ParametersOut) res)
                                                        .getMessage()
                                                        .getData();
                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                    });
    }

    /**
     * Searches places by a name string; the matches are unwrapped and not kept.
     */
    private void soaApiPlaceFindByPlaceName() throws Exception {

        Place_FindPlacenameService.NewInstance.getInputData()
                            .setName("planeName")
                    .execute(GeoQSDK.getInstance().getConfig().getAuth(), new CallbackListener() {
                        @Override
                        public void onSuccess(Object res) {
                            ((Place_FindPlacenameService.ParametersOut) res)
                                                    .getMessage()
                                                    .getData();
                        }

                        @Override
                        public void onError(Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                    });
    }

    /**
     * Asks for the number of places, again with no input and a null request.
     */
    private void soaApiPlaceCount() throws Exception {

        Place_CountService.NewInstance.getInstance()
                .execute(GeoQSDK.getInstance().getConfig().getAuth(), null, new CallbackListener() {
                    @Override
                    public void onSuccess(Object res) {
                        // getData returns a Count, the shared type from soa.api.common.services,
                        // rather than a place-specific type.
                        Count count = ((Place_CountService.ParametersOut) res)
                                        .getMessage()
                                        .getData();

                        // Prints only the total item count; nothing else from the Count is read.
                        System.out.println(count.getTotalItems());

                    }

                    @Override
                    public void onError(Error error) {
                        System.out.println(error.getCode() + " - " + error.getMessage());
                    }
                });
    }

}
