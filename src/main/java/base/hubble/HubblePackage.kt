package base.hubble

import base.hubble.database.DeviceProfile
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

val TAG = "EventLog"

/**
 * The callback runs when the response carries a non-null event list; a failure gives it an empty
 * list, so the caller's page load ends either way.
 */
fun getTimelineEvents(apiKey: String?, page: Int, count: Int, callback: (List<Models.TimelineEvent>) -> Unit) {
        // The page is sent one higher, so page 0 requests page 1; getTimelineForDevice passes its
        // page unchanged.
        Api.getInstance().getService().getTimelineEvents(
                apiKey,
                null,
                null,
                null,
                page + 1,
                count,
                object : Callback<Models.ApiResponse<Models.TimelineEventList>> {
                    override fun failure(error: RetrofitError?) {
                        callback.invoke(emptyList())
                    }

                    override fun success(t: Models.ApiResponse<Models.TimelineEventList>?,
                                         response: Response?) {
                        t?.data?.events?.let { callback.invoke(it) }
                    }
                })

    }

fun getTimelineForDevice(apiKey: String?, device: DeviceProfile?, page: Int, count: Int,
                         callback: (List<Models.TimelineEvent>) -> Unit
) {

        // A null device sends a null registration id.
        Api.getInstance().getService().getTimelineEventsForDevice(
                device?.registrationId,
                apiKey,
                null,
                null,
                null,
                page,
                count,
                true,
                object : Callback<Models.ApiResponse<Models.TimelineEventList>> {
                    override fun failure(error: RetrofitError?) {
                        callback.invoke(emptyList())
                    }

                    override fun success(t: Models.ApiResponse<Models.TimelineEventList>?,
                                         response: Response?) {
                        t?.data?.events?.let { callback.invoke(it) }
                    }
                })

    }

/**
 * A refusal (Retrofit throws for any status but 2xx) returns the server's response; any other
 * exception from the delete call is caught and null is returned instead.
 */
fun deleteTimelineEvent(deviceId: String?, apiKey: String?, eventIds: String?) =
    try {
        Api.getInstance().service
            .deleteTimelineEvents(deviceId, apiKey, eventIds, true)
    } catch (e: RetrofitError) {
        e.response
    } catch (e: Exception) {

        null
    }
