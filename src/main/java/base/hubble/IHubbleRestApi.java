/*
 * Declares the Hubble server endpoints as a Retrofit interface; Api builds its single
 * implementation from a RestAdapter that adds a User-Agent header, converts JSON with Gson and
 * logs through HubbleLog. Methods that return a value block the calling thread until the response
 * is parsed, while methods whose last parameter is a Callback return void and deliver the result
 * asynchronously. Most calls carry the user's api_key as a query parameter, and each
 * {registration_id} or {id} in a path is filled from the matching @Path argument, whatever its
 * position in the parameter list.
 */
package base.hubble;

import base.hubble.devices.SerializableDeviceProfile;
import base.hubble.subscriptions.FreeTrial;

import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * All Hubble APIs are declared here in the interface
 */

public interface IHubbleRestApi {

    /**
     * Pages through events across the user's devices that started before before_start_time,
     * filtered by event_code and alerts; Retrofit leaves out any query parameter whose argument is
     * null.
     */
    @GET("/v2/devices/events")
    void getTimelineEvents(@Query("api_key") String api_key,
                                @Query("before_start_time") String before_start_time,
                                @Query("event_code") String event_code,
                                @Query("alerts") String alerts,
                                @Query("page") int page,
                                @Query("size") int size,
                                Callback<Models.ApiResponse<Models.TimelineEventList>> callback);

    /**
     * Same endpoint and filters as getTimelineEvents, but bounded from below by after_start_time
     * instead of from above.
     */
    @GET("/v2/devices/events")
    void getTimelineEventsByDay(@Query("api_key") String api_key,
                                @Query("after_start_time") String after_start_time,
                                @Query("event_code") String event_code,
                                @Query("alerts") String alerts,
                                @Query("page") int page,
                                @Query("size") int size,
                                 Callback<Models.ApiResponse<Models.TimelineEventList>> callback);

    /**
     * Events of one device between after_start_time and before_start_time, limited by size only,
     * with no page parameter.
     */
    @GET("/v2/devices/{registration_id}/events")
    void getTimelineEventsByDayForDevice(@Path("registration_id") String registration_id,
                                @Query("api_key") String api_key,
                                @Query("after_start_time") String after_start_time,
                                @Query("before_start_time") String before_start_time,
                                @Query("size") int size,
                                         Callback<Models.ApiResponse<Models.TimelineEventList>> callback);

    /**
     * Uses the v1 path with only an upper time bound and a size limit.
     */
    @GET("/v1/devices/{registration_id}/events")
    void getTimelineEventsByDayForDeviceBeforeStartTime(@Path("registration_id") String registration_id,
                                             @Query("api_key") String api_key,
                                             @Query("before_start_time") String before_start_time,
                                             @Query("size") int size,
                                             Callback<Models.ApiResponse<Models.TimelineEventList>> callback);

    /**
     * Blocking form of the per-device query; the Callback overload below sends the same query
     * parameters asynchronously.
     */
    @GET("/v2/devices/{registration_id}/events")
    Models.ApiResponse<Models.TimelineEventList> getTimelineEventsForDevice(@Path("registration_id") String registration_id,
                                                  @Query("api_key") String api_key,
                                                  @Query("before_start_time") String before_start_time,
                                                  @Query("event_code") String event_code,
                                                  @Query("alerts") String alerts,
                                                  @Query("page") int page,
                                                  @Query("size") int size,
                                                  @Query("include_child_events") boolean include_child_events);

    /**
     * Asynchronous twin of the blocking getTimelineEventsForDevice above; include_child_events is
     * a primitive, so it is always sent.
     */
    @GET("/v2/devices/{registration_id}/events")
    void getTimelineEventsForDevice(@Path("registration_id") String registration_id,
                                    @Query("api_key") String api_key,
                                    @Query("before_start_time") String before_start_time,
                                    @Query("event_code") String event_code,
                                    @Query("alerts") String alerts,
                                    @Query("page") int page,
                                    @Query("size") int size,
                                    @Query("include_child_events") boolean include_child_events,
                                    Callback<Models.ApiResponse<Models.TimelineEventList>> callback);

