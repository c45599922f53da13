/*
 * Tracks the registration ids picked for p2p live streaming, persisted as a JSON string list in
 * the app settings, alongside one in-memory P2pSessionSummary per id for analytics.
 * updateSelectedClients rebuilds both from scratch; P2pStreamTask later checks membership with
 * doesClientExist and fetches a summary with getSessionSummary to fill in and send. Changes to the
 * id list run under one write lock, and the summary list has its own fair read/write lock. Summary
 * getters return the stored objects, so callers edit the instances held here.
 */
package com.jalbebex.p2p;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devicecommunication.Device;
import com.jalbebex.devicecommunication.DeviceSingleton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class keeps record of currently selected registration ids
 * for p2p live video streaming.
 */
public class SelectedP2pClients {
	/**
	 * Used as the initial list capacity, as the bound in isFull and as P2pService's selection limit.
	 */
	public static final int MAX_SELECTED_CLIENTS = 10;
	/**
	 * Settings key under which the selected ids are stored as a JSON array of strings.
	 */
	public static final String PREFS_SELECTED_P2P_CLIENTS = "com_jalbebex_p2p_selected_p2p_clients";

	private final static String TAG = "HubbleApplication";
	private static final Gson sGson = new Gson();

	/*
	 * Use it for Read / Write operation
	 */
	private static ReentrantReadWriteLock mRwl = new ReentrantReadWriteLock(true);
	private static ReentrantReadWriteLock.ReadLock mRl = mRwl.readLock();
	private static ReentrantReadWriteLock.WriteLock mWl = mRwl.writeLock();
	/**
	 * A separate fair lock for the summary list; no method here holds it together with mWl, and
	 * fairness grants it in arrival order.
	 */
	private static ReentrantReadWriteLock mSessionSummaryLock = new ReentrantReadWriteLock(true);
	/**
	 * Summaries live in memory only, while the selected ids are persisted as JSON in the app settings.
	 */
	private static List<P2pSessionSummary> mP2pSessionSummaries = new ArrayList<P2pSessionSummary>();

