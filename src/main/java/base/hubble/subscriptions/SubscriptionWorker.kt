/*
 * Answers actor messages about cloud subscriptions, free trials, device profiles and motion-video
 * recording for one device. Each message type picks a branch. Cloud branches call the Api service
 * with apiKey and the message's device registration id. Recording commands go to the device given
 * at construction. Most failures come back as a value the caller must check: null, an empty list,
 * false, or an error text.
 */
package base.hubble.subscriptions

import android.util.Log

import base.hubble.Api

import com.jalbebex.actors.Actor
import com.jalbebex.devicecommunication.Device

import org.json.JSONObject

import retrofit.RetrofitError
import retrofit.mime.TypedByteArray

class SubscriptionWorker constructor(val apiKey: String, val device: Device) : Actor() {
    /**
     * The reply type depends on the branch: free-trial data, a DeviceSubscription, a plan list, a
     * Boolean, a profile, or for the SD-card and free-trial branches null on success and a message
     * string on failure.
     */
    override fun receive(m: Any?): Any? {
        return if(m is CheckFreeTrialStatus) {
            try {
                Api.getInstance().getService().getFreeTrialInfo(apiKey, m.device.registrationId)!!.data
            } catch (e: Exception) {
                null
            }
        } else if(m is CheckSubscriptionStatus) {

            val deviceSubscriptions = try {
                Api.getInstance().getService().getDeviceSubscriptions(apiKey)!!.data.devices
            } catch (e: Exception) {
                // A failed fetch counts as having no subscriptions, so the search below finds
                // nothing and the reply is null.
                listOf<DeviceSubscription>()
            }

            // First subscription whose registration id matches the requested device
            var deviceSubscription: DeviceSubscription? = null
            for (aDeviceSubscription in deviceSubscriptions) {
                if (aDeviceSubscription.registrationId == m.device.registrationId) {
                    deviceSubscription = aDeviceSubscription
                    break
                }
            }
            deviceSubscription
        } else if(m is GetUserSubscription){
            try {
                Api.getInstance().getService().getUserSubscriptions(apiKey)!!.data.plans
            } catch (e: Exception) {
                null
            }
        }

        else if(m is EnableMotionVideoRecording) {
            try {
                // The steps run in order inside one try, so if any command or the cloud call
                // throws, the later steps are skipped and the reply is false. Storage mode "0" is
                // written to the cloud only for profiles that support SD-card access.
                device.sendCommandGetSuccess("set_motion_area&grid=1x1&zone=00", null, null)
                device.sendCommandGetSuccess("set_recording_parameter", "11", null)
                if (device.profile.doesSupportSDCardAccess()) {
                    Api.getInstance().service.setDeviceSettings(
                            apiKey,
                            m.device.registrationId,
                            "storage_mode",
                            "0",
                            "device",
                            "1")
                }
                true
            }   catch(e: Exception){
                false;
            }
        } else if(m is DisableMotionVideoRecording) {
            try {
                // The reply is the command's own success flag, or false if it throws.
                device.sendCommandGetSuccess("set_recording_parameter", "01", null)
            }   catch(e: Exception){
                false;
            }
        } else if(m is EnableMotionVideoRecordingOnSDCard) {
            try {
                val ret =  Api.getInstance().getService().setDeviceSettings(apiKey, m.device.registrationId, "storage_mode", "1", "device", "1")
                // The device command is sent only after the cloud setting reports "200". Otherwise
                // the server message becomes the result, and null means success; a device that
                // refuses the command gives "".
                if (ret.getStatus() == "200") {
                    // Successfully enabled for sd card recoding through cloud, need to enable through device command
                    Log.i("mbp", "Call set device settings ok")
                    if (device.sendCommandGetSuccess("set_recording_parameter", "11", null)) null else ""
                } else {
                    Log.i("mbp", "Call set device SETTINGS failed." + ret.getMessage());
                    ret.getMessage()
                }
            }
            catch(e: RetrofitError)  {
                // For an error reply with a body, the bytes are read as text and its JSON
                // "message" field is returned. For example, a body of {"message":"expired"} gives
                // "expired". Text that is not JSON is returned raw, and no body gives "".
                if (e.response != null && e.response.body != null) {
                    val errorBody = e.response.body as TypedByteArray
                    val bos = errorBody.bytes
                    val responseText = String(bos)

                    try {
                       JSONObject(responseText).get("message")
                    }catch (e: Exception) {
                        responseText
                    }
                }  else {
                    ""
                }
            }
        } else if(m is ApplyFreeTrialToDevice) {
          try{
                val ret = Api.getInstance().service.applyFreeTrial(apiKey, m.device.registrationId)
                // Any status from 200 to 299 counts as success and replies null; any other status
                // replies with the response reason.
                if(ret.status in 200..299) {
                    null
                } else {
                    ret.reason;
                }

            } catch(e:RetrofitError) {
             if (e.response != null && e.response.body != null) {
                    val errorBody = e.response.body as TypedByteArray
                    val bos = errorBody.bytes
                        val responseText = String(bos)

                        try {
                            // These returns leave receive directly with the same error text the
                            // SD-card branch builds: the JSON message, the raw body, or "".
                            return JSONObject(responseText).get("message")
                        }catch (e: Exception) {
                            return responseText;
                        }
                    }  else {
                        return ""
                    }

            }
        } else if(m is GetSerializableDeviceProfile) {
            try{
                // Any failure while fetching the profile replies null.
                Api.getInstance()!!.getService().getDeviceProfile(apiKey, m.device.registrationId).data
            } catch(e: Exception){
                null
            }
        } else {
            // Messages without a branch here are not handled, so they answer null.
            null
        }
    }

    companion object {
        var TAG = "SubscriptionWorker"
    }
}