    /**
     * Overload of the method above with event code, alert and paging filters instead of a before
     * bound.
     */
    @GET("/v2/devices/{registration_id}/events")
    void getTimelineEventsByDayForDevice(@Path("registration_id") String registration_id,
                                         @Query("api_key") String api_key,
                                         @Query("after_start_time") String after_start_time,
                                         @Query("event_code") String event_code,
                                         @Query("alerts") String alerts,
                                         @Query("page") int page,
                                         @Query("size") int size,
                                         Callback<Models.ApiResponse<Models.TimelineEventList>> callback);

    /**
     * The Date arguments are not passed through Gson; Retrofit sends them as their toString()
     * text.
     */
    @GET("/v1/device_atmosphere")
    Models.ApiResponse<List<Models.AnalyticData>> getAnalyticData(
            @Query("api_key") String apitoken,
            @Query("device_registration_id") String device_registration_id,
            @Query("type") String type,
            @Query("from_date_time") Date from_date_time,
            @Query("to_date_time") Date to_date_time,
            @Query("page") int page,
            @Query("limit") int limit);

    /**
     * The body is written by Api's Gson, which skips final, transient and static fields, so such
     * fields of RegisterUser never reach the server.
     */
    @POST("/v1/users/register")
    Models.ApiResponse<Models.UserRegistration> registerUser(@Body Models.RegisterUser user);

    /**
     * The credentials are sent as form fields in the request body, so the password stays out of
     * the URL; FULL logging passes the body to HubbleLog, which masks it.
     */
    @FormUrlEncoded
    @POST("/v1/users/authentication_token")
    Models.ApiResponse<Models.AuthenticationToken> login(@Field("login") String email,
            @Field("password") String password);

    /**
     * Same endpoint as login, with the credentials in a JSON body instead of form fields.
     */
    @POST("/v1/users/authentication_token")
    Models.ApiResponse<Models.AuthenticationToken> getAuthenticationToken(@Body Models.GetAuthenticationToken getAuthenticationToken);

    /**
     * Returns the profile of the user that owns api_key.
     */
    @GET("/v1/users/me")
    Models.ApiResponse<Models.UserInformation> getUserInfo(@Query("api_key") String api_key);

    /**
     * Blocking and Callback forms share the same endpoint and response type.
     */
    @GET("/v1/users/subscriptions")
    Models.ApiResponse<SubscriptionWrapper> getUserSubscriptions(@Query("api_key") String api_key);

    /**
     * Asynchronous form of getUserSubscriptions.
     */
    @GET("/v1/users/subscriptions")
    void getUserSubscriptions(@Query("api_key") String api_key,
                              Callback<Models.ApiResponse<SubscriptionWrapper>> callback);

    /**
     * Same device list as getDeviceProfiles2, without the suppress_response_codes flag.
     */
    @GET("/v1/devices/own")
    Models.ApiResponse<List<SerializableDeviceProfile>> getDeviceProfiles(@Query("api_key") String api_key );

    /**
     * The fixed suppress_response_codes=1 in the path is merged with api_key.
     * Api.updateDevicesFromServer calls this and, when data is null, reads the body's status
     * field, posting a sticky unauthorized event when it equals 401.
     */
    @GET("/v1/devices/own.json?suppress_response_codes=1")
    Models.ApiResponse<List<SerializableDeviceProfile>> getDeviceProfiles2(@Query("api_key") String api_key );

    /**
     * api_key is declared before the path argument; the order does not affect the URL.
     */
    @GET("/v1/devices/{registration_id}")
    Models.ApiResponse<SerializableDeviceProfile> getDeviceProfile(@Query("api_key") String api_key, @Path("registration_id") String registration_id);

    /**
     * Asynchronous; the capability list arrives in the callback.
     */
    @GET("/v1/devices/{registration_id}/capability")
    void getDeviceCapabilities(@Path("registration_id") String registration_id,
                               @Query("api_key") String api_key,
                               Callback<Models.ApiResponse<Models.CapabilityList>> callback);

