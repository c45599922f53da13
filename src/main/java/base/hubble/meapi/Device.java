/*
 * Gives callers one static method per device operation of the remote API. Each method builds the
 * matching request object from its arguments and returns what that request's getResponse() yields,
 * except sendLocalCommand, which uses getHttpResponse and wraps the raw reply itself. No state is
 * kept between calls. Most methods take the account API key first, while the talkback start and
 * stop calls take a session key instead. Failures are not caught here; SocketTimeoutException and
 * MalformedURLException are both IOException subtypes, so one IOException handler covers every
 * declared throw.
 */
package base.hubble.meapi;

import base.hubble.meapi.device.AddNewDeviceRequest;
import base.hubble.meapi.device.AddNewDeviceResponse;
import base.hubble.meapi.device.CamListRequest;
import base.hubble.meapi.device.CamListResponse;
import base.hubble.meapi.device.ChangeCamNameRequest;
import base.hubble.meapi.device.ChangeVersionFWRequest;
import base.hubble.meapi.device.CheckExistRequest;
import base.hubble.meapi.device.CheckExistResponse;
import base.hubble.meapi.device.CheckSensorOnlineRequest;
import base.hubble.meapi.device.CheckStatusRequest;
import base.hubble.meapi.device.CheckStatusResponse;
import base.hubble.meapi.device.CloseSessionRequest;
import base.hubble.meapi.device.CloseSessionResponse;
import base.hubble.meapi.device.CreateSessionKeyRequest;
import base.hubble.meapi.device.CreateSessionKeyRequest2;
import base.hubble.meapi.device.CreateSessionKeyRequest3;
import base.hubble.meapi.device.CreateSessionKeyResponse;
import base.hubble.meapi.device.CreateSessionKeyResponse2;
import base.hubble.meapi.device.CreateSessionKeyResponse3;
import base.hubble.meapi.device.CreateTalkbackSessionRequest;
import base.hubble.meapi.device.CreateTalkbackSessionResponse;
import base.hubble.meapi.device.DeleteEventRequest;
import base.hubble.meapi.device.DeleteRequest;
import base.hubble.meapi.device.GetCameraInfoRequest;
import base.hubble.meapi.device.GetCameraInfoResponse;
import base.hubble.meapi.device.GetRecordedVideosRequest;
import base.hubble.meapi.device.GetRecordedVideosResponse;
import base.hubble.meapi.device.GetTimelineEventsRequest;
import base.hubble.meapi.device.GetTimelineEventsResponse;
import base.hubble.meapi.device.IsAvailableRequest;
import base.hubble.meapi.device.IsAvailableResponse;
import base.hubble.meapi.device.JobStatusRequest;
import base.hubble.meapi.device.JobStatusResponse;
import base.hubble.meapi.device.SendCommandRequest;
import base.hubble.meapi.device.SendCommandResponse;
import base.hubble.meapi.device.Setting;
import base.hubble.meapi.device.SettingRequest;
import base.hubble.meapi.device.SettingResponse;
import base.hubble.meapi.device.StartTalkbackRequest;
import base.hubble.meapi.device.StartTalkbackResponse;
import base.hubble.meapi.device.StopTalkbackRequest;
import base.hubble.meapi.device.StopTalkbackResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * All members are static and there are no fields, so callers use the class without creating an
 * instance.
 */
public class Device {

    //timeline

    public static GetTimelineEventsResponse getTimelineEvents(String apiKey, String regId) throws SocketTimeoutException, MalformedURLException, IOException {
        // Sends only the key and registration id. The seven-argument overload below adds
        // before_start_time, event_code, alerts, page and size, and both return
        // GetTimelineEventsResponse.
        return new GetTimelineEventsRequest(apiKey, regId).getResponse();
    }

    public static CheckStatusResponse checkStatus(String apiKey, String regId) throws SocketTimeoutException, MalformedURLException, IOException {
        return new CheckStatusRequest(apiKey, regId).getResponse();
    }

    /**
     * Returns the same CheckStatusResponse type as checkStatus but goes through a different
     * request class, so both results can be read with the same code.
     */
    public static CheckStatusResponse checkSensorOnline(String apiKey, String regId) throws SocketTimeoutException, MalformedURLException, IOException {
        return new CheckSensorOnlineRequest(apiKey, regId).getResponse();
    }

    public static CheckExistResponse checkCameraExistsInAccount(String apiKey, String regId) throws SocketTimeoutException, MalformedURLException, IOException {
        return new CheckExistRequest(apiKey, regId).getResponse();
    }

    public static GetTimelineEventsResponse getTimelineEvents(String apiKey, String regId,
            String before_start_time, String event_code, String alerts, int page, int size)
            throws SocketTimeoutException, MalformedURLException, IOException {
        // page and size go through unchecked, so a negative or zero value reaches the request as
        // the caller gave it.
        return new GetTimelineEventsRequest(apiKey, regId, before_start_time, event_code, alerts, page, size).getResponse();
    }

