package com.jalbebex.devicecommunication

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log

import com.google.common.util.concurrent.ListenableFuture
import com.jalbebex.actors.Actor
import com.jalbebex.actors.ActorExecutionException
import com.localytics.android.Localytics

import impl.hubble.CameraAvailabilityManager

import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import retrofit.RetrofitError

/**
 * A singleton device service that can be used device locator and factory.
 *
 * @see DeviceLocator
 * @see DeviceFactory
 */
object  DeviceSingleton : Actor() {

	private val TAG = DeviceSingleton::class.java.simpleName

	var locator: DeviceLocator? = null

	var factory: DeviceFactory? = null

	private var mDevices: MutableList<Device>? = null

	private var context: Context? = null

	/** Holder of new device while new device being added. Maintain life-cycle of temp device. */
	private var tempDeviceHolder: Device? = null

	/**
	 * @see tempDeviceHolder
	 */
	public fun getTempDevice(): Device? {
		return tempDeviceHolder
	}

	/**
	 * @see tempDeviceHolder
	 */
	public fun removeTempDevice() {
		tempDeviceHolder = null
	}

	/**
	 * Stores the currently selected device.
	 */
	var selectedDevice: Device? = null

	/**
	 * Prevent exception from killing [DeviceSingleton].
	 *
	 * Server errors are tagged on Localytics.
	 */
	override fun rescue(error: ActorExecutionException) {
		val exception = error.innerException
		// Server errors are logged and tagged but not rethrown, so the actor keeps running. All
		// other errors go to the base handling.
		if (exception is RetrofitError) {
			Log.e(TAG, Log.getStackTraceString(exception))
			Localytics.integrate(context)
			val values = HashMap<String, String>()
			values.put("Reason", exception.message ?: "")
			Localytics.tagEvent("Server Error", values)
		} else {
			super.rescue(error)
		}
	}

	override fun receive(m: Any?): Any? {
		return when (m) {
			is UpdateDeviceList -> {
				if (factory != null) {
					// With no list in memory the factory loads one. A cached request then returns
					// the held list as it is, and a non-cached one syncs it through the factory.
					val list: MutableList<Device> = if (mDevices == null) {
						factory!!.getDevices(m.fromCache)?.toMutableList() ?: mutableListOf()
					} else if (m.fromCache) {
						Log.d(TAG, "UpdateDeviceList FromCache=TRUE")
						mDevices!!
					} else {
						Log.d(TAG, "UpdateDeviceList FromCache=FALSE")
						factory!!.sync(mDevices!!).toMutableList()
					}

					mDevices = list
					Log.d(TAG, "UpdateDeviceList skip check avail locally")
				}
				null
			}
			is ReloadDeviceList -> {
				if (factory != null) {
					val deviceList = factory?.getDevices(m.fromCache)
					// A null result keeps the previous list instead of clearing it.
					if (deviceList != null) {
						mDevices = deviceList.toMutableList()
					}
					// Flags are only ever set to true here, never cleared.
					Log.d(TAG, "ReloadDeviceList ->> check avail locally")
					if (mDevices != null) {
						for (device in mDevices !!) {
							if (context != null) {
								if (CameraAvailabilityManager.getInstance()
											.isCameraInSameNetwork(context, device)) {
									device.setIsAvailableLocally(true)
								}
							} else {
								Log.d(TAG, "ReloadDeviceList ->> context is NULL !!!")
							}
						}
					}
				}
				null
			}
			else -> Unit
		}
	}

	data class UpdateDeviceList(val fromCache: Boolean)

	private data class ReloadDeviceList(val fromCache: Boolean)

	/**
	 * Returns the list of devices stored in memory. If no list exists yet,
	 * it is loaded through [UpdateDeviceList] first.
	 *
	 * The list might not be up-to-date. You should call [update] and use the [ListenableFuture]
	 * to be current.
	 *
	 * @return the list of devices that are stored in memory.
	 */
	public fun getDevices(): List<Device> {
		if (mDevices == null)
			/**
			 * Blocks the caller until the actor has handled the load. If the factory is still
			 * null, the list stays null and a new empty list is returned on every call, so nothing
			 * added to it is kept.
			 */
			this.send(UpdateDeviceList(true)).get()
		return mDevices ?: ArrayList<Device>()
	}

	/** Get only devices are online. */
	public fun getOnlineDevices(): List<Device> {
		return getDevices().filter { it.profile.isAvailable }
	}

	public fun remove(device: Device) {
		device.profile.delete()
		// Throws if init has not been called.
		mDevices = factory!!.getDevices(true)?.toMutableList()
	}