    /**
     * All registration IDs travel in one registration_ids query string.
     */
    @GET("/v1/devices/verify_devices")
    Models.ApiResponse<List<Models.VerifyDeviceData>> verifyDevices(@Query("api_key") String api_key, @Query("registration_ids") String registration_ids);

    /**
     * A POST that carries the new time zone as a query parameter and sends no body.
     */
    @POST("/v1/devices/{registration_id}/basic.json")
    Models.ApiResponse<Models.TimeZone> changeTimeZone(@Path("registration_id") String registration_id, @Query("api_key") String api_key, @Query("time_zone") String timeZone);

    /**
     * The accepted policies are named in agreed_to as a single string.
     */
    @POST("/v1/user_policies.json")
    Models.ApiResponse<Models.PolicyAcceptance> acceptPolicies(@Query("api_key") String api_key, @Query("agreed_to") String agreed_to);

    /**
     * The only GET here that takes no api_key.
     */
    @GET("/v1/policies/latest.json")
    Models.ApiResponse<Models.Policies> getLatestPolicies();

    /**
     * A GET on the endpoint root; command, value and setup are sent without URL encoding, so the
     * caller must encode any reserved characters in them beforehand.
     */
    @GET("/")
    retrofit.client.Response sendCommand(@Query("action") String action,
                                         @Query(value = "command", encodeValue = false) String commandType,
                                         @Query(value = "value", encodeValue = false) String serialized,
                                         @Query(value = "setup", encodeValue = false) String setup);

    /**
     * The command object is written as a JSON body by Api's Gson converter; the path value is
     * taken from the parameter named mac.
     */
    @POST("/v1/devices/{registration_id}/send_command")
    Models.ApiResponse<Models.CommandResponse<Models.DeviceCommandResponse>> sendCommand(
            @Path("registration_id") String mac,
            @Query("api_key") String apiKey,
            @Body ServerDeviceCommand deviceCommand);

    /**
     * Same endpoint as sendCommand, but the command travels as an encoded query string with no
     * body.
     */
    @POST("/v1/devices/{registration_id}/send_command")
    Models.ApiResponse<Models.CommandResponse<Models.DeviceCommandResponse>> sendCommand2(
            @Path("registration_id") String mac,
            @Query("api_key") String token,
            @Query("command") String commandString
    );

    /**
     * Takes no parameters and hands the raw HTTP response to the callback.
     */
    @POST("/v1/setup")
    void sendSetupCommand(Callback<Response> callback);

    /**
     * Subscription data for all devices of the user.
     */
    @GET("/v1/devices/subscriptions")
    Models.ApiResponse<Models.DeviceSubscriptionData> getDeviceSubscriptions(@Query("api_key") String api_key);

    /**
     * Retrofit repeats the list parameter once per element, so two IDs A and B give
     * devices_registration_id[]=A&devices_registration_id[]=B; the raw response is returned
     * unparsed.
     */
    @PUT("/v1/devices/subscriptions.json")
    Response applySubscription(@Query("api_key") String api_key,
                               @Query("plan_id") String planId,
                               @Query("devices_registration_id[]") List<String> registrationIds);

    /**
     * Returns the raw HTTP response, leaving status and body handling to the caller.
     */
    @POST("/v1/devices/{registration_id}/free_trial")
    retrofit.client.Response applyFreeTrial(
            @Query("api_key") String api_key,
            @Path("registration_id") String registration_id
    );

    /**
     * Same endpoint as applyFreeTrial with suppress_response_codes=1 fixed in the path and a
     * parsed ApiResponse as the result.
     */
    @POST("/v1/devices/{registration_id}/free_trial.json?suppress_response_codes=1")
    Models.ApiResponse<Models.FreeTrial> applyFreeTrial2(
            @Query("api_key") String api_key,
            @Path("registration_id") String registration_id
    );