    //generic
    public static AddNewDeviceResponse registerDevice(String apiKey, String name, String regID, String mode, String fwVersion,
                                                      String timezone) throws SocketTimeoutException, MalformedURLException, IOException {
        // Every value, including the timezone, is passed as a String. The three registration calls
        // differ only in which AddNewDeviceRequest constructor they use: six, seven or eight
        // arguments.
        return new AddNewDeviceRequest(apiKey, name, regID, mode, fwVersion, timezone).getResponse();
    }

    public static AddNewDeviceResponse registerSensorDevice(String apiKey, String name, String regID, String mode, String fwVersion,
                                                            String timezone, String parentId) throws SocketTimeoutException, MalformedURLException, IOException {
        // parentId fills the seventh position, and no constructor used here takes both a parent id
        // and host network values. Through this class, a sensor cannot also be given host_ssid and
        // host_router.
        return new AddNewDeviceRequest(apiKey, name, regID, mode, fwVersion, timezone, parentId).getResponse();
    }

    public static AddNewDeviceResponse registerDevice(String apiKey, String name, String regID, String mode, String fwVersion,
                                                      String timezone, String host_ssid, String host_router) throws SocketTimeoutException, MalformedURLException, IOException {
        // host_ssid and host_router share their names with the host_ssid and host_router keys that
        // SerializableDeviceProfile reads.
        return new AddNewDeviceRequest(apiKey, name, regID, mode, fwVersion, timezone, host_ssid, host_router).getResponse();
    }

    //List
    public static CamListResponse getOwnCamList(String apiKey) throws MalformedURLException, SocketTimeoutException, IOException {
        // The three list calls share CamListRequest and differ only in the CamListType value: OWN,
        // PUBLIC or SHARED.
        return new CamListRequest(apiKey, CamListRequest.CamListType.OWN).getResponse();
    }

    public static CamListResponse getPublicCamList(String apiKey) throws MalformedURLException, SocketTimeoutException, IOException {
        return new CamListRequest(apiKey, CamListRequest.CamListType.PUBLIC).getResponse();
    }

    public static CamListResponse getSharedCamList(String apiKey) throws MalformedURLException, SocketTimeoutException, IOException {
        return new CamListRequest(apiKey, CamListRequest.CamListType.SHARED).getResponse();
    }

    //SendCommandRequest
    public static SendCommandResponse sendCommand(String apiKey, String deviceID, String cmd) throws MalformedURLException, SocketTimeoutException, IOException {
        // The only call in this class that inspects a response before returning it. The response
        // goes back to the caller even when it is null.
        SendCommandResponse response = new SendCommandRequest(apiKey, deviceID, cmd).getResponse();
        logResponse(response);
        return response;
    }

    /**
     * Checks the response, then its data block, stopping at the first null. A null response or
     * absent data therefore never throws here, and sendCommand still returns normally.
     */
    private static void logResponse(SendCommandResponse response) {
        if (response != null) {
            SendCommandResponse.SendCommandResponseData data = response.getSendCommandResponseData();
            if (data != null) {
                data.getDevice_response();
            }
        }
    }

    public static SendCommandResponse sendLocalCommand(String localInetAddress, String cmd) throws MalformedURLException, SocketTimeoutException, IOException {
        // Sends to a local address with no API key and takes the raw HttpResponse from
        // getHttpResponse rather than getResponse. The SendCommandResponse is then built from the
        // command string plus that reply, and logResponse is not applied.
        HttpResponse response = new SendCommandRequest(localInetAddress, cmd).getHttpResponse();
        return new SendCommandResponse(cmd, response);
    }

    //CreateSessionKeyRequest

    public static CreateSessionKeyResponse getSessionKey(String apiKey, String deviceID, String client_type) throws MalformedURLException, SocketTimeoutException, IOException {
        // The three session-key calls each pair a numbered request type with a matching response
        // type. The 2 variant has a further overload below that adds the client's NAT address and
        // port.
        return new CreateSessionKeyRequest(apiKey, deviceID, client_type).getResponse();
    }

    public static CreateSessionKeyResponse2 getSessionKey2(String apiKey, String deviceID, String client_type) throws MalformedURLException, SocketTimeoutException, IOException {
        return new CreateSessionKeyRequest2(apiKey, deviceID, client_type).getResponse();
    }

    public static CreateSessionKeyResponse3 getSessionKey3(String apiKey, String deviceID, String client_type) throws MalformedURLException, SocketTimeoutException, IOException {
        return new CreateSessionKeyRequest3(apiKey, deviceID, client_type).getResponse();
    }

    /**
     * client_nat_port is a plain int passed on without a range check, so out-of-range values reach
     * the request unchanged.
     */
    public static CreateSessionKeyResponse2 getSessionKey2(String apiKey, String deviceID, String client_type, String client_nat_ip, int client_nat_port) throws MalformedURLException, SocketTimeoutException, IOException {
        return new CreateSessionKeyRequest2(apiKey, deviceID, client_type, client_nat_ip, client_nat_port).getResponse();
    }