	/** Remove a [Device] by it's registrationId. */
	public fun remove(registrationId: String) {
		val device = getDeviceByRegId(registrationId)
		if (device != null)
			device.profile.delete()
		mDevices = factory!!.getDevices(true)?.toMutableList()
	}

	/** Add temporary device  */
	public fun addTempDevice(device: Device) {
		// Held in tempDeviceHolder; added to the list only once a list has been loaded.
		tempDeviceHolder = device
		mDevices?.add(device)
	}

	/**
	 * Refresh the device list and get back a [ListenableFuture] to update your views.
	 *
	 * @param fromCache true to use cache and false to get the list from server.
	 */
	public fun update(fromCache: Boolean): ListenableFuture<UpdateDeviceList> {
		return this.send(UpdateDeviceList(fromCache)) as ListenableFuture<UpdateDeviceList>
	}

	/** Update the device list, blocking the current thread for up to 60 seconds. */
	public fun updateBlocked(fromCache: Boolean) {
		try {
			// Waits at most 60000 ms. Every failure, including a timeout, is only printed, so the
			// caller cannot tell it apart from success.
			this.send(UpdateDeviceList(fromCache)).get(60000, TimeUnit.MILLISECONDS)
		} catch (e: InterruptedException) {
			e.printStackTrace()
		} catch (e: TimeoutException) {
			e.printStackTrace()
		} catch (e: ActorExecutionException) {
			e.printStackTrace()
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Reload the whole device list.
	 */
	public fun reload(fromCache: Boolean) {
		// Returns without waiting for the reload.
		this.send(ReloadDeviceList(fromCache))
	}

	/**
	 * Initialize your singleton instance.
	 *
	 * @param apiKey your api key.
	 * @param context the context used by the factory, locator and connectivity checks.
	 */
	public fun init(apiKey: String, context: Context) {
		this.context = context
		this.factory = DeviceFactory(apiKey, context)
		this.locator = DeviceLocator(context)
	}

	/** Clear the devices list. */
	public fun clearDevices() {
		mDevices?.clear()
	}

	public fun getDeviceByRegId(regId: String?): Device? {
		return if (regId != null) getDevices().find { it.profile.registrationId == regId } else null
	}

	public fun getDeviceByMAC(mac: String?): Device? {
		// MAC matching ignores case, while the registration id and name lookups are exact.
		return if (mac != null) getDevices().find { it.profile.macAddress.equals(mac, true) } else null
	}

	public fun getDeviceByName(name: String?): Device? {
		return if (name != null) getDevices().find { it.profile.name == name } else null
	}

	/** Check if there is Internet access. */
	public fun isConnected(): Boolean {
		if (context != null) {
			val cm = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			val nm = cm.activeNetworkInfo

			// False both when no network is active and when init has not supplied a context.
			return nm?.isConnectedOrConnecting ?: false
		}

		return false
	}

	/**
	 * Check if F86 available in Device List or not.
	 */

	public fun isF86inList(): Boolean {

		// Reads only the in-memory list and never triggers a load, so it returns false before the
		// first update.
		if (mDevices != null) {
			mDevices?.forEach { d ->

				if (d.profile.registrationId.startsWith("010086")) {

					return true
				}
			}
		}
		return false
	}

	/**
	 * Check if Open Sensor available in Device List or not.
	 */

	public fun isOpenSensorinList(): Boolean {

		if (mDevices != null) {
			mDevices?.forEach { d ->

				if (d.profile.registrationId.startsWith("070004")) {

					return true
				}
			}
		}
		return false
	}

	fun updateDevice(device: Device) {
		Log.i(TAG, "DeviceSingletone, updating device: ${device.profile.registrationId}, ip: ${device.profile.deviceLocation.localIP}")
		var newDevice = factory!!.build(device.profile)
		newDevice.profile.deviceLocation.save()
		newDevice.profile.save()

		// The rebuilt device is appended at the end, so its position in the list changes.
		mDevices?.remove(device)
		// The selection moves to the rebuilt device when the registration ids match, ignoring
		// case.
		if (newDevice.profile.registrationId.equals(selectedDevice?.profile?.registrationId, true)) {
			Log.i(TAG, "Update selected device...")

			selectedDevice = newDevice
		}
		mDevices?.add(newDevice)
		Log.i(TAG, "DeviceSingletone, update device: ${device.profile.registrationId} DONE, ip: ${device.profile.deviceLocation.localIP}")

	}
}