    /**
     * Returns base.hubble.subscriptions.FreeTrial, a different type from the Models.FreeTrial that
     * applyFreeTrial2 returns.
     */
    @GET("/v1/devices/{registration_id}/free_trial")
    Models.ApiResponse<FreeTrial> getFreeTrialInfo(
            @Query("api_key") String api_key,
            @Path("registration_id") String registration_id
    );

    /**
     * Asynchronous; the app and notification data arrive in the callback.
     */
    @GET("/v1/apps")
    void getApps(@Query("api_key") String api_key, Callback<Models.ApiResponse<Models.NotificationInfo>> cb);

    /**
     * The app id in the path is an int here, while unregisterApp and unregisterNotification take a
     * long.
     */
    @POST("/v1/apps/{id}/register_notifications")
    retrofit.client.Response registerNotifications(@Query("api_key") String api_key,
                                                       @Path("id") int id,
                                                       @Query("notification_type") String notificationType,
                                                       @Query("registration_id") String registrationId,
                                                       @Query("app_unique_id") String appUniqueId);

    /**
     * Uses HTTP DELETE, with the app id in the path.
     */
    @DELETE("/v1/apps/{id}/unregister")
    Models.ApiResponse<String> unregisterApp(@Query("api_key") String api_key, @Path("id") long id);

    /**
     * Removes notification registration for the app while keeping its id in the path.
     */
    @POST("/v1/apps/{id}/unregister_notifications")
    Models.ApiResponse<Models.Registration> unregisterNotification(@Query("api_key") String api_key,
                                                              @Path("id") long id);

    /**
     * Registers the app and returns the registration, carrying name, device code and software
     * version as query parameters.
     */
    @POST("/v1/apps/register")
    Models.ApiResponse<Models.Registration> registerApp(@Query("api_key") String api_key, @Query("name") String appName,
                                                        @Query("device_code") String deviceCode, @Query("software_version") String version);

    /**
     * suppress_response_codes is passed by the caller here instead of being fixed in the path.
     */
    @POST("/v1/devices/{registration_id}/create_file_session")
    Models.ApiResponse<Models.CreateFileStreamResponse> createFileSession(
                                                                      @Query("api_key") String api_key,
                                                                      @Path("registration_id") String registration_id,
                                                                      @Query("client_type") String client_type,
                                                                      @Query("clip_name") String clip_name,
                                                                      @Query("md5_sum") String md5_sum,
                                                                      @Query("suppress_response_codes") String suppress);

    /**
     * Several events are deleted in one call; their IDs are joined into the single event_ids
     * string.
     */
    @DELETE("/v1/devices/{registration_id}/events")
    retrofit.client.Response deleteTimelineEvents(
            @Path("registration_id") String mac,
            @Query("api_key") String token,
            @Query("event_ids") String eventIds,
            @Query("include_child_events") boolean includeChildEvents
    );

    /**
     * Api's Gson uses DeviceScheduleDeserialize for the schedule, so a data value that is not a
     * JSON object, or that fails to parse, comes back as a null schedule instead of throwing.
     */
    @GET("/v1/devices/{registration_id}/schedule.json")
    Models.ApiResponse<Models.DeviceSchedule> getDeviceSchedule(@Query("api_key") String token, @Path("registration_id") String id);

    /**
     * The schedule is sent as a JSON body.
     */
    @POST("/v1/devices/schedule.json")
    Models.ApiResponse<String> submitDeviceSchedule(@Query("api_key") String token, @Body Models.DeviceScheduleSubmit deviceSchedule);

    /**
     * Sets one setting per call as a key and value pair, with entity_code and entity_type naming
     * its target and every argument sent as a query parameter.
     */
    @POST("/v1/device_settings")
    Models.ApiResponse<Models.DeviceSettingData> setDeviceSettings(@Query("api_key") String token,
                                                            @Query("entity_code") String device_id,
                                                            @Query("key") String setting_name,
                                                            @Query("value") String settings_value,
                                                            @Query("entity_type") String entity_type,
                                                            @Query("suppress_response_codes") String suppress_response_codes
                                                            );
}
