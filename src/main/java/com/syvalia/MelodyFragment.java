/*
 * Lists the melodies a camera can play and lets the user start or stop one. onStart builds the
 * adapter and a timer that polls the camera every ten seconds on worker threads; each poll
 * rewrites the shared status array and currentMelodyIndx, then refreshes the list on the UI
 * thread. A tap runs updateMelodyUI, which pauses polling, retries the command off the UI thread,
 * updates the row and resumes polling while started. sendMelodyCmdGetRes sends each command by
 * local HTTP or a remote path. setDevice must be called before onStart, since building the list
 * reads the device.
 */
package com.syvalia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import base.hubble.ServerDeviceCommand;

import com.crittercism.app.Crittercism;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devicecommunication.Device;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.jalbebex.localytics.CameraActionEvent;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.tasks.comm.HTTPRequestSendRecvTask;
import com.jalbebex.registration.tasks.comm.UDTRequestSendRecvTask;
import com.inanny.camera.R;

import impl.hubble.CameraAvailabilityManager;
import impl.hubble.P2pCommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

public class MelodyFragment extends Fragment{

	/**
	 * Device whose melodies are shown; set by setDevice and read when choosing the transport and
	 * the melody list.
	 */
	private Device selected_channel = null;
	/**
	 * Local address and port for direct HTTP commands, derived in setDevice; the port stays -1
	 * until then.
	 */
	private String device_ip = null;
	private int device_port = -1;
	/**
	 * Zero-based index of the playing melody, or -1 when none plays; written by the poll thread
	 * and the tap handler, and read by the adapter to draw the pause icon and bold text.
	 */
	private int currentMelodyIndx = -1;
	/**
	 * Cleared while a tap's command is in flight so a poll reply cannot overwrite the state the
	 * tap is about to set.
	 */
	private boolean shouldUpdateMelody = true;
	private String http_pass;
	private String saved_token;
	private BaseAdapter melodyAdapter = null;
	private Activity mActivity = null;

	private Timer mQueryMelodyTimer = null;
	/**
	 * True between onStart and onStop; decides whether a finished tap restarts polling.
	 */
	private boolean isStarted = false;
	private Dialog mWaitingDialog = null;
	private Dialog mLoadingDialog = null;
	private Toast mUpdateDoneToast = null;
	private ListView mMelodyView = null;