	/**
	 * Reads, changes and writes back the stored JSON under the write lock, so two concurrent adds
	 * do not drop each other's id. Empty ids and ids already present (case-sensitive) are ignored;
	 * exceptions are printed and the lock is still released.
	 */
	public static void addSelectedP2pClient(String registrationId){
		if (!TextUtils.isEmpty(registrationId)) {
			// lock it before processing read / write here
			mWl.lock();
			try {
				List<String> selectedClients = getSelectedClients();
				if (selectedClients != null && !selectedClients.contains(registrationId)){
					Log.d(TAG, "Add cient " + registrationId + " to list");
					selectedClients.add(registrationId);
					HubbleApplication.AppConfig.putString(PREFS_SELECTED_P2P_CLIENTS, sGson.toJson(selectedClients));
				} else {
					Log.d(TAG, "Registration id is already exist");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// unlock it here
				mWl.unlock();
			}
		}
	}

	/**
	 * An existing summary gets its device fields refreshed; otherwise a new one is appended. If no
	 * device is found, model and versions stay as they were, or null for a new summary. Calls run
	 * one at a time, so two calls for one new id append one summary.
	 */
	public static synchronized void addSessionSummary(String registrationId){
		if (!TextUtils.isEmpty(registrationId)) {
			// The lookup takes and releases the read lock before the write lock below is taken; a
			// ReentrantReadWriteLock cannot upgrade a held read lock, so nesting them would block.
			P2pSessionSummary p2pSessionSummary = getSessionSummary(registrationId);
			if (p2pSessionSummary != null){
				Log.d(TAG, "Session summary for: " + registrationId + ", is existed -> update it");
				Device device = DeviceSingleton.INSTANCE.getDeviceByRegId(registrationId);
				if (device != null) {
					p2pSessionSummary.setCameraModel(device.getProfile().getModelId());
					p2pSessionSummary.setFwVersion(device.getProfile().getFirmwareVersion());
					p2pSessionSummary.setP2pVersion(device.getProfile().getDeviceAttributes().getP2pProtocol());
				}
				// The object is already in the list, so this stores it again at its own index.
				updateSessionSummary(p2pSessionSummary);
			} else {
				mSessionSummaryLock.writeLock().lock();
				try {
					p2pSessionSummary = new P2pSessionSummary();
					p2pSessionSummary.setRegistrationId(registrationId);

					Device device = DeviceSingleton.INSTANCE.getDeviceByRegId(registrationId);
					if (device != null) {
						p2pSessionSummary.setCameraModel(device.getProfile().getModelId());
                        p2pSessionSummary.setFwVersion(device.getProfile().getFirmwareVersion());
                        p2pSessionSummary.setP2pVersion(device.getProfile().getDeviceAttributes().getP2pProtocol());
					}

					mP2pSessionSummaries.add(p2pSessionSummary);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// unlock it here
					mSessionSummaryLock.writeLock().unlock();
				}
			}
		} 
	}

	/**
	 * Clears the stored ids and all summaries first, then adds each non-empty id in order;
	 * duplicates in the input are skipped by the add. A null or empty list leaves both cleared.
	 */
	public static void updateSelectedClients(List<String> selectedRegIds){
		clearSelectedClients();
		clearSessionSummaries();

		if (selectedRegIds != null && selectedRegIds.size() > 0) {
			for (String regId : selectedRegIds) {
				if (!TextUtils.isEmpty(regId)) {
					SelectedP2pClients.addSelectedP2pClient(regId);
					SelectedP2pClients.addSessionSummary(regId);
				}
			}
		}
	}

	/**
	 * Replaces the first entry whose registration id matches ignoring case; if none matches, or
	 * the new summary has no id, nothing is added.
	 */
	public static void updateSessionSummary(P2pSessionSummary newP2pSessionSummary){
		if (newP2pSessionSummary != null) {
			mSessionSummaryLock.writeLock().lock();
			try {
				int selectedIndex = -1;
				if (mP2pSessionSummaries != null && mP2pSessionSummaries.size() > 0) {
					for (int idx = 0; idx < mP2pSessionSummaries.size(); ++idx) {
						P2pSessionSummary oldP2pSessionSummary = mP2pSessionSummaries.get(idx);
						if (oldP2pSessionSummary != null 
								&& !TextUtils.isEmpty(newP2pSessionSummary.getRegistrationId()) 
								&& newP2pSessionSummary.getRegistrationId().equalsIgnoreCase(oldP2pSessionSummary.getRegistrationId())) {
							selectedIndex = idx;
							break;
						}
					}
				}

				// set value
				if (selectedIndex >= 0) {
					mP2pSessionSummaries.set(selectedIndex, newP2pSessionSummary);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// unlock here
				mSessionSummaryLock.writeLock().unlock();
			}
		}
	}

	/**
	 * Takes no lock itself; each call parses a fresh list from settings, so changing the result
	 * has no effect until it is written back. With nothing stored it returns an empty list, and
	 * malformed JSON makes Gson throw.
	 */
	public static List<String> getSelectedClients() {
		List<String> selectedClients = null;
		String selectedClientsStr = HubbleApplication.AppConfig.getString(PREFS_SELECTED_P2P_CLIENTS, null);
		if (!TextUtils.isEmpty(selectedClientsStr)) {
			Type stringType = new TypeToken<List<String>>(){}.getType();
			selectedClients = sGson.fromJson(selectedClientsStr, stringType);
		} else {
			selectedClients = new ArrayList<String>(MAX_SELECTED_CLIENTS);
		}
		return selectedClients;
	}

	/**
	 * Copies the list under the read lock; the summaries inside are the stored objects, not
	 * copies.
	 */
	public static List<P2pSessionSummary> getSessionSummaries(){
		List<P2pSessionSummary> sessionSummaries = null;
		mSessionSummaryLock.readLock().lock();
		try {
			sessionSummaries = new ArrayList<P2pSessionSummary>(mP2pSessionSummaries);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// unlock it here
			mSessionSummaryLock.readLock().unlock();
		}
		return sessionSummaries;
	}

	/**
	 * Matches ignoring case, unlike doesClientExist, and returns the stored object, so a caller's
	 * setters change the shared summary.
	 */
	public static P2pSessionSummary getSessionSummary(String regId){
		P2pSessionSummary foundSessionSummary = null;
		if (!TextUtils.isEmpty(regId)) {
			mSessionSummaryLock.readLock().lock();
			try {
				if (mP2pSessionSummaries != null && mP2pSessionSummaries.size() > 0) {
					for (P2pSessionSummary theSessionSummary : mP2pSessionSummaries) {
						if (theSessionSummary != null && regId.equalsIgnoreCase(theSessionSummary.getRegistrationId())){
							foundSessionSummary = theSessionSummary;
							Log.d(TAG, "Found session summary: " + regId);
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// unlock it here
				mSessionSummaryLock.readLock().unlock();
			}
		}
		return foundSessionSummary;
	}

	/**
	 * An exact, case-sensitive contains on a freshly parsed list; an empty id gives false.
	 */
	public static boolean doesClientExist(String registrationId){
		boolean existResult = false;
		if (!TextUtils.isEmpty(registrationId)) {
			List<String> selectedClients = getSelectedClients();
			existResult = selectedClients.contains(registrationId);
		}
		return existResult;
	}

	/**
	 * Removes only the persisted ids; summaries are cleared separately.
	 */
	public static void clearSelectedClients(){
		HubbleApplication.AppConfig.remove(PREFS_SELECTED_P2P_CLIENTS);
	}

	public static void clearSessionSummaries(){
		mSessionSummaryLock.writeLock().lock();
		try {
			if (mP2pSessionSummaries != null) {
				mP2pSessionSummaries.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// unlock it here
			mSessionSummaryLock.writeLock().unlock();
		}
	}

	public static int getSize(){
		int totalSize = 0;
		List<String> selectedClients = getSelectedClients();
		if (selectedClients != null) {
			totalSize = selectedClients.size();
		}
		return totalSize;
	}

	// indicate when you want to add next P2P client
	public static boolean isFull(){
		boolean isFull = false;
		// Full once the size reaches MAX_SELECTED_CLIENTS - 1: with a limit of 10, nine stored ids
		// already count as full.
		if (SelectedP2pClients.getSize() >= (SelectedP2pClients.MAX_SELECTED_CLIENTS -1)) {
			isFull = true;
		}
		return isFull;
	}
}