    //JobStatusRequest
    public static JobStatusResponse getJobStatus(String apiKey, String jobId) throws MalformedURLException, SocketTimeoutException, IOException {
        // Unlike most calls here, this one takes no device identifier, only the job id.
        return new JobStatusRequest(apiKey, jobId).getResponse();
    }

    //DeleteRequest
    public static SimpleJsonResponse delete(String apiKey, String deviceID) throws MalformedURLException, SocketTimeoutException, IOException {
        // Both delete calls return SimpleJsonResponse, not the JsonResponse that the rename and
        // firmware calls below return.
        return new DeleteRequest(apiKey, deviceID).getResponse();
    }

    public static SimpleJsonResponse deleteEvents(String apiKey, String deviceID, String event_id_list) throws MalformedURLException, SocketTimeoutException, IOException {
        // event_id_list is one String passed as given; this class does no splitting or joining of
        // ids.
        return new DeleteEventRequest(apiKey, deviceID, event_id_list).getResponse();
    }


    //ChangeCamNameRequest
    public static JsonResponse changeCameraName(String apiKey, String deviceID, String newCameraName) throws MalformedURLException, SocketTimeoutException, IOException {
        // changeCameraName and changeBasicInfo share ChangeCamNameRequest. The three-argument
        // constructor gets only the new name, while changeBasicInfo's eight-argument one also gets
        // mode, firmware version, timezone and host network values.
        return new ChangeCamNameRequest(apiKey, deviceID, newCameraName).getResponse();
    }

    public static JsonResponse changeVersionFW(String apiKey, String deviceID, String versionFW) throws MalformedURLException, SocketTimeoutException, IOException {
        // Uses its own ChangeVersionFWRequest but returns the same JsonResponse type as the rename
        // calls.
        return new ChangeVersionFWRequest(apiKey, deviceID, versionFW).getResponse();
    }

    public static JsonResponse changeBasicInfo(String apiKey, String deviceID, String newCameraName, String mode, String fwVersion, String timezone, String hostssid, String hostrouter) throws MalformedURLException, SocketTimeoutException, IOException {
        return new ChangeCamNameRequest(apiKey, deviceID, newCameraName, mode, fwVersion, timezone, hostssid, hostrouter).getResponse();
    }

    //SettingRequest
    public static SettingResponse updateSettings(String apiKey, String deviceID, Setting settings) throws MalformedURLException, SocketTimeoutException, IOException {
        // The whole Setting object is handed to the request in one call, with no per-field
        // handling here.
        return new SettingRequest(apiKey, deviceID, settings).getResponse();
    }

    public static GetCameraInfoResponse getCameraInfo(String apiKey, String mac) throws SocketTimeoutException, MalformedURLException, IOException {
        // From here on, the device is named by a parameter called mac rather than deviceID or
        // regId. The value goes straight to the request, so callers must pass whatever form each
        // request class expects.
        return new GetCameraInfoRequest(apiKey, mac).getResponse();
    }

    public static IsAvailableResponse isAvailable(String apiKey, String mac) throws SocketTimeoutException, MalformedURLException, IOException {
        return new IsAvailableRequest(apiKey, mac).getResponse();
    }

    public static CloseSessionResponse closeSession(String apiKey, String mac, String channelID) throws SocketTimeoutException, MalformedURLException, IOException {
        // channelID is passed beside mac, so the caller must already know which channel to close.
        return new CloseSessionRequest(apiKey, mac, channelID).getResponse();
    }

    public static GetRecordedVideosResponse getRecordedVideos(String apiKey, String mac, String event) throws SocketTimeoutException, MalformedURLException, IOException {
        // The event string is forwarded as given; no check or parsing happens here.
        return new GetRecordedVideosRequest(apiKey, mac, event).getResponse();
    }

    public static CreateTalkbackSessionResponse createTalkbackSession(String apiKey, String mac) throws SocketTimeoutException, MalformedURLException, IOException {
        // Keyed by apiKey and mac like the calls above, unlike the two talkback calls that follow.
        return new CreateTalkbackSessionRequest(apiKey, mac).getResponse();
    }

    public static StartTalkbackResponse startTalkback(String session_key, String stream_id) throws SocketTimeoutException, MalformedURLException, IOException {
        // Takes session_key and stream_id instead of an API key. Nothing here links them to
        // createTalkbackSession, so the caller supplies both values.
        return new StartTalkbackRequest(session_key, stream_id).getResponse();
    }

    public static StopTalkbackResponse stopTalkback(String session_key, String stream_id) throws SocketTimeoutException, MalformedURLException, IOException {
        // Mirrors startTalkback with the same two arguments, but uses its own request and response
        // types.
        return new StopTalkbackRequest(session_key, stream_id).getResponse();
    }


}