	/**
	 * Per-row playing flags, rebuilt with one entry per melody each time setupMelody builds the
	 * adapter; after a poll at most one entry is true.
	 */
	private boolean[] status;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both dialogs are built from mActivity, which onAttach has already set because attach
		// precedes create.
		createUpdatingMelodyDialog();
		createLoadingMelodyDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.melody_fragment, container, false);
		mMelodyView = (ListView) v.findViewById(R.id.melodyList);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;

		saved_token = HubbleApplication.AppConfig.getString("string_PortalToken", null);
	}

	@Override
	public void onResume() {
		super.onResume();
		Crittercism.leaveBreadcrumb("mbp onResume");
		
		// Starts an asynchronous check of whether the selected camera is on the same network;
		// sendMelodyCmdGetRes later routes commands by the device's local availability.
		CameraAvailabilityManager.getInstance().isCameraInSameNetworkAsync(
				getActivity().getApplicationContext(), DeviceSingleton.INSTANCE.getSelectedDevice());

	}

	@Override
	public void onStart() {
		super.onStart();

		// Set BASIC Auth credentials for camera communication
		http_pass = String.format("%s:%s", "camera", "000000");

		// Order matters: the flags are set before the first poll, setupMelody builds the status
		// array that the poll writes, and the loading dialog is shown before the timer's first run
		// can dismiss it.
		isStarted = true;
		shouldUpdateMelody = true;
		setupMelody();
		setLoadingMelodyDialogVisible(true);
		mQueryMelodyTimer = new Timer();
		// The first poll runs at once, then every 10 seconds, each on its own worker thread.
		mQueryMelodyTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				queryMelodyStatus();
			}
		}, 0L, 10000L);
	}

	@Override
	public void onStop() {
		super.onStop();
		isStarted = false;
		// Stops polling and hides both dialogs; a tap still in flight finishes but will not
		// restart the timer, because isStarted is now false.
		setMelodyTimer(false);
		setLoadingMelodyDialogVisible(false);
		setUpdatingMelodyDialogVisible(false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.mActivity = null;
	}

	private void createUpdatingMelodyDialog(){
		mWaitingDialog = new ProgressDialog(this.mActivity);
		mWaitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((ProgressDialog)mWaitingDialog).setMessage(getString(R.string.updating_melody));
		// Not cancellable, since it covers a command that must finish; the worker in
		// updateMelodyUI dismisses it.
		mWaitingDialog.setCancelable(false);
		mWaitingDialog.setCanceledOnTouchOutside(false);
		mWaitingDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		mWaitingDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Show and dismiss exceptions are swallowed, so calls made after the window is gone have no
	 * effect.
	 */
	private void setUpdatingMelodyDialogVisible(boolean isVisible){
		if(mWaitingDialog != null){
			if(isVisible){
				try{
					mWaitingDialog.show();
				}catch (Exception e) {
				}
			}else{
				if(mWaitingDialog.isShowing()){
					try{
						mWaitingDialog.dismiss();
					}catch (Exception e) {
					}
				}
			}

		}
	}

	private void createLoadingMelodyDialog(){
		mLoadingDialog = new ProgressDialog(this.mActivity);
		mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((ProgressDialog)mLoadingDialog).setMessage(getString(R.string.loading));
		// Unlike the updating dialog, the user can cancel this one with Back while the first poll
		// runs.
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		mLoadingDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	private void setLoadingMelodyDialogVisible(boolean isVisible){
		if(mLoadingDialog != null){
			if(isVisible){
				try{
					mLoadingDialog.show();
				}catch (Exception e) {
				}
			}else{
				if(mLoadingDialog.isShowing()){
					try{
						mLoadingDialog.dismiss();
					}catch (Exception e) {
					}
				}
			}

		}
	}
	
	/**
	 * Only the failure message is shown here; any previous toast is cancelled first so repeated
	 * failures do not queue up.
	 */
	private void setUpdateMelodyToastVisible(boolean isVisible){
		if(isVisible){
			if(mActivity != null){
				if(mUpdateDoneToast != null){
					mUpdateDoneToast.cancel();
				}
				mUpdateDoneToast = Toast.makeText(mActivity, getString(R.string.update_melody_failed), Toast.LENGTH_SHORT);
				mUpdateDoneToast.show();
			}
		}else{
			if(mUpdateDoneToast != null){
				mUpdateDoneToast.cancel();
			}
		}
	}

	private void setMelodyTimer(boolean isEnabled){
		if(isEnabled){
			// A cancelled Timer cannot be rescheduled, so a new one is created each time polling
			// resumes. A timer still running (started by onStart) is cancelled first.
			if(mQueryMelodyTimer != null){
				mQueryMelodyTimer.cancel();
			}
			// Polling resumes after a 10-second delay rather than at once, since the state was
			// just set by the tap.
			mQueryMelodyTimer = new Timer();
			try{
				mQueryMelodyTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						queryMelodyStatus();
					}
				}, 10000L, 10000L);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
			}catch (IllegalStateException e) {
				e.printStackTrace();
			}

		}else{
			if(mQueryMelodyTimer != null){
				mQueryMelodyTimer.cancel();
			}
		}
	}

	public int getCurrentMelodyIdx(){
		return currentMelodyIndx;
	}

	public void setCurrentMelodyIdx(int current_melody_idx){
		this.currentMelodyIndx = current_melody_idx;
	}
	
	/**
	 * Takes address and port from the device profile; a missing or empty port falls back to 80, so
	 * "" gives device_ip:80. A non-numeric port makes parseInt throw NumberFormatException.
	 */
	public void setDevice(Device s_channel){
		this.selected_channel = s_channel;
		if(selected_channel != null){
			device_ip = this.selected_channel.getProfile().getDeviceLocation().getLocalIp();

			String localPort = this.selected_channel.getProfile().getDeviceLocation().getLocalPort1();

			if((localPort != null) && (!localPort.isEmpty())){
				device_port = Integer.parseInt(localPort);
			}else{
				device_port = 80;
			}
		}
	}

	/**
	 * Clear other items out. Calling in UI thread.
	 */
	public void clearOtherItems(int melodyIdx){
		// With no view there are no rows to redraw, so the method returns before touching status.
		if(this.getView() == null) return;
		for(int i = 0; i < melodyAdapter.getCount(); i++){
			if(i != melodyIdx){
				if(status[i] == true){
					status[i] = false;
					ListView melodies = (ListView)this.getView().findViewById(R.id.melodyList);
					// Adapter positions map to child views by subtracting the first visible
					// position: position 5 with first visible 3 is child 2. Rows scrolled out of
					// view give null and only get their flag cleared; getView redraws them from
					// currentMelodyIndx when they are bound again.
					LinearLayout itemView = (LinearLayout)melodies.getChildAt(i - melodies.getFirstVisiblePosition());
					if(itemView != null){
						ImageView ind = (ImageView) itemView.findViewById(R.id.imgMelody); //indicator
						TextView txt = (TextView) itemView.findViewById(R.id.melodyItem);
						ind.setImageResource(R.drawable.camera_action_play);
						txt.setTypeface(null, Typeface.NORMAL);
					}
				}
			}
		}
	}

	private void queryMelodyStatus(){
		// Skips polling once detached, since the result could not reach the UI.
		if(mActivity == null){
			return;
		}
		Thread worker = new Thread(){
			public void run(){
				String melody_response = sendMelodyCmdGetRes("value_melody");
				Log.d("mbp", "get melody res: "+melody_response);
				// Replies look like the command name, a colon and a space, then a number; anything
				// else leaves state unchanged. Replies are also ignored while a tap has
				// shouldUpdateMelody cleared.
				if(shouldUpdateMelody && (melody_response != null) && (melody_response.startsWith("value_melody"))){
						try{
							melody_response = melody_response.substring("value_melody".length()+2); //the "+2" is for ':' and 'HOME_SPACE'
							int melodyIndx = Integer.parseInt(melody_response);
							// The camera counts melodies from 1 with 0 meaning none, so
							// "value_melody: 3" gives index 2 and "value_melody: 0" gives -1,
							// which clears every flag. Values outside 0 to 6 change nothing, but
							// the adapter is still refreshed.
							if((melodyIndx >= 0) && (melodyIndx <= 6)){
								currentMelodyIndx = melodyIndx - 1;
								
								//update data status
								for(int i=0; i<status.length; i++){
									if(i != currentMelodyIndx){
										status[i] = false;
									}else{
										status[i] = true;
									}
								}
							}
							
							if(mActivity != null){
								mActivity.runOnUiThread(new Runnable() {	
									@Override
									public void run() {
										if(melodyAdapter != null){ //should refresh screen here!
											melodyAdapter.notifyDataSetChanged();
										}	
									}
								});
							}

						}catch (NumberFormatException e) {
							// A non-numeric value lands here and leaves the state as it was.
							e.printStackTrace();
						}catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}
				}
				// Runs after every poll whatever the reply, so the loading dialog shown by onStart
				// closes after the first one.
				setLoadingMelodyDialogVisible(false);
			}
		};

		worker.start();
	}

	private void updateMelodyUI(final int position, final ImageView imgMelody, final TextView txtMelody){
		if(mActivity == null){
			return;
		}
		// Pausing the timer and clearing shouldUpdateMelody keep polls from racing the command;
		// both are restored on the UI thread when the worker ends.
		setMelodyTimer(false);
		shouldUpdateMelody = false;
		setUpdatingMelodyDialogVisible(true);
		// A row that is not playing sends its own melody; a playing row sends -1, which becomes
		// melodystop.
		final int cmdIndex = (status[position] == false) ? position : -1;
		Thread worker = new Thread(){
			public void run(){
				int MAX_RETRIES = 3;
				int retries = MAX_RETRIES;
				boolean isSucceeded = false;
				// Up to three attempts one second apart; the loop also ends early if the fragment
				// detaches.
				while((retries-- > 0) && (mActivity != null)){
					String cmd = "";
					if(cmdIndex+1 == 0){
						cmd = "melodystop";
					}else{
						// Commands are numbered from 1, so position 0 sends melody1.
						cmd = "melody" + String.valueOf(cmdIndex+1);
					}
					String res = sendMelodyCmdGetRes(cmd);
					Log.i("mbp", "Melody cmd: "+cmd+", response: "+res);
					if((res != null) && (res.startsWith(cmd))){
						try{
							res = res.substring(cmd.length()+2); //the "+2" is for ':' and 'HOME_SPACE'
							// A reply of "melody1: 0" counts as success; any other value is logged
							// and the command is retried.
							if((res != null) && (res.equalsIgnoreCase("0"))){ //0 means success
								isSucceeded = true;
								break;
							}else{
								Log.e("mbp", "Send melody cmd failed, retries: "+ retries);
							}
						}catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Copied to a final local so the UI-thread runnable can read it.
				final boolean isSucceededCopy = isSucceeded;
				if(mActivity != null){
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							setUpdatingMelodyDialogVisible(false);
							if(isSucceededCopy){
								Log.i("mbp", "Clear other items, position: " + position);
								// Other rows are cleared before this one toggles, so at most one
								// row shows as playing.
								clearOtherItems(position);
								
								// Toggles the tapped row: starting marks it playing with a pause
								// icon and bold text, stopping resets it and sets
								// currentMelodyIndx to -1.
								if(status[position] == false){
									currentMelodyIndx = position;
									
									txtMelody.setTypeface(null, Typeface.BOLD);
									status[position] = true;
									imgMelody.setImageResource(R.drawable.camera_action_pause);
								}else{
									currentMelodyIndx = -1;
									
									txtMelody.setTypeface(null, Typeface.NORMAL);
									status[position] = false;
									imgMelody.setImageResource(R.drawable.camera_action_play);
								}

								mMelodyView.invalidate();
							}else{
								setUpdateMelodyToastVisible(true);
							}

							shouldUpdateMelody = true;
							// Polling resumes only while started; onStart starts it otherwise.
							if(isStarted){
								setMelodyTimer(true);
							}
						}
					});
				}
			}
		};

		worker.start();
	}

	private String sendMelodyCmdGetRes(String cmd){
		String melodyRes = null;
		boolean send_via_udt = false;

		// Commands go remote only when a device is set and not reachable locally; otherwise they
		// go by HTTP to the local address, so a null device also takes the HTTP path.
		if((selected_channel != null) && (!selected_channel.isAvailableLocally())){
			send_via_udt = true;
		}
		Log.d("mbp", "sending melody cmd: "+cmd);
		if(send_via_udt){
			String request = "action=command&command=" + cmd;
			// Peer-to-peer is preferred; without it the request goes by STUN relay using the
			// portal token, and a missing token leaves the result null.
			if(P2pCommunicationManager.getInstance().isP2pCommunicationAvailable()){
				melodyRes = P2pCommunicationManager.getInstance().sendCommand(
						new ServerDeviceCommand(request, null, null));
			}else{
				String saved_token = HubbleApplication.AppConfig.getString("string_PortalToken", null);
				if(saved_token != null){
					melodyRes = UDTRequestSendRecvTask.sendRequest_via_stun2(saved_token,
							selected_channel.getProfile().getRegistrationId(), request);
				}else{
					Log.d("mbp", "Send melody cmd failed, user token is null");
				}
			}	
		}else{
			String device_address_port = device_ip+":"+device_port;
			String http_addr = String.format("%1$s%2$s%3$s%4$s", "http://",
					device_address_port, "/?action=command&command=", cmd);
			melodyRes = HTTPRequestSendRecvTask.sendRequest_block_for_response(http_addr,
					"camera", http_pass);
		}

		Log.d("mbp", "send melody cmd res: "+melodyRes);
		// Callers treat a null result as a failed attempt.
		return melodyRes;
	}

	private void setupMelody(){
		if(this.getView() == null){
			return;
		}
		ListView melodies = (ListView)this.getView().findViewById(R.id.melodyList);

		if(melodies != null){
			//set semi-transparent background in landscape
			if((getResources().getConfiguration().orientation & Configuration.ORIENTATION_LANDSCAPE) == Configuration.ORIENTATION_LANDSCAPE){
				melodies.setBackgroundResource(R.drawable.background);
				melodies.getBackground().setAlpha(153);
			}

			melodies.setSelection(currentMelodyIndx);
			melodyAdapter = new BaseAdapter() {

				// Reading the items also rebuilds status, so each new adapter resets every flag
				// except the one at currentMelodyIndx.
				private final String[] melodyItems = getMelodyItems();

				private String[] getMelodyItems(){
					String[] items = getResources().getStringArray(R.array.CameraMenuActivity_melody_items_2);
					// One model id selects an alternate melody list; this reads the device
					// profile, so setDevice must already have supplied a device.
					if(PublicDefine.getModelIdFromRegId(selected_channel.getProfile().getRegistrationId()).equalsIgnoreCase("0036")){
						items = getResources().getStringArray(R.array.CameraMenuActivity_melody_items_3);
					}
					
					if(items != null){
						//init status
						status = new boolean[items.length];
						for(int i=0; i<items.length; i++){
							status[i] = false;
						}
						
						if((currentMelodyIndx >= 0) && (currentMelodyIndx < items.length)){
							status[currentMelodyIndx] = true;
						}
					}
					return items;
				}

				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					LinearLayout itemView;
					// Reuses a recycled row when given one; otherwise inflates a new row from
					// mActivity.
					if (convertView == null && mActivity != null) {
						LayoutInflater vi = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						itemView = (LinearLayout) vi.inflate(R.layout.bb_melody_list_item, null);
					} else {
						itemView = (LinearLayout) convertView;
					}

					final ImageView imgMelody = (ImageView) itemView.findViewById(R.id.imgMelody);
					final TextView txtMelody = (TextView) itemView.findViewById(R.id.melodyItem);
					txtMelody.setText((String)getItem(position));

					//default typeface
					txtMelody.setTypeface(null, Typeface.NORMAL);

					if(imgMelody != null){
						// Icon and bold text follow currentMelodyIndx rather than status, so a
						// poll's notifyDataSetChanged redraws the rows from the latest index.
						if(position == currentMelodyIndx){
							imgMelody.setImageResource(R.drawable.camera_action_pause);
						}else{
							imgMelody.setImageResource(R.drawable.camera_action_play);
						}

						imgMelody.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping the icon toggles its melody the same way as tapping the
								// row.
								updateMelodyUI(position, imgMelody, txtMelody);
							}
						});
					}

					if(position == currentMelodyIndx){
						txtMelody.setTypeface(null, Typeface.BOLD);
					}else{
						txtMelody.setTypeface(null, Typeface.NORMAL);
					}

					return itemView;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public Object getItem(int position) {
					return melodyItems[position];
				}

				@Override
				public int getCount() {
					return melodyItems.length;
				}

			};

			melodies.setAdapter(melodyAdapter);

			melodies.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
					if(MelodyFragment.this.getView() != null){
						ListView melodies = (ListView)MelodyFragment.this.getView().findViewById(R.id.melodyList);
						// The row view is found by its offset from the first visible position, as
						// in clearOtherItems; the tap is also recorded as an analytics event.
						LinearLayout itemView = (LinearLayout) melodies.getChildAt(position - melodies.getFirstVisiblePosition());
						TextView txtMelody = (TextView) itemView.findViewById(R.id.melodyItem);
						ImageView imgMelody = (ImageView) itemView.findViewById(R.id.imgMelody);
						updateMelodyUI(position, imgMelody, txtMelody);
						CameraActionEvent.getInstance().trackEvent(CameraActionEvent.Action.LullabyePlayed);
					}
				}
			});
		}
	}
	
}
